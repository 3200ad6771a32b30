/*
 * Fills the shopping list through the category DAO and checks how the shopping screen groups it.
 * setUp stores three items on a worker thread: tomatoes for recipe 1 (Tomato Soup, 6 pcs) and
 * recipe 5 (Greek Salad, 2 pcs), and an onion for recipe 5. openList starts the screen and waits
 * until the by-recipe adapter is in place. The tests then read rows through child, switch to the
 * by-ingredient view with its button, or delete a row and check the stored counts through count.
 * offMain also serves the other tests in the package for their DAO calls.
 */
package cc.seltavik.com.chefchili.shopping;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.tips.TipsActivityTest;
import cc.seltavik.com.chefchili.activity.ShoppingListActivity;
import cc.seltavik.com.chefchili.adapter.SecondaryListAdapter;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.ShoppingItem;
import cc.seltavik.com.chefchili.localdb.CategoryDao;
import cc.seltavik.com.chefchili.utils.AppGate;

import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;

/**
 * The shopping list as the recipe detail fills it: the same ingredient from two recipes shows once
 * by ingredient (amounts added) and under each recipe by recipe; an item can be removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListActivityTest {
    private CategoryDao dao;

    static <T> T offMain(Callable<T> call) throws Exception {
        // Each call gets a new single-thread executor; get() blocks until the callable finishes
        // and wraps any exception it throws in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Before
    public void addItemsOfTwoRecipes() throws Exception {
        TipsActivityTest.freshStart();
        AppGate.status = 1;
        dao = GlobalApplication.getCategoryDao();
        offMain(() -> {
            dao.insertShoppingItem(new ShoppingItem(1, 1, "Tomato Soup", "tomato", "6", 0, "pcs", 1, "Vegetables", "Vegetables"));
            // Recipe 5 repeats ingredient 1 from recipe 1, which is the case that merges by
            // ingredient (6 + 2 = 8) but stays split by recipe.
            dao.insertShoppingItem(new ShoppingItem(5, 1, "Greek Salad", "tomato", "2", 0, "pcs", 1, "Vegetables", "Vegetables"));
            dao.insertShoppingItem(new ShoppingItem(5, 3, "Greek Salad", "onion", "1", 0, "pcs", 3, "Vegetables", "Vegetables"));
            return null;
        });
    }

    @After
    public void closeGate() {
        AppGate.status = 0;
    }

    private int count(int recipeId, int ingredientId) {
        try {
            // Wrapped unchecked so count can be called inside a waitFor lambda; the arguments are
            // the recipe id, then the ingredient id, as in setUp's items.
            return offMain(() -> dao.getIngredientCount(recipeId, ingredientId));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String child(ExpandableListView list, int group, int child) {
        // Passing null as convertView asks the adapter for a new row for the given position
        // instead of a reused one.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) row.findViewById(R.id.ingredient_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.ingredient_quantity)).getText();
    }

    /** The list as the drawer opens it, once loaded (by recipe). */
    public static ExpandableListView openList(ShoppingListActivity[] opened) {
        // The array is an out parameter: the caller gets the activity through it while the method
        // returns the list view.
        opened[0] = TestSupport.open(ShoppingListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShoppingListActivity.class));
        ExpandableListView list = opened[0].findViewById(R.id.expandable_shopping_list);
        // The list loads asynchronously; the wait ends only once the adapter is a
        // SecondaryListAdapter, the by-recipe one.
        TipsActivityTest.waitFor(() -> list.getExpandableListAdapter() instanceof SecondaryListAdapter);
        return list;
    }

    @Test
    public void sameIngredientMergesByIngredientAndSplitsByRecipe() {
        ShoppingListActivity[] activity = new ShoppingListActivity[1];
        ExpandableListView list = openList(activity);

        // the screen opens by recipe: each recipe with its own tomatoes
        ExpandableListAdapter byRecipe = list.getExpandableListAdapter();
        // Group 0 is Greek Salad with two children, its onion and then its 2 tomatoes; group 1 is
        // Tomato Soup with its 6 tomatoes.
        assertEquals(2, byRecipe.getGroupCount());
        assertEquals(2, byRecipe.getChildrenCount(0));
        assertEquals("Tomato 2 pcs", child(list, 0, 1));
        assertEquals("Tomato 6 pcs", child(list, 1, 0));
        assertEquals(true, list.isGroupExpanded(1));

        activity[0].findViewById(R.id.ll_by_ingredients).performClick();
        // The switch to the by-ingredient view shows up as the adapter no longer being a
        // SecondaryListAdapter.
        TipsActivityTest.waitFor(() -> !(list.getExpandableListAdapter() instanceof SecondaryListAdapter));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Onion 1 pcs", child(list, 0, 0));
        // All three items fall in one group, and the two tomato entries add up: 6 + 2 = 8 pcs.
        assertEquals("Tomato 8 pcs", child(list, 0, 1));
    }

    @Test
    public void removingAnItemTakesItOffTheRecipe() throws Exception {
        ExpandableListView list = openList(new ShoppingListActivity[1]);

        // Greek Salad's tomatoes
        list.getExpandableListAdapter().getChildView(0, 1, false, null, list).findViewById(R.id.delete_item).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the dialog hands the tap on through the main looper
        TestSupport.settle(1);
        // Greek Salad's group drops from two children to one; the stored row for recipe 5,
        // ingredient 1 goes asynchronously, so it is polled, while recipe 1's tomato stays at one
        // row.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        TipsActivityTest.waitFor(() -> count(5, 1) == 0);
        assertEquals(1, count(1, 1));
    }

    /** Merging by ingredient: an entry with no amount adds nothing to the other's. */
    @Test
    public void anEntryWithoutAmountAddsNothing() throws Exception {
        offMain(() -> {
            dao.insertShoppingItem(new ShoppingItem(1, 9, "Tomato Soup", "salt", "2", 0, "tsp", 9, "Vegetables", "Vegetables"));
            dao.insertShoppingItem(new ShoppingItem(5, 9, "Greek Salad", "salt", null, 0, "tsp", 9, "Vegetables", "Vegetables"));
            return null;
        });
        ShoppingListActivity[] activity = new ShoppingListActivity[1];
        ExpandableListView list = openList(activity);
        activity[0].findViewById(R.id.ll_by_ingredients).performClick();
        TipsActivityTest.waitFor(() -> !(list.getExpandableListAdapter() instanceof SecondaryListAdapter));
        // The count is three, not four: the salt with no amount merges into the 2 tsp salt instead
        // of showing as its own row, and the total stays at 2.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Salt 2 tsp", child(list, 0, 1));
    }
}
