/*
 * Inserts recipes and shopping items through the DAOs that GlobalApplication hands out, then runs
 * the app's raw SQL and DAO queries on those rows and checks the order and counts that come back.
 * Every DAO call goes through offMain, which blocks the test until a new single-thread executor
 * has run it, so each write has finished before the query that reads it.
 */
package cc.seltavik.com.chefchili.database;

import androidx.sqlite.db.SimpleSQLiteQuery;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.ShoppingItem;
import cc.seltavik.com.chefchili.localdb.CategoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Room tables answer the SQL the app builds on them: recipe lists and similar recipes in the
 * chefchili.db column names (ids from the first column), and the shopping list grouped by
 * ingredient type and by recipe. Room refuses the main thread, so each call runs on a worker.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    /**
     * The result reaches the test, or the call's exception does, wrapped in ExecutionException by
     * get; lambdas that only write return null to fit Callable.
     */
    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static Recipe recipe(int id, String name, int rank, float calories, String course, boolean favorite) {
        Recipe recipe = new Recipe();
        recipe.setRecipeId(id);
        recipe.setRecipeName(name);
        recipe.setRank(rank);
        recipe.setCaloriesValue(calories);
        recipe.setCourse(course);
        // Every recipe gets the same taste bud, so the similar-recipe query's taste_bud like
        // '%spicy%' matches all three rows, and only the id exclusion and the rank decide its
        // result.
        recipe.setTasteBud(",spicy,");
        recipe.setFavorite(favorite);
        return recipe;
    }

    @Test
    public void recipeTableTakesTheListAndSimilarRecipeQueries() throws Exception {
        LocalDatabase dao = GlobalApplication.getRecipeDao();
        offMain(() -> {
            dao.insertRecipes(Arrays.asList(recipe(1, "Dal", 5, 300f, ",main course,", true),
                    recipe(2, "Lassi", 9, 0f, ",drinks,", false),
                    recipe(3, "Aloo Gobi", 7, 150f, ",main course,", true)));
            return null;
        });

        // the favourites list with the calorie sort, ascending, where 0 calories goes last
        List<Recipe> favourites = offMain(() -> dao.queryRecipes(new SimpleSQLiteQuery(
                "select * from recipe where favorite = 1 order by case when calories = 0 then 99999 else calories end ,  recipe_name collate nocase")));
        // Only Dal (300) and Aloo Gobi (150) have favorite = 1, and the case keeps their real
        // calories, so 150 sorts first; a 0-calorie favourite would sort as 99999, after both.
        assertEquals(Arrays.asList("Aloo Gobi", "Dal"), names(favourites));
        assertTrue(favourites instanceof ArrayList);

        // similar recipes: select * gives the ids from column 0
        List<Integer> similar = offMain(() -> dao.queryIds(new SimpleSQLiteQuery(
                "select * from recipe where ( course like '%main course%' or taste_bud like '%spicy%' ) and recipe_id != 1 order by rank desc limit 10")));
        // Lassi (rank 9) matches only through its taste bud and Aloo Gobi (rank 7) through both
        // terms, while Dal is dropped by recipe_id != 1, so rank desc gives 2 then 3.
        assertEquals(Arrays.asList(2, 3), similar);

        // account favourites need an account
        assertEquals(0, (int) offMain(() -> dao.getUserFavoriteIds(null).size()));
    }

    @Test
    public void shoppingListGroupsByTypeAndByRecipeAndFillsMissingTypes() throws Exception {
        CategoryDao dao = GlobalApplication.getCategoryDao();
        offMain(() -> {
            dao.insertShoppingItem(new ShoppingItem(1, 10, "Dal", "lentils", "1", 0, "cup", 100, "Pulses", "Pulses"));
            // Dal's onion is inserted with null in both trailing type arguments.
            // updateDefaultIngredientType then fills it with Others, which is why Others heads the
            // groups and holds the onion.
            dao.insertShoppingItem(new ShoppingItem(1, 11, "Dal", "onion", "2", 0, "", 101, null, null));
            dao.insertShoppingItem(new ShoppingItem(3, 11, "Aloo Gobi", "onion", "1", 0, "", 101, "Vegetables", "Vegetables"));
            dao.updateDefaultIngredientType("Others", "Others");
            return null;
        });

        List<ShoppingItem> groups = offMain(dao::getShoppingGroups);
        List<String> types = new ArrayList<>();
        for (ShoppingItem group : groups) {
            types.add(group.getCategoryId());
        }
        assertEquals(Arrays.asList("Others", "Pulses", "Vegetables"), types);
        assertEquals("onion", offMain(() -> dao.getShoppingGroupItems("Others")).get(0).getIngredientName());
        // Secondary groups follow the recipe: recipes 1 and 3 make two groups, and recipe 1 holds
        // the lentils and the onion.
        assertEquals(2, (int) offMain(() -> dao.getSecondaryGroups().size()));
        assertEquals(2, (int) offMain(() -> dao.getSecondaryGroupItems(1).size()));
        // The arguments are recipe then ingredient, as in the inserts. Ingredient 11 sits in
        // recipes 1 and 3, but the count for recipe 3 is 1.
        assertEquals(1, (int) offMain(() -> dao.getIngredientCount(3, 11)));

        offMain(() -> {
            // Removes only Dal's onion. The Aloo Gobi onion shares ingredient 11 but stays, and
            // recipe 1 keeps its lentils.
            dao.deleteShoppingItem(1, 11);
            return null;
        });
        assertEquals(1, (int) offMain(() -> dao.getRecipeIngredientCount(1)));
    }

    private static List<String> names(List<Recipe> recipes) {
        List<String> names = new ArrayList<>();
        for (Recipe recipe : recipes) {
            names.add(recipe.getRecipeName());
        }
        return names;
    }
}
