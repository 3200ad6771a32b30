/*
 * Before each test, copies user.db and every entry of 403/chefchili.zip from the test assets into
 * the files folder, clears DatabaseHelper's static instance and cached sharedPref, builds a new
 * helper and awaits refreshAllData(false) on a worker. The tests then query that data through
 * DatabaseHelper, through RecipeListViewModel via recipes, or through the CategoryDao. They check
 * names, ids, counts and order for recipe lists, search, base-ingredient filters, home tiles,
 * nutrition, tips, benefits and the shopping list, including empty results. Preferences are
 * committed through prefs before the calls meant to see them, which counts on DatabaseHelper
 * reading the same ccSharedPreference file.
 */
package cc.seltavik.com.chefchili.dbConnection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.Appliance;
import cc.seltavik.com.chefchili.dto.BaseIngredientItem;
import cc.seltavik.com.chefchili.dto.BenefitItem;
import cc.seltavik.com.chefchili.dto.CategoryCount;
import cc.seltavik.com.chefchili.dto.HomeCategory;
import cc.seltavik.com.chefchili.dto.Ingredient;
import cc.seltavik.com.chefchili.dto.NameMatch;
import cc.seltavik.com.chefchili.dto.NutrientValue;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.RecipeDetail;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.dto.ShoppingItem;
import cc.seltavik.com.chefchili.localdb.CategoryDao;
import cc.seltavik.com.chefchili.viewmodel.RecipeListViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shipped database, unpacked from the assets as DbExtractionTask does (user.db and
 * 403/chefchili.zip into the files folder) and loaded into Room by refreshAllData, answers each
 * query family the screens rest on, including their empty and no-match cases.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippedDatabaseTest {

    private Context context;
    /**
     * The ccSharedPreference file; tests write to it to change what DatabaseHelper returns
     * afterwards.
     */
    private SharedPreferences prefs;
    private DatabaseHelper db;

    @Before
    public void extractShippedDatabase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        String dir = context.getFilesDir().getCanonicalPath() + "/";
        try (InputStream userDb = context.getAssets().open("user.db")) {
            copy(userDb, new File(dir, "user.db"));
        }
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open("403/chefchili.zip"))) {
            // ZipInputStream reads only to the end of the current entry, so copy writes each
            // entry's bytes to its own file under the entry's name.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                copy(zip, new File(dir, entry.getName()));
            }
        }
        // DatabaseHelper keeps the preferences of the first application statically; each test has its own
        Field shared = DatabaseHelper.class.getDeclaredField("sharedPref");
        shared.setAccessible(true);
        shared.set(null, null);
        prefs = context.getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
        // Cleared so getInstance builds a helper on this test's application instead of returning
        // one from an earlier test.
        DatabaseHelper.instance = null;
        db = DatabaseHelper.getInstance(context);
        // Awaited here, so the shipped rows are already in Room when any test starts.
        offMain(() -> {
            db.refreshAllData(false);
            return null;
        });
    }

    @Test
    public void recipeListQueryWithItsSortOrders() throws Exception {
        RecipeFrom all = new RecipeFrom.Builder("AllRecipes").build();
        // Order 1 with sortBy 0 gives the rank order: all 15 shipped recipes, with Butter Chicken
        // first.
        List<Recipe> byRank = recipes(all, 1, 0, null);
        assertEquals(15, byRank.size());
        assertEquals("Butter Chicken", byRank.get(0).getRecipeName());
        // calories ascending puts the recipe without a calorie figure last
        List<Recipe> byCalories = recipes(all, 0, 1, null);
        assertEquals("Tomato Soup", byCalories.get(0).getRecipeName());
        assertEquals("Cucumber Raita", byCalories.get(14).getRecipeName());
        assertEquals("Banana Pancakes", recipes(all, 0, 2, null).get(0).getRecipeName());

        HashMap<String, String> grill = new HashMap<>();
        grill.put("action", "Grill");
        // Source bkFromCourseList with an action inclusion narrows the list to recipes with the
        // Grill action. The search text then filters within those two, so soup finds nothing even
        // though Tomato Soup exists.
        RecipeFrom appliance = new RecipeFrom.Builder("bkFromCourseList").setInclusions(grill).build();
        assertEquals(Arrays.asList("Chicken Tikka", "Paneer Tikka"), names(recipes(appliance, 0, 2, null)));
        assertEquals(Collections.singletonList("Paneer Tikka"), names(recipes(appliance, 0, 2, "paneer")));
        assertTrue(recipes(appliance, 0, 2, "soup").isEmpty());
    }

    @Test
    public void searchByNameAndByIngredient() {
        // The flag picks name search (true) or ingredient search (false). Tikka is in the names of
        // recipes 3 and 4; paneer is among the ingredients of 3 and 8.
        assertEquals(Arrays.asList(3, 4), db.searchRecipeIds(true, "tikka"));
        assertEquals(Arrays.asList(3, 8), db.searchRecipeIds(false, "paneer"));
        // Gives no ids even though searchIngredientNames lists cherry tomato.
        assertTrue(db.searchRecipeIds(false, "cherry tomato").isEmpty());
        // Name search reaches beyond the recipe name: makhani finds Butter Chicken, and the
        // misspelt chiken still finds Chicken Tikka.
        assertEquals("Butter Chicken", db.searchRecipesByName("makhani").get(0).getName());
        assertTrue(matchNames(db.searchRecipesByName("chiken")).contains("Chicken Tikka"));
        assertTrue(db.searchRecipesByName("xyz").isEmpty());

        // For tom, tomato comes before cherry tomato. Dahi finds yogurt, chili finds both the
        // chili and chilli spellings, and the typo tomatto still finds tomato.
        assertEquals(Arrays.asList("tomato", "cherry tomato"), matchNames(db.searchIngredientNames("tom")));
        assertEquals(Collections.singletonList("yogurt"), matchNames(db.searchIngredientNames("dahi")));
        assertTrue(matchNames(db.searchIngredientNames("chili")).containsAll(Arrays.asList("red chili powder", "green chilli")));
        assertEquals(Collections.singletonList("tomato"), matchNames(db.searchIngredientNames("tomatto")));

        // With the vegetarian preference committed, the same tikka search drops recipe 4.
        prefs.edit().putString("User_Pref_Food", "foodPrefVeg").commit();
        assertEquals(Collections.singletonList(3), db.searchRecipeIds(true, "tikka"));
    }

    @Test
    public void cookWithSearchesBaseIngredients() {
        // The second argument is the list already picked: passing the tomato result back as picked
        // empties the same search.
        ArrayList<BaseIngredientItem> none = new ArrayList<>();
        List<BaseIngredientItem> tomato = db.searchBaseIngredients("tom", none);
        assertEquals("Tomato", tomato.get(0).getName());
        assertEquals("Spinach", db.searchBaseIngredients("palak", none).get(0).getName());
        assertTrue(db.searchBaseIngredients("tom", new ArrayList<>(tomato)).isEmpty());
        assertTrue(db.searchBaseIngredients("pizza", none).isEmpty());

        // Spinach and paneer picked together give the same ids, 3 and 8, as the paneer ingredient
        // search.
        ArrayList<BaseIngredientItem> picked = new ArrayList<>(db.searchBaseIngredients("spinach", none));
        picked.addAll(db.searchBaseIngredients("paneer", none));
        assertEquals(Arrays.asList(3, 8), db.getRecipeIdsByBaseIngredients(picked));
        // Columns and values pair by position, so base_ingredient Spinach and course Main Course
        // together leave only recipe 8.
        assertEquals(Collections.singletonList(8),
                db.getRecipeIdsByFilters(new ArrayList<>(Arrays.asList("base_ingredient", "course")),
                        new ArrayList<>(Arrays.asList("Spinach", "Main Course"))));
    }

    @Test
    public void homeTilesCategoryCountsAndAppliances() throws Exception {
        // Each tile's icon name must match a png under home_tile_icons; open throws if one is
        // missing, which fails the test.
        for (HomeCategory tile : db.getHomeCategories()) {
            context.getAssets().open("home_tile_icons/" + tile.getIconName() + ".png").close();
        }
        assertEquals(9, db.getHomeCategories().size());
        assertTrue(db.hasCourseCategory() && db.hasBaseAppliancesCategory());

        // only categories with two recipes or more, the fullest first: Breakfast and Beverage have one
        List<CategoryCount> courses = db.getCategoryCounts("course");
        assertEquals(Arrays.asList("Main Course", "Starter"), Arrays.asList(courses.get(0).getName(), courses.get(1).getName()));
        assertEquals(5, courses.size());
        assertEquals("tomato_soup.png", db.getRecipeImage("Soup", new ArrayList<>(), "course", courses.size()));
        assertEquals(7, db.getFilterCategories(true, "Ingredients", null).size());

        // Steam has no recipe, so the steamer is not offered
        List<String> appliances = new ArrayList<>();
        // Name and actions are joined as name:actions, so the strings check both the appliance
        // order and each appliance's action list.
        for (Appliance appliance : db.getAppliances("action")) {
            appliances.add(appliance.getName() + ":" + appliance.getActions());
        }
        assertEquals(Arrays.asList("Blender:Blend", "Mixing Bowl:No Cook", "Oven:Bake,Grill", "Stove:Boil,Simmer,Fry"), appliances);
    }

    @Test
    public void recipeDetailPairsIngredientsWithBaseIngredients() throws Exception {
        RecipeDetail palak = offMain(() -> db.getRecipeDetail(8, "App"));
        // Recipe 8's first ingredient, spinach, carries base ingredient 22 and its rich level. 22
        // is the id the nutrition and benefits tests use.
        Ingredient spinach = palak.getIngredients().get(0);
        assertEquals("spinach", spinach.getName());
        assertEquals(22, spinach.getBaseIngredientId());
        assertEquals("Green", spinach.getRichLevel());
        // water has no base ingredient
        Ingredient water = offMain(() -> db.getRecipeDetail(1, "App")).getIngredients().get(4);
        assertNull(water.getBaseIngredientName());
    }

    @Test
    public void nutritionOfABaseIngredient() {
        List<NutrientValue> spinach = db.getNutritionList(22);
        // Values come back as strings with two decimals, and Calories is the first entry.
        assertEquals("Calories", spinach.get(0).getUiName());
        assertEquals("23.00", spinach.get(0).getValue());
        // 200 g among four servings: 23 kcal a 100 g gives 11.5 a serving
        assertEquals("11.50", db.getScaledNutrition(22, 200f, 4, false).get(0).getValue());
        // With the last flag true, only one nutrient comes back.
        assertEquals(1, db.getScaledNutrition(22, 200f, 4, true).size());
        // An unknown base ingredient id gives an empty list.
        assertTrue(db.getNutritionList(999).isEmpty());
    }

    @Test
    public void tipsComeInPagesOfTenBySubCategory() {
        assertEquals(Arrays.asList("Baking", "Kitchen Hacks", "Spices", "Storage"), db.getTipSubCategories("", ""));
        // Kitchen Hacks has 12 tips and a page holds 10. Start 0 gives 10, and a saved start of 10
        // leaves the last 2. The no-daily-limit flag returns all 12 although the saved start is
        // still 10.
        assertEquals(10, db.getTips("Kitchen Hacks", "", null, 0, 100).getItems().size());
        prefs.edit().putInt("subcat_tips_current_start_position_Kitchen Hacks", 10).commit();
        assertEquals(2, db.getTips("Kitchen Hacks", "", null, 0, 100).getItems().size());
        prefs.edit().putBoolean("no_daily_limit_premium_user", true).commit();
        assertEquals(12, db.getTips("Kitchen Hacks", "", null, 0, 100).getItems().size());

        // a base ingredient's tips (tomato), and a search
        assertEquals(Arrays.asList("Kitchen Hacks", "Storage"), db.getTipSubCategories("1", ""));
        // The third argument limits tips to base ingredient 1, and the second is a search text:
        // lemon matches 2 Kitchen Hacks tips, and pizza matches no Storage tip.
        assertEquals(1, db.getTips("Storage", "", "1", 0, 100).getItems().size());
        assertEquals(2, db.getTips("Kitchen Hacks", "lemon", null, 0, 100).getItems().size());
        assertTrue(db.getTips("Storage", "pizza", null, 0, 100).getItems().isEmpty());
    }

    @Test
    public void benefitsOfABaseIngredient() throws Exception {
        List<BenefitItem> spinach = db.getBenefitsTips(22);
        assertEquals(3, spinach.size());
        assertEquals("A good source of iron for healthy blood", spinach.get(0).getBenefit());
        // A benefit without an image is checked against default_benefit.png, and every file must
        // exist under benefits_images.
        for (BenefitItem benefit : spinach) {
            String image = benefit.getImage() == null ? "default_benefit.png" : benefit.getImage();
            context.getAssets().open("benefits_images/" + image).close();
        }
        // Base ingredient 2 has no benefits, which gives an empty list.
        assertTrue(db.getBenefitsTips(2).isEmpty());
    }

    @Test
    public void shoppingListGroupsByTheShippedIngredientTypes() throws Exception {
        CategoryDao shopping = GlobalApplication.getCategoryDao();
        List<ShoppingItem> groups = offMain(() -> {
            shopping.insertShoppingItem(new ShoppingItem(8, 23, "Palak Paneer", "spinach", "500", 0, "g"));
            shopping.insertShoppingItem(new ShoppingItem(8, 8, "Palak Paneer", "salt", "-", 1, "as per taste"));
            // refreshAllData runs again after the inserts and before the groups are read, all in
            // one worker call, so the two new items take the shipped ingredient types.
            db.refreshAllData(false);
            return shopping.getShoppingGroups();
        });
        // salt has no type in the database and falls under the default one
        assertEquals(Arrays.asList("Others", "Vegetables"), Arrays.asList(groups.get(0).getCategoryId(), groups.get(1).getCategoryId()));
        // Grams per unit come back as strings: 240 for cup, 1 for g and 0 for pcs.
        assertEquals("240", db.getGramEquivalent("cup"));
        assertEquals("1", db.getGramEquivalent("g"));
        assertEquals("0", db.getGramEquivalent("pcs"));
    }

    /**
     * Blocks until a new single-thread executor has run the call, then returns its result.
     */
    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** Runs RecipeListViewModel's load and waits for the list it posts. */
    private static List<Recipe> recipes(RecipeFrom from, int order, int sortBy, String search) throws Exception {
        MutableLiveData<ArrayList<Recipe>> data = new RecipeListViewModel(RuntimeEnvironment.getApplication())
                .loadRecipes(from, order, sortBy, search, null);
        // The view model posts its list later, so this idles the main looper every 10 ms until the
        // value is set. It gives up after 500 rounds, about 5 s, and then returns null.
        for (int i = 0; i < 500 && data.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    private static List<String> names(List<Recipe> recipes) {
        List<String> names = new ArrayList<>();
        for (Recipe recipe : recipes) {
            names.add(recipe.getRecipeName());
        }
        return names;
    }

    private static List<String> matchNames(List<NameMatch> matches) {
        List<String> names = new ArrayList<>();
        for (NameMatch match : matches) {
            names.add(match.getName());
        }
        return names;
    }

    private static void copy(InputStream in, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Stops when read reports no more bytes and writes only the n bytes read. in is left
            // open, so the zip stream can move on to its next entry.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
