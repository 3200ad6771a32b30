/*
 * Opens the recipe page the way a list does, with an intent holding a start position, a count and
 * the list of recipe ids, over the database extracted before each test. The open page's controller
 * is kept in one field, so tearDown can pause, stop and destroy it; tests that look at a second
 * page call tearDown first. Rows of the ingredient list are read only after ingredientRow lays the
 * window out, and database state is checked through the DAOs via offMain. The shopping-list checks
 * open the drawer's list behind an opened AppGate and read its amounts tab by ingredient.
 */
package cc.seltavik.com.chefchili.recipe;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.FullScreenViewActivity;
import cc.seltavik.com.chefchili.activity.RecipeDetailActivityNew;
import cc.seltavik.com.chefchili.activity.ShoppingListActivity;
import cc.seltavik.com.chefchili.activity.VideoPlayer;
import cc.seltavik.com.chefchili.adapter.SecondaryListAdapter;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.services.MenuPlanAlarmReceiver;
import cc.seltavik.com.chefchili.shopping.ShoppingListActivityTest;
import cc.seltavik.com.chefchili.tips.TipsActivityTest;
import cc.seltavik.com.chefchili.utils.AppGate;

import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static cc.seltavik.com.chefchili.recipe.RecipeListActivityTest.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recipe page as a list opens it (ids, count, position), over the shipped recipes: what it
 * shows, servings and unit system, the shopping list, the favourite mark, stepping through the
 * list and planning the recipe as a meal.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailActivityTest {
    /**
     * The one page a test has open; open sets it and tearDown clears it, so only the latest page
     * gets destroyed.
     */
    private ActivityController<RecipeDetailActivityNew> controller;

    @Before
    public void setUp() {
        // Each test starts from the shipped recipes, which every expected name, count and amount
        // below depends on.
        TestSupport.extractDatabase();
    }

    @After
    public void tearDown() {
        // Null when nothing was opened or tearDown already ran inside the test; the guard lets
        // JUnit call tearDown again after a test that called it itself.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        // shoppingByIngredient opens the gate by setting it to 1; resetting it keeps later tests
        // from inheriting that.
        AppGate.status = 0;
    }

    /**
     * The position indexes into ids, and the count is always ids.length; for example, open(1, 1,
     * 2, 3) sends position 1, count 3 and [1, 2, 3], and the page shows the second id's recipe.
     */
    private RecipeDetailActivityNew open(int position, Integer... ids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivityNew.class);
        intent.putExtra("selectedRecipePos", position);
        intent.putExtra("recipe_count", ids.length);
        intent.putIntegerArrayListExtra("recipe_id_list", new ArrayList<>(Arrays.asList(ids)));
        controller = Robolectric.buildActivity(RecipeDetailActivityNew.class, intent).setup();
        // Lets the page's asynchronous loads finish before any test reads its views.
        TestSupport.settle(30);
        return controller.get();
    }

    private static String text(RecipeDetailActivityNew page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Lays the page out on a phone-sized screen, so the ingredient rows exist as views. */
    private static View ingredientRow(RecipeDetailActivityNew page, int position) {
        // A RecyclerView makes view holders only during layout, so without the exact 1080 by 1920
        // measure and layout findViewHolderForAdapterPosition would return null; only rows that
        // fit in that height can be fetched.
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView rows = page.findViewById(R.id.ingredients_recycler_view);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String quantity(RecipeDetailActivityNew page, int position) {
        return ((TextView) ingredientRow(page, position).findViewById(R.id.ingre_quan)).getText().toString();
    }

    private static int shoppingItems(int recipeId) throws Exception {
        // Counts recipe 1's or another recipe's ingredient rows held for the shopping list, read
        // through the category DAO.
        return offMain(() -> GlobalApplication.getCategoryDao().getRecipeIngredientCount(recipeId));
    }

    @Test
    public void showsNameIngredientsAndMethodAndCountsAsRecent() throws Exception {
        // nothing to do, and nothing fails, while no recipe page is open
        RecipeDetailActivityNew.showExtractionMessage("wait");
        RecipeDetailActivityNew.dismissProgress();

        // Two ids are passed, but only the shown one, recipe 1, is recorded as recent, which the
        // last assertion checks.
        RecipeDetailActivityNew page = open(0, 1, 2);
        assertEquals("Tomato Soup", text(page, R.id.recipe_name));
        assertEquals(7, ((RecyclerView) page.findViewById(R.id.ingredients_recycler_view)).getAdapter().getItemCount());
        assertEquals("Tomato", ((TextView) ingredientRow(page, 0).findViewById(R.id.ingredient_name)).getText().toString());
        assertTrue(text(page, R.id.method_text).contains("Blend until smooth"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.similar_recipes_layout).getVisibility());
        assertEquals(Arrays.asList(1), offMain(() -> GlobalApplication.getRecipeDao().getRecentRecipeIds()));
    }

    @Test
    public void videoButtonPlaysTheRecipesVideoAndShowsOnlyForOne() {
        RecipeDetailActivityNew page = open(0, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.start_video).getVisibility());
        page.findViewById(R.id.start_video).performClick();
        Intent played = TestSupport.nextStarted(page);
        assertEquals(VideoPlayer.class.getName(), played.getComponent().getClassName());
        assertEquals("https://videos.example.com/recipes/tomato_soup.mp4", played.getStringExtra("bk_media_url"));
        // Releases the first page before opening recipe 2, whose missing video hides the button.
        tearDown();
        assertEquals(View.GONE, open(0, 2).findViewById(R.id.start_video).getVisibility());
    }

    @Test
    public void ingredientPictureShowsAndOpensFullScreen() {
        RecipeDetailActivityNew page = open(0, 1);
        ImageView picture = ingredientRow(page, 1).findViewById(R.id.ingredient_image);
        // Gives the image load time to replace the placeholder before its drawable is checked.
        TestSupport.settle(10);
        // Picasso's drawable is the loaded picture; the placeholder stays a plain one
        assertEquals("PicassoDrawable", picture.getDrawable().getClass().getSimpleName());
        picture.performClick();
        Intent full = TestSupport.nextStarted(page);
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("onion.png", full.getStringExtra("imageNameDeepLinking"));
    }

    @Test
    public void otherServingsScaleTheQuantities() {
        RecipeDetailActivityNew page = open(0, 1);
        assertEquals("6 pcs", quantity(page, 0));
        page.findViewById(R.id.serving_count).performClick();
        // Item 7 is the eighth choice, shown as 8 servings; the first ingredient doubles from 6 to
        // 12 pieces, while the sixth row's text is left as it was.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        assertEquals("8", text(page, R.id.serving_count));
        assertEquals("12 pcs", quantity(page, 0));
        // "as per taste" has no number to scale
        assertEquals("as per taste", quantity(page, 5));
    }

    @Test
    public void quantitiesFollowTheUnitSystem() {
        // The flag is written before open because the page reads it while binding the rows: recipe
        // 9 in metric shows kilograms, recipe 3 in imperial shows ounces.
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putBoolean("mks_system_enabled", true).commit();
        assertEquals("0.45 Kg(s)", quantity(open(0, 9), 0));
        tearDown();
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putBoolean("mks_system_enabled", false).commit();
        assertEquals("8.82 oz", quantity(open(0, 3), 0));
    }

    @Test
    public void ingredientsGoOnAndOffTheShoppingList() throws Exception {
        RecipeDetailActivityNew page = open(0, 1);
        // The same button toggles: the first click stores one row for recipe 1, the second removes
        // it.
        ingredientRow(page, 0).findViewById(R.id.add_remove_ingredient).performClick();
        TestSupport.settle(10);
        assertEquals(1, shoppingItems(1));
        ingredientRow(page, 0).findViewById(R.id.add_remove_ingredient).performClick();
        TestSupport.settle(10);
        assertEquals(0, shoppingItems(1));

        // Adding all stores all 7 rows and turns the label into the remove-all text, which, when
        // clicked, removes them all again.
        page.findViewById(R.id.add_all_ingredient_to_shopping_list).performClick();
        TestSupport.settle(10);
        assertEquals(7, shoppingItems(1));
        assertEquals(page.getString(R.string.detail_remove_all_ingredients), text(page, R.id.text_add_all_ingredient));
        page.findViewById(R.id.text_add_all_ingredient).performClick();
        TestSupport.settle(10);
        assertEquals(0, shoppingItems(1));
    }

    /** "Add all to shopping list" on the recipe's page. */
    private void addAllToShoppingList(int recipeId) {
        // Each call leaves the recipe's rows in the database and closes the page, so the shopping
        // list later sums over every recipe added.
        open(0, recipeId).findViewById(R.id.add_all_ingredient_to_shopping_list).performClick();
        TestSupport.settle(10);
        tearDown();
    }

    /** The drawer's shopping list, tab "by ingredient": each ingredient's amount as shown, by name. */
    private static Map<String, String> shoppingByIngredient(View[] banner) {
        // With the gate at 0 the screen would refuse to open, as Home does in StartTest.
        AppGate.status = 1;
        ShoppingListActivity[] opened = new ShoppingListActivity[1];
        ExpandableListView list = ShoppingListActivityTest.openList(opened);
        ShoppingListActivity shopping = opened[0];
        shopping.findViewById(R.id.ll_by_ingredients).performClick();
        // Switching tabs replaces the adapter; waiting until it is no longer a
        // SecondaryListAdapter means the by-ingredient lists are in place. Rows are keyed by name,
        // so a name in two groups keeps the last amount.
        TipsActivityTest.waitFor(() -> !(list.getExpandableListAdapter() instanceof SecondaryListAdapter));
        Map<String, String> amounts = new HashMap<>();
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        for (int group = 0; group < groups.getGroupCount(); group++) {
            for (int child = 0; child < groups.getChildrenCount(group); child++) {
                View row = groups.getChildView(group, child, false, null, list);
                amounts.put(((TextView) row.findViewById(R.id.ingredient_name)).getText().toString(),
                        ((TextView) row.findViewById(R.id.ingredient_quantity)).getText().toString());
            }
        }
        // The banner is handed back through the array, since the method already returns the
        // amounts.
        banner[0] = shopping.findViewById(R.id.rr_as_required);
        return amounts;
    }

    @Test
    public void shoppingListAddsUpTheRecipesAmounts() {
        // Recipes 1 and 5 together give 1.5 onions; two "as per taste" salts sum to 0 with that
        // text kept, and the banner stays hidden.
        addAllToShoppingList(1);
        addAllToShoppingList(5);
        View[] banner = new View[1];
        Map<String, String> amounts = shoppingByIngredient(banner);
        assertEquals("1.5 pcs", amounts.get("Onion"));
        assertEquals("0 as per taste", amounts.get("Salt"));
        assertEquals(View.GONE, banner[0].getVisibility());

        // a measured salt joins the two "as per taste": grams, marked, and the banner
        addAllToShoppingList(12);
        // Recipe 12's measured salt turns the total into grams with an asterisk, and the banner
        // then shows.
        amounts = shoppingByIngredient(banner);
        assertEquals("1.25* g", amounts.get("Salt"));
        assertEquals(View.VISIBLE, banner[0].getVisibility());
    }

    @Test
    public void favouriteMarkTogglesTheFavourite() throws Exception {
        RecipeDetailActivityNew page = open(0, 5);
        // Each click on this mark flips recipe 5's favourite flag in the database, set then
        // cleared.
        page.findViewById(R.id.edubank).performClick();
        TestSupport.settle(10);
        assertTrue(offMain(() -> GlobalApplication.getRecipeDao().getRecipe(5).isFavorite()));
        page.findViewById(R.id.edubank).performClick();
        TestSupport.settle(10);
        assertFalse(offMain(() -> GlobalApplication.getRecipeDao().getRecipe(5).isFavorite()));
    }

    @Test
    public void nextAndPreviousStepThroughTheList() {
        // Starting at position 1 of three, one "next" reaches the last recipe and hides that
        // button; two "previous" reach the first and hide the other.
        RecipeDetailActivityNew page = open(1, 1, 2, 3);
        assertEquals("Lentil Soup", text(page, R.id.recipe_name));
        page.findViewById(R.id.next_recipe).performClick();
        TestSupport.settle(30);
        assertEquals("Paneer Tikka", text(page, R.id.recipe_name));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.next_recipe).getVisibility());
        page.findViewById(R.id.previous_recipe).performClick();
        TestSupport.settle(30);
        page.findViewById(R.id.previous_recipe).performClick();
        TestSupport.settle(30);
        assertEquals("Tomato Soup", text(page, R.id.recipe_name));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.previous_recipe).getVisibility());
    }

    @Test
    public void planningAMealStoresItAndSetsItsAlarm() throws Exception {
        RecipeDetailActivityNew page = open(0, 7);
        page.findViewById(R.id.menu_planner_layout).performClick();
        // Choosing the third option is stored as menu type 3; confirming the date then brings up
        // the time picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's month is zero-based, so 4 is the fifth month, and the stored row has
        // month = 4.
        date.updateDate(2031, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(1);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(19, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(10);

        // Exactly one plan row holds recipe 7 as the string '7' for that type and month.
        assertEquals(1, offMain(() -> GlobalApplication.getRecipeDao().queryIds(
                new SimpleSQLiteQuery("select id from menu_plan where recipe_ids = '7' and menu_type = 3 and month = 4"))).size());
        AlarmManager alarms = (AlarmManager) page.getSystemService(Context.ALARM_SERVICE);
        // The alarm falls in 2031 at hour 19 and fires MenuPlanAlarmReceiver with the recipe ids
        // as the string "7".
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(2031, when.get(Calendar.YEAR));
        assertEquals(19, when.get(Calendar.HOUR_OF_DAY));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MenuPlanAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("7", fired.getStringExtra("recipeids"));
    }
}
