package cc.seltavik.com.chefchili.settings;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.Home;
import cc.seltavik.com.chefchili.activity.PreferenceActivity;
import cc.seltavik.com.chefchili.activity.Settings;
import cc.seltavik.com.chefchili.activity.Splash;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.RewardedAdsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, opened from the drawer behind an open gate: each choice it saves is shown again when
 * the screen is opened anew, a unit-system change restarts the app, and the food preference it opens
 * changes which recipes and ingredients the queries return.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context app;

    /**
     * Robolectric keeps one class loader for the whole run while each test gets a new application,
     * so the app's process-wide caches (shared preferences, the database helper, the ad manager) are
     * emptied as a new process would have them.
     */
    public static void freshProcess() throws Exception {
        for (String name : new String[]{"preferences", "editor"}) {
            Field field = BaseActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field sharedPref = DatabaseHelper.class.getDeclaredField("sharedPref");
        sharedPref.setAccessible(true);
        sharedPref.set(null, null);
        DatabaseHelper.instance = null;
        Field adsManager = RewardedAdsManager.class.getDeclaredField("instance");
        adsManager.setAccessible(true);
        adsManager.set(null, null);
        Home.dailyLimitManager = null;
    }

    /** The first start's extraction (TestSupport), without the Home it then opens. */
    public static void extractDatabase() {
        TestSupport.extractDatabase();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    public static String startedClass(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
        app = RuntimeEnvironment.getApplication();
        AppGate.status = 1;
    }

    @After
    public void tearDown() {
        AppGate.status = 0;
    }

    private Settings openSettings() {
        return TestSupport.open(Settings.class, new Intent(app, Settings.class));
    }

    @Test
    public void eachSavedChoiceIsShownAgainAfterReopening() {
        Settings settings = openSettings();
        // a fresh install has the recipe of the day on, as NotificationScheduler schedules it
        assertTrue(((CheckBox) settings.findViewById(R.id.notifications_checkbox)).isChecked());
        // The label forwards the tap to its box, as a user's tap on the row does: off, then on again.
        settings.findViewById(R.id.notification_recipe_of_day).performClick();
        assertFalse(BaseActivity.getPreferences(app).getBoolean("showRecipeOfTheDayNotification", true));
        settings.findViewById(R.id.notification_recipe_of_day).performClick();
        settings.findViewById(R.id.tv_time_notification).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.beef).performClick();
        // Back with an exclusion changed restarts the app so the recipe lists follow it.
        settings.onBackPressed();
        assertEquals(Splash.class.getName(), startedClass(TestSupport.nextStarted(settings)));

        Settings reopened = openSettings();
        assertTrue(((CheckBox) reopened.findViewById(R.id.notifications_checkbox)).isChecked());
        TextView time = reopened.findViewById(R.id.tv_time_notification);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(AppUtils.formatTime(reopened, "21", "30"), time.getText().toString());
        assertFalse(((CheckBox) reopened.findViewById(R.id.beef_checkbox)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.pork_checkbox)).isChecked());
        assertTrue(BaseActivity.getPreferences(app).getBoolean("beefexcluded", false));
    }

    @Test
    public void unitSystemChoiceRestartsTheAppAndIsShownAgain() {
        Settings settings = openSettings();
        settings.findViewById(R.id.mks_text).performClick();
        assertTrue(BaseActivity.getPreferences(app).getBoolean("mks_system_enabled", false));
        assertEquals(Splash.class.getName(), startedClass(TestSupport.nextStarted(settings)));
        assertTrue(settings.isFinishing());

        Settings reopened = openSettings();
        assertEquals(R.drawable.radio_btn_on, shadowOf(reopened.findViewById(R.id.mks_enabled).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.radio_btn_off, shadowOf(reopened.findViewById(R.id.lps_enabled).getBackground()).getCreatedFromResId());
    }

    @Test
    public void dietPreferenceChangesWhichRecipesAQueryReturns() {
        extractDatabase();
        Settings settings = openSettings();
        settings.findViewById(R.id.change_food_preferences).performClick();
        Intent toPreference = TestSupport.nextStarted(settings);
        assertEquals("bk_from_Settings_page", toPreference.getStringExtra("intentFromPage"));
        // Opening the screen saves and applies "all" at once (its only shown option).
        PreferenceActivity preference = TestSupport.open(PreferenceActivity.class, toPreference);
        TestSupport.settle(20);
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        List<Integer> allRecipes = db.searchRecipeIds(false, "");
        int allIngredients = db.getIngredientNames().size();

        preference.findViewById(R.id.veg_pref).performClick();
        TestSupport.settle(20);
        assertEquals("foodPrefVeg", BaseActivity.getPreferences(app).getString("User_Pref_Food", null));
        List<Integer> vegRecipes = db.searchRecipeIds(false, "");
        assertTrue(vegRecipes.size() > 0 && vegRecipes.size() < allRecipes.size());
        assertTrue(db.getIngredientNames().size() < allIngredients);
        // Coming from Settings, the app restarts through Splash a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Splash.class.getName(), startedClass(TestSupport.nextStarted(preference)));
    }
}
