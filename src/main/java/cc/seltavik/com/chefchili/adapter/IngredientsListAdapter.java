/*
 * Binds a recipe's ingredients into RecyclerView rows showing name, image, a quantity formatted
 * for the chosen unit system, and a colour bar picked from the ingredient's rich level, plus tips,
 * nutrition and add/remove buttons. The constructor reads preferences once to fix the unit system
 * and whether tips are offered, and keeps an editor that later zeroes the daily counters. Tips and
 * nutrition open detail screens, but for non-premium users they are blocked once a stored daily
 * count reaches 10. Add/remove queues a shopping-item insert or delete on the serial AsyncTask
 * executor, flips the ingredient's flag in the shared list at once and, when the host is
 * RecipeDetailActivityNew, hands the list back to it.
 */
package cc.seltavik.com.chefchili.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.BenefitsActivity;
import cc.seltavik.com.chefchili.activity.FullScreenViewActivity;
import cc.seltavik.com.chefchili.activity.Home;
import cc.seltavik.com.chefchili.activity.NutritionValuesActivity;
import cc.seltavik.com.chefchili.activity.PremiumActivity;
import cc.seltavik.com.chefchili.activity.RecipeDetailActivityNew;
import cc.seltavik.com.chefchili.activity.ShoppingListActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.registry.LanguageRegistry;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.Ingredient;
import cc.seltavik.com.chefchili.dto.LanguageItem;
import cc.seltavik.com.chefchili.dto.ShoppingItem;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.UnitConverter;

