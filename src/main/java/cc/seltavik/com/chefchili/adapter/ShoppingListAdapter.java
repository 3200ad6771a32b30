package cc.seltavik.com.chefchili.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cc.seltavik.com.chefchili.activity.ShoppingListActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.ShoppingItem;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The shopping list by ingredient (ShoppingListActivity's mode 0): one group per ingredient type,
 * each ingredient once with the amounts of all its recipes merged. Removing an ingredient takes
 * it off the list for every recipe. The context must be the ShoppingListActivity, which shows its
 * empty layout once the last item is gone.
 */
public class ShoppingListAdapter extends BaseExpandableListAdapter {
    protected final Context context;
    private final List<ShoppingItem> groups;
    private final HashMap<ShoppingItem, List<ShoppingItem>> children;
    private final ExpandableListView listView;

    public ShoppingListAdapter(Context context, List<ShoppingItem> groups,
                               HashMap<ShoppingItem, List<ShoppingItem>> children, ExpandableListView listView) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.listView = listView;
    }

    /** The ingredient type the group stands for. */
    protected String groupTitle(ShoppingItem group) {
        return group.getCategoryId() == null ? "" : AppUtils.toTitleCase(group.getCategoryId());
    }

    /** Runs off the main thread: the ingredient leaves the list for all recipes. */
    protected void deleteItem(ShoppingItem item) {
        GlobalApplication.getCategoryDao().deleteIngredient(item.getIngredientId());
    }

    /** Shows the list as it now stands (the empty layout once nothing is left). */
    protected void showList(List<ShoppingItem> groups, HashMap<ShoppingItem, List<ShoppingItem>> children) {
        ((ShoppingListActivity) context).showShoppingList(groups, children);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ShoppingItem> items = children.get(groups.get(groupPosition));
        return items == null ? 0 : items.size();
    }

    @Override
    public ShoppingItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ShoppingItem getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.one_item_shopping_group, parent, false);
        ((TextView) view.findViewById(R.id.group_name)).setText(groupTitle(getGroup(groupPosition)));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.one_item_shopping_child, parent, false);
        ShoppingItem item = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.ingredient_name)).setText(item.getIngredientName());
        // An amount may be missing ("as required") or marked "*" when merged with such a one.
        String quantity = item.getQuantity() == null ? "" : item.getQuantity() + " ";
        ((TextView) view.findViewById(R.id.ingredient_quantity)).setText(quantity + (item.getUnit() == null ? "" : item.getUnit()));
        view.findViewById(R.id.delete_item).setOnClickListener(v -> confirmRemoval(groupPosition, childPosition));
        return view;
    }

    private void confirmRemoval(int groupPosition, int childPosition) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.shopping_remove_from_list_mgs)
                .setPositiveButton(R.string.shopping_ingredient_delete, (dialog, which) -> remove(groupPosition, childPosition))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void remove(int groupPosition, int childPosition) {
        ShoppingItem group = groups.get(groupPosition);
        ShoppingItem item = children.get(group).remove(childPosition);
        // Room refuses the main thread.
        Executors.newSingleThreadExecutor().execute(() -> deleteItem(item));
        if (children.get(group).isEmpty()) {
            children.remove(group);
            groups.remove(groupPosition);
        }
        notifyDataSetChanged();
        if (groups.isEmpty()) {
            showList(groups, children);
        }
        // Group positions have moved, so every group is opened again, as the list shows them.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
    }
}
