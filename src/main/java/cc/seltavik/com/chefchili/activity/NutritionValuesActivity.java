/*
 * Shows nutrient values either for a list of ingredients with a serving count or for a single base
 * ingredient, depending on the isRecipeImageClick extra. onCreate reads the intent extras, picks
 * which IngredientViewModel query to observe, and routes its result to onNutritionLoaded, which
 * fills the RecyclerView and updates two preference counters. In the ingredient-list mode a second
 * LiveData feeds showNotUsedIngredients, which writes the names left out of the calculation into
 * driText. interstitialCount, set when a non-empty result arrives, is read again in onBackPressed
 * to decide whether an interstitial runs before the screen closes.
 */
package cc.seltavik.com.chefchili.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.adapter.NutritionAdapter;
import cc.seltavik.com.chefchili.dto.Ingredient;
import cc.seltavik.com.chefchili.dto.NutrientValue;
import cc.seltavik.com.chefchili.viewmodel.IngredientViewModel;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.util.List;

public class NutritionValuesActivity extends BaseActivity {
    private Bundle intentExtras;
    /**
     * Selects ingredient-list mode (true) or base-ingredient mode (false); stays false when the
     * intent has no extras.
     */
    private boolean fromRecipeImage = false;
    private List<Ingredient> ingredients;
    private int servingCount;
    private NutritionAdapter adapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ImageView backgroundImage;
    /**
     * Read and used only in base-ingredient mode.
     */
    private int baseIngredientId;
    private String imageName = "";
    /**
     * Stays 0 until a non-empty result arrives; it then holds the stored count plus one, and is
     * written back only on back press.
     */
    private int interstitialCount = 0;
    private IngredientViewModel viewModel;
    private Observer<List<NutrientValue>> nutritionData;
    private Observer<List<String>> unusedIngredientsData;
    private ImageView driInfoButton;
    private TextView driText, quantityTitle;
    private Toolbar toolbar;
    private String title = "";

    private void closeActivity(boolean selected) {
        finish();
    }

    private void onNutritionLoaded(List<NutrientValue> nutrientValueList) {
        // A null or empty result shows a toast and closes the screen, so the list is never left
        // empty on screen.
        if (nutrientValueList != null && nutrientValueList.size() > 0) {
            adapter = new NutritionAdapter(nutrientValueList);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            // The stored counter is incremented only in memory here. Example: stored 2 becomes 3,
            // which reaches the interstitial threshold checked in onBackPressed.
            interstitialCount = getPreferences(this).getInt("nutrient_values_interstitial_count", 0);
            interstitialCount++;
            // The daily view counter goes up on every successful load and is committed
            // synchronously, so the read just below already sees the new value.
            getEditor(this).putInt("nutrition_view_daily_value", getPreferences(this).getInt("nutrition_view_daily_value", 0) + 1).commit();
            if (!getPreferences(this).getBoolean("no_daily_limit_premium_user", false)) {
                // Example: after the increment the counter reads 7, so 10 - 7 = 3 remaining views
                // are announced; when it reads exactly 10 the no-more-chances toast is shown
                // instead.
                int freeViewsLeft = 10 - getPreferences(this).getInt("nutrition_view_daily_value", 0);
                if (freeViewsLeft == 0) {
                    AppUtils.showToastResource(NutritionValuesActivity.this, R.string.no_more_chances_left);
                } else {
                    // The number is placed directly before the message resource, with no separator
                    // added here.
                    String toastMsg = freeViewsLeft + "" + getString(R.string.nutrition_free_chances_left_msg);
                    AppUtils.showToast(NutritionValuesActivity.this, toastMsg);
                }
            }
        } else {
            AppUtils.showToastResource(this, R.string.no_nutrition_information_available_for_recipe_msg);
            finish();
        }
    }

    /**
     * Takes a raw List whose elements are cast to String; an empty or null list collapses the text
     * view.
     */
    private void showNotUsedIngredients(List ingredients) {
        if (ingredients != null && ingredients.size() > 0) {
            String ingredientsString = "";
            // Joins the names with ", " and puts " and " before the last one, each passed through
            // AppUtils.capitalizeWords. Example: three names x1, x2, x3 give "x1, x2 and x3"; two
            // names give "x1 and x2".
            for (int i = 0; i < ingredients.size(); i++) {
                if (i == 0) {
                    ingredientsString = ingredientsString + AppUtils.capitalizeWords((String) ingredients.get(i), " ");
                } else if (i == ingredients.size() - 1) {
                    ingredientsString = ingredientsString + " and " + AppUtils.capitalizeWords((String) ingredients.get(i), " ");
                } else {
                    ingredientsString = ingredientsString + ", " + AppUtils.capitalizeWords((String) ingredients.get(i), " ");
                }
            }
            // One name uses the msg2 ending and more than one uses msg3, so the sentence can agree
            // in number.
            if (ingredients.size() == 1) {
                driText.setText(getString(R.string.nutrition_not_used_msg1) + " "
                        + ingredientsString + " "
                        + getString(R.string.nutrition_not_used_msg2));
            } else if (ingredients.size() > 1) {
                driText.setText(getString(R.string.nutrition_not_used_msg1) + " "
                        + ingredientsString + " "
                        + getString(R.string.nutrition_not_used_msg3));
            }
        } else {
            // With nothing left out, the text view's height is set to zero so it takes no space.
            driText.setHeight(0);
        }
    }

