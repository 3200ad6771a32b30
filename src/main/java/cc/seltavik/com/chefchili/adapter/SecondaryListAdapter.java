package cc.seltavik.com.chefchili.adapter;

import android.content.Context;
import android.widget.ExpandableListView;

import cc.seltavik.com.chefchili.activity.ShoppingListActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.ShoppingItem;

import java.util.HashMap;
import java.util.List;

/**
 * The shopping list by recipe (ShoppingListActivity's mode 1): one group per recipe with its own
 * ingredients and amounts. Removing an ingredient takes it off that recipe only.
 */
public class SecondaryListAdapter extends ShoppingListAdapter {

    public SecondaryListAdapter(Context context, List<ShoppingItem> groups,
                                HashMap<ShoppingItem, List<ShoppingItem>> children, ExpandableListView listView) {
        super(context, groups, children, listView);
    }

    /** The recipe's name. */
    @Override
    protected String groupTitle(ShoppingItem group) {
        return group.getName();
    }

    @Override
    protected void deleteItem(ShoppingItem item) {
        GlobalApplication.getCategoryDao().deleteShoppingItem(item.getId(), item.getIngredientId());
    }

    @Override
    protected void showList(List<ShoppingItem> groups, HashMap<ShoppingItem, List<ShoppingItem>> children) {
        ((ShoppingListActivity) context).showSecondaryList(groups, children);
    }
}
