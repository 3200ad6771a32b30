/*
 * Checks the two notification paths under Robolectric: a menu-plan alarm fired through the shadow
 * alarm manager, and the recipe-of-the-day worker run through WorkManager. Each test waits for its
 * notification to be posted. openThroughHome then replays the notification's content intent into
 * Home and drains the activities Home starts until the recipe list appears, returning the
 * RecipeFrom that intent carries. setUp wipes state with freshStart, sets AppGate.status to 1 and
 * marks Home's first load as done, and tearDown puts the gate back to 0. mealAlarms and pending
 * pick this app's alarms and enqueued jobs out of everything the shadows hold.
 */
package cc.seltavik.com.chefchili.shopping;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.tips.TipsActivityTest;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.Home;
import cc.seltavik.com.chefchili.activity.RecipeListActivity;
import cc.seltavik.com.chefchili.dto.MenuPlanItem;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.services.MenuPlanAlarmReceiver;
import cc.seltavik.com.chefchili.services.RecipeOfTheDayWorkManager;
import cc.seltavik.com.chefchili.utils.AppGate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two notifications: a planned meal's alarm and the recipe of the day, each opening its
 * recipes in the recipe list through Home's deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TipsActivityTest.freshStart();
        // This static value is reset to 0 in tearDown so it does not carry over into tests that
        // run later in the same process.
        AppGate.status = 1;
        // a returning user: Home's first-load introduction is behind them
        BaseActivity.getEditor(app).putBoolean("firstTimeHomeLoad", false).commit();
    }

    /** The alarms of planned meals (WorkManager keeps one of its own). */
    static List<ShadowAlarmManager.ScheduledAlarm> mealAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> meals = new ArrayList<>();
        // Only alarms set with a PendingIntent have an operation; alarms set with a listener are
        // skipped, and so is any alarm whose saved intent names a component other than the
        // receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (fired != null && MenuPlanAlarmReceiver.class.getName().equals(fired.getComponent().getClassName())) {
                meals.add(alarm);
            }
        }
        return meals;
    }

    @After
    public void tearDown() {
        AppGate.status = 0;
    }

    /** Taps the notification: Home opens with its intent and starts the recipe list. */
    private RecipeFrom openThroughHome(Notification notification) {
        // The saved intent is the one the PendingIntent wraps, so the assertion checks that the
        // notification targets Home rather than the recipe list directly.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), tap.getComponent().getClassName());
        Home home = TestSupport.open(Home.class, tap);
        // nextStarted returns null once Home has started nothing more, which ends the loop and
        // reaches the AssertionError; intents for other screens are passed over.
        for (Intent next = TestSupport.nextStarted(home); next != null; next = TestSupport.nextStarted(home)) {
            if (RecipeListActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next.getParcelableExtra("recipe_from_parcelable");
            }
        }
        throw new AssertionError("Home did not open the recipe list");
    }

    @Test
    public void mealAlarmNotificationOpensThePlannedRecipes() {
        // The item is scheduled directly, without a stored row, and its alarm is fired through the
        // shadow instead of waiting for its set time.
        MenuPlanAlarmReceiver.schedule(app, new MenuPlanItem(7, 3, null, "1|5", 19, 0, 1, 0, 2031));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(mealAlarms().get(0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polling keeps the test independent of whether the receiver posts before fireAlarm
        // returns.
        TipsActivityTest.waitFor(() -> shadowOf(manager).getNotification(MenuPlanAlarmReceiver.NOTIFICATION_ID) != null);
        Notification notification = shadowOf(manager).getNotification(MenuPlanAlarmReceiver.NOTIFICATION_ID);
        assertEquals("Dinner:- Time to prepare Tomato Soup, Greek Salad",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        RecipeFrom from = openThroughHome(notification);
        assertEquals("fromMenuPlammerAlarm", from.getSource());
        assertEquals(java.util.Arrays.asList(1, 5), from.getRecipeIds());
        // Home takes the notification away
        assertEquals(null, shadowOf(manager).getNotification(MenuPlanAlarmReceiver.NOTIFICATION_ID));
    }

    /** The recipe-of-the-day jobs waiting to run. */
    private static List<UUID> pending(WorkManager work) {
        List<UUID> ids = new ArrayList<>();
        try {
            // get() blocks on the future WorkManager returns; only ENQUEUED jobs count, so a job
            // under the same tag that is running or finished is left out.
            for (WorkInfo info : work.getWorkInfosByTag("notification_rod_work_tag").get()) {
                if (info.getState() == WorkInfo.State.ENQUEUED) {
                    ids.add(info.getId());
                }
            }
        } catch (Exception e) {
            // Checked exceptions from the future are rethrown unchecked, so pending can be called
            // inside waitFor's lambda.
            throw new IllegalStateException(e);
        }
        return ids;
    }

    @Test
    public void recipeOfTheDayWorkerPostsTheRecipeAndSchedulesTheNext() throws Exception {
        WorkManager work = WorkManager.getInstance(app);
        // the app's start has set the first one for the chosen time
        List<UUID> atLaunch = pending(work);
        // Exactly one job is expected from the application's start after freshStart; its id is
        // kept to tell it apart from the job the worker enqueues later.
        assertEquals(1, atLaunch.size());
        // The worker is run through a separate one-time request rather than by waiting out the
        // launch job's delay.
        work.enqueue(OneTimeWorkRequest.from(RecipeOfTheDayWorkManager.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TipsActivityTest.waitFor(() -> shadowOf(manager).getNotification(RecipeOfTheDayWorkManager.NOTIFICATION_ID) != null);
        Notification notification = shadowOf(manager).getNotification(RecipeOfTheDayWorkManager.NOTIFICATION_ID);

        RecipeFrom from = openThroughHome(notification);
        // One recipe id is expected, and the notification text must end with ": " plus that
        // recipe's name as the database helper reads it.
        assertEquals(1, from.getRecipeIds().size());
        String recipe = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(recipe, recipe.endsWith(": " + cc.seltavik.com.chefchili.dbConnection.DatabaseHelper
                .getInstance(app).getRecipeName(from.getRecipeIds().get(0))));

        // the next one waits a day
        TipsActivityTest.waitFor(() -> pending(work).size() == 1 && !pending(work).equals(atLaunch));
    }

    @Test
    public void aLaterLaunchLeavesTheRecipeOfTheDayJobAlone() {
        // With rod_call_for_first_time set to false, the onCreate call below counts as a launch
        // after the first, and the test expects it to enqueue no job under the tag.
        BaseActivity.getEditor(app).putBoolean("rod_call_for_first_time", false).commit();
        // the application's start once more, as on a later launch (here with a WorkManager of its own)
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(pending(WorkManager.getInstance(app)).isEmpty());
    }
}
