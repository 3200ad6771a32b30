/*
 * Robolectric tests that fill in ContributeActivity as an anonymously signed-in user on a 360 by
 * 720 dp screen. The private helpers type into fields, click buttons and then run pending work,
 * and they answer the media picker, so each test reads as the user's steps. The results are
 * checked in three places: documents under the user's contributions collection in the contribution
 * Firestore, the photo in contribution storage, and the pending contributions the DAO keeps while
 * the device is offline. The checks on the form read the toast it shows and the rows in its lists,
 * and the test that drags a step also reads the steps DatabaseHelper stores.
 */
package cc.seltavik.com.chefchili.contribute;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.seltavik.com.chefchili.account.AccountTest;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.ContributeActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.MethodDescription;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import static cc.seltavik.com.chefchili.account.AccountTest.offMain;
import static cc.seltavik.com.chefchili.account.AccountTest.openHome;
import static cc.seltavik.com.chefchili.account.AccountTest.result;
import static cc.seltavik.com.chefchili.account.AccountTest.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contributing a recipe as a signed-in user: the form, its checks and the upload of the document
 * and photo to the contribution stores, or a draft kept offline that Home sends later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTest.RunningJobScheduler.class, qualifiers = "w360dp-h720dp")
public class ContributeTest {

    /**
     * The uid of the anonymous user signed in for this test; contributions(uid) reads this user's
     * uploads.
     */
    private String uid;

    @Before
    public void setUp() {
        AccountTest.startClean();
        // Signing in after startClean gives every test a new user, so no contributions are left
        // from earlier tests.
        uid = result(FirebaseAuth.getInstance().signInAnonymously()).getUser().getUid();
    }

    @After
    public void tearDown() {
        // AppGate.status is static and FirebaseAuth keeps one instance for the process, so both
        // are reset after each test.
        AppGate.status = 0;
        FirebaseAuth.getInstance().signOut();
    }

