package cc.seltavik.com.chefchili.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cc.seltavik.com.chefchili.activity.Home;
import cc.seltavik.com.chefchili.activity.NotificationScheduler;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.DailyRecipe;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The recipe-of-the-day job NotificationScheduler enqueues: picks the day's recipe
 * (DatabaseHelper.getWordOfDay, which keeps free users to the open recipes), posts the
 * notification whose tap opens Home with it (intentFromRecipeOfTheDay, notification_id_rod,
 * recipe_from_parcelable; Home hands it on to the recipe list), and schedules the next one.
 */
public class RecipeOfTheDayWorkManager extends Worker {
    public static final int NOTIFICATION_ID = 1546;
    /** The channel AppUtils.showNotification posts the daily notifications to, leading space included. */
    private static final String CHANNEL_ID = " chefchili_daily_notifications";

    public RecipeOfTheDayWorkManager(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        DailyRecipe daily = DatabaseHelper.getInstance(context).getWordOfDay();
        // With no recipe found the day passes without a notification.
        if (daily != null && daily.getRecipeId() != 0) {
            post(context, daily);
        }
        // Not the first call any more, so the next one comes a day later.
        new NotificationScheduler(context).scheduleOnLaunch();
        return Result.success();
    }

    private void post(Context context, DailyRecipe daily) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(daily.getRecipeId());
        RecipeFrom.Builder builder = new RecipeFrom.Builder("fromRecipeOfTheDay");
        builder.setRecipeIds(ids);
        Intent home = new Intent(context, Home.class)
                .putExtra("intentFromRecipeOfTheDay", true)
                .putExtra("notification_id_rod", NOTIFICATION_ID)
                .putExtra("recipe_from_parcelable", builder.build())
                .putExtra("title", context.getString(R.string.recipe_of_the_day_title))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From Android 12 a PendingIntent must say whether it is mutable.
        PendingIntent tap = PendingIntent.getActivity(context, NOTIFICATION_ID, home,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The column value is a list such as ",International,"; its first entry names the day's theme.
        String theme = "";
        if (daily.getColumnValue() != null) {
            for (String value : daily.getColumnValue().split(Pattern.quote(daily.getSeparator() == null ? "," : daily.getSeparator()))) {
                if (!value.trim().isEmpty()) {
                    theme = value.trim();
                    break;
                }
            }
        }
        String text = daily.getMessage() + " " + theme + ": " + daily.getRecipeName();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name) + " Daily Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setContentTitle(context.getString(R.string.recipe_of_the_day_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
