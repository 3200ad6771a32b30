/*
 * Exercises the tip and nutrition screens under Robolectric: the benefits list of one ingredient,
 * nutrition for a single ingredient and for a recipe divided by servings, the daily limit a free
 * user meets, and the disclaimer page in a WebView. Each test starts from freshStart, opens
 * screens with TestSupport.open and reads them once waitFor sees their list filled. Daily use is
 * kept in shared preferences through BaseActivity, under view_tips_daily_use_value and
 * nutrition_view_daily_value. The tests read these values after opening a screen, or set them
 * before tapping. tearDown resets AppGate.status, which only the disclaimer test changes.
 */
package cc.seltavik.com.chefchili.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.BenefitsActivity;
import cc.seltavik.com.chefchili.activity.HtmlOpener;
import cc.seltavik.com.chefchili.activity.NutritionValuesActivity;
import cc.seltavik.com.chefchili.activity.TipsActivity;
import cc.seltavik.com.chefchili.adapter.IngredientsListAdapter;
import cc.seltavik.com.chefchili.dto.Ingredient;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.HtmlPageBuilder;

import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An ingredient row's benefits and nutrition, the recipe's nutrition scaled by servings, the
 * free user's daily limit, and the disclaimer page.
 */
@RunWith(RobolectricTestRunner.class)
public class BenefitsNutritionTest {

    @Before
    public void setUp() {
        TipsActivityTest.freshStart();
    }

