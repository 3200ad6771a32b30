/*
 * Static helpers for an Android app covering screen sizing, API-level checks, date and time text
 * in the app locale, notifications, view animations, styled toasts, connectivity checks,
 * DownloadManager jobs, hashing, string conversions and bitmaps. Several methods share the
 * "ccSharedPreference" preferences file, reading the chosen language, the tracked download ID and
 * the image package flags from it. setAppLocale rewrites the Resources configuration, which
 * getAppLocale and the date and time formatters then read back. Toasts funnel from showToast and
 * showToastResource through showCenteredToast into showStyledToast. The connectivity check gates
 * openWebPage and downloadImagePackage, and it can also raise a toast itself.
 */
package cc.seltavik.com.chefchili.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.callbacks.IndexCallback;
import cc.seltavik.com.chefchili.callbacks.TaskCallback;
import cc.seltavik.com.chefchili.dto.DownloadRequest;

import com.seltavik.cc.eggs.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Holds no fields, so every method depends only on its arguments, system services, the Resources
 * configuration and stored preferences.
 */
public class AppUtils {

    /**
     * Each call builds a new instance because SimpleDateFormat keeps mutable parse state.
     * Locale.ENGLISH keeps the digits ASCII whatever language the app is set to.
     */
    public static SimpleDateFormat createDateTimeFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        return simpleDateFormat;
    }
    /**
     * Returns 1.15 times the width of one column in pixels, for use as a row height.
     */
    public static int getSizeForRatio115(Activity activity,int noOfColumns) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // widthPixels / noOfColumns is integer division, so the remainder is dropped before
        // scaling. For example, 1000 px over 3 columns gives 333, not 333.33.
        double width = displayMetrics.widthPixels / noOfColumns;
        width = width * 1.15;
        // The cast truncates toward zero, so fractional pixels are lost here as well.
        return (int) width;
    }
    /**
     * Integer division spreads the width evenly and discards leftover pixels. For example, 1080 px
     * over 7 columns gives 154.
     */
    public static int getColumnWidth(Activity activity,int noOfColumns){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels / noOfColumns;
    }
    /**
     * Same sizing as getSizeForRatio115 with a 1.6 factor. For example, 1080 px over 3 columns
     * gives 360, which scales to 576.
     */
    public static int getSizeForRatio160(Activity activity,int noOfColumns) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double width = displayMetrics.widthPixels / noOfColumns;
        width = width * 1.6;
        return (int) width;
    }

    /**
     * Same sizing with a 1.2 factor. For example, 1000 px over 3 columns gives 333, then 399.6,
     * which truncates to 399.
     */
    public static int getSizeForRatio120(Activity activity,int noOfColumns) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double width = displayMetrics.widthPixels / noOfColumns;
        width = width * 1.2;
        return (int) width;
    }
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isBeforeMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Compares against PERMISSION_GRANTED, so any other result, including denial, returns false.
     */
    public static boolean hasPermission(Context context, String permName) {
        int res = ContextCompat.checkSelfPermission(context, permName);
        if (res == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * The input method service needs a window token, so the method hides the keyboard for
     * whichever view currently holds focus.
     */
    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager!=null) {
            View v = activity.getCurrentFocus();
            // With nothing focused, a fresh unattached View stands in so that getWindowToken has a
            // receiver instead of dereferencing null.
            if (v == null)
                v = new View(activity);

            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // Frame near the start of the video on Q and later, a micro thumbnail from the path before that
    public static Bitmap getVideoThumbnail(Context context, String videoUri) {
        // Stays null when the retriever throws, so callers must handle a null result.
        Bitmap bitmap;
        if (isQOrLater()) {
            MediaMetadataRetriever retriever = null;
            bitmap = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(videoUri));
                // The time argument is in microseconds, so 1000L means 1 ms. OPTION_CLOSEST_SYNC
                // takes the nearest key frame to that time.
                bitmap = retriever.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The retriever is released in finally so its native resources are freed even
                // after a failed setDataSource.
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // On this branch videoUri is passed as a file path, not parsed as a Uri.
            bitmap = ThumbnailUtils.createVideoThumbnail(videoUri, MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        return bitmap;
    }

    /**
     * Returns true on the first entry whose processName equals the argument exactly. A null list
     * from the system yields false.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        boolean bRet = false;
        ActivityManager mg = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = mg.getRunningAppProcesses(); // Get running process information
        if(list != null) {
            for (ActivityManager.RunningAppProcessInfo ai : list) {
                if(ai.processName.equals(processName))
                {
                    bRet = true;
                    break;
                }
            }
        }


        return bRet;
    }

    public static String formatDate(Context appContext,int day,int month,int year)
    {
        // The three numbers are joined as text and parsed back, so month is 1-based. For example,
        // day 5 and month 3 give "5-3-…", which displays as "05-Mar-…" in English.
        String dtStart = (day + "-" + month+"-"+year);
        String strResultDate="";
        SimpleDateFormat format = new SimpleDateFormat("d-MM-yyyy", getAppLocale(appContext));

        SimpleDateFormat displayFormat=new SimpleDateFormat("dd-MMM-yyyy", getAppLocale(appContext));
        try {
            // SimpleDateFormat is lenient by default, so out-of-range parts roll over; day 32 of
            // month 1 becomes the first of February.
            Date date = format.parse(dtStart);
            strResultDate= displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the raw "d-m-y" string is returned unformatted.
            strResultDate=dtStart;
        }
        return strResultDate;
    }

    public static String formatTime(Context appContext,String hour, String min)
    {
        // hour is read as 0 to 23 through the "H" pattern. For example, "14" and "5" parse as
        // 14:05.
        String dtStart = (hour + ":" + min);
        String strResultDate="";
        SimpleDateFormat format = new SimpleDateFormat("H:mm", getAppLocale(appContext));

        SimpleDateFormat displayFormat;
        // Follows the device's 24-hour setting, so 14:05 shows as "14:05" there and as "2:05 PM"
        // (English locale) otherwise.
        if(DateFormat.is24HourFormat(appContext)) {
            displayFormat = new SimpleDateFormat("HH:mm", getAppLocale(appContext));
        }
        else {
            displayFormat = new SimpleDateFormat("h:mm a", getAppLocale(appContext));
        }
        try {
            Date date = format.parse(dtStart);
            strResultDate= displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            strResultDate=dtStart;
        }
        return strResultDate;
    }

    /**
     * title becomes both the collapsed content text and the expanded big text, while the app name
     * is the content title. id lets a later call replace or cancel this notification.
     */
    public static void showNotification(final Context context, String title, int id,int progress,boolean isLocalPush) {
        SharedPreferences sp_ccSharedPreference = context.getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
        String selectedLanguageLocale = sp_ccSharedPreference.getString("sp_selected_app_language_locale", "en");
        // Applies the saved language, default "en", to the context's Resources before any string
        // resource is read below, so the channel name and app name follow it.
        setAppLocale(context, selectedLanguageLocale);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O. Creating a channel with an ID that already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = " chefchili_daily_notifications";
            String channelName = context.getResources().getString(R.string.app_name)+" Daily Notifications";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Pristine Recipe of the day to make your taste buds tingle!");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(context.getResources().getColor(R.color.headerColor));
            notificationChannel.enableVibration(true);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        // This ID must equal NOTIFICATION_CHANNEL_ID above, character for character, or the
        // notification is posted to a channel that was never created.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,   " chefchili_daily_notifications");
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(getNotificationIcon());
        mBuilder.setTicker(context.getString(R.string.app_name));
        mBuilder.setAutoCancel(true);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.headerColor));

        mBuilder.setContentTitle(context.getString(R.string.app_name));
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(title);
        mBuilder.setStyle(bigStyle);
        mBuilder.setContentText(title);
        // -1 is DEFAULT_ALL, which turns on the default sound, vibration and lights for local
        // pushes.
        if (isLocalPush) mBuilder.setDefaults(-1);
        // A positive progress shows a determinate bar out of 100 and makes the notification
        // ongoing so the user cannot swipe it away. Zero or a negative value removes the bar.
        if (progress > 0) {
            mBuilder.setProgress(100, progress, false);
            mBuilder.setOngoing(true);
        } else
            mBuilder.setProgress(0, 0, false);
        try {
            mNotifyManager.notify(id, mBuilder.build());
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * LOLLIPOP and later use the dedicated notification drawable, and earlier versions fall back
     * to the launcher icon.
     */
    public static int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return R.drawable.logo_notification;
        return R.mipmap.ic_launcher;
    }

    /**
     * Shrinks both axes to 80 percent and back at a constant rate over 600 ms.
     */
    public static void animatePress(View view, final TaskCallback callback) {
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f, 1f));
        scaleDown.setDuration(600);
        scaleDown.setInterpolator(new LinearInterpolator());

        addListenerWithCallback(scaleDown, callback);
        scaleDown.start();
    }

    /**
     * Like animatePress but deeper, down to 70 percent, and slower, at 800 ms.
     */
    public static void animatePulse(View view, final TaskCallback callback) {
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.7f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.7f, 1f));
        scaleDown.setDuration(800);
        scaleDown.setInterpolator(new LinearInterpolator());

        addListenerWithCallback(scaleDown, callback);
        scaleDown.start();
    }

    /**
     * Only animates alpha from 0.3 to 1. The view jumps to 0.3 when the animation starts, whatever
     * its alpha was before.
     */
    public static void animateFade(View view, final TaskCallback callback) {
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 0.3f, 1f));
        scaleDown.setDuration(600);
        scaleDown.setInterpolator(new LinearInterpolator());

        addListenerWithCallback(scaleDown, callback);
        scaleDown.start();
    }

    public static void animateRotate(View view, final TaskCallback callback) {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, View.ROTATION, 0.0f, 360f);
        rotate.setDuration(600);
        // A factor of 2 makes the full turn start fast and ease out strongly toward 360 degrees.
        rotate.setInterpolator(new DecelerateInterpolator(2f));

        addListenerWithCallback(rotate, callback);
        rotate.start();
    }

    /**
     * Bridges animator events to the optional TaskCallback; a null callback makes the listener do
     * nothing.
     */
    private static void addListenerWithCallback(ObjectAnimator animator, final TaskCallback callback) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The platform also calls onAnimationEnd after a cancel, so onFinish fires for
                // cancelled animations too.
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public static void showToast(final Context context, String message) {
        showCenteredToast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Resolves the resource through the context's current Resources, so it uses whatever locale
     * setAppLocale last applied.
     */
    public static void showToastResource(Context c, int stringResource) {
        String messageString = c.getResources().getString(stringResource);
        showToast(c, messageString);
    }

    public static void openWebPage(Context context, String urlString) {
        // Passing true makes a missing connection raise the generic network toast, and no page is
        // opened.
        if (isNetworkConnected(context, true, null)) {
            try {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.headerColor));
                builder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.action_bar_color));
                builder.setShowTitle(true);
                CustomTabsIntent customTabsIntent = builder.build();
                if (customTabsIntent != null) {
                    customTabsIntent.launchUrl(context, Uri.parse(urlString));
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                showToastResource(context, R.string.no_default_web_app_msg);
            }
        }
    }

    /**
     * Counts calls per key in stored preferences. The first call only records the count, and from
     * the second call on a non-cancelable dialog offers the app's system settings page.
     */
    public static void showRepeatedPermissionDialog(final Context context, String key, int stringResponse) {
        int counter = BaseActivity.getPreferences(context).getInt(key, 0) + 1;
        BaseActivity.getEditor(context).putInt(key, counter).apply();
        if (counter >= 2)
            new AlertDialog.Builder(context).setCancelable(false).setMessage(stringResponse)
                    .setPositiveButton(R.string.open_setting, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // NEW_TASK is needed because the context may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                        dialog.dismiss();

                    })
                    .setNegativeButton(R.string.cancel_button_alert_text, (dialog, which) -> dialog.dismiss()).show();
    }

    public static void showCenteredToast(Context context, String msg, int length) {
        showStyledToast(context, msg, Gravity.CENTER, length, 0);
    }

    /**
     * styleType 1 gives black on light gray, 2 gives white on dark gray, and any other value uses
     * the theme-dependent pair.
     */
    public static void showStyledToast(final Context context, String msg, int gravity, int length, int styleType) {
        Toast toast = Toast.makeText(context, msg, length);
        int text, background;
        switch (styleType) {
            case 1:
                text = context.getResources().getColor(R.color.black);
                background = context.getResources().getColor(R.color.light_gray);
                break;
            case 2:
                text = context.getResources().getColor(R.color.white);
                background = context.getResources().getColor(R.color.darkGrey);
                break;
            default:
                text = context.getResources().getColor(R.color.text_color_black_white);
                background = context.getResources().getColor(R.color.bg_color_white_darkGrey);
        }
        View view = toast.getView();
        // On recent Android versions a text toast has no custom view here, so the colors and
        // gravity are skipped and the plain toast is shown.
        if (view != null) {
            try {
                // SRC_IN keeps the background's shape and replaces its color with the chosen one.
                view.getBackground().setColorFilter(background, PorterDuff.Mode.SRC_IN);
                TextView textView = view.findViewById(android.R.id.message);
                textView.setTextColor(text);
                toast.setGravity(gravity, 0, 0);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        toast.show();
    }

    public static boolean isKeyboardShown(View rootView) {
        // A threshold in dp, converted with density below. For example, at density 3.0 the
        // keyboard counts as shown once more than 384 px of the root are covered.
        final int softKeyboardHeight = 128;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // The visible frame shrinks when the keyboard opens, so the gap between the view's bottom
        // and the frame's bottom approximates the keyboard height.
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    public static String md5(String input) {
        String md5 = "";
        String message = input;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on it.
            digest.update(message.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(messageDigest[i] & 0xFF | 0x100).substring(1, 3));
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException nsaE) {
            nsaE.printStackTrace();
        }
        return md5;
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isValidPassword(CharSequence target) {
        // Accepts 6 to 24 characters drawn only from ASCII letters, digits and ! @ # $; any other
        // character or length fails.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9\\!\\@\\#\\$]{6,24}");
        return !TextUtils.isEmpty(target) && pattern.matcher(target).matches();
    }

    public static int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Reports true only while the download whose ID is stored under "downLoadId" is paused,
     * pending or running. Default ID 0, no matching row, or any exception gives false.
     */
    public static Boolean isDownloadActive(Context context) {
        Boolean status = false;
        try {
            SharedPreferences sp_ccSharedPreference = context.getSharedPreferences("ccSharedPreference", context.MODE_PRIVATE);
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query downloadQuery = new DownloadManager.Query();
            downloadQuery.setFilterById(sp_ccSharedPreference.getLong("downLoadId", 0l));
            Cursor c;
            c = mgr.query(downloadQuery);
            if (c.moveToFirst()) {
                if (DownloadManager.STATUS_PAUSED == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        || DownloadManager.STATUS_PENDING == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        || DownloadManager.STATUS_RUNNING == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    status = true;
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }


    /**
     * The exact inverse of isDownloadActive, including its failure default, so it returns true
     * when the ID is missing or the query fails.
     */
    public static Boolean isDownloadNotActive(Context context) {
        Boolean status = true;
        try {

            SharedPreferences sp_ccSharedPreference = context.getSharedPreferences("ccSharedPreference", context.MODE_PRIVATE);
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query downloadQuery = new DownloadManager.Query();
            downloadQuery.setFilterById(sp_ccSharedPreference.getLong("downLoadId", 0l));
            Cursor c;
            c = mgr.query(downloadQuery);
            if (c.moveToFirst()) {
                if (DownloadManager.STATUS_PAUSED == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        || DownloadManager.STATUS_PENDING == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        || DownloadManager.STATUS_RUNNING == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    status = false;
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }


    /**
     * remove cancels the job if it is still running and deletes its record and file from
     * DownloadManager.
     */
    public static void cancelDownload(Context context, long downloadIdLong) {
        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mgr.remove(downloadIdLong);
    }

    /**
     * The file lands in the root of the app-specific external files directory. The returned ID is
     * not stored here, so a caller that wants isDownloadActive to track it must save it under
     * "downLoadId".
     */
    public static long enqueueDownload(Context context, String url, CharSequence desc, String strFileName) {

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(desc);
        request.setTitle(context.getString(R.string.app_name));
        request.setDestinationInExternalFilesDir(context, null, strFileName);
        return manager.enqueue(request);
    }

    /**
     * The blur runs on a scaled copy, so the result has the scaled size, not the source size. For
     * example, 400x200 with scaleFactor 0.25 gives a blurred 100x50 bitmap.
     */
    public static Bitmap blurBitmap(final Context context, Bitmap sourceBitmap, float scaleFactor) {
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25. Because the bitmap is shrunk
        // first, this fixed radius blurs more strongly relative to the image as scaleFactor gets
        // smaller.
        final float BLUR_RADIUS = 7.5f;
        Bitmap outputBitmap = null;
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,
                Math.round(sourceBitmap.getWidth() * scaleFactor),
                Math.round(sourceBitmap.getHeight() * scaleFactor),
                false);
        // A separate output bitmap of the same size is needed because the intrinsic writes into
        // its own allocation.
        outputBitmap = Bitmap.createBitmap(scaledBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Copies the blurred pixels from the output allocation back into outputBitmap before
        // returning it.
        tmpOut.copyTo(outputBitmap);
        return outputBitmap;
    }

    public static boolean isNetworkAvailable(Context c) {
        return isNetworkConnected(c, false, null);
    }

    /**
     * Both flags are set together, so the result is simply whether an active network is connected
     * and available. A null context returns false without any toast.
     */
    public static boolean isNetworkConnected(final Context context, boolean showToast, final String toastMessage) {
        boolean haveConnectedMobile = false;
        boolean haveConnectedWifi = false;

        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
                    haveConnectedWifi = true;
                    haveConnectedMobile = true;
                } else {
                    if (showToast)
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (toastMessage != null && !toastMessage.trim().equals(""))
                                showToast(context, toastMessage);
                            else showToastResource(context, R.string.net_error_msg);
                        });
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return haveConnectedMobile || haveConnectedWifi;
    }

    /**
     * Only a connected network of TYPE_WIFI counts. Unlike isNetworkConnected, the toast is shown
     * on the calling thread, so this must run where a Toast can be created.
     */
    public static boolean isWifiConnected(Context context, boolean showToast, String toastMessage) {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                isConnected = true;
            } else {
                if (showToast) {
                    if (toastMessage != null && !toastMessage.trim().equals("")) showToast(context, toastMessage);
                    else showToastResource(context, R.string.net_error_msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }

    public static boolean isNotEmptyOrNull(String inputString) {
        // Treats null, blank text and the literal word "null" in any case, with surrounding spaces
        // ignored, as empty.
        return inputString != null && !inputString.trim()
                .equalsIgnoreCase("") && !inputString.trim().equalsIgnoreCase("null");
    }

    /**
     * Scans the flags imagePackage1 to imagePackage18 and returns the first one that is unset. If
     * all 18 are set the loop finds nothing and 1 is returned.
     */
    public static int firstFreeImagePackage(Context context) {
        SharedPreferences sp_ccSharedPreference = context.getSharedPreferences("ccSharedPreference", context.MODE_PRIVATE);
        int freeimagepackage = 1;
        for (int i = 1; i <= 18; i++) {
            if (!sp_ccSharedPreference.getBoolean("imagePackage" + i, false)) {
                freeimagepackage = i;
                break;
            }
        }
        return freeimagepackage;
    }


    public static String getDeviceId(Context contex) {
        String deviceId = "";
        // Hashing ANDROID_ID through md5 gives a 32-character hex ID that is stable for this app
        // on this device.
        deviceId = md5(Settings.Secure.getString(contex.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        return deviceId;
    }

    public static boolean checkUserNotBlocked(Context context, IndexCallback callback) {
        // Zero means not blocked, and any other stored value blocks the user.
        int userBlockStatus = BaseActivity.getPreferences(context).getInt("sp_user_block_status", 0);
        if (0 == userBlockStatus) return true;
        // The dialog is non-blocking, so false returns at once. The callback gets index 1 only
        // later, when OK is tapped.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(R.string.user_block_message).setPositiveButton(R.string.ok_title_case, (dialog1, which) -> {
            if (callback != null) callback.onIndexSelected(1);
            dialog1.dismiss();
        }).show();
        return false;
    }

    public static String capitalizeWords(String str, String delim) {
        if (str != null) {
            // Every character in delim is a separator and runs of them yield no empty tokens, so
            // charAt(0) below always has a character.
            StringTokenizer st = new StringTokenizer(str, delim);
            try {
                StringBuilder sb = new StringBuilder("");
                while (st.hasMoreElements()) {
                    String tokenStr = st.nextElement()
                            .toString();
                    // The first letter is upper-cased and the rest lower-cased with Locale.US, and
                    // tokens are rejoined with single spaces whatever delim was. For example,
                    // "hELLO-wORLD" with "-" gives "Hello World".
                    tokenStr = String.valueOf(tokenStr.charAt(0))
                            .toUpperCase(Locale.US) + tokenStr
                            .substring(1, tokenStr.length())
                            .toLowerCase(Locale.US) + " ";
                    sb.append(tokenStr);
                }
                str = sb.toString()
                        .trim();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns an empty string rather than the input.
                str = "";
            }
        }

        return str;
    }

    public static String capitalizeFirst(String str) {
        if (str == null) return null;
        // Only the first character changes, using the default locale's upper-case rules, and the
        // rest is kept as is.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }


    public static void setAppLocale(Context context, String language) {
        // A null or empty language leaves the current configuration untouched.
        if (language == null || language.equalsIgnoreCase("")) return;

        try {
            Locale myLocale;
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Both branches build the same Locale. Newer versions set it through setLocale, and
            // older ones assign the public locale field.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                myLocale = new Locale(language);
                conf.setLocale(myLocale);
            } else {
                myLocale = new Locale(language);
                conf.locale = myLocale;
            }
            // Mutates the context's Resources in place, so later string lookups and getAppLocale
            // on the same Resources see the new language.
            res.updateConfiguration(conf, dm);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    public static Locale getAppLocale(Context context) {
        Locale locale = null;
        // From N on the configuration holds a locale list, and its first entry is the primary
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources()
                    .getConfiguration()
                    .getLocales()
                    .get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    public static int randomInRange(int min, int max) {
        Random r = new Random();
        // Both bounds are inclusive. For example, min 1 and max 6 gives nextInt(6), from 0 to 5,
        // plus 1, so 1 to 6. max below min makes nextInt throw IllegalArgumentException.
        return r.nextInt((max - min) + 1) + min;
    }

    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        // An ID of 0 is skipped and nothing is cancelled.
        if (nMgr != null && notifyId != 0) {
            nMgr.cancel(notifyId);
            System.out.println("Cancel notification for id = [" + notifyId + "]");
        }
    }

    /**
     * A stored mode of 0 means follow the system, resolved here to 1 for light or 2 for night. If
     * the system night mode is undefined, 0 is returned.
     */
    public static int getThemeMode(Context context, SharedPreferences sp_ccSharedPreference) {
        int themeMode = sp_ccSharedPreference.getInt("sp_theme_mode", 0);
        if (themeMode == 0) {
            int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (uiMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    themeMode = 1;
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    themeMode = 2;
                    break;
            }
        }
        return themeMode;
    }

    public static String toTitleCase(String input) {
        if (input == null) return null;
        StringBuilder titleCase = new StringBuilder("");
        boolean nextTitleCase = true;

        // Title-cases only the first character after each space character and leaves the rest
        // unchanged, unlike capitalizeWords. For example, "hello wORLD" gives "Hello WORLD".
        for (char c : input.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }

    // Two decimals below 1, one decimal below 10, rounded otherwise; null for values that are not positive
    public static String formatFloat(float value) {
        String strValue = null;
        try {
            // NaN fails this test too, so it also returns null.
            if (value > 0) {
                if (value < 10) {
                    if (value < 1) {
                        // For example, 0.456 gives "0.46", 3.14 gives "3.1" and 12.6 rounds to
                        // "13".
                        strValue = String.valueOf(String.format("%.2f", value));

                    } else strValue = String.valueOf(String.format("%.1f", value));
                } else strValue = String.valueOf(Math.round(value));

                // String.format uses the default locale, which may write a decimal comma, so
                // commas are turned into dots to keep the output uniform.
                strValue = strValue.replaceAll(",", ".");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strValue;
    }

    public static void downloadImagePackage(Context context) {
        try {
            // Starts only when a network is present, with a toast otherwise, and the download
            // tracked under "downLoadId" is not in progress.
            if (isNetworkConnected(context, true, null) && isDownloadNotActive(context)) {
                AnalyticsTracker.getInstance(context)
                        .trackEvent("Image download status", "CustomPackagesDownload Start");

                // substring(52) drops the first 52 characters, which leaves "cc_egg_recipe.zip",
                // the part after the last slash. The index is fixed, so it must change if the URL
                // does.
                DownloadRequest mDownloadRequest = new DownloadRequest(0, "https://storage.googleapis.com/example_asset_bucket/cc_egg_recipe.zip", "https://storage.googleapis.com/example_asset_bucket/cc_egg_recipe.zip"
                        .substring(52), context.getString(R.string.app_name) + " " + context.getString(R.string.images_package_notifcation_text), "", 0, false);

                PackageDownloader downloader = new PackageDownloader(context);
                downloader.startDownload(mDownloadRequest);
                AppUtils.showToastResource(context, R.string.image_extraction_app_behavior_msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of joinList. null returns null, and String.split drops trailing empty pieces, so
     * "a#@#" gives ["a"] while "" gives a list holding one empty string.
     */
    public static ArrayList<String> splitList(String strLookupKeys) {
        ArrayList<String> lookupKeys = null;
        if (strLookupKeys != null) {
            lookupKeys = new ArrayList<>();
            String strArray[] = strLookupKeys.split("#@#");
            for (String s : strArray) {
                lookupKeys.add(s);
            }
        }
        return lookupKeys;
    }

    /**
     * Elements must not contain "#@#", or splitList will split them apart. An empty list joins to
     * "", which splitList turns into [""], not an empty list.
     */
    public static String joinList(ArrayList<String> list) {
        String strLookupKeys = null;
        if (list != null) {
            StringBuilder lookupKeys = new StringBuilder("");
            int length = list.size();
            for (int i = 0; i < length; i++) {
                if (i > 0)
                    lookupKeys.append("#@#");
                lookupKeys.append(list.get(i));
            }
            strLookupKeys = lookupKeys.toString();
        }
        return strLookupKeys;
    }

    public static Bitmap getAppIconBitmap(PackageManager packageManager, String packageName) {
        try {
            Drawable drawable = packageManager.getApplicationIcon(packageName);
            Bitmap bitmap;
            // A plain bitmap icon is returned directly, without drawing it into a new bitmap.
            if (drawable instanceof BitmapDrawable)
               return ((BitmapDrawable) drawable).getBitmap();
            else if (drawable instanceof AdaptiveIconDrawable){
                Drawable backgroundDr = ((AdaptiveIconDrawable) drawable).getBackground();
                Drawable foregroundDr = ((AdaptiveIconDrawable) drawable).getForeground();

                // The background goes first so the foreground is drawn on top of it.
                Drawable[] drr = new Drawable[2];
                drr[0] = backgroundDr;
                drr[1] = foregroundDr;

                LayerDrawable layerDrawable = new LayerDrawable(drr);

                int width = layerDrawable.getIntrinsicWidth();
                int height = layerDrawable.getIntrinsicHeight();

                // The bitmap takes the layered drawable's intrinsic size, and the bounds below
                // stretch both layers to fill it.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);

                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);

                return bitmap;
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        // Reached for an unknown package and for any icon that is neither a BitmapDrawable nor an
        // AdaptiveIconDrawable.
        return null;
    }
}
