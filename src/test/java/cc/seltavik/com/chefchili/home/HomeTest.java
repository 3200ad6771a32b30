/*
 * Opens Home with AppGate.status at 1 and the database extracted through
 * TestSupport.extractDatabase, then drives it the way a user would: clicks, drawer menu actions,
 * the back key and delivered activity results. openHome waits until the tile adapter is set and
 * idles the main looper long enough for the drawer, so tests start on a ready screen. closeGate
 * puts the status back to 0, and StartTest.freshProcess runs both before and after. The tests
 * check the intents Home starts with their extras and request codes, the fragments and dialogs it
 * shows, and the preferences it writes through BaseActivity.
 */
package cc.seltavik.com.chefchili.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.AppExitActivity;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.CourseList;
import cc.seltavik.com.chefchili.activity.Home;
import cc.seltavik.com.chefchili.activity.LumenPromoDialog;
import cc.seltavik.com.chefchili.activity.RecipeListActivity;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.HomeCategory;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.fragments.KnowHowDialog;
import cc.seltavik.com.chefchili.utils.AppGate;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home behind the licence gate (the test opens it; nothing in the app does): its tiles from
 * home_category, the know-how pages of the first visit, a tile and a drawer item opening their screens with the extras the code passes,
 * the theme choice, and the exit dialog's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;
    private Home home;

    @Before
    public void openHome() throws Exception {
        StartTest.freshProcess();
        // Restored to 0 in closeGate, so the gate is closed for whatever runs next.
        AppGate.status = 1;
        app = RuntimeEnvironment.getApplication();
        TestSupport.extractDatabase();
        home = TestSupport.open(Home.class, new Intent(app, Home.class));
        // The tiles adapter is set only after the home categories load, so this settles
        // repeatedly, at most 100 times, until it appears.
        for (int i = 0; i < 100 && tiles().getAdapter() == null; i++) {
            TestSupport.settle(5);
        }
        // the drawer is set up on a message posted by onResume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @After
    public void closeGate() throws Exception {
        AppGate.status = 0;
        StartTest.freshProcess();
    }

    private RecyclerView tiles() {
        return home.findViewById(R.id.home_tiles);
    }

    /**
     * Runs the item's action by id through the drawer's menu, so the drawer need not be opened.
     */
    private void drawerItem(int id) {
        NavigationView drawer = home.findViewById(R.id.nv);
        drawer.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void firstHomeShowsTheKnowHowPagesOnce() {
        KnowHowDialog intro = (KnowHowDialog) home.getSupportFragmentManager().findFragmentByTag("knowhowfragment");
        // The first visit shows a three-page know-how dialog. Skip removes it and saves
        // firstTimeHomeLoad as false, which keeps it from returning.
        assertEquals(3, intro.viewPager.getAdapter().getCount());
        intro.getView().findViewById(R.id.textview_skip).performClick();
        TestSupport.settle(2);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("knowhowfragment"));
        assertFalse(BaseActivity.getPreferences(app).getBoolean("firstTimeHomeLoad", true));
    }

    @Test
    public void tilesShowAndATileOpensItsScreen() {
        List<HomeCategory> categories = DatabaseHelper.getInstance(app).getHomeCategories();
        RecyclerView tiles = tiles();
        assertTrue(categories.size() > 0);
        assertEquals(categories.size(), tiles.getAdapter().getItemCount());

        // Found by English name, so the test does not rely on the order of the tiles.
        int allRecipes = -1;
        for (int i = 0; i < categories.size(); i++) {
            if ("All Recipes".equals(categories.get(i).getEnglishName())) {
                allRecipes = i;
            }
        }
        // Scrolling and settling first binds the tile, since findViewHolderForAdapterPosition
        // gives null for a position with no laid-out view.
        tiles.scrollToPosition(allRecipes);
        TestSupport.settle(2);
        tiles.findViewHolderForAdapterPosition(allRecipes).itemView.performClick();
        // the screen opens when the tap animation ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent opened = TestSupport.nextStarted(home);
        assertEquals(RecipeListActivity.class.getName(), opened.getComponent().getClassName());
        // The source travels twice, as the RecipeFrom parcelable and as a boolean extra of the
        // same name, alongside the tile's title.
        assertEquals("AllRecipes", ((RecipeFrom) opened.getParcelableExtra("recipe_from_parcelable")).getSource());
        assertTrue(opened.getBooleanExtra("AllRecipes", false));
        assertEquals(categories.get(allRecipes).getTitle(), opened.getStringExtra("title"));
    }

    @Test
    public void aDrawerItemOpensItsScreen() {
        drawerItem(R.id.course);

        Intent opened = TestSupport.nextStarted(home);
        assertEquals(CourseList.class.getName(), opened.getComponent().getClassName());
        assertEquals("course", opened.getStringExtra("tableName"));
        assertEquals(app.getString(R.string.sub_title_courses_list), opened.getStringExtra("title"));
        // CLEAR_TOP is checked by masking, so other flags may be set alongside it.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theThemeChoiceIsAppliedAndKept() {
        drawerItem(R.id.theme_setting);
        TestSupport.settle(2);
        // The theme item opens a bottom sheet found by its tag. Choosing dark sets MODE_NIGHT_YES
        // at once and saves 2 under sp_theme_mode.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("bottomSheetThemeDialog");
        ((RadioButton) sheet.getDialog().findViewById(R.id.theme_dark)).performClick();
        TestSupport.settle(2);

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, BaseActivity.getPreferences(app).getInt("sp_theme_mode", 0));
        // a later start applies the saved choice again
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Creating AppExitActivity is enough to bring night mode back to YES from the saved value.
        Robolectric.buildActivity(AppExitActivity.class).create();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void thePromoOpensItsPageThenOffersChoicesAndNotInterestedHidesIt() {
        home.findViewById(R.id.promo_ll).performClick();
        // The banner tap starts the promo dialog for a result with request code 1995, and the same
        // intent is reused below to open it twice.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1995, asked.requestCode);
        LumenPromoDialog first = TestSupport.open(LumenPromoDialog.class, asked.intent);
        first.findViewById(R.id.promo_image).performClick();
        // A tap on the promo image opens a view intent and raises lumen_promo_purchase_counter to
        // 1.
        assertEquals(Intent.ACTION_VIEW, TestSupport.nextStarted(first).getAction());
        assertEquals(1, BaseActivity.getPreferences(app).getInt("lumen_promo_purchase_counter", 0));

        // after two openings the tap asks why nothing was bought
        BaseActivity.getEditor(app).putInt("lumen_promo_purchase_counter", 2).commit();
        LumenPromoDialog promo = TestSupport.open(LumenPromoDialog.class, asked.intent);
        promo.findViewById(R.id.promo_image).performClick();
        // The neutral button of the question dialog finishes the promo with a result that,
        // delivered to Home, hides promo_ll.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neutral).performClick();
        assertTrue(promo.isFinishing());
        // receiveResult hands Home the promo's own result code and intent, as the system would on
        // return.
        shadowOf(home).receiveResult(asked.intent, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
        assertEquals(View.GONE, home.findViewById(R.id.promo_ll).getVisibility());
    }

    @Test
    public void theExitDialogReturnsItsAnswer() {
        // Back on Home asks AppExitActivity for a result under request code 306.
        home.onBackPressed();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(306, asked.requestCode);
        AppExitActivity exit = TestSupport.open(AppExitActivity.class, asked.intent);
        // the ad stand-in never fills, so the medium rectangle's place collapses
        assertEquals(0, ((ViewGroup) exit.findViewById(R.id.adViewLayout)).getLayoutParams().height);

        // Yes finishes the exit screen with RESULT_OK and sets is_to_app_exit in its result
        // intent.
        exit.findViewById(R.id.exitYes).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        Intent answer = shadowOf(exit).getResultIntent();
        assertTrue(answer.getBooleanExtra("is_to_app_exit", false));

        // Home passes the answer on to Splash and closes
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        assertTrue(home.isFinishing());
        // Home also stores destroySplash as true and puts is_to_app_exit into its own result.
        assertTrue(BaseActivity.getPreferences(app).getBoolean("destroySplash", false));
        assertTrue(shadowOf(home).getResultIntent().getBooleanExtra("is_to_app_exit", false));
    }
}
