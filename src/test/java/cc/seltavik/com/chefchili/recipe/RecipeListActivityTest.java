/*
 * Opens the recipe list screen the way its callers do, through an Intent carrying a RecipeFrom, a
 * title and a favourites flag, then reads back the names the list shows. Each test builds a
 * RecipeFrom for one kind of source, opens the screen through open, and compares the names that
 * names binds row by row. The sort test clicks through the sort card, and the tap test lays the
 * list out so it can click a real row. The favourites test first writes favourite flags through
 * the DAO on a worker thread, so they are stored before the screen reads them.
 */
package cc.seltavik.com.chefchili.recipe;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.RecipeDetailActivityNew;
import cc.seltavik.com.chefchili.activity.RecipeListActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.RecipeFrom;

import com.seltavik.cc.eggs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The recipe list as its callers open it, over the shipped recipes: each family of sources (all
 * recipes, favourites, a column filter, picked ids), the sort card, a tap and an empty result.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeListActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test opens the list over the database this call
        // prepares.
        TestSupport.extractDatabase();
    }

    /**
     * Runs the call on a new single-thread executor and blocks on get. The database work therefore
     * happens off the test's main thread, and any exception it throws reaches the test wrapped in
     * an ExecutionException.
     */
    static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * Settles before returning, so the rows the caller reads come after the screen's loading work
     * has run. The extra keys must match the ones the activity reads.
     */
    private static RecipeListActivity open(RecipeFrom from, boolean favourites) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeListActivity.class);
        intent.putExtra("recipe_from_parcelable", from);
        intent.putExtra("title", "Recipes");
        intent.putExtra("fromFavorites", favourites);
        RecipeListActivity list = TestSupport.open(RecipeListActivity.class, intent);
        TestSupport.settle(25);
        return list;
    }

    /** The names the list shows, each row bound through the list's own adapter. */
    public static List<String> names(RecipeListActivity list) {
        RecyclerView view = list.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = view.getAdapter();
        List<String> names = new ArrayList<>();
        // Binds each position through a fresh holder made by the adapter itself rather than by a
        // laid-out list, so every row is read however many would fit on screen. With 15 items this
        // makes 15 holders and returns 15 names in adapter order; an empty adapter gives an empty
        // list.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Reads the name view of the bound row; a row layout without R.id.recipe_name would
            // fail here with a NullPointerException.
            names.add(((TextView) holder.itemView.findViewById(R.id.recipe_name)).getText().toString());
        }
        return names;
    }

    private static RecipeFrom ids(String source, Integer... ids) {
        // Copies the ids into a mutable ArrayList for the builder; ids("fromsearch", 1, 5, 9)
        // gives the source "fromsearch" with the list [1, 5, 9].
        return new RecipeFrom.Builder(source).setRecipeIds(new ArrayList<>(Arrays.asList(ids))).build();
    }

    @Test
    public void allRecipesListsEveryRecipeMostPopularFirst() {
        List<String> names = names(open(new RecipeFrom.Builder("AllRecipes").build(), false));
        // Every shipped recipe appears, 15 of them, so the last index is 14.
        assertEquals(15, names.size());
        assertEquals("Butter Chicken", names.get(0));
        assertEquals("Cucumber Raita", names.get(14));
    }

    @Test
    public void favouritesListsOnlyTheFavouritesByName() throws Exception {
        LocalDatabase dao = GlobalApplication.getRecipeDao();
        // The flags are set through the DAO on a worker thread, and the call blocks until both
        // updates finish, so they are stored before the screen opens.
        offMain(() -> {
            for (int id : new int[]{12, 3}) {
                Recipe recipe = dao.getRecipe(id);
                recipe.setFavorite(true);
                dao.updateRecipe(recipe);
            }
            return null;
        });
        // Opened with the favourites flag set, the list holds only the two recipes marked above,
        // 12 and 3, ordered by name.
        RecipeListActivity list = open(new RecipeFrom.Builder("EduBank").build(), true);
        assertEquals(Arrays.asList("Chocolate Brownie", "Paneer Tikka"), names(list));
        // favourites come by name only, so there is nothing to sort
        assertEquals(View.GONE, list.findViewById(R.id.sorting_button).getVisibility());
    }

    @Test
    public void columnFilterListsTheMatchingRecipes() {
        HashMap<String, String> filter = new HashMap<>();
        filter.put("course", "Dessert");
        // The inclusions map one column to one value; with course set to Dessert, only two shipped
        // recipes match.
        RecipeFrom from = new RecipeFrom.Builder("bkFromCourseList").setInclusions(filter).build();
        assertEquals(Arrays.asList("Chocolate Brownie", "Rice Kheer"), names(open(from, false)));
    }

    @Test
    public void pickedIdsListThoseRecipes() {
        // Three picked ids give exactly three rows.
        assertEquals(Arrays.asList("Tomato Soup", "Spaghetti Bolognese", "Greek Salad"),
                names(open(ids("fromsearch", 1, 5, 9), false)));
    }

    @Test
    public void sortCardReordersTheList() {
        RecipeListActivity list = open(new RecipeFrom.Builder("AllRecipes").build(), false);
        // Clicking the sort button only opens the card; the order changes when a radio button in
        // it is chosen.
        list.findViewById(R.id.sorting_button).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.sorting_layout).getVisibility());

        // Choosing a sort key closes the card and reloads the list, so the test settles before it
        // reads the new first row.
        list.findViewById(R.id.calorie_radio_button).performClick();
        TestSupport.settle(25);
        assertEquals(View.GONE, list.findViewById(R.id.sorting_layout).getVisibility());
        assertEquals("Spaghetti Bolognese", names(list).get(0));

        // ascending calories put the recipe without a calorie value last
        list.findViewById(R.id.ascending_radio_button).performClick();
        TestSupport.settle(25);
        List<String> names = names(list);
        // Ascending keeps the calorie key chosen before, so the lowest-calorie recipe is now first
        // and the one without a value sits at index 14 of the 15.
        assertEquals("Tomato Soup", names.get(0));
        assertEquals("Cucumber Raita", names.get(14));

        // Switching the key to alphabetical order puts Banana Pancakes first.
        list.findViewById(R.id.alphabet_radio_button).performClick();
        TestSupport.settle(25);
        assertEquals("Banana Pancakes", names(list).get(0));
    }

    @Test
    public void tapOpensTheRecipeWithTheListsIds() {
        RecipeListActivity list = open(ids("recentRecipes", 4, 7), false);
        RecyclerView view = list.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition only returns holders for rows that have been laid out,
        // so the list is measured and laid out on a 1080 by 1920 area first. Without this the
        // click target would be null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        view.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The extras describe the whole list: position 1 of 2, and the ids in the list's own
        // order, so the tapped row is recipe 4.
        Intent detail = TestSupport.nextStarted(list);
        assertEquals(RecipeDetailActivityNew.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("selectedRecipePos", -1));
        assertEquals(2, detail.getIntExtra("recipe_count", -1));
        // Butter Chicken (rank 100) comes before Chicken Tikka (85)
        assertEquals(Arrays.asList(7, 4), detail.getIntegerArrayListExtra("recipe_id_list"));
    }

    @Test
    public void noMatchShowsTheEmptyState() {
        // Id 999 matches no shipped recipe, so the adapter is empty and the empty-state text shows
        // instead.
        RecipeListActivity list = open(ids("fromsearch", 999), false);
        assertTrue(names(list).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_text).getVisibility());
    }
}
