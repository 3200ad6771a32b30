package cc.seltavik.com.chefchili.services;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cc.seltavik.com.chefchili.activity.Home;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.MenuPlanItem;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.util.Calendar;

/**
 * Brings a planned meal back at its time. The menu planner saves the plan and calls
 * {@link #schedule}; the alarm arrives here and posts a notification whose tap opens Home with
 * the plan's recipes (fromMenuPlammerAlarm, recipeids "12|45", notification_id_menu_planner),
 * which Home hands on to the recipe list. Deleting a plan takes its alarm back ({@link #cancel}).
 */
public class MenuPlanAlarmReceiver extends BroadcastReceiver {
    /** The id Home falls back to; a newer meal's reminder replaces one still shown. */
    public static final int NOTIFICATION_ID = 1545;
    private static final String CHANNEL_ID = "chefchili_menu_planner";

    /** Sets the alarm of a saved plan (the month is zero-based, as the plan keeps it). */
    public static void schedule(Context context, MenuPlanItem plan) {
        Calendar when = Calendar.getInstance();
        when.set(plan.getYear(), plan.getMonth(), plan.getDay(), plan.getHour(), plan.getMinute(), 0);
        // Types 1 to 3 are breakfast, lunch and dinner; type 0 is told by its description.
        String meal = plan.getMenuTypeDescription();
        if (plan.getMenuType() != 0 || meal == null) {
            meal = context.getString(plan.getMenuType() == 1 ? R.string.breakfast_planner_choice
                    : plan.getMenuType() == 3 ? R.string.dinner_planner_choice : R.string.lunch_planner_choice);
        }
        // An inexact alarm: exact ones need a permission the user must grant from Android 12 on.
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
                alarmIntent(context, plan.getId(), plan.getRecipeIds(), meal));
    }

    /** Takes back the alarm of a deleted plan. */
    public static void cancel(Context context, int planId) {
        // A PendingIntent matches on the receiver and request code; the extras do not count.
        alarmManager(context).cancel(alarmIntent(context, planId, null, null));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent alarmIntent(Context context, int planId, String recipeIds, String meal) {
        Intent intent = new Intent(context, MenuPlanAlarmReceiver.class)
                .putExtra("recipeids", recipeIds)
                .putExtra("meal", meal);
        // The plan id is the request code, so each plan keeps an alarm of its own.
        return PendingIntent.getBroadcast(context, planId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String recipeIds = intent.getStringExtra("recipeids");
        if (recipeIds == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (String id : recipeIds.split("\\|")) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(DatabaseHelper.getInstance(context).getRecipeName(Integer.parseInt(id)));
        }
        String text = intent.getStringExtra("meal") + ":- "
                + context.getString(R.string.menu_alarm_prepare_prefix) + " " + names;

        Intent home = new Intent(context, Home.class)
                .putExtra("fromMenuPlammerAlarm", true)
                .putExtra("recipeids", recipeIds)
                .putExtra("notification_id_menu_planner", NOTIFICATION_ID)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From Android 12 a PendingIntent must say whether it is mutable.
        PendingIntent tap = PendingIntent.getActivity(context, NOTIFICATION_ID, home,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that exists already keeps the user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.menu_planner_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
