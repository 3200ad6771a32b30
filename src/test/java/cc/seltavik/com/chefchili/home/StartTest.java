package cc.seltavik.com.chefchili.home;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.WorkManager;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.Home;
import cc.seltavik.com.chefchili.activity.Splash;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.fragments.LanguageSelectionDialog;
import cc.seltavik.com.chefchili.settings.SettingsTest;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.viewmodel.HomeViewModel;

import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.lang.reflect.Modifier;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as a user meets it: Splash extracts the shipped database, asks for a language (two are
 * offered), starts again for the chosen one and opens Home, whose licence gate refuses; the
 * application schedules the recipe of the day; a later start finds the database in place and goes
 * straight to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A new process for each test: Robolectric gives each test a new Application, but the app's
     * static state (all of BaseActivity's, the tiles' holder, GlobalApplication's flags, AppCompat's
     * night mode and its activities) would outlive it.
     */
    static void freshProcess() throws Exception {
        SettingsTest.freshProcess();
        for (Class<?> type : new Class<?>[] {BaseActivity.class, HomeViewModel.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    field.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : null);
                }
            }
        }
        GlobalApplication.isSplashShown = false;
        GlobalApplication.isUpdateRequired = false;
        GlobalApplication.isFirstLaunch = false;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // AppCompat recreates every activity it knows of when the night mode changes: only this
        // test's, as in a new process, not those earlier tests left behind
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Idles the main looper while the background extraction runs, until Splash has finished it. */
    static void awaitExtraction(Application app) {
        for (int i = 0; i < 400 && BaseActivity.getPreferences(app).getBoolean("extraction_status", true); i++) {
            TestSupport.settle(5);
        }
        TestSupport.settle(5);
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        freshProcess();
    }

    @Test
    public void firstStartExtractsAsksTheLanguageAndHomeRefusesAtTheGate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Splash> first = Robolectric.buildActivity(Splash.class).setup();
        awaitExtraction(app);
        assertTrue(new File(app.getFilesDir(), "chefchili.db").exists());

        // two languages are offered, so the first start asks, and the question cannot be dismissed
        LanguageSelectionDialog dialog = (LanguageSelectionDialog) first.get().getFragmentManager().findFragmentByTag("langSelection");
        assertFalse(dialog.isCancelable());
        ListView languages = dialog.getView().findViewById(R.id.selection_list);
        android.view.View english = languages.getAdapter().getView(0, null, languages);
        assertTrue(((TextView) english.findViewById(R.id.text)).getText().toString().contains("English"));
        languages.performItemClick(english, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // English is kept and the app starts again at Splash, which sets the database up for it
        assertEquals("en", BaseActivity.getPreferences(app).getString("sp_selected_app_language_locale", null));
        Intent restart = TestSupport.nextStarted(first.get());
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        ActivityController<Splash> second = Robolectric.buildActivity(Splash.class, restart).setup();
        awaitExtraction(app);

        ShadowActivity.IntentForResult home = shadowOf(second.get()).getNextStartedActivityForResult();
        assertEquals(Home.class.getName(), home.intent.getComponent().getClassName());
        // Home's gate is closed in every start: it says so and closes before showing anything
        Home refused = Robolectric.buildActivity(Home.class, home.intent).create().get();
        assertTrue(refused.isFinishing());
        assertEquals(app.getString(R.string.app_unavailable_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppGate.status);
        // the application's own start scheduled the recipe of the day
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("notification_rod_work_tag").get().size());
    }

    @Test
    public void aLaterStartSkipsTheExtraction() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.extractDatabase();
        File db = new File(app.getFilesDir(), "chefchili.db");
        assertTrue(db.setLastModified(1000L));

        ActivityController<Splash> again = Robolectric.buildActivity(Splash.class).setup();
        awaitExtraction(app);

        assertEquals(1000L, db.lastModified());
        Intent home = TestSupport.nextStarted(again.get());
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
    }
}
