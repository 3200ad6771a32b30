/*
 * Robolectric tests that walk the browse screens the way a user would. Each test opens a first
 * screen with TestSupport.open, picks a drawer item through drawer, opens the Intent that item
 * started, and taps its way to the recipe list. The checks are made on the Intent each screen
 * starts next: its target class, its title extra and the RecipeFrom parcel that carries the filter
 * or the recipe ids. The two screens that take input are also given one wrong input, and the test
 * checks the toast it shows.
 */
package cc.seltavik.com.chefchili.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.AppliancesList;
import cc.seltavik.com.chefchili.activity.BMICalculator;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.CookWith;
import cc.seltavik.com.chefchili.activity.CourseList;
import cc.seltavik.com.chefchili.activity.RecipeListActivity;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.recipe.RecipeListActivityTest;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.cc.eggs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browse screens as a user reaches them: a drawer item, the grid or the picks, a tap, and the
 * recipe list it opens with its filter or ids; with one harmless mistake on the screens that take
 * input.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {
    /**
     * The application context, used to build the starting intents and to read expected strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test reads the sample database; recipe and appliance names asserted below come from
        // it.
        TestSupport.extractDatabase();
    }

    /** Lets the drawer set itself up (it waits a few ms), picks an item and returns what it started. */
    private static Intent drawer(BaseActivity from, int itemId) {
        // Idling the main looper for 50 ms runs the drawer's delayed setup, so the menu and its
        // listener are ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Calls the navigation listener directly with the menu item instead of opening the drawer
        // and tapping it.
        from.onNavigationItemSelected(((NavigationView) from.findViewById(R.id.nv)).getMenu().findItem(itemId));
        // The next Intent this activity started, as recorded by Robolectric; null when none is
        // queued.
        return TestSupport.nextStarted(from);
    }

    /** Lays the grid out, taps its tile and lets the tap's animation end; returns the tile. */
    private static View tapTile(RecyclerView grid, int position) {
        // Lets pending work settle first so the grid's adapter has its items before layout.
        TestSupport.settle(10);
        // A RecyclerView creates view holders only during layout, which Robolectric never runs on
        // its own; measuring and laying out at 1080 by 1080 px binds the tiles so
        // findViewHolderForAdapterPosition finds one.
        int spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        grid.measure(spec, spec);
        grid.layout(0, 0, 1080, 1080);
        View tile = grid.findViewHolderForAdapterPosition(position).itemView;
        tile.performClick();
        // One second of idle time lets the click animation end and run whatever it posts, such as
        // starting the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return tile;
    }

    private static void assertOpensRecipeList(Intent intent) {
        // Compares only the component's class name, so any extras or flags may differ.
        assertEquals(RecipeListActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void courseFromDrawerOpensItsRecipes() {
        // BMICalculator is just a screen that has the drawer; the test could start from any such
        // screen.
        BMICalculator start = TestSupport.open(BMICalculator.class, new Intent(app, BMICalculator.class));
        Intent toCourses = drawer(start, R.id.course);
        // The course list is told which table to show through the tableName extra.
        assertEquals("course", toCourses.getStringExtra("tableName"));

        CourseList courses = TestSupport.open(CourseList.class, toCourses);
        // Tile 0 is the first course; its name is read from the tile rather than assumed.
        View tile = tapTile(courses.findViewById(R.id.recyclerview), 0);
        String name = ((TextView) tile.findViewById(R.id.course_name)).getText().toString();

        Intent toRecipes = TestSupport.nextStarted(courses);
        assertOpensRecipeList(toRecipes);
        // The recipe list gets its filter as a RecipeFrom parcel: a source tag and an inclusions
        // map keyed by column.
        RecipeFrom from = toRecipes.getParcelableExtra("recipe_from_parcelable");
        assertEquals("bkFromCourseList", from.getSource());
        assertEquals(name, from.getInclusions().get("course"));
        // The title is the course prefix, " - " and the tile's name, e.g. a tile named Soups gives
        // the prefix followed by " - Soups".
        assertEquals(app.getString(R.string.sub_title_courses_list) + " - " + name, toRecipes.getStringExtra("title"));
    }

    @Test
    public void applianceFromDrawerOpensRecipesOfEachOfItsCookingTypes() {
        BMICalculator start = TestSupport.open(BMICalculator.class, new Intent(app, BMICalculator.class));
        AppliancesList appliances = TestSupport.open(AppliancesList.class, drawer(start, R.id.appliance));
        // The sample's appliances in name order: Blender, Mixing Bowl, Oven, Stove (Boil, Simmer, Fry).
        View tile = tapTile(appliances.findViewById(R.id.recyclerview), 3);
        // Position 3 is the fourth appliance in name order, as the comment above lists them.
        assertEquals("Stove", ((TextView) tile.findViewById(R.id.appliance_name)).getText().toString());

        Intent toRecipes = TestSupport.nextStarted(appliances);
        assertOpensRecipeList(toRecipes);
        // The title joins the appliance prefix and the appliance name with " - ".
        assertEquals(app.getString(R.string.appliance_title_prefix) + " - Stove", toRecipes.getStringExtra("title"));
        RecipeListActivity recipes = TestSupport.open(RecipeListActivity.class, toRecipes);
        // The list loads after the screen opens; 25 settle rounds let it fill before the names are
        // read.
        TestSupport.settle(25);
        List<String> names = RecipeListActivityTest.names(recipes);
        assertTrue(names.containsAll(Arrays.asList("Tomato Soup", "Butter Chicken", "Vegetable Fried Rice")));
        // Eight recipes use at least one of the Stove's cooking types; three of them are named
        // above.
        assertEquals(8, names.size());
    }

    @Test
    public void cookWithPicksIngredientsAndOpensTheirRecipes() {
        BMICalculator start = TestSupport.open(BMICalculator.class, new Intent(app, BMICalculator.class));
        CookWith cookWith = TestSupport.open(CookWith.class, drawer(start, R.id.cook_with));

        // Go with nothing picked only asks for an ingredient. (The queue of started screens is
        // emptied first: it still holds those of the start, Home among them.)
        while (TestSupport.nextStarted(cookWith) != null) {
        }
        // Go with nothing picked starts no screen and only shows a toast.
        cookWith.findViewById(R.id.go_cook_with).performClick();
        assertEquals(app.getString(R.string.add_atleast_one_ingredient_msg), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(cookWith));

        // Partial text is enough: pick taps the first suggestion, here Tomato and then Onion.
        pick(cookWith, "tomat");
        pick(cookWith, "onio");
        GridView picked = cookWith.findViewById(R.id.gridView);
        // The picked grid now shows both ingredients.
        assertEquals(2, picked.getAdapter().getCount());
        // the delete area of the first pick (Tomato)
        picked.getAdapter().getView(0, null, picked).findViewById(R.id.rl).performClick();
        // Only Onion stays picked, so the ids and the title below come from Onion alone.
        assertEquals(1, picked.getAdapter().getCount());

        cookWith.findViewById(R.id.go_cook_with).performClick();
        Intent toRecipes = TestSupport.nextStarted(cookWith);
        assertOpensRecipeList(toRecipes);
        RecipeFrom from = toRecipes.getParcelableExtra("recipe_from_parcelable");
        // Cook With sends recipe ids, not a column filter, along with its source tag.
        assertEquals("Cook With", from.getSource());
        // the two soups of the sample use onion
        assertTrue(from.getRecipeIds().containsAll(Arrays.asList(1, 2)));
        // The title joins the Cook With prefix and the one remaining ingredient.
        assertEquals(app.getString(R.string.sub_title_cook_with) + " - Onion", toRecipes.getStringExtra("title"));
    }

    /** Types the text, waits for the suggestions and taps the first. */
    private static void pick(CookWith cookWith, String text) {
        ((EditText) cookWith.findViewById(R.id.cook_with_search)).setText(text);
        // The suggestions are filled after the text changes, so they are settled before use.
        TestSupport.settle(10);
        ListView suggestions = cookWith.findViewById(R.id.listview);
        // A visible list shows that at least one suggestion matched the typed text.
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // Clicks position 0 with no row view; the screen's item listener handles the click by
        // position.
        suggestions.performItemClick(null, 0, 0);
    }

    @Test
    public void bmiFromDrawerAsksForEmptyFieldsThenGivesTheIndex() {
        // This test starts from Cook With, so the drawer is used from another screen than in the
        // tests above; the title extra is passed as a drawer item would pass it.
        CookWith start = TestSupport.open(CookWith.class, new Intent(app, CookWith.class).putExtra("title", "Cook With"));
        BMICalculator bmi = TestSupport.open(BMICalculator.class, drawer(start, R.id.bmi_calc));
        TextView result = bmi.findViewById(R.id.bmi_result);

        ((EditText) bmi.findViewById(R.id.bmi_weight)).setText("70");
        // With only the weight entered the screen shows a toast and leaves the result empty.
        bmi.findViewById(R.id.bmi_calculate).performClick();
        assertEquals(app.getString(R.string.bmi_enter_weight_and_height), ShadowToast.getTextOfLatestToast());
        assertEquals("", result.getText().toString());

        ((EditText) bmi.findViewById(R.id.bmi_height)).setText("175");
        bmi.findViewById(R.id.bmi_calculate).performClick();
        // BMI is weight over height in metres squared: 70 / (1.75 × 1.75) = 70 / 3.0625 = 22.857.
        assertEquals(app.getString(R.string.bmi_result, 22.857), result.getText().toString());
    }
}