import com.seltavik.cc.eggs.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class IngredientsListAdapter extends RecyclerView.Adapter<IngredientsListAdapter.IngredientViewHolder> {
    /**
     * Indexed by adapter position; toggles change the addedToShoppingList flag on these same
     * objects, and the whole list is passed back to the host activity.
     */
    private ArrayList<Ingredient> ingredients;
    /**
     * Created from the constructor's preferences; only the two reset methods write through it,
     * each zeroing one daily counter with apply().
     */
    private SharedPreferences.Editor prefsEditor;
    private Activity activity;
    private LayoutInflater inflater;
    // recipe details
    private int servings;
    private String recipeName;
    /**
     * Shopping rows are inserted and deleted by this id together with the ingredient id looked up
     * by name.
     */
    private int recipeId;
    /**
     * Read once from "mks_system_enabled" (default false), so a later change only shows in a newly
     * built adapter.
     */
    private boolean mksEnabled;
    private UnitConverter quantityFormatter;
    // whether the selected app language offers ingredient tips
    private boolean tipsEnabled;

    /**
     * All preference-driven state is settled here; tipsEnabled stays false when the stored
     * language key (default "english") has no LanguageRegistry entry or its entry reports no tips.
     */
    public IngredientsListAdapter(ArrayList<Ingredient> ingredients, int servings, Activity activity, String recipeName, int recipeId,
                                  SharedPreferences preferences) {
        super();
        this.activity = activity;
        this.ingredients = ingredients;
        this.servings = servings;
        this.recipeName = recipeName;
        this.recipeId = recipeId;
        prefsEditor = preferences.edit();
        mksEnabled = preferences.getBoolean("mks_system_enabled", false);
        // Taken from the activity once and reused for every row inflated in onCreateViewHolder.
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        quantityFormatter = new UnitConverter();
        // tips are shown only for languages that support them
        String currentLanguage = preferences.getString("sp_selected_app_language_path_part", "english");
        LanguageItem languageItem = LanguageRegistry.languages.get(currentLanguage);
        if (languageItem != null && languageItem.isTipsAvailable()) {
            tipsEnabled = true;
        }
    }

    /**
     * The result goes straight into the row's quantity text; the unit system comes from mksEnabled
     * and the amount and unit from the ingredient.
     */
    private String formatQuantity(Ingredient ing) {
        return quantityFormatter.formatWithUnit(mksEnabled, ing.getQuantity(), ing.getUnit());
    }

    @Override
    public IngredientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent lets the row's XML layout params apply, while attachToRoot false leaves
        // attaching to RecyclerView.
        View itemView = inflater.inflate(R.layout.one_item_ingredient_recipe_detail, parent, false);
        return new IngredientViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return ingredients.size();
    }

    @Override
    public void onBindViewHolder(final IngredientViewHolder holder, final int position) {
        // Rows are recycled, so every view is set on each bind, including the else branches, to
        // avoid showing a previous ingredient's image, colour or icon.
        if (ingredients != null) {
            holder.nameText.setText(AppUtils.capitalizeWords(ingredients.get(position).getName(), ""));
            if (ingredients.get(position).getImageName() != null) {
                // The image name is lower-cased before the local-or-remote lookup.
                BaseActivity.loadLocalOrRemoteImage(activity, "https://storage.googleapis.com/sample_bucket/",
                        ingredients.get(position).getImageName().toLowerCase(), holder.ingredientImage, true);
            } else {
                // Clearing the drawable stops a recycled row from keeping an earlier ingredient's
                // picture.
                holder.ingredientImage.setImageDrawable(null);
            }
            holder.quantityText.setVisibility(View.VISIBLE);
            holder.nutritionImage.setVisibility(View.VISIBLE);
            // Matched without regard to case: "Green" and "Amber" get their own colours, and any
            // other value gets the default colour.
            String richLevel = ingredients.get(position).getRichLevel();
            if (richLevel.equalsIgnoreCase("Green")) {
                holder.richIndicator.setBackgroundColor(activity.getResources().getColor(R.color.ingredient_rich_green));
            } else if (richLevel.equalsIgnoreCase("Amber")) {
                holder.richIndicator.setBackgroundColor(activity.getResources().getColor(R.color.ingredient_rich_amber));
            } else {
                holder.richIndicator.setBackgroundColor(activity.getResources().getColor(R.color.ingredient_rich_default));
            }
            // set quantity
            holder.quantityText.setText(formatQuantity(ingredients.get(position)));
            // tips
            if (tipsEnabled)
                holder.tipsImage.setVisibility(View.VISIBLE);
            else
                holder.tipsImage.setVisibility(View.GONE);
            // add-remove button
            if (ingredients.get(position).isAddedToShoppingList())
                holder.addRemoveImage.setImageDrawable(AppCompatResources.getDrawable(activity,
                        R.drawable.icn_minus_icon));
            else
                holder.addRemoveImage.setImageDrawable(AppCompatResources.getDrawable(activity,
                        R.drawable.icn_add_icon));
            // Rebinding on every bind makes each listener capture the position and holder of this
            // bind.
            bindClickListeners(holder, position);
        }
    }

    private void bindClickListeners(IngredientViewHolder holder, int position) {
        holder.ingredientImage.setOnClickListener(v -> openFullScreenImage(position, holder, v));
        holder.tipsImage.setOnClickListener(v -> openTips(position, v));
        holder.nutritionImage.setOnClickListener(v -> openNutrition(position, v));
        holder.addRemoveImage.setOnClickListener(v -> toggleShoppingIngredient(position, holder, v));
    }

    /**
     * Sends the image name together with the thumbnail's on-screen x,y from getLocationOnScreen
     * and its pixel width and height; any exception is only printed.
     */
    private void openFullScreenImage(int position, IngredientViewHolder holder, View v) {
        try {
            Bundle params = new Bundle();
            params.putString("imageNameDeepLinking", ingredients.get(position).getImageName());
            int[] loc = new int[2];
            holder.ingredientImage.getLocationOnScreen(loc);
            params.putIntArray("loc", loc);
            params.putInt("width", holder.ingredientImage.getWidth());
            params.putInt("height", holder.ingredientImage.getHeight());
            Intent intent = new Intent(activity, FullScreenViewActivity.class);
            intent.putExtras(params);
            activity.startActivity(intent);
            // Disabling the thumbnail and re-enabling it 200 ms later keeps a quick double tap
            // from starting a second full-screen activity.
            holder.ingredientImage.setEnabled(false);
            new Handler().postDelayed(() -> enableItemClick(holder), 200);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void enableItemClick(IngredientViewHolder holder) {
        // The Handler posts on the thread that handled the click, and runOnUiThread runs the
        // re-enable at once when already on the UI thread.
        activity.runOnUiThread(() -> holder.ingredientImage.setEnabled(true));
    }

    /**
     * The premium flag skips the limit entirely; otherwise a count of 10 or more shows the limit
     * dialog and returns without opening tips.
     */
    private void openTips(int position, View v) {
        if (!BaseActivity.getPreferences(activity).getBoolean("no_daily_limit_premium_user", false)) {
            if (BaseActivity.getPreferences(activity).getInt("view_tips_daily_use_value", 0) >= 10) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(R.string.daily_limit_over)
                        .setMessage(R.string.benefits_per_day_limit_over)
                        .setPositiveButton(activity.getString(R.string.go_premium_alert_txt),
                                (dialog, which) -> startPremiumFromTips(dialog, which))
                        .setNegativeButton(activity.getString(R.string.watch_video),
                                (dialog, which) -> watchVideoForTips(dialog, which))
                        .show();
                return;
            }
        }
        // Tips need a base ingredient name that is neither null nor empty; otherwise a toast says
        // none were found.
        if (ingredients.get(position).getBaseIngredientName() != null && !ingredients.get(position).getBaseIngredientName().equalsIgnoreCase("")) {
            Intent intent = new Intent(activity, BenefitsActivity.class);
            Bundle unit = new Bundle();
            unit.putString("baseIngredientName", ingredients.get(position).getBaseIngredientName());
            unit.putInt("baseingredientid", ingredients.get(position).getBaseIngredientId());
            intent.putExtras(unit);
            activity.startActivity(intent);
        } else {
            AppUtils.showToastResource(activity, R.string.no_tips_found_for_this_ingredient);
        }
    }

    /**
     * Runs only when AppUtils reports a connection; the purchase screen's result returns to the
     * host activity under request code 3217.
     */
    private void startPremiumFromTips(DialogInterface dialog, int which) {
        if (AppUtils.isNetworkConnected(activity, true, null)) {
            Intent intentIni = new Intent(activity, PremiumActivity.class);
            Bundle unit = new Bundle();
            unit.putString("in_app_purchase_id", "com.ma.chefchili.premium");
            intentIni.putExtras(unit);
            activity.startActivityForResult(intentIni, 3217);
        }
    }

    /**
     * The video is shown only when AppUtils reports a connection, with net_error_msg handed to
     * that check.
     */
    private void watchVideoForTips(DialogInterface dialog, int which) {
        if (AppUtils.isNetworkConnected(activity, true, activity.getString(R.string.net_error_msg))) {
            // The tips counter is reset only through the callback handed to showWhenReady.
            Home.dailyLimitManager.showWhenReady(activity, () -> resetTipsDailyCount());
        }
    }

    private void resetTipsDailyCount() {
        prefsEditor.putInt("view_tips_daily_use_value", 0).apply();
    }

    /**
     * The count is read before the premium check, but it only matters for non-premium users, who
     * are stopped at 10 or more.
     */
    private void openNutrition(int position, View v) {
        int nutritionViewCount = BaseActivity.getPreferences(activity).getInt("nutrition_view_daily_value", 0);
        if (!BaseActivity.getPreferences(activity).getBoolean("no_daily_limit_premium_user", false)) {
            if (nutritionViewCount >= 10) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(R.string.daily_limit_over)
                        .setMessage(R.string.nutrition_view_daily_limit_over)
                        .setPositiveButton(R.string.go_premium_alert_txt,
                                (dialog, which) -> startPremiumFromNutrition(dialog, which))
                        .setNegativeButton(R.string.watch_video,
                                (dialog, which) -> watchVideoForNutrition(dialog, which))
                        .show();
                return;
            }
        }
        Intent intent = new Intent(activity, NutritionValuesActivity.class);
        Bundle unit = new Bundle();
        // The trimmed name becomes the screen title, and the base ingredient id, serving count and
        // image name go with it.
        unit.putString("title", ingredients.get(position).getName().trim());
        unit.putInt("baseingredientid", ingredients.get(position).getBaseIngredientId());
        unit.putInt("bk_recipe_serving_count", servings);
        unit.putString("imageNameDeepLinking", ingredients.get(position).getImageName());
        intent.putExtras(unit);
        activity.startActivity(intent);
    }

    /**
     * Same purchase launch as the tips dialog, with the same product id and request code.
     */
    private void startPremiumFromNutrition(DialogInterface dialog, int which) {
        if (AppUtils.isNetworkConnected(activity, true, null)) {
            Intent intentIni = new Intent(activity, PremiumActivity.class);
            Bundle unit = new Bundle();
            unit.putString("in_app_purchase_id", "com.ma.chefchili.premium");
            intentIni.putExtras(unit);
            activity.startActivityForResult(intentIni, 3217);
        }
    }

    private void watchVideoForNutrition(DialogInterface dialog, int which) {
        if (AppUtils.isNetworkConnected(activity, true, activity.getString(R.string.net_error_msg))) {
            // A successful video resets the nutrition counter through the callback.
            Home.dailyLimitManager.showWhenReady(activity, () -> resetNutritionDailyCount());
        }
    }

    private void resetNutritionDailyCount() {
        prefsEditor.putInt("nutrition_view_daily_value", 0).apply();
    }

    /**
     * Decides from the ingredient's current flag, then updates the flag, icon and snackbar right
     * away without waiting for the queued database task.
     */
    private void toggleShoppingIngredient(int position, IngredientViewHolder holder, View v) {
        try {
            if (ingredients.get(position).isAddedToShoppingList()) {
                System.out.println("addRemoveIngredientShoppingList : OnClickListener : was already added");
                // one serial executor for removals and inserts, so they run in the order tapped
                AsyncTask.SERIAL_EXECUTOR.execute(() -> removeShoppingIngredient(position));
                Snackbar.make(v, R.string.shopping_single_ingredient_removed_msg, Snackbar.LENGTH_SHORT).show();
                ingredients.get(position).setAddedToShoppingList(false);
                // This runs inside a click handler on the UI thread, so the icon changes
                // immediately.
                activity.runOnUiThread(() -> showAddIcon(holder));
            } else {
                // Null types are replaced with the default type string before the insert, because
                // both types are stored in the ShoppingItem.
                if (ingredients.get(position).getIngredientType() == null)
                    ingredients.get(position).setIngredientType(activity.getString(R.string.base_ingredient_default_type));
                if (ingredients.get(position).getBaseIngredientType() == null)
                    ingredients.get(position).setBaseIngredientType(activity.getString(R.string.base_ingredient_default_type));
                System.out.println("addRemoveIngredientShoppingList : OnClickListener : not already added");
                // The insert runs off the UI thread, after any earlier removal.
                AsyncTask.SERIAL_EXECUTOR.execute(() -> addShoppingIngredient(position));
                Snackbar snack = Snackbar.make(v,
                        activity.getResources().getString(R.string.shopping_single_ingredient_added_msg),
                        Snackbar.LENGTH_SHORT);
                snack.setAction(activity.getResources().getString(R.string.shopping_view_list),
                        view -> openShoppingList(view));
                snack.setActionTextColor(ContextCompat.getColor(activity,
                        R.color.snackbar_action_color));
                snack.show();
                ingredients.get(position).setAddedToShoppingList(true);
                activity.runOnUiThread(() -> showRemoveIcon(holder));
            }
            // Runs after either branch, so the host always receives the list with the new flag.
            if (activity instanceof RecipeDetailActivityNew) {
                ((RecipeDetailActivityNew) activity).updateIngredients(ingredients);
            }
        } catch (Exception e) {
            System.out.println("IngredientsListAdapter : error while inserting and deleting data in/from Room DB : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor thread; the ingredient id comes from a DatabaseHelper lookup by
     * ingredient name, and the delete uses it with recipeId.
     */
    private void removeShoppingIngredient(int position) {
        GlobalApplication.getCategoryDao().deleteShoppingItem(recipeId,
                DatabaseHelper.getInstance(activity).getIngredientId(ingredients.get(position).getName()));
    }

    /**
     * Builds the row from recipe id and name, the looked-up ingredient id, the ingredient's name,
     * quantity and unit, a literal 0, its base ingredient id and both types.
     */
    private void addShoppingIngredient(int position) {
        GlobalApplication.getCategoryDao().insertShoppingItem(new ShoppingItem(recipeId,
                DatabaseHelper.getInstance(activity).getIngredientId(ingredients.get(position).getName()),
                recipeName, ingredients.get(position).getName(), ingredients.get(position).getQuantity(), 0,
                ingredients.get(position).getUnit(), ingredients.get(position).getBaseIngredientId(),
                ingredients.get(position).getIngredientType(), ingredients.get(position).getBaseIngredientType()));
    }

    /**
     * Started from the snackbar action shown after an add.
     */
    private void openShoppingList(View view) {
        Intent intent = new Intent(activity, ShoppingListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Uses the same drawable as onBindViewHolder, so a later rebind based on the flag shows the
     * same icon.
     */
    private void showRemoveIcon(IngredientViewHolder holder) {
        holder.addRemoveImage.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.icn_minus_icon));
    }

    private void showAddIcon(IngredientViewHolder holder) {
        holder.addRemoveImage.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.icn_add_icon));
    }

    /**
     * Looks up each row's views once, so binding does not repeat findViewById; the outer adapter
     * reads these private fields directly.
     */
    public class IngredientViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView quantityText;
        private ImageView tipsImage;
        private ImageView nutritionImage;
        private ImageView addRemoveImage;
        private View richIndicator;
        private ImageView ingredientImage;

        public IngredientViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.ingredient_name);
            quantityText = itemView.findViewById(R.id.ingre_quan);
            tipsImage = itemView.findViewById(R.id.tips_image);
            nutritionImage = itemView.findViewById(R.id.nutrition_image);
            addRemoveImage = itemView.findViewById(R.id.add_remove_ingredient);
            richIndicator = itemView.findViewById(R.id.ingredient_rich);
            ingredientImage = itemView.findViewById(R.id.ingredient_image);
        }
    }
}
