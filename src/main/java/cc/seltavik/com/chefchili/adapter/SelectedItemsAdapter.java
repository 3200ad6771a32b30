package cc.seltavik.com.chefchili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.seltavik.com.chefchili.callbacks.ItemClickCallback;
import cc.seltavik.com.chefchili.dto.Category;

import com.seltavik.cc.eggs.R;

import java.util.List;

/**
 * The filters picked in TurboSearchFragment, one tile each showing the picked value. A tap on a
 * tile hands it to the ItemClickCallback, which removes that filter. The list is the fragment's
 * own and may still be null when the grid is first built.
 */
public class SelectedItemsAdapter extends BaseAdapter {
    private final Context context;
    private final List<Category> filters;
    private final ItemClickCallback removeCallback;

    public SelectedItemsAdapter(Context context, List<Category> filters, ItemClickCallback removeCallback) {
        this.context = context;
        this.filters = filters;
        this.removeCallback = removeCallback;
    }

    @Override
    public int getCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public Category getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.one_item_selected_filter, parent, false);
        }
        // Each filter holds exactly one value, its item 0.
        ((TextView) convertView.findViewById(R.id.text)).setText(getItem(position).getItems().get(0).getName());
        convertView.setOnClickListener(v -> removeCallback.onItemClick(v, position));
        return convertView;
    }
}