    /** The screen as search's "contribute" link opens it, with the name typed there. */
    private static ContributeActivity open(String recipeName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContributeActivity.class);
        // With null the extra is left out and the name field starts empty, which the missing-name
        // test relies on.
        if (recipeName != null) {
            intent.putExtra("recipe_name", recipeName);
        }
        // setup takes the activity through create, start and resume; run(300) then lets the work
        // posted while it opened run.
        ContributeActivity screen = Robolectric.buildActivity(ContributeActivity.class, intent).setup().get();
        run(300);
        return screen;
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Every click is followed by 200 ms of pending work, so toasts, list updates and started
     * screens exist before the next step.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        run(200);
    }

    /**
     * Fills all three ingredient fields and then adds them as one row.
     */
    private static void addIngredient(ContributeActivity screen, String name, String quantity, String unit) {
        type(screen, R.id.ingredient_name, name);
        type(screen, R.id.ingredient_quantity, quantity);
        type(screen, R.id.ingredient_unit, unit);
        click(screen, R.id.add_ingredient_button);
    }

    /** Continues to the steps in the own-words mode and adds the steps. */
    private static void addOwnSteps(ContributeActivity screen, String... steps) {
        // The steps page has two modes; this helper always takes the own-words one, with one
        // free-text field per step.
        click(screen, R.id.continue_btn);
        click(screen, R.id.preparation_own_edit_selector);
        for (String step : steps) {
            type(screen, R.id.edit_own_preparation, step);
            click(screen, R.id.add_own_preparation_step_button);
        }
    }

    /**
     * Reads the steps the screen saved, in stored order, through the DatabaseHelper singleton.
     */
    private static List<String> storedSteps(Context context) {
        List<String> steps = new ArrayList<>();
        for (MethodDescription step : DatabaseHelper.getInstance(context).getMethodDescriptionList()) {
            steps.add(step.getDescription());
        }
        return steps;
    }

    private QuerySnapshot contributions(String user) {
        // The parent folder is the app's sort name followed by "_403"; for a sort name "food" the
        // path holds "food_403".
        String parent = RuntimeEnvironment.getApplication().getString(R.string.app_name_english_sort) + "_403";
        return result(GlobalApplication.getContributionFirestore()
                .collection("user_contribution/android/Food/" + parent + "/users/" + user + "/contributions").get());
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network reads as offline; a connected Wi-Fi network reads as online.
        shadowOf(manager).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Taps the media button, chooses "from the library" and hands back the file as the picker would. */
    private static void pickFromLibrary(ContributeActivity screen, int button, File media) {
        // Granting these up front keeps a permission request from coming before the chooser
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(screen, button);
        // Item 1 is the second choice in the chooser, picking from the library.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the picker's request with RESULT_OK and the file's Uri, as the gallery would.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(media)));
    }

    @Test
    public void aCompleteContributionIsUploadedWithItsPhoto() throws Exception {
        ContributeActivity screen = open("Masala Omelette");
        // a space typed after a number is no error
        type(screen, R.id.servings, "2 ");
        type(screen, R.id.cooking_time, "15");
        addIngredient(screen, "Egg", "2", "pcs");
        addIngredient(screen, "Onion", "1", "pcs");

        // a photo from the gallery
        File photo = new File(screen.getCacheDir(), "omelette.jpg");
        // A 90 by 60 px yellow bitmap saved as JPEG gives the picker a small real image to return.
        Bitmap picture = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file's bytes before picking, to show below that the screen does not change the
        // user's file.
        byte[] original = java.nio.file.Files.readAllBytes(photo.toPath());
        pickFromLibrary(screen, R.id.contribute_image, photo);
        // the contribution gets a smaller copy; the user's photo stays as it is
        assertArrayEquals(original, java.nio.file.Files.readAllBytes(photo.toPath()));

        // steps in the smart mode: action, ingredient and time
        click(screen, R.id.continue_btn);
        // The smart mode builds each step from an action, an ingredient and an optional time.
        click(screen, R.id.preparation_smart_edit_selector);
        type(screen, R.id.ingredient_actions, "Beat");
        type(screen, R.id.contributed_ingredients, "Egg");
        // With a time the step reads "Beat Egg for 2 mins"; the second step has none and reads
        // "Chop Onion".
        type(screen, R.id.action_time, "2 mins");
        click(screen, R.id.add_preparation_step_button);
        type(screen, R.id.ingredient_actions, "Chop");
        type(screen, R.id.contributed_ingredients, "Onion");
        click(screen, R.id.add_preparation_step_button);

        click(screen, R.id.contribute);
        // 1.5 s lets the document write and the photo upload both finish before the stores are
        // read.
        run(1500);

        QuerySnapshot sent = contributions(uid);
        assertEquals(1, sent.size());
        DocumentSnapshot document = sent.iterator().next();
        assertEquals("Masala Omelette", document.get("recipe_name"));
        // Each ingredient is stored as name|quantity|unit, in the order added.
        assertEquals(Arrays.asList("Egg|2|pcs", "Onion|1|pcs"), document.get("ingredients"));
        // The steps are joined into one string with "|" between them, in order.
        assertEquals("Beat Egg for 2 mins|Chop Onion", document.get("preparation"));
        // The typed "2 " was stored as the number 2; Firestore returns whole numbers as Long, read
        // here through Number.
        assertEquals(2L, ((Number) document.get("servings")).longValue());
        String photoName = (String) document.get("image_file_name");
        // The photo is stored under the media folder path plus image_file_name; getBytes fails for
        // files over 1 << 20 = 1048576 bytes.
        byte[] stored = result(GlobalApplication.getContributionStorage().getReference()
                .child(UserContributionSync.getMediaFolderPath(true) + photoName).getBytes(1 << 20));
        assertTrue(stored.length > 0);
        assertEquals(screen.getString(R.string.your_contribution_has_been_made_successfully), ShadowToast.getTextOfLatestToast());
        // A finished upload closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anOfflineContributionIsKeptAndHomeUploadsIt() throws Exception {
        // Offline before the screen opens, so the contribution cannot go up right away.
        setOnline(false);
        ContributeActivity screen = open("Lemon Rice");
        addIngredient(screen, "Rice", "1", "cup");
        addOwnSteps(screen, "Cook the rice");
        click(screen, R.id.contribute);
        run(1000);
        // Submitting offline keeps exactly one draft locally and writes nothing to the store.
        assertEquals(1, offMain(() -> GlobalApplication.getRecipeDao().getPendingContributions()).size());
        assertEquals(0, contributions(uid).size());

        setOnline(true);
        // Back online, opening Home sends the pending drafts.
        openHome();
        run(1500);

        QuerySnapshot sent = contributions(uid);
        assertEquals(1, sent.size());
        DocumentSnapshot document = sent.iterator().next();
        assertEquals("Lemon Rice", document.get("recipe_name"));
        // the draft keeps the ingredients and steps for the later upload
        assertEquals(Arrays.asList("Rice|1|cup"), document.get("ingredients"));
        assertEquals("Cook the rice", document.get("preparation"));
        // A draft that was sent is removed from the pending list.
        assertTrue(offMain(() -> GlobalApplication.getRecipeDao().getPendingContributions()).isEmpty());
    }

    @Test
    public void aVideoThatCannotBeCompressedHereGoesUpWithoutIt() throws Exception {
        ContributeActivity screen = open("Lassi");
        addIngredient(screen, "Curd", "1", "cup");
        addOwnSteps(screen, "Blend the curd");
        // no codec here reads it, as none would read a file that is no video
        File video = new File(screen.getCacheDir(), "lassi.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 4096 zero bytes under a video name: a file with no readable video stream.
            out.write(new byte[4096]);
        }
        pickFromLibrary(screen, R.id.select_video, video);

        click(screen, R.id.contribute);
        run(1500);

        DocumentSnapshot document = contributions(uid).iterator().next();
        assertEquals("Lassi", document.get("recipe_name"));
        // The contribution still goes up, only without a video file name.
        assertNull(document.get("video_file_name"));
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure is told through notification 10027 rather than a toast.
        assertEquals(screen.getString(R.string.video_upload_failed),
                shadowOf(shadowOf(notifications).getNotification(10027)).getContentText().toString());
    }

    @Test
    public void aMissingNameIsRefusedWithItsMessage() {
        // No name passed in, so the name field stays empty while the rest of the form is filled.
        ContributeActivity screen = open(null);
        addIngredient(screen, "Rice", "1", "cup");
        addOwnSteps(screen, "Cook the rice");

        click(screen, R.id.contribute);

        assertEquals(screen.getString(R.string.please_enter_the_name_recipe_contribution_msg), ShadowToast.getTextOfLatestToast());
        // A refused contribution writes nothing and the screen stays open.
        assertEquals(0, contributions(uid).size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aDuplicateIngredientIsRefused() {
        ContributeActivity screen = open("Dal");
        addIngredient(screen, "Lentils", "1", "cup");
        // A leading space and lower case still match "Lentils", so this row counts as a duplicate.
        addIngredient(screen, " lentils", "2", "cup");

        assertEquals(screen.getString(R.string.can_t_add_duplicate_ingredients), ShadowToast.getTextOfLatestToast());
        // The refused row is not added; only the first ingredient stays.
        assertEquals(1, ((ListView) screen.findViewById(R.id.list_ingredients)).getAdapter().getCount());
    }

    @Test
    public void aStepDraggedByItsHandleMovesAndTheNewOrderIsKept() {
        ContributeActivity screen = open("Tea");
        addIngredient(screen, "Tea leaves", "2", "tsp");
        addOwnSteps(screen, "Boil water", "Add tea leaves", "Strain and serve");
        ListView steps = screen.findViewById(R.id.list_own_method);
        // Lets the list lay out its three rows so their positions can be read.
        run(200);
        assertEquals(3, steps.getChildCount());

        // press the first row's handle, move it below the last row and let go
        View handle = steps.getChildAt(0).findViewById(R.id.swap);
        // The handle's centre in the list's coordinates: row offset plus handle offset plus half
        // its size.
        float x = steps.getChildAt(0).getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = steps.getChildAt(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Dropping at the middle of the third row moves the first step to the last place.
        float target = steps.getChildAt(2).getTop() + steps.getChildAt(2).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A press, a move 50 ms later and a release at 100 ms make one drag gesture on the list.
        steps.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        steps.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, target, 0));
        steps.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, target, 0));
        run(200);

        // The new order is saved, not only shown: the stored steps now end with "Boil water".
        assertEquals(Arrays.asList("Add tea leaves", "Strain and serve", "Boil water"), storedSteps(screen));
        assertEquals("Boil water", ((TextView) steps.getChildAt(2).findViewById(R.id.description)).getText().toString());
    }
}