    /**
     * Builds a one-button dialog with the DRI explanation; the button only dismisses it.
     */
    private void showDriInfo(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dri_text_msg);
        builder.setPositiveButton(R.string.ok_title_case, (DialogInterface dialogInterface, int i) -> dialogInterface.dismiss());
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Each branch below closes the screen itself, the first one after the interstitial.
        try {
            // After three or more loaded views a free user gets an interstitial and the stored
            // counter restarts at 0. Otherwise the running count is stored for the next visit.
            if (interstitialCount >= 3 && !getPreferences(this).getBoolean("ispremium", false)) {
                // closeActivity runs from the ad callback, so the screen finishes only when the ad
                // flow reports back; the counter reset on the next line is written at once,
                // without waiting.
                showInterstitialAd((boolean selected) -> closeActivity(selected));
                getEditor(this).putInt("nutrient_values_interstitial_count", 0).commit();
            } else {
                // a count of 0 means no view loaded here: the stored count stands
                if (interstitialCount > 0)
                    getEditor(this).putInt("nutrient_values_interstitial_count", interstitialCount).commit();
                finish();
            }
        } catch (Exception e) {
            // An exception is only logged, and if it occurs before finish the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.nutrition_footer_layout);
        // Premium users get no ad container; a failure while setting one up is logged and the
        // screen carries on.
        if(!getPreferences(this).getBoolean("ispremium",false)) {
            try {
                setupAdContainer(this, R.id.adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        driInfoButton = findViewById(R.id.dri_info_button);
        driText = findViewById(R.id.textview_dri);
        quantityTitle = findViewById(R.id.quantity_title);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        backgroundImage = findViewById(R.id.bg);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        toolbar = findViewById(R.id.toolbar);
        intentExtras = getIntent().getExtras();
        // Without extras no query is observed, the toolbar title is not set and the progress bar
        // keeps spinning.
        if (intentExtras != null) {
            fromRecipeImage = intentExtras.getBoolean("isRecipeImageClick");
            title = intentExtras.getString("title");
            setupToolbarWithDrawer((getString(R.string.nutrition_title_prefix) + "-" +
                    AppUtils.toTitleCase(title)), true, null, toolbar);
            if (fromRecipeImage) {
                // The ingredient list may be null; then no nutrition query is observed, but
                // missingIngredients is still observed below.
                ingredients = intentExtras.getParcelableArrayList("ingredient_list");
                if (ingredients != null) {
                    System.out.println("ing list size " + ingredients.size());
                }
                servingCount = intentExtras.getInt("bk_recipe_serving_count");
            } else {
                baseIngredientId = intentExtras.getInt("baseingredientid");
            }
            imageName = intentExtras.getString("imageNameDeepLinking", "");
            viewModel = ViewModelProviders.of(this).get(IngredientViewModel.class);
            // Both observers are kept in fields and registered with this activity as lifecycle
            // owner, so updates stop when the activity is destroyed.
            nutritionData = lst -> onNutritionLoaded(lst);
            unusedIngredientsData = lst -> showNotUsedIngredients(lst);
            if(fromRecipeImage) {
                if(ingredients!=null) {
                    viewModel.searchByIngredients(ingredients,servingCount,false).observe(this,nutritionData);
                }
                viewModel.missingIngredients.observe(this,unusedIngredientsData);
                quantityTitle.setText(R.string.qty);
            } else {
                viewModel.loadByCategory(baseIngredientId).observe(this,nutritionData);
                quantityTitle.setText(R.string.qty_ing);
                // Base-ingredient mode has no left-out names, so the text view is collapsed up
                // front.
                driText.setHeight(0);
            }
            final String BACKGROUND_NAME_PREFIX = "https://storage.googleapis.com/sample_assets/";
            // imageName defaults to an empty string when the extra is absent and is trimmed before
            // loading.
            BaseActivity.loadLocalOrRemoteImage(this, BACKGROUND_NAME_PREFIX, imageName.trim(), backgroundImage, false);
            driInfoButton.setOnClickListener((View view) -> showDriInfo(view));
        }
    }
}
