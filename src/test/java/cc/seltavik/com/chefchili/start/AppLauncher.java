package cc.seltavik.com.chefchili.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cc.seltavik.com.chefchili.TestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (surefire skips the name): {@link RunApp} runs it. Starts the manifest's launcher activity
 * (or the activity named in {@code start.args}, with {@code key=value} extras), runs the main looper and
 * the background work, follows each activity a screen starts, prints each one's name and writes a PNG of
 * each screen and each dialog it shows into {@code target/screens/}. It opens no gate of the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private static final int MAX_SCREENS = 8;

    @Test
    public void launch() throws Exception {
        File dir = new File(System.getProperty("screens", "target/screens"));
        String args = System.getProperty("start.args", "").trim();
        Intent intent = firstIntent(args);
        if (intent == null) {
            return;
        }
        if (!args.isEmpty()) {
            // a screen opened directly: the app has been started before, so its database is in place
            TestSupport.extractDatabase();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        Set<Dialog> drawn = new HashSet<>();
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Activity " + name + " does not exist yet");
                return;
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create();
            if (!c.get().isFinishing()) { // as on a device, an activity that finishes in onCreate goes no further
                c.start().postCreate(null).resume().visible();
            }
            settle();
            Activity activity = c.get();
            System.out.println("Screen " + n + ": " + name + (activity.isFinishing() ? " (finished)" : ""));
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            Screenshots.write(activity.getWindow().getDecorView(), new File(dir, n + "-" + type.getSimpleName() + ".png"));
            int d = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && drawn.add(dialog)) {
                    File f = new File(dir, n + "-" + type.getSimpleName() + "-dialog" + (++d) + ".png");
                    Screenshots.write(dialog.getWindow().getDecorView(), f);
                    System.out.println("  dialog: " + f.getName());
                }
            }
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null && pickFirstChoice()) { // a choice the user must make (the language): the first one
                System.out.println("  picked the first choice of the dialog");
                intent = shadowOf(activity).getNextStartedActivity();
            }
            while (intent != null && intent.getComponent() == null) { // an outside app (browser, share): only named
                System.out.println("  starts outside the app: " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        System.out.println("Screens written to " + dir.getAbsolutePath());
    }

    /** Taps the first row of a list in the showing dialog, as a user choosing; false when there is none. */
    private static boolean pickFirstChoice() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog == null || !dialog.isShowing() ? null
                : firstList(dialog.getWindow().getDecorView());
        if (list == null || list.getCount() == 0) {
            return false;
        }
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        settle();
        return true;
    }

    private static android.widget.ListView firstList(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = firstList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intent from start.args, else the manifest's launcher; null (said why) when there is none. */
    private static Intent firstIntent(String args) {
        Intent intent = new Intent();
        if (!args.isEmpty()) {
            String[] parts = args.split("\\s+");
            String name = parts[0].contains(".") ? parts[0] : "cc.seltavik.com.chefchili.activity." + parts[0];
            intent.setClassName(RuntimeEnvironment.getApplication(), name);
            for (int i = 1; i < parts.length; i++) {
                String[] kv = parts[i].split("=", 2);
                putExtra(intent, kv[0], kv.length > 1 ? kv[1] : "");
            }
            return intent;
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            System.out.println("No launcher activity in the manifest yet");
            return null;
        }
        return main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    /** Runs the main looper until the background work (AsyncTasks, executors) has nothing more to hand it. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
