/*
 * Exercises TipsActivity under Robolectric against the database that the app extracts on its first
 * start. Before each test, freshStart clears the saved preferences and extracts the database.
 * setUp also sets AppGate.status, and tearDown resets it. Some tests first add rows to the tips
 * table of that database file, so the activity's first load already sees them. openTips then waits
 * for the loading to finish, and groups reads the loaded tip groups from the pager's adapter to
 * check them tab by tab.
 */
package cc.seltavik.com.chefchili.tips;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.TipsActivity;
import cc.seltavik.com.chefchili.activity.TipsPagerAdapter;
import cc.seltavik.com.chefchili.dto.DishItem;
import cc.seltavik.com.chefchili.utils.AppGate;

import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tips from the drawer: one tab per sub-category, loaded a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

    /**
     * The app keeps its preferences in statics that outlive a test: they start empty, as on a new
     * device; then the first start's extraction, whose start of Home is not the test's business.
     */
    public static void freshStart() {
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).clear().commit();
        TestSupport.extractDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Runs the main looper until background work has produced what the test waits for. */
    public static void waitFor(BooleanSupplier done) {
        // Polls at most 1500 times, with one settle(1) step between checks. The final assert fails
        // the test if the condition never became true.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            TestSupport.settle(1);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() {
        freshStart();
        // AppGate.status is static, so it would outlive the test; tearDown puts it back to 0 for
        // the next test.
        AppGate.status = 1;
    }

    @After
    public void tearDown() {
        AppGate.status = 0;
    }

    private static TipsActivity openTips() {
        TipsActivity activity = TestSupport.open(TipsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class));
        // without the daily limit every resume loads the tabs once more (TipsActivity.onResume)
        for (int load = 0; load < 2; load++) {
            // The progress bar being GONE is taken as the sign that one load has finished.
            waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
            TestSupport.settle(10);
        }
        return activity;
    }

    private static List<DishItem> groups(TipsActivity activity) {
        // Assumes the pager's adapter is a TipsPagerAdapter. The tests read tipGroups by tab
        // position, so index 1 is the group titled at page 1.
        return ((TipsPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).tipGroups;
    }

    @Test
    public void freeUserSeesTenTipsOfEachSubCategory() {
        TipsActivity activity = openTips();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Baking, Kitchen Hacks (12 active tips), Spices, Storage
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Kitchen Hacks", pager.getAdapter().getPageTitle(1));
        // Kitchen Hacks has 12 active tips, but without the preference set in the next test only
        // 10 are shown.
        assertEquals(10, groups(activity).get(1).getItems().size());
    }

    @Test
    public void scrollingToTheEndLoadsTheSecondPage() {
        // This preference lifts the ten-tip cap, so a tab loads full pages of 100.
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putBoolean("no_daily_limit_premium_user", true).commit();
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chefchili.db");
        // Writes straight into the file that freshStart extracted, before the activity opens.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 1; i <= 105; i++) {
            ContentValues tip = new ContentValues();
            tip.put("tips_msg", "Baking tip number " + i);
            tip.put("sub_cat", "Baking");
            tip.put("status", 1);
            sql.insert("tips", null, tip);
        }
        sql.close();

        TipsActivity activity = openTips();
        // Baking then holds 3 shipped plus 105 added tips, 108 in all; the first page stops at
        // 100.
        assertEquals(100, groups(activity).get(0).getItems().size());

        ViewPager pager = activity.findViewById(R.id.pager);
        RecyclerView firstPage = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.list_gplaycard_cab);
        // Showing the last loaded item, position 99, is what asks for the next page.
        firstPage.scrollToPosition(99);
        waitFor(() -> groups(activity).get(0).getItems().size() > 100);

        // 3 shipped + 105 added, each once
        List<String> tips = groups(activity).get(0).getItems();
        assertEquals(108, tips.size());
        // Equal sizes of the list and the set mean no tip was loaded twice across the two pages.
        assertEquals(108, new HashSet<>(tips).size());
    }

    @Test
    public void jumpingToAFarTabShowsItsOwnTips() {
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "chefchili.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Each insert gives a new sub-category, "Zest 1" to "Zest 8", with a single tip, so eight
        // more tabs appear.
        for (int i = 1; i <= 8; i++) {
            ContentValues tip = new ContentValues();
            tip.put("tips_msg", "Zest tip " + i);
            tip.put("sub_cat", "Zest " + i);
            tip.put("status", 1);
            sql.insert("tips", null, tip);
        }
        sql.close();

        TipsActivity activity = openTips();
        ViewPager pager = activity.findViewById(R.id.pager);
        int last = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(last);
        TestSupport.settle(5);
        // The replace turns a tab title such as "Zest 8" into its only tip, "Zest tip 8". This
        // checks that the far tab got its own group.
        assertEquals(pager.getAdapter().getPageTitle(last).toString().replace("Zest", "Zest tip"),
                groups(activity).get(last).getItems().get(0));
    }

    @Test
    public void leavingWhileTheTipsLoadClosesTheScreen() {
        // Only create() runs, so the first load is still pending when finish is called.
        TipsActivity activity = Robolectric.buildActivity(TipsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class)).create().get();
        // back (which finishes a screen opened from another) before the first load has come in
        activity.finish();
        TestSupport.settle(20);
        assertTrue(activity.isFinishing());

        // from the benefits' link, whose resume starts a second load in place of the first
        TipsActivity fromBenefits = Robolectric.buildActivity(TipsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class)
                        .putExtra("baseIngredientName", "1")).create().start().resume().get();
        // The extra "baseIngredientName" marks the benefits' link. This activity is taken through
        // resume before it is finished.
        fromBenefits.finish();
        TestSupport.settle(20);
        assertTrue(fromBenefits.isFinishing());
    }
}
