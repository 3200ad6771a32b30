/*
 * A ListView adapter that shows BaseIngredientItem names; on the CookWith screen it also shows an
 * image and a clickable row. getView inflates one of two layouts depending on whether the context
 * is CookWith, and keeps the found views in a ViewHolder stored as the row's tag. A row click
 * reports its position to ItemClickListener. Images load through BaseActivity against a fixed
 * bucket URL, with a retry that inserts the item id into the file name. The context must be an
 * Activity because the inflater is taken from it.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.seltavik.com.chefchili.callbacks.RetryCallback;
import cc.seltavik.com.chefchili.dto.BaseIngredientItem;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;

public class IngredientAdapter2 extends BaseAdapter {
    private Context context;
    private ArrayList<BaseIngredientItem> items;
    public ItemClickListener listener;

    public IngredientAdapter2(Context context, ArrayList<BaseIngredientItem> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * The view argument is ignored; only the position reaches the listener.
     */
    private void onItemClicked(int position, View view) {
        listener.onItemClick(position);
    }

    interface ItemClickListener {
        void onItemClick(int pos);
    }

    private void loadIngredientImage(ImageView imageView, String imageName, int index) {
        // On retry, a dotted name such as "tomato.png" with index 12 becomes "tomato_12.png".
        // Names without a dot get no retry, and onGiveUp does nothing.
        BaseActivity.loadImageFromDirOrUrl(context, "https://storage.googleapis.com/samplepublisher_bucket/", imageName, imageView, true, new RetryCallback() {
            @Override
            public void onRetry() {
                if (imageName != null && imageName.contains(".")) {
                    try {
                        String scriptName = imageName.substring(0, imageName.lastIndexOf("."));
                        scriptName = scriptName + "_" + index + imageName.substring(imageName.lastIndexOf("."));
                        System.out.println("image not loaded, hitting:" + scriptName);
                        BaseActivity.loadLocalOrRemoteImage(context, "https://storage.googleapis.com/samplepublisher_bucket/", scriptName, imageView, true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onGiveUp() {

            }
        });
    }

    @Override
    public BaseIngredientItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not the ingredient id.
        return position;
    }

    public class ViewHolder {
        TextView nameView;
        ImageView imageView;
        RelativeLayout rowLayout;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IngredientAdapter2.ViewHolder holder = new IngredientAdapter2.ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();

            // Only the CookWith layout has the rl row and the ingre_image view that are looked up
            // below.
            if (context instanceof CookWith) {
                convertView = inflater.inflate(R.layout.one_item_selected_ingredient_cook_with, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.one_item_selected_ingredient, parent, false);
            }
            holder.nameView = convertView
                    .findViewById(R.id.text);
            if (context instanceof CookWith) {
                holder.rowLayout = convertView.findViewById(R.id.rl);
                holder.imageView = convertView.findViewById(R.id.ingre_image);
            }
            convertView.setTag(holder);
        } else {
            holder = (IngredientAdapter2.ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(getItem(position).getName());

        if (context instanceof CookWith) {
            try {
                // A null image clears the drawable so a recycled row does not keep the previous
                // item's picture.
                if (getItem(position).getImage() != null)
                    loadIngredientImage(holder.imageView, getItem(position).getImage().trim(), getItem(position).getId());
                else
                    holder.imageView.setImageDrawable(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // the row layout is only looked up for the CookWith screen
        if (holder.rowLayout != null) {
            // The listener is set again on every bind so a recycled row reports its current
            // position.
            holder.rowLayout.setOnClickListener(v -> onItemClicked(position, v));
        }

        return convertView;
    }

}
