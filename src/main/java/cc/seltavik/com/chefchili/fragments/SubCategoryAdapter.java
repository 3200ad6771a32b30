/*
 * Feeds the value list for one category with one row per IdName. Each label is word-capitalized,
 * and its line breaks are stripped. setSelectedIndex marks the last clicked row, which getView
 * paints with the header colour and white text. Every other row gets an alternating background by
 * position parity and the default text colour. The constructor also keeps the owning category id
 * and the caller's list of chosen filters.
 */
package cc.seltavik.com.chefchili.fragments;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.seltavik.com.chefchili.dto.Category;
import cc.seltavik.com.chefchili.dto.IdName;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.util.List;

class SubCategoryAdapter extends BaseAdapter {
    private List<IdName> items;
    private Integer categoryId;
    private Context context;
    private List<Category> selections;
    /**
     * -1 matches no position, so no value row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    protected SubCategoryAdapter(Context context, List<IdName> items, Integer categoryId, List<Category> selections) {
        this.context = context;
        this.items = items;
        this.categoryId = categoryId;
        this.selections = selections;
    }

    @Override
    public IdName getItem(int position) {
        return items.get(position);
    }

    /**
     * Storing the index and calling notifyDataSetChanged redraws every visible row, so the
     * highlight moves to the clicked row.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    class ViewHolder {
        TextView label;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.one_item_subcategory_turbo_search_listview, null);

            viewHolder.label = convertView.findViewById(R.id.sub_cattextview);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Below JELLY_BEAN only setBackgroundDrawable exists, so the API level picks which setter
        // applies the alternating selector.
        int sdk = Build.VERSION.SDK_INT;
        if (position % 2 == 0) {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                convertView.findViewById(R.id.rl).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_category_alternate));
            } else {
                convertView.findViewById(R.id.rl).setBackground(context.getResources().getDrawable(R.drawable.selector_category_alternate));
            }
        } else {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                convertView.findViewById(R.id.rl).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_category));
            } else {
                convertView.findViewById(R.id.rl).setBackground(context.getResources().getDrawable(R.drawable.selector_category));
            }
        }

        // Words are split on a single space before capitalizing, then "\n" and "\r" are removed
        // from the result.
        viewHolder.label.setText(AppUtils.capitalizeWords(getItem(position).getName(), " ").replace("\n", "").replace("\r", ""));

        for (Category item : selections) {
            if (item.getId() == categoryId && item.getItems().get(0).getId() == items.get(position).getId()) {
                break;
            }
        }
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // highlight of the row it showed before.
        if (selectedIndex == position) {
            convertView.findViewById(R.id.rl).setBackgroundColor(ContextCompat.getColor(context, R.color.headerColor));
            TextView textView = convertView.findViewById(R.id.sub_cattextview);
            textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            if (position % 2 == 0) {
                convertView.findViewById(R.id.rl).setBackgroundResource(R.drawable.selector_category_alternate);
            } else {
                convertView.findViewById(R.id.rl).setBackgroundResource(R.drawable.selector_category);
            }

            TextView textView = convertView.findViewById(R.id.sub_cattextview);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_color_black_white));
        }
        return convertView;
    }
}
