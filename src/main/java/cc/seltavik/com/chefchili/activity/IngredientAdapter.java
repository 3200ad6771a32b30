/*
 * Lists ingredients as rows showing name, quantity and unit, each row with a delete button.
 * Pressing delete opens a confirmation dialog only when the adapter's context is a
 * ContributeActivity. Confirming removes the entry from that activity's ingredient list and
 * refreshes the activity's adapter. Row views are recycled through a holder stored in each view's
 * tag.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cc.seltavik.com.chefchili.dto.Ingredient;

import com.seltavik.cc.eggs.R;

import java.util.List;

public class IngredientAdapter extends BaseAdapter {
    private List<Ingredient> ingredients;
    private Context context;
    private ViewHolder holder;

    public IngredientAdapter(Context context, List<Ingredient> ingredients) {
        this.context = context;
        this.ingredients = ingredients;
    }

    /**
     * The instanceof check guards the casts in removeIngredient; with any other context the delete
     * button does nothing. The dialog is non-cancelable, so it closes only through one of its two
     * buttons.
     */
    private void showDeleteDialog(int pos, View view) {
        if (context instanceof ContributeActivity) {
            new AlertDialog.Builder(context).setMessage(R.string.shopping_remove_from_list_mgs)
                    .setPositiveButton(R.string.shopping_ingredient_delete, (d, w) -> removeIngredient(pos, d, w))
                    .setNegativeButton(R.string.cancel_button_alert_text, (dialog, w) -> dialog.dismiss())
                    .setCancelable(false).show();
        }
    }

    /**
     * Removes the item from the activity's ingredients and notifies the activity's adapter. pos
     * matches only while that list is the one this adapter displays.
     */
    private void removeIngredient(int pos, DialogInterface d, int w) {
        ((ContributeActivity) context).ingredients.remove(pos);
        ((ContributeActivity) context).ingredientAdapter.notifyDataSetChanged();
        d.dismiss();
    }

    @Override
    public Ingredient getItem(int i) {
        return ingredients.get(i);
    }

    @Override
    public int getCount() {
        return ingredients.size();
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        // holder is a single shared field, overwritten on every call, so it only holds meaningful
        // views for the row currently being bound.
        this.holder = new ViewHolder();

        // A fresh row is inflated and its child views are looked up once, then cached in the tag.
        // A recycled row reuses the cached holder and skips the lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.one_item_ingredient_contribute, null);
            this.holder.name = view.findViewById(R.id.ingredient_name);
            this.holder.quantity = view.findViewById(R.id.ingredient_quantity);
            this.holder.unit = view.findViewById(R.id.ingredient_unit);
            this.holder.deleteButton = view.findViewById(R.id.delete_button);
            view.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) view.getTag();
        }

        this.holder.name.setText(ingredients.get(pos).getName());
        this.holder.quantity.setText(ingredients.get(pos).getQuantity());
        this.holder.unit.setText(ingredients.get(pos).getUnit());
        // The listener is replaced on every bind, so a recycled row deletes its current position
        // rather than the one it was first bound to.
        this.holder.deleteButton.setOnClickListener(v -> showDeleteDialog(pos, v));
        return view;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they shift after any removal.
        return i;
    }

    class ViewHolder {
        TextView name;
        Button deleteButton;
        TextView quantity;
        TextView unit;
    }
}
