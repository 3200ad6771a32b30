/*
 * Schedules a one-time WorkManager job for RecipeOfTheDayWorkManager, tagged so that each call
 * cancels any earlier job before enqueuing. On the first launch, marked by
 * rod_call_for_first_time, the delay runs to the next configured hour and minute. Later calls use
 * one day plus or minus five seconds. Both delays advance notification_rod_repeat_counter in
 * ccSharedPreference, and its parity picks the sign. scheduleOnLaunch is the entry point and the
 * only place firstTime is set.
 */
package cc.seltavik.com.chefchili.activity;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import cc.seltavik.com.chefchili.services.RecipeOfTheDayWorkManager;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NotificationScheduler {
    private final Context context;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean firstTime;

    public NotificationScheduler(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Each call increments the stored counter: an even result gives +5 and an odd one gives -5.
     * After the first-launch reset to 0, the first call yields 1 and so -5.
     */
    private int alternateOffsetSeconds() {

        int counter = prefs.getInt("notification_rod_repeat_counter", 0) + 1;
        prefsEditor.putInt("notification_rod_repeat_counter", counter).apply();

        int val = counter % 2 == 0 ? 5 : -5;

        return val;
    }

    private long repeatIntervalMillis() {
        // one day, shifted by a few seconds alternately
        return 60 * 1440L * 1000L + alternateOffsetSeconds() * 1000L;
    }

    private void scheduleWork() {
        WorkManager workManager = WorkManager.getInstance(context);
        // Cancelling first keeps at most one pending job for this tag. When the notification
        // setting is off, the cancel still runs and nothing is enqueued.
        workManager.cancelAllWorkByTag("notification_rod_work_tag");
        if (prefs.getBoolean("showRecipeOfTheDayNotification", true)) {
            OneTimeWorkRequest.Builder workRequest = new OneTimeWorkRequest.Builder(RecipeOfTheDayWorkManager.class);
            workRequest
                    .setInitialDelay(firstTime ? computeInitialDelay() : repeatIntervalMillis(), TimeUnit.MILLISECONDS)
                    .addTag("notification_rod_work_tag");
            workManager.enqueue(workRequest.build());
        }
    }

    /**
     * Targets today at the stored hour (default 8) and minute (default 0), with seconds set to the
     * ±5 offset. Calendar is lenient, so -5 rolls back to 07:59:55. A time already past moves to
     * the next day; for example, at 09:00 the delay is about 23 hours.
     */
    private long computeInitialDelay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        String hour = prefs.getInt("notification_rod_hour", 8) + "";
        String minutes = prefs.getInt("notification_rod_minute", 0) + "";
        String seconds = alternateOffsetSeconds() + "";

        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
        calendar.set(Calendar.SECOND, Integer.parseInt(seconds));

        if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        long diff = calendar.getTimeInMillis() - System.currentTimeMillis();

        System.out.println("Notification time: " + calendar.getTime() + " -- " + calendar.getTimeInMillis() + "--" + System.currentTimeMillis() + " diff " + diff);
        return (diff);
    }

    public void scheduleOnLaunch() {
        // The first call also resets the repeat counter to 0, so the offset sequence starts fresh.
        if (prefs.getBoolean("rod_call_for_first_time", true)) {
            firstTime = true;
            prefsEditor.putBoolean("rod_call_for_first_time", false)
                    .putInt("notification_rod_repeat_counter", 0)
                    .apply();
            System.out.println("Work: Called for first time");
        }

        scheduleWork();
    }
}
