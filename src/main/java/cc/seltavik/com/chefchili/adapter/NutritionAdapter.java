/*
 * Binds each NutrientValue of the given list to one inflated row: the holder looks up the three
 * text views once, and each bind builds the unit suffix a single time and reuses it for both the
 * amount and the daily value.
 */
package cc.seltavik.com.chefchili.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.dto.NutrientValue;

import com.seltavik.cc.eggs.R;

import java.util.List;

/**
 * The nutrition table of NutritionValuesActivity: one row per nutrient with its amount and the
 * recommended daily value, both in the nutrient's unit.
 */
public class NutritionAdapter extends RecyclerView.Adapter<NutritionAdapter.NutrientViewHolder> {
    private final List<NutrientValue> nutrients;

    static class NutrientViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;
        final TextView dailyValue;

        NutrientViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.nutrient_name);
            value = view.findViewById(R.id.nutrient_value);
            dailyValue = view.findViewById(R.id.nutrient_daily_value);
        }
    }

    /**
     * The list is kept by reference, so the row count follows the caller's list, and a change to
     * it shows only after the caller notifies the adapter.
     */
    public NutritionAdapter(List<NutrientValue> nutrients) {
        this.nutrients = nutrients;
    }

    @Override
    public NutrientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NutrientViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.one_item_nutrition, parent, false));
    }

    @Override
    public void onBindViewHolder(NutrientViewHolder holder, int position) {
        NutrientValue nutrient = nutrients.get(position);
        // The unit carries its own leading space, so a value of 12 with unit g reads "12 g", and a
        // null unit leaves the bare value.
        String unit = nutrient.getUnit() == null ? "" : " " + nutrient.getUnit();
        holder.name.setText(nutrient.getUiName());
        holder.value.setText(nutrient.getValue() + unit);
        // Some nutrients (water) have no recommended daily value.
        String daily = nutrient.getDailyValues();
        // A daily value made only of whitespace counts as missing too and shows a dash rather than
        // the unit alone.
        holder.dailyValue.setText(daily == null || daily.trim().isEmpty() ? "-" : daily + unit);
    }

    @Override
    public int getItemCount() {
        return nutrients.size();
    }
}
