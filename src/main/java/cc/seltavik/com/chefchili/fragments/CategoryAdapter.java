/*
 * Feeds the category list with one row per Category, highlighting at most one chosen row.
 * setSelectedPosition stores the chosen index and redraws the list. getView then gives that row
 * the header colour, white text and a visible arrow. Every other row gets an alternating
 * background by position parity, default text colour and a hidden arrow. Line breaks are stripped
 * from every label.
 */
package cc.seltavik.com.chefchili.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.seltavik.com.chefchili.dto.Category;

import com.seltavik.cc.eggs.R;

import java.util.List;

class CategoryAdapter extends BaseAdapter {
    List<Category> categories;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private Context context;

    public CategoryAdapter(Context context, List<Category> categories) {
        super();
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    class ViewHolder {
        TextView label;
        ImageView arrowImage;
    }

    /**
     * Calling notifyDataSetChanged makes every visible row run getView again, so the old highlight
     * is cleared and the new one drawn in one pass.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.one_item_category, null);

            viewHolder.label = convertView.findViewById(R.id.cat_textView);
            viewHolder.arrowImage = convertView.findViewById(R.id.arrow_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every styling property set for the selected case is also reset in the other case. This
        // keeps a recycled row from keeping the highlight of the row it showed before.
        if (selectedPosition == position) {
            convertView.findViewById(R.id.rl).setBackgroundColor(ContextCompat.getColor(context, R.color.headerColor));
            TextView textView = convertView.findViewById(R.id.cat_textView);
            textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.arrowImage.setVisibility(View.VISIBLE);
        } else {
            // Even positions get the alternate selector, so rows 0, 2, 4 share one background and
            // rows 1, 3, 5 the other.
            if (position % 2 == 0) {
                convertView.findViewById(R.id.rl).setBackgroundResource(R.drawable.selector_category_alternate);
            } else {
                convertView.findViewById(R.id.rl).setBackgroundResource(R.drawable.selector_category);
            }

            TextView textView = convertView.findViewById(R.id.cat_textView);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_color_black_white));
            viewHolder.arrowImage.setVisibility(View.INVISIBLE);
        }
        // Both "\n" and "\r" are removed, so "Soups\r\n" shows as "Soups".
        viewHolder.label.setText(getItem(position).getName().replace("\n", "").replace("\r", ""));
        return convertView;
    }
}