    @After
    public void tearDown() {
        AppGate.status = 0;
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Joins the name, value and daily value of one laid-out row, each followed by '|', e.g.
     * "Calories|18.00 kcal|2000 kcal|"; the position indexes child views, not adapter items.
     */
    private static String row(Activity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        View row = list.getChildAt(position);
        StringBuilder text = new StringBuilder();
        for (int view : new int[]{R.id.nutrient_name, R.id.nutrient_value, R.id.nutrient_daily_value}) {
            text.append(((TextView) row.findViewById(view)).getText()).append('|');
        }
        return text.toString();
    }

    private static Ingredient ingredient(String name, int baseId, float grams) {
        // The grams go in twice, as the amount text and as the float argument, and the name is
        // passed twice as well.
        Ingredient ingredient = new Ingredient(0, name, null, String.valueOf(grams), "g", name, baseId, grams);
        ingredient.setRichLevel("Green");
        return ingredient;
    }

    @Test
    public void benefitsOfAnIngredientCountAndLeadToItsTips() {
        BenefitsActivity activity = TestSupport.open(BenefitsActivity.class, intent(BenefitsActivity.class)
                .putExtra("baseIngredientName", "tomato").putExtra("baseingredientid", 1));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TipsActivityTest.waitFor(() -> list.getChildCount() > 0);
        // Tomato has two benefit rows, and opening the screen raises the tips counter from 0 to 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, BaseActivity.getPreferences(activity).getInt("view_tips_daily_use_value", 0));

        TextView first = list.getChildAt(0).findViewById(R.id.benefits_text_left);
        first.performClick();
        // Tapping a benefit shows a dialog whose message is the same text as the row.
        assertEquals(first.getText().toString(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.findViewById(R.id.more_tips).performClick();
        Intent tips = TestSupport.nextStarted(activity);
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        // The extra named baseIngredientName carries the ingredient id 1 as a string, not the name
        // "tomato".
        assertEquals("1", tips.getStringExtra("baseIngredientName"));
    }

    @Test
    public void nutritionPerIngredientAndPerRecipeScaledByServings() {
        NutritionValuesActivity tomato = TestSupport.open(NutritionValuesActivity.class, intent(NutritionValuesActivity.class)
                .putExtra("title", "tomato").putExtra("baseingredientid", 1).putExtra("bk_recipe_serving_count", 4));
        TipsActivityTest.waitFor(() -> ((RecyclerView) tomato.findViewById(android.R.id.list)).getChildCount() > 0);
        // A single tomato shows 18.00 kcal; the serving count of 4 passed in leaves this value as
        // it is, unlike in the recipe case below.
        assertEquals("Calories|18.00 kcal|2000 kcal|", row(tomato, android.R.id.list, 0));
        assertEquals(1, BaseActivity.getPreferences(tomato).getInt("nutrition_view_daily_value", 0));

        ArrayList<Ingredient> recipe = new ArrayList<>();
        recipe.add(ingredient("tomato", 1, 600));
        // The salt at 0 g adds nothing to the calories, yet the DRI text must mention Salt for
        // both serving counts.
        recipe.add(ingredient("salt", 7, 0));
        String[] calories = new String[2];
        int[] servings = {2, 4};
        for (int i = 0; i < 2; i++) {
            NutritionValuesActivity soup = TestSupport.open(NutritionValuesActivity.class, intent(NutritionValuesActivity.class)
                    .putExtra("isRecipeImageClick", true).putExtra("title", "Tomato Soup")
                    .putParcelableArrayListExtra("ingredient_list", recipe).putExtra("bk_recipe_serving_count", servings[i]));
            TipsActivityTest.waitFor(() -> ((RecyclerView) soup.findViewById(android.R.id.list)).getChildCount() > 0);
            calories[i] = row(soup, android.R.id.list, 0);
            assertTrue(((TextView) soup.findViewById(R.id.textview_dri)).getText().toString().contains("Salt"));
        }
        // The recipe's 600 g of tomato comes to 108 kcal, six times the single view's 18; divided
        // over 2 servings that gives 54, and over 4 it gives 27.
        assertEquals("Calories|54.00 kcal|2000 kcal|", calories[0]);
        assertEquals("Calories|27.00 kcal|2000 kcal|", calories[1]);
    }

    @Test
    public void premiumUsersBackClosesNutritionAfterTheThirdView() {
        // Both flags are set so the daily limit does not apply; the loop then checks that back
        // finishes the screen on each of three opens in a row.
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putBoolean("ispremium", true)
                .putBoolean("no_daily_limit_premium_user", true).commit();
        for (int view = 1; view <= 3; view++) {
            NutritionValuesActivity tomato = TestSupport.open(NutritionValuesActivity.class, intent(NutritionValuesActivity.class)
                    .putExtra("title", "tomato").putExtra("baseingredientid", 1));
            TipsActivityTest.waitFor(() -> ((RecyclerView) tomato.findViewById(android.R.id.list)).getChildCount() > 0);
            tomato.onBackPressed();
            assertTrue("back after view " + view, tomato.isFinishing());
        }
    }

    @Test
    public void freeUserOverTheDailyLimitGetsTheDialogAndNoScreen() {
        // Both counters start at 10, so the free user is already past the daily limit for
        // nutrition and tips alike.
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putInt("nutrition_view_daily_value", 10)
                .putInt("view_tips_daily_use_value", 10).commit();
        // A plain Activity hosts the adapter so its row can be bound without any app screen;
        // nextStarted on this host then shows whether a tap started anything.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Ingredient> ingredients = new ArrayList<>();
        ingredients.add(ingredient("tomato", 1, 600));
        IngredientsListAdapter adapter = new IngredientsListAdapter(ingredients, 4, host, "Tomato Soup", 1,
                BaseActivity.getPreferences(host));
        IngredientsListAdapter.IngredientViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);

        for (int button : new int[]{R.id.nutrition_image, R.id.tips_image}) {
            holder.itemView.findViewById(button).performClick();
            AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(limit.isShowing());
            // Dismissing before the next tap means a dialog still showing on the next pass can
            // only be a new one.
            limit.dismiss();
            assertNull(TestSupport.nextStarted(host));
        }
    }

    @Test
    public void disclaimerPageShowsInTheThemeColours() throws Exception {
        // Set to 1 only in this test; tearDown returns it to 0.
        AppGate.status = 1;
        // as Settings opens it
        HtmlOpener page = TestSupport.open(HtmlOpener.class, intent(HtmlOpener.class).putExtra("title", "Chef Chili")
                .putExtra("bk_has_file", false).putExtra("url", new HtmlPageBuilder().build("#F8F9F9", "black")));
        // The page goes in as built HTML in the url extra, with bk_has_file false, and the shadow
        // WebView hands back the data it was given through loadDataWithBaseURL.
        String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>Disclaimer</h3>"));
        // The two colours given to the builder appear together in one style rule.
        assertTrue(html, html.contains("background-color:#F8F9F9;color:black"));
    }
}
