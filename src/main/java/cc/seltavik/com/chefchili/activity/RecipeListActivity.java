package cc.seltavik.com.chefchili.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import cc.seltavik.com.chefchili.adapter.RecipeListAdapter;
import cc.seltavik.com.chefchili.databinding.RecipeListBinding;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.viewmodel.RecipeListViewModel;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;

/**
 * The recipe list every browsing screen ends in. What it lists comes in the RecipeFrom under
 * "recipe_from_parcelable": the source string picks the query in RecipeListViewModel (favourites
 * for "EduBank", the picked ids for "Cook With", else the filter query over its column filters and
 * ids, with the menu feature's condition from "bk_menu_feature_query"), and only that filter query
 * takes the sort card's order. A tap opens the recipe with the list's ids, so the detail can step
 * to the previous and next recipe; request 2 reloads the list on return, as a favourite may have
 * changed there.
 */
public class RecipeListActivity extends BaseActivity {
    private static final int REQUEST_RECIPE_DETAIL = 2;

    private RecipeListBinding binding;
    private RecipeListViewModel viewModel;
    private RecipeFrom recipeFrom;
    private String keywords;
    private final ArrayList<Recipe> recipes = new ArrayList<>();
    private RecipeListAdapter adapter;
    // the view model's order: 0 ascending, 1 descending; the most popular (highest rank) first
    private int sortOrder = 1;
    // 0 rank, 1 calories, 2 name
    private int sortBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.recipe_list);
        Bundle extras = getIntent().getExtras();
        recipeFrom = extras.getParcelable("recipe_from_parcelable");
        keywords = extras.getString("bk_menu_feature_query");
        setupToolbarWithDrawer(extras.getString("title", ""), true, binding.drawerLayout, binding.toolbar);
        binding.navigationView.setNavigationItemSelectedListener(this);
        setupAdContainer(this, R.id.adView);

        binding.recyclerView.setLayoutManager(new GridLayoutManager(this,
                getResources().getInteger(R.integer.recipe_list_grid_items_row)));
        adapter = new RecipeListAdapter(this, recipes, this::openRecipe);
        binding.recyclerView.setAdapter(adapter);
        binding.fastScroller.setRecyclerView(binding.recyclerView);

        // favourites come ordered by name and cook-with recipes as found, so only the filter
        // query offers sorting
        boolean sortable = !recipeFrom.getSource().equalsIgnoreCase("EduBank")
                && !recipeFrom.getSource().equalsIgnoreCase("Cook With");
        binding.sortingButton.setVisibility(sortable ? View.VISIBLE : View.GONE);
        binding.sortingButton.setOnClickListener(v -> showSorting(binding.sortingLayout.getVisibility() != View.VISIBLE));
        binding.transparentLayout.setOnClickListener(v -> showSorting(false));
        binding.sortingByGroup.setOnCheckedChangeListener((group, id) -> onSortChanged());
        binding.sortingOrderGroup.setOnCheckedChangeListener((group, id) -> onSortChanged());
        findViewById(R.id.watch_video_button).setOnClickListener(v -> watchVideo(null, 0));

        viewModel = ViewModelProviders.of(this).get(RecipeListViewModel.class);
        binding.syncProgressLayout.setVisibility(View.VISIBLE);
        viewModel.loadRecipes(recipeFrom, sortOrder, sortBy, "", keywords).observe(this, this::showRecipes);
    }

    private void showRecipes(ArrayList<Recipe> list) {
        binding.syncProgressLayout.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        recipes.clear();
        if (list != null) {
            recipes.addAll(list);
        }
        adapter.notifyDataSetChanged();
        binding.recyclerView.scrollToPosition(0);
        findViewById(R.id.empty_text).setVisibility(recipes.isEmpty() ? View.VISIBLE : View.GONE);
        boolean anyLocked = false;
        for (Recipe recipe : recipes) {
            anyLocked |= isLocked(recipe);
        }
        binding.rewardedVideoLabel.setVisibility(anyLocked ? View.VISIBLE : View.GONE);
    }

    private void showSorting(boolean show) {
        binding.sortingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.transparentLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onSortChanged() {
        int checked = binding.sortingByGroup.getCheckedRadioButtonId();
        sortBy = checked == R.id.calorie_radio_button ? 1 : checked == R.id.alphabet_radio_button ? 2 : 0;
        sortOrder = binding.sortingOrderGroup.getCheckedRadioButtonId() == R.id.descending_radio_button ? 1 : 0;
        showSorting(false);
        reload();
    }

    private void reload() {
        binding.progressBar.setVisibility(View.VISIBLE);
        // the same holder as in onCreate, already observed
        viewModel.loadRecipes(recipeFrom, sortOrder, sortBy, "", keywords);
    }

    /** A recipe not open to free users, unless a rewarded video unlocked recipes for now. */
    private boolean isLocked(Recipe recipe) {
        return !recipe.isPaid() && !getPreferences(this).getBoolean("no_daily_limit_premium_user", false)
                && System.currentTimeMillis() >= getPreferences(this).getLong("recipes_unlocked_till_time", 0);
    }

    private void openRecipe(View view, int position) {
        if (position < 0 || position >= recipes.size()) {
            return;
        }
        if (isLocked(recipes.get(position))) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.sub_title_get_premium_version)
                    .setMessage(R.string.lock_recipes_click_premium_msg)
                    .setPositiveButton(R.string.go_premium_alert_txt, this::goPremium)
                    .setNegativeButton(R.string.watch_video, this::watchVideo)
                    .show();
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (Recipe recipe : recipes) {
            ids.add(recipe.getRecipeId());
        }
        Bundle bundle = new Bundle();
        bundle.putInt("selectedRecipePos", position);
        bundle.putInt("recipe_count", ids.size());
        bundle.putIntegerArrayList("recipe_id_list", ids);
        Intent intent = new Intent(this, RecipeDetailActivityNew.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RECIPE_DETAIL);
    }

    private void goPremium(DialogInterface dialog, int which) {
        if (AppUtils.isNetworkConnected(this, true, null)) {
            Intent intent = new Intent(this, PremiumActivity.class);
            intent.putExtra("in_app_purchase_id", "com.ma.chefchili.premium");
            startActivityForResult(intent, 3217);
        }
    }

    /** Only a rewarded video that is watched to its reward unlocks the recipes, for an hour. */
    private void watchVideo(DialogInterface dialog, int which) {
        if (AppUtils.isNetworkConnected(this, true, getString(R.string.net_error_msg)) && Home.dailyLimitManager != null) {
            Home.dailyLimitManager.showWhenReady(this, () -> {
                getEditor(this).putLong("recipes_unlocked_till_time", System.currentTimeMillis() + 60 * 60 * 1000).apply();
                binding.rewardedVideoLabel.setVisibility(View.GONE);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECIPE_DETAIL) {
            reload();
        }
    }
}
