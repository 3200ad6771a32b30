/*
 * Drives the turbo search screen, where the user builds a set of filters and searches recipes by
 * them. Picking a category fills the value list and the letter index. Tapping a letter scrolls to
 * the first matching value, and tapping a value appends a one-value copy of its category to
 * selectedFilters, which the selected grid shows. The Go button sends the filters' types and value
 * names to the database and opens the recipe list with the found ids. It may show an interstitial
 * ad first, based on a counter kept in preferences. onActivityCreated must run first: it finds the
 * views, loads categories for the user's food preference, attaches the listeners and clicks
 * category 0.
 */
package cc.seltavik.com.chefchili.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cc.seltavik.com.chefchili.adapter.SelectedItemsAdapter;
import cc.seltavik.com.chefchili.activity.RecipeListActivity;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.callbacks.SelectionCallback;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.Category;
import cc.seltavik.com.chefchili.dto.IdName;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TurboSearchFragment extends Fragment {
    private ListView valueList;
    private ListView categoryList;
    private ListView alphabetList;
    private List<String> alphabets;
    private TextView emptyMessage;
    private GridView selectedGrid;
    private Button goButton;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Row in categoryList currently marked selected; onCategoryClicked clears this row before
     * marking the new one.
     */
    private int selectedPosition = 0;
    /**
     * Index into categories whose values fill valueList. Every value and letter lookup reads
     * through this index.
     */
    private Integer selectedCategoryIndex;
    /**
     * Each entry is a copy of a category holding exactly one IdName, the chosen value. Entry order
     * is the order shown in the grid and sent to the search.
     */
    private List<Category> selectedFilters;
    private List<Category> categories;
    private SubCategoryAdapter valueAdapter;
    private CategoryAdapter categoryAdapter;
    private AlphabetAdapter alphabetAdapter;
    private ArrayList<Integer> recipeIds = new ArrayList<Integer>();

    /**
     * Copies id, name, detail and type of the current category with no items. It then attaches a
     * one-element list holding the clicked value. For example, clicking value 3 of category
     * "Cuisine" adds a Cuisine copy whose only item is that value.
     */
    private void addToSelection(int valueIndex) {
        selectedFilters.add(new Category(categories.get(selectedCategoryIndex).getId(), categories.get(selectedCategoryIndex).getName(), null, categories.get(selectedCategoryIndex).getDetail(), categories.get(selectedCategoryIndex).getType()));
        List<IdName> items = new ArrayList<IdName>();
        items.add(categories.get(selectedCategoryIndex).getItems().get(valueIndex));
        selectedFilters.get(selectedFilters.size() - 1).setItems(items);

        if(selectedFilters.size() > 0) {
            setEmptyMessageVisible(false);
        }
    }

    private void attachListeners() {
        // The four touch listeners share one pattern. On ACTION_DOWN the parent is told not to
        // intercept touches, so the list can scroll inside a scrolling parent. On ACTION_UP
        // interception is allowed again. The event is always passed to the view's own
        // onTouchEvent, and true is returned to consume it.
        categoryList.setOnTouchListener((v,m) -> {
                    try{
                        switch (m.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN: {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        v.onTouchEvent(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
        });

        valueList.setOnTouchListener((v,m) -> {
                    try{
                        switch (m.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN: {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        v.onTouchEvent(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
        });

        alphabetList.setOnTouchListener((v,m) -> {
                    try{
                        switch (m.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN: {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        v.onTouchEvent(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
        });

        selectedGrid.setOnTouchListener((v,m) -> {
                    try{
                        switch (m.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN: {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        v.onTouchEvent(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
        });

        valueList.setOnItemClickListener((list, item, position, id) -> {
                    onValueClicked(list, item, position, id);
        });

        alphabetList.setOnItemClickListener((list, item, position, id) -> {
                    onAlphabetClicked(list, item, position, id);
        });

        categoryList.setOnItemClickListener((list, item, position, id) -> {
                    onCategoryClicked(list, item, position, id);
        });

        goButton.setOnClickListener((v) -> {
                    onSearchClicked(v);
        });
    }

    /**
     * Recurses into nested ViewGroups, so every descendant, not only the direct children, gets the
     * same enabled state.
     */
    public static void setChildrenEnabled(ViewGroup parent, boolean enabled) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup)
                setChildrenEnabled((ViewGroup) child, enabled);
        }
    }

    /**
     * Collects the uppercased first character of each name once, then sorts the result. For
     * example, "apple", "Avocado" and "beef" give ["A", "B"]. Each name must be non-empty, since
     * substring(0, 1) throws on an empty string.
     */
    private List<String> buildAlphabetIndex(List<IdName> items) {
        List<String> letters = new ArrayList<>();
        for (IdName item : items) {
            if (!letters.contains(item.getName().substring(0, 1).toUpperCase()))
                letters.add(item.getName().substring(0, 1).toUpperCase());
        }
        Collections.sort(letters, (one, two) -> one.compareTo(two));
        return letters;
    }

    /**
     * The clicked row is highlighted before the duplicate check, so it stays highlighted even when
     * the value is rejected.
     */
    private void onValueClicked(AdapterView<?> list, View item, int position, long id) {
        try {
            valueAdapter.setSelectedIndex(position);
            if (selectedFilters.size() == 0) {
                addToSelection(position);
                refreshSelectedGrid();
            } else {
                for (int i = 0; i < selectedFilters.size(); i++) {
                    if (i < selectedFilters.size()) {
                        String category = selectedFilters.get(i).getType();
                        int selectedId = selectedFilters.get(i).getItems().get(0).getId();

                        // A value counts as already added when an existing filter has the same
                        // type and the same item id. In that case a toast is shown and nothing is
                        // appended.
                        if (categories.get(selectedCategoryIndex).getType().equalsIgnoreCase(category) && categories.get(selectedCategoryIndex).getItems().get(position).getId() == selectedId
                                && selectedFilters.get(i) != null) {
                            AppUtils.showToastResource(getContext(), R.string.already_added);
                            return;
                        }
                    }
                }
                addToSelection(position);
                refreshSelectedGrid();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the first value in the current category whose name starts with the letter in either
     * case, using Locale.US. It then scrolls the value list so that row sits near the vertical
     * middle.
     */
    private void onAlphabetClicked(AdapterView<?> list, View view, int position, long id) {
        String selectedLetter = alphabets.get(position);
        // Falls back to row 0 when no name matches the letter.
        int selectedPosition = 0;

        if (categories.get(selectedCategoryIndex).getItems().size() != 0) {
            for (int i = 0; i < categories.get(selectedCategoryIndex).getItems().size(); i++) {
                if (categories.get(selectedCategoryIndex).getItems().get(i).getName().startsWith(selectedLetter.toLowerCase(Locale.US))
                        || categories.get(selectedCategoryIndex).getItems().get(i).getName().startsWith(selectedLetter.toUpperCase(Locale.US))) {
                    selectedPosition = i;
                    break;
                }
            }
        }

        int listHeight = valueList.getHeight();
        int rowHeight = view.getHeight();

        // The offset centres the row using the clicked letter row's height. For example, a 600 px
        // list and 100 px row place the target 300 - 50 = 250 px from the top.
        valueList.setSelectionFromTop(selectedPosition, (listHeight / 2) - (rowHeight / 2));
    }

    private void onCategoryClicked(AdapterView<?> list, View item, int position, long id) {
        try{
            // The value list and all its rows are disabled while its adapter is replaced, then
            // enabled again at the end.
            valueList.setEnabled(false);
            setChildrenEnabled(valueList, false);

            // The previous row may be scrolled off screen. In that case getViewAtPosition returns
            // a freshly built, unattached view.
            View previousSelectedView = getViewAtPosition(selectedPosition, categoryList);
            previousSelectedView.setSelected(false);
            item.setSelected(true);
            selectedPosition = position;

            // position is used as the index into categories for the new value adapter and the
            // letter index. selectedCategoryIndex is only updated afterwards.
            updateValueList(position, categories);
            alphabets = buildAlphabetIndex(categories.get(position).getItems());
            alphabetAdapter = new AlphabetAdapter(getActivity(), categories.get(position).getItems(), valueList, alphabets);
            alphabetList.setAdapter(alphabetAdapter);

            selectedCategoryIndex = position;
            categoryAdapter.setSelectedPosition(position);

            valueList.setEnabled(true);
            setChildrenEnabled(valueList, true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The search only runs when at least one filter is chosen; otherwise a toast asks the user to
     * add categories first.
     */
    private void onSearchClicked(View v) {
        if (selectedFilters != null && selectedFilters.size() > 0) {
            // The ad is shown once the stored counter reaches 3, the network is available and the
            // premium flag is false. The counter is reset to 0 first, and the ad callback clicks
            // Go again. That second click sees 0, skips this branch and runs the search.
            if (preferences.getInt("sp_turbo_search_interstitial_count", 0) >= 3
                    && AppUtils.isNetworkAvailable(getActivity())
                    && !preferences.getBoolean("ispremium", false)) {
                System.out.println("admob turbo search going to show");
                preferencesEditor.putInt("sp_turbo_search_interstitial_count", 0);
                preferencesEditor.commit();
                ((BaseActivity) getActivity()).showInterstitialAd(new SelectionCallback() {
                    @Override
                    public void onSelectionChanged(boolean index) {
                        goButton.performClick();
                    }
                });

            } else {
                // Increments the counter, and the commit after both branches saves it. If the key
                // is missing, the default 1 makes the stored value 2; from 0 it becomes 1.
                preferencesEditor.putInt("sp_turbo_search_interstitial_count",
                        preferences.getInt("sp_turbo_search_interstitial_count", 1) + 1);

                ArrayList<String> categoryNames = new ArrayList<String>();
                ArrayList<String> values = new ArrayList<String>();

                // categoryNames and values are parallel lists: entry i holds the type of filter i
                // and the name of its single value.
                for (Category filter : selectedFilters) {
                    categoryNames.add(filter.getType());
                    values.add(filter.getItems().get(0).getName());
                }

                recipeIds = DatabaseHelper.getInstance(getContext()).getRecipeIdsByFilters(categoryNames, values);

                // A null or empty result shows the no-recipes toast and stays on this screen.
                if (recipeIds == null || recipeIds.size() == 0) {
                    AppUtils.showToastResource(getActivity(), R.string.no_recipes_found);
                } else {

                    Intent intent = new Intent(getActivity(), RecipeListActivity.class);
                    Bundle bundle = new Bundle();
                    // The found ids travel in a RecipeFrom parcelable under
                    // "recipe_from_parcelable", with the same title passed separately under
                    // "title".
                    RecipeFrom.Builder b = new RecipeFrom.Builder(getString(R.string.search_turo_text));
                    b.setRecipeIds(recipeIds);
                    bundle.putParcelable("recipe_from_parcelable", b.build());
                    bundle.putString("title", getString(R.string.search_turo_text));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            preferencesEditor.commit();
        } else {
            AppUtils.showToastResource(getContext(), R.string.add_categories_first_msg);
        }
    }

    /**
     * position indexes selectedFilters directly, so grid order must match list order. The empty
     * message returns once the last filter is removed.
     */
    private void removeSelectedAt(View item, int position) {
        selectedFilters.remove(position);
        refreshSelectedGrid();
        valueAdapter.notifyDataSetChanged();
        if (selectedFilters.size() == 0)
            setEmptyMessageVisible(true);
    }

    /**
     * A new adapter is built on every change, wired so that each item's removal callback calls
     * removeSelectedAt with that item's position.
     */
    public void refreshSelectedGrid() {
        SelectedItemsAdapter adapter = new SelectedItemsAdapter(getActivity(), selectedFilters, (v, p) -> removeSelectedAt(v, p));
        selectedGrid.setAdapter(adapter);
    }

    /**
     * categoryId is used as an index into the categories field to build the value adapter. The
     * adapter gets that category's items, its id and the live selectedFilters list.
     */
    public void updateValueList(int categoryId, List<Category> categories) {
        valueAdapter = new SubCategoryAdapter(getActivity(), this.categories.get(categoryId).getItems(), this.categories.get(categoryId).getId(), selectedFilters);
        valueList.setAdapter(valueAdapter);
    }

    public void setEmptyMessageVisible(Boolean visibility) {
        if (visibility)
            emptyMessage.setVisibility(TextView.VISIBLE);
        else
            emptyMessage.setVisibility(TextView.INVISIBLE);
    }

    /**
     * Maps pos to a child of the list only when it is on screen. For example, first visible 5 with
     * 4 children covers 5 to 8, so pos 7 gives child 2. Any other position gets a new view from
     * the adapter, which is not part of the list.
     */
    public View getViewAtPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition)
            return listView.getAdapter().getView(pos, null, listView);
        else
            return listView.getChildAt(pos - firstListItemPosition);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        preferences = BaseActivity.getPreferences(getContext());
        preferencesEditor = BaseActivity.getEditor(getContext());
        selectedGrid = getView().findViewById(R.id.gridView);
        goButton = getView().findViewById(R.id.go_turbo_search);

        // Setting selectedCategoryIndex to 0 before any click means letter and value lookups start
        // on the first category.
        selectedGrid.setHorizontalSpacing(-1);
        refreshSelectedGrid();
        selectedCategoryIndex = Integer.valueOf(0);
        selectedFilters = new ArrayList<Category>();
        alphabetList = getView().findViewById(R.id.alphabets_list);

        categoryList = getView().findViewById(R.id.wheel_category);
        valueList = getView().findViewById(R.id.wheel_value);
        emptyMessage = getView().findViewById(R.id.no_items_selected_msg);

        try {
            String foodTypes = getActivity().getString(R.string.ingredients_tab_name);

            // The stored food preference picks which diet-type strings are passed to the category
            // query. foodPrefAll and any unknown value pass null.
            String userPreferenceFood = preferences.getString("User_Pref_Food", "foodPrefAll");

            ArrayList<String> subcategoryFilters = null;
            switch (userPreferenceFood) {
                case "foodPrefVegan":
                    subcategoryFilters = new ArrayList<String>();
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_vegan));
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_vegetarian));
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_meat));
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_poultry));
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_gamers));
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_seafood));
                    break;
                case "foodPrefVeg":
                    subcategoryFilters = new ArrayList<String>();
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_vegetarian));
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_meat));
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_poultry));
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_gamers));
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_seafood));
                    break;
                case "foodPrefNonVeg":
                    subcategoryFilters = new ArrayList<String>();
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_vegan));
                    subcategoryFilters.add(getActivity().getString(R.string.type_of_diet_vegetarian));
                    break;
                case "foodPrefAll":
                default:
                    break;
            }

            // The "true" flag and the ingredients tab name are passed with the diet list.
            // categories is null if this query throws, since the exception is only printed.
            categories = DatabaseHelper.getInstance(getActivity()).getFilterCategories(true, foodTypes, subcategoryFilters);
            categoryAdapter = new CategoryAdapter(getActivity(), categories);
            categoryList.setAdapter(categoryAdapter);
            valueList.setAdapter(valueAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Marks row 0 as selected and records it, so the later category click has a previous row
        // to clear.
        View item = getViewAtPosition(0, categoryList);
        item.setSelected(true);
        selectedPosition = 0;
        attachListeners();
        // attachListeners runs first, so this simulated click reaches onCategoryClicked. That call
        // fills the value list and the letter index for category 0.
        categoryList.performItemClick(categoryList.getAdapter().getView(0, null, null), 0, categoryList.getAdapter().getItemId(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.turbo_search, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
