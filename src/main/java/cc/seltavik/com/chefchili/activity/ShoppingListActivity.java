/*
 * Shows a shopping list with two tabs, each filled by its own AsyncTask. Each task reads groups
 * and their items through the category DAO into a list of group headers and a map from each header
 * to its items, then shows them in expandableShoppingList with every group expanded. Mode 0
 * (llByIngredients) loads shopping groups and merges repeated ingredients within a group, adding
 * amounts and converting units to grams through DatabaseHelper. Mode 1 (llByRecipe, the starting
 * tab) loads secondary groups without merging. The merge sets hasUnquantified, which decides
 * whether rrAsRequired is shown.
 */
package cc.seltavik.com.chefchili.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.seltavik.cc.eggs.R;

import cc.seltavik.com.chefchili.adapter.SecondaryListAdapter;
import cc.seltavik.com.chefchili.adapter.ShoppingListAdapter;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.databinding.ShoppingListBindingBase;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.ShoppingItem;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingListActivity extends BaseActivity {

    private ShoppingListBindingBase binding;

    private ShoppingListAdapter shoppingAdapter;
    private SecondaryListAdapter secondaryAdapter;

    /**
     * 0 is the merged shopping tab and 1 the secondary tab. It starts at 1, and setupView sets it
     * to 1 again.
     */
    private int mode = 1;

    /**
     * The order of headers here gives the group positions in the expandable list. The map below
     * holds each header's item list.
     */
    private List<ShoppingItem> shoppingItems = new ArrayList<>();
    private HashMap<ShoppingItem, List<ShoppingItem>> shoppingItemsByGroup = new HashMap<>();
    private List<ShoppingItem> secondaryItems = new ArrayList<>();
    private HashMap<ShoppingItem, List<ShoppingItem>> secondaryItemsByGroup = new HashMap<>();

    /**
     * Holds the last DAO result and is replaced on each load.
     */
    private List<ShoppingItem> loadedItems = new ArrayList<>();
    private List<ShoppingItem> loadedSecondaryItems = new ArrayList<>();

    /**
     * Set only to true, during a merge where an "as required" or "as per taste" unit meets a
     * non-zero amount. It is reset only when the cart tab is opened, and read in showShoppingList.
     */
    private boolean hasUnquantified = false;
    /**
     * A per-ingredient mark, set in the same place as hasUnquantified and cleared once the
     * ingredient at m1 has been handled.
     */
    private boolean hasApproximate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkLicense only calls finish, so setupView runs in either case.
        checkLicense();
        setupView();
    }

    private void setupView() {
        // The binding inflates and sets the layout, and every later method reaches the views
        // through it.
        binding = DataBindingUtil.setContentView(ShoppingListActivity.this, R.layout.activity_shopping);

        // The locale comes from preferences, with "en" when none is stored.
        AppUtils.setAppLocale(ShoppingListActivity.this, getPreferences(ShoppingListActivity.this).getString("sp_selected_app_language_locale", "en"));

        if (!getPreferences(ShoppingListActivity.this).getBoolean("ispremium", false)) {
            try {
                // Ad setup failures are only logged, so the list still loads.
                setupAdContainer(ShoppingListActivity.this, R.id.adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setupToolbarWithDrawer(getString(R.string.shopping_list), true, null, null);

        mode = 1;

        // The first load happens without showProgress, so only the task's own progress bar is
        // shown.
        updateTabStyle(mode);
        loadItems(mode);

        binding.llByIngredients.setOnClickListener(this::onCartTabClicked);
        binding.llByRecipe.setOnClickListener(this::onPantryTabClicked);

    }

    /**
     * Runs 100 ms after showProgress. It hides the bar only if it is still visible, and it always
     * brings the list back to full opacity.
     */
    private void hideProgress() {
        if (binding.progressBar != null) {
            if (binding.progressBar.getVisibility() == View.VISIBLE) {
                binding.progressBar.setAlpha(0f);
                binding.progressBar.setVisibility(View.GONE);
            }
        }

        binding.expandableShoppingList.setAlpha(1f);
    }

    /**
     * The loaders append to the lists and maps, so fresh ones are made here. Reusing them would
     * duplicate every group. Each load task takes the lists there are when it is made.
     */
    private void onCartTabClicked(View view) {
        // Clicking the tab that is already active does nothing.
        if (mode != 0) {
            mode = 0;

            // Reset here because the merge can only set this flag, never clear it.
            hasUnquantified = false;

            shoppingItems = new ArrayList<>();
            shoppingItemsByGroup = new HashMap<>();

            showProgress();
            updateTabStyle(mode);
            loadItems(mode);
        }
    }

    private void onPantryTabClicked(View view) {
        if (mode != 1) {
            mode = 1;

            // hasUnquantified is left alone here, since showSecondaryList hides rrAsRequired in
            // every case.
            secondaryItems = new ArrayList<>();
            secondaryItemsByGroup = new HashMap<>();

            showProgress();
            updateTabStyle(mode);
            loadItems(mode);
        }
    }

    /**
     * Finishes the activity when the app gate check fails.
     */
    private void checkLicense() {
        AppGate.check();
        if (AppGate.status == 0) {
            AppGate.showBlocked(this);
            finish();
        }
    }

    /**
     * Called from ShoppingLoadTask's background thread. It appends to the list and map it is
     * given. Items are looked up by each header's category id. Groups with zero or one item skip
     * the merge and are only copied.
     */
    private void loadShoppingItems(List<ShoppingItem> shoppingItems, HashMap<ShoppingItem, List<ShoppingItem>> shoppingItemsByGroup) {
        // The empty list is replaced at once by the DAO result.
        loadedItems = new ArrayList<>();
        loadedItems = GlobalApplication.getCategoryDao().getShoppingGroups();
        if (loadedItems.size() > 0) {
            for (int i = 0; i < loadedItems.size(); i++) {
                shoppingItems.add(loadedItems.get(i));
                List<ShoppingItem> items = new ArrayList<>();
                List<ShoppingItem> list = GlobalApplication.getCategoryDao().getShoppingGroupItems(loadedItems.get(i).getCategoryId());
                if (list.size() > 1) {
                    // "#.##" keeps at most two decimals and RoundingMode.UP rounds away from zero,
                    // so 3.331 gives "3.34" and 2.0 gives "2". The output uses the default
                    // locale's decimal separator, which is why results pass through
                    // normalizeAmount again before parsing.
                    DecimalFormat df = new DecimalFormat("#.##");
                    df.setRoundingMode(RoundingMode.UP);
                    // merge entries of the same ingredient into the first occurrence
                    for (int m1 = 0; m1 < list.size(); m1++) {
                        // Anything thrown while merging one item is only logged. That item is then
                        // added to the group as it stands.
                        try {

                            // Each later entry is compared with the one at m1. Matches are folded
                            // into m1 and removed from the list.
                            for (int m2 = m1 + 1; m2 < list.size(); m2++) {

                                if (list.get(m1).getIngredientId() == list.get(m2).getIngredientId()) {
                                    // Units are compared ignoring case.
                                    if (list.get(m1).getUnit().equalsIgnoreCase(list.get(m2).getUnit())) {

                                        String mergedAmount = null;
                                        // With equal quantity types the amounts are summed, so
                                        // "1,5" and "2" give "3.5", and a missing amount adds
                                        // nothing. When exactly one side is type 1, the other
                                        // side's amount is kept. When the types differ and neither
                                        // is 1, the quantity is cleared.
                                        String q1 = normalizeAmount(list.get(m1).getQuantity()), q2 = normalizeAmount(list.get(m2).getQuantity());
                                        if (list.get(m1).getQuantityType() == list.get(m2).getQuantityType()) {
                                            mergedAmount = q1 == null ? q2 : q2 == null ? q1 : String.valueOf(Double.valueOf(q1) + Double.valueOf(q2));
                                        } else if (list.get(m1).getQuantityType() == 1 && list.get(m2).getQuantityType() != 1) {
                                            mergedAmount = normalizeAmount(list.get(m2).getQuantity());
                                            // m1 takes over m2's amount and becomes type 0.
                                            list.get(m1).setQuantityType(0);
                                        } else if (list.get(m1).getQuantityType() != 1 && list.get(m2).getQuantityType() == 1) {
                                            mergedAmount = normalizeAmount(list.get(m1).getQuantity());
                                        }

                                        // A null result clears m1's quantity. Otherwise the sum is
                                        // written back with at most two decimals.
                                        if (mergedAmount == null) {
                                            list.get(m1).setQuantity(null);
                                        } else {
                                            list.get(m1).setQuantity(df.format(Double.valueOf(normalizeAmount(mergedAmount))));
                                        }
                                        // Removing m2 shifts the later entries down one place. The
                                        // m2-- below keeps the loop from skipping one.
                                        list.remove(m2);

                                    } else {
                                        // different units: convert both amounts to grams
                                        final String gramEquivalent1 = DatabaseHelper.getInstance(ShoppingListActivity.this).getGramEquivalent(list.get(m1).getUnit());
                                        final String gramEquivalent2 = DatabaseHelper.getInstance(ShoppingListActivity.this).getGramEquivalent(list.get(m2).getUnit());

                                        String mergedAmount = null;
                                        if (list.get(m1).getQuantityType() == list.get(m2).getQuantityType()) {
                                            try {
                                                // Each amount is multiplied by its unit's gram
                                                // equivalent and the two are added. For example, 2
                                                // of a unit worth 100 plus 50 of a unit worth 1
                                                // gives 250.0. A missing or non-numeric part leaves
                                                // mergedAmount null.
                                                mergedAmount = String.valueOf((Double.valueOf(normalizeAmount(list.get(m1).getQuantity())) * Double.valueOf(normalizeAmount(gramEquivalent1)) + Double.valueOf(normalizeAmount(list.get(m2).getQuantity())) * Double.valueOf(normalizeAmount(gramEquivalent2))));
                                            } catch (NumberFormatException | NullPointerException e) {
                                                e.printStackTrace();
                                            }

                                            if (mergedAmount != null) {
                                                // Rounded to two decimals and back to dot form, so
                                                // 250.0 becomes "250".
                                                mergedAmount = normalizeAmount(df.format(Double.valueOf(mergedAmount)));
                                            }

                                            // When m1 is unquantified, m2's unit becomes "as
                                            // required", which then sets the flags in the check
                                            // below.
                                            if (list.get(m1).getUnit().equalsIgnoreCase("as required") || list.get(m1).getUnit().equalsIgnoreCase("as per taste")) {
                                                list.get(m2).setUnit("as required");
                                            }
                                            // A zero or unknown total keeps m1's original unit.
                                            if (mergedAmount != null && !mergedAmount.trim().equalsIgnoreCase("0.0") && !mergedAmount.trim().equalsIgnoreCase("0")) {
                                                // The unit changes to "g" only for a non-zero total.
                                                // "0", "0.0" or null keep m1's unit.
                                                list.get(m1).setUnit("g");
                                            }
                                        } else if (list.get(m1).getQuantityType() == 1 && list.get(m2).getQuantityType() != 1) {
                                            // m1 takes m2's amount and unit, and becomes type 0.
                                            mergedAmount = normalizeAmount(list.get(m2).getQuantity());
                                            list.get(m1).setQuantityType(0);
                                            list.get(m1).setUnit(list.get(m2).getUnit());
                                        } else if (list.get(m1).getQuantityType() != 1 && list.get(m2).getQuantityType() == 1) {
                                            mergedAmount = normalizeAmount(list.get(m1).getQuantity());
                                        }

                                        if ((list.get(m1).getUnit().equalsIgnoreCase("as required") || list.get(m2).getUnit().equalsIgnoreCase("as required")) || (list.get(m1).getUnit().equalsIgnoreCase("as per taste") || list.get(m2).getUnit().equalsIgnoreCase("as per taste"))) {
                                            // The flags are raised only when an unquantified unit
                                            // takes part and the merged amount is non-zero.
                                            if (mergedAmount != null && !mergedAmount.trim().equalsIgnoreCase("0.0") && !mergedAmount.trim().equalsIgnoreCase("0")) {
                                                hasUnquantified = true;
                                                hasApproximate = true;
                                            }
                                        }

                                        if (mergedAmount == null) {
                                            list.get(m1).setQuantity(null);
                                        } else {
                                            list.get(m1).setQuantity(df.format(Double.valueOf(normalizeAmount(mergedAmount))));
                                        }
                                        list.remove(m2);
                                    }
                                    // Steps back over the removed slot. For [a, b, a] with m1 = 0,
                                    // the match at 2 is removed, m2 falls to 1, the loop moves it
                                    // to 2, which now equals the size, so the loop ends.
                                    m2--;
                                }
                            }

                            // mark amounts that also contain an unquantified part
                            if (hasApproximate) {
                                hasApproximate = false;
                                // If the quantity is null, normalizeAmount returns null and trim
                                // throws. The outer catch then adds the item as it stands and
                                // clears the mark.
                                if (!normalizeAmount(list.get(m1).getQuantity()).trim().equalsIgnoreCase("0.0") && !normalizeAmount(list.get(m1).getQuantity()).trim().equalsIgnoreCase("0")) {
                                    try {
                                        String qty = df.format(Double.valueOf(normalizeAmount(list.get(m1).getQuantity())));
                                        // The star flags an amount that also has an unquantified
                                        // part, so "250" becomes "250*".
                                        qty += "*";
                                        list.get(m1).setQuantity(normalizeAmount(qty));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // A fresh item is built with title-cased names and a normalized
                            // quantity. The ten-argument form carries the source id, category id
                            // and source name.
                            items.add(new ShoppingItem(list.get(m1).getId(),
                                    list.get(m1).getIngredientId(),
                                    AppUtils.toTitleCase(list.get(m1).getName()),
                                    AppUtils.toTitleCase(list.get(m1).getIngredientName()),
                                    normalizeAmount(list.get(m1).getQuantity()),
                                    list.get(m1).getQuantityType(),
                                    list.get(m1).getUnit(),
                                    list.get(m1).getSourceId(),
                                    list.get(m1).getCategoryId(),
                                    list.get(m1).getSourceName()));
                        } catch (Exception e) {
                            // the mark of this ingredient must not pass to the next one
                            hasApproximate = false;
                            e.printStackTrace();
                            items.add(list.get(m1));
                        }
                    }
                    // The merged items are stored under this group's header.
                    shoppingItemsByGroup.put(loadedItems.get(i), items);
                } else {
                    // Empty or single-item groups are copied in the same way, with no merging.
                    for (int m1 = 0; m1 < list.size(); m1++) {
                        items.add(new ShoppingItem(list.get(m1).getId(),
                                list.get(m1).getIngredientId(),
                                AppUtils.toTitleCase(list.get(m1).getName()),
                                AppUtils.toTitleCase(list.get(m1).getIngredientName()),
                                normalizeAmount(list.get(m1).getQuantity()),
                                list.get(m1).getQuantityType(),
                                list.get(m1).getUnit(),
                                list.get(m1).getSourceId(),
                                list.get(m1).getCategoryId(),
                                list.get(m1).getSourceName()));
                    }
                    shoppingItemsByGroup.put(loadedItems.get(i), items);
                }
            }
        }
    }

    /**
     * Called from SecondaryLoadTask's background thread. It appends to the list and map it is
     * given. Unlike the shopping load, items are looked up by the header's own id, never merged,
     * and built with the seven-argument constructor, without source or category.
     */
    private void loadSecondaryItems(List<ShoppingItem> secondaryItems, HashMap<ShoppingItem, List<ShoppingItem>> secondaryItemsByGroup) {
        loadedSecondaryItems = new ArrayList<>();
        loadedSecondaryItems = GlobalApplication.getCategoryDao().getSecondaryGroups();
        if (loadedSecondaryItems.size() > 0) {
            for (int i = 0; i < loadedSecondaryItems.size(); i++) {
                secondaryItems.add(loadedSecondaryItems.get(i));
                List<ShoppingItem> items = new ArrayList<>();
                List<ShoppingItem> list = GlobalApplication.getCategoryDao().getSecondaryGroupItems(loadedSecondaryItems.get(i).getId());
                for (int m1 = 0; m1 < list.size(); m1++) {
                    items.add(new ShoppingItem(list.get(m1).getId(),
                            list.get(m1).getIngredientId(),
                            AppUtils.toTitleCase(list.get(m1).getName()),
                            AppUtils.toTitleCase(list.get(m1).getIngredientName()),
                            normalizeAmount(list.get(m1).getQuantity()),
                            list.get(m1).getQuantityType(),
                            list.get(m1).getUnit()));
                }
                secondaryItemsByGroup.put(loadedSecondaryItems.get(i), items);
            }
        }
    }

    /**
     * doInBackground fills the lists off the UI thread. The view is touched only in onPreExecute
     * and onPostExecute, which run on the UI thread. Each task fills and shows the lists of its
     * tab switch: a load still running after another switch never adds to the newer lists.
     */
    private class ShoppingLoadTask extends AsyncTask {
        /**
         * These fields take the activity's current list and map when the task is created, so one
         * task reads and shows only the lists it was created with.
         */
        private final List<ShoppingItem> items = shoppingItems;
        private final HashMap<ShoppingItem, List<ShoppingItem>> itemsByGroup = shoppingItemsByGroup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            binding.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs off the UI thread. It only adds to this task's own list and map and never
            // touches views.
            loadShoppingItems(items, itemsByGroup);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the UI thread, so the adapter and views can be set here.
            showShoppingList(items, itemsByGroup);
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for null or blank input. Otherwise it trims and replaces commas with dots, so "
     * 1,5 " gives "1.5". Any other exception is logged and null is returned.
     */
    private String normalizeAmount(String amount) {
        String qty = null;
        try {
            if (amount != null && !amount.trim().equalsIgnoreCase("")) {
                qty = amount.trim().replace(",", ".");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qty;
    }

    /**
     * The active tab's underline view is shown and the other is hidden, with the two text colours
     * swapped. A mode other than 0 or 1 changes nothing.
     */
    private void updateTabStyle(int mode) {
        switch (mode) {
            case 0:

                binding.viewByIngredients.setVisibility(View.VISIBLE);
                binding.viewByRecipe.setVisibility(View.GONE);
                binding.tvByRecipe.setTextColor(getResources().getColor(R.color.text_color_black_white));
                binding.tvByIngredients.setTextColor(getResources().getColor(R.color.subtitle_color_gray));

                break;
            case 1:

                binding.viewByIngredients.setVisibility(View.GONE);
                binding.viewByRecipe.setVisibility(View.VISIBLE);
                binding.tvByIngredients.setTextColor(getResources().getColor(R.color.text_color_black_white));
                binding.tvByRecipe.setTextColor(getResources().getColor(R.color.subtitle_color_gray));

                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the bar at full opacity and dims the list to half. A Handler posts hideProgress 100 ms
     * later, whether or not the load has finished.
     */
    public void showProgress() {
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.progressBar.setAlpha(1f);

        binding.expandableShoppingList.setAlpha(0.5f);

        // new Handler() uses the calling thread's looper. This is called from the UI thread, so
        // hideProgress runs there too.
        new Handler().postDelayed(() -> {
            hideProgress();
        }, 100);
    }

    /**
     * A new task is created each time, because an AsyncTask can be executed only once.
     */
    public void loadItems(int mode) {
        switch (mode) {
            case 0:
                ShoppingLoadTask shoppingLoadTask = new ShoppingLoadTask();
                shoppingLoadTask.execute();
                break;
            case 1:
                SecondaryLoadTask secondaryLoadTask = new SecondaryLoadTask();
                secondaryLoadTask.execute();
                break;
        }
    }

    /**
     * Called from onPostExecute. rrAsRequired follows hasUnquantified, which loadShoppingItems has
     * just set.
     */
    public void showShoppingList(List<ShoppingItem> shoppingItems, HashMap<ShoppingItem, List<ShoppingItem>> shoppingItemsByGroup) {
        if (shoppingItems != null && shoppingItems.size() > 0) {
            if (hasUnquantified) {
                binding.rrAsRequired.setVisibility(View.VISIBLE);
            } else {
                binding.rrAsRequired.setVisibility(View.GONE);
            }

            binding.expandableShoppingList.setVisibility(View.VISIBLE);
            binding.noItemsLayout.setVisibility(View.GONE);
            // A new adapter is made for every load, replacing whichever tab's adapter was there.
            shoppingAdapter = new ShoppingListAdapter(ShoppingListActivity.this, shoppingItems, shoppingItemsByGroup, binding.expandableShoppingList);
            shoppingAdapter.notifyDataSetChanged();
            binding.expandableShoppingList.setAdapter(shoppingAdapter);
            // Group index i matches position i in shoppingItems, so every group opens expanded.
            for (int i = 0; i < shoppingItems.size(); i++) {
                binding.expandableShoppingList.expandGroup(i);
            }
        } else {
            // With no groups, the empty layout is shown and the "as required" row is hidden.
            binding.rrAsRequired.setVisibility(View.GONE);
            binding.expandableShoppingList.setVisibility(View.GONE);
            binding.noItemsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same display steps as showShoppingList, using SecondaryListAdapter. rrAsRequired is hidden
     * at the end in both branches.
     */
    public void showSecondaryList(List<ShoppingItem> shoppingItems, HashMap<ShoppingItem, List<ShoppingItem>> shoppingItemsByGroup) {
        if (shoppingItems != null && shoppingItems.size() > 0) {
            binding.expandableShoppingList.setVisibility(View.VISIBLE);
            binding.noItemsLayout.setVisibility(View.GONE);
            secondaryAdapter = new SecondaryListAdapter(ShoppingListActivity.this, shoppingItems, shoppingItemsByGroup, binding.expandableShoppingList);
            secondaryAdapter.notifyDataSetChanged();
            binding.expandableShoppingList.setAdapter(secondaryAdapter);
            for (int i = 0; i < shoppingItems.size(); i++) {
                binding.expandableShoppingList.expandGroup(i);
            }
        } else {
            binding.expandableShoppingList.setVisibility(View.GONE);
            binding.noItemsLayout.setVisibility(View.VISIBLE);
        }

        binding.rrAsRequired.setVisibility(View.GONE);
    }

    /**
     * Mirrors ShoppingLoadTask for the secondary tab. It takes the current secondary list and map
     * when it is created.
     */
    private class SecondaryLoadTask extends AsyncTask {
        private final List<ShoppingItem> items = secondaryItems;
        private final HashMap<ShoppingItem, List<ShoppingItem>> itemsByGroup = secondaryItemsByGroup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            binding.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            loadSecondaryItems(items, itemsByGroup);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            showSecondaryList(items, itemsByGroup);
            binding.progressBar.setVisibility(View.GONE);
        }
    }

}
