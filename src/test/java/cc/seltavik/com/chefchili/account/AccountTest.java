package cc.seltavik.com.chefchili.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentSnapshot;
import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.AnonymousLinkMigrateActivity;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.Home;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in (guest, email) and out from the drawer, and a guest turned into an email account by
 * linking or by signing in to an existing one, through the Firebase stand-ins; the account data
 * lands where the app's own calls put it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTest.RunningJobScheduler.class)
public class AccountTest {

    /**
     * The job scheduler of these tests runs what is queued at once, on a worker thread as
     * JobIntentService does: the service is created and handed the queued intent.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RunningJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            try {
                Class<?> type = Class.forName(job.getService().getClassName());
                Service service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
                Method onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                Intent intent = work.getIntent();
                new Thread(() -> {
                    try {
                        onHandleWork.invoke(service, intent);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }).start();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return super.enqueue(job, work);
        }
    }

    /** Runs the main looper for about ms of app time while worker threads hand it their results. */
    public static void run(int ms) {
        for (int t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The stand-ins' tasks are complete when they are handed out. */
    public static <T> T result(Task<T> task) {
        return task.getResult();
    }

    public static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** An email account made the way the app makes one: a guest that links the credential. */
    public static FirebaseUser emailAccount(String email, String password, String name) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        FirebaseUser user = result(auth.signInAnonymously()).getUser();
        result(user.linkWithCredential(EmailAuthProvider.getCredential(email, password)));
        result(user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build()));
        auth.signOut();
        return user;
    }

    /** Home as a later start opens it (the first start's know-how pages seen), behind the licence gate (opened by the test). */
    public static Home openHome() {
        AppGate.status = 1;
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putBoolean("firstTimeHomeLoad", false).commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        run(1000);
        return home;
    }

    private static TextView headerName(BaseActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.nv);
        return drawer.getHeaderView(0).findViewById(R.id.user_name);
    }

    private static Dialog clickHeaderAndGetDialog(Home home) {
        headerName(home).performClick();
        run(200);
        return ShadowDialog.getLatestDialog();
    }

    private static DocumentSnapshot document(String path) throws Exception {
        return result(GlobalApplication.getFirestore().document(path).get());
    }

    /** A review written by the signed-in user, as the review screen uploads it. */
    private static void uploadReview(int recipeId, String text) {
        Review review = new Review();
        review.setEntityId(recipeId);
        review.setUserId(UserContributionSync.getCurrentUserId());
        review.setUserName(UserContributionSync.getUserDisplayName(RuntimeEnvironment.getApplication()));
        review.setUserRate(4f);
        review.setUserReview(text);
        review.setTimeStamp(System.currentTimeMillis());
        review.setTableName("recipe");
        UserContributionSync.uploadReview(review);
        run(200);
    }

    /**
     * Signed out, no preferences kept from an earlier test, the device's id (which a device always
     * has) and the shipped database extracted as the first start does.
     */
    public static void startClean() {
        FirebaseAuth.getInstance().signOut();
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).clear().commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a7c93d2b468");
        TestSupport.extractDatabase();
    }

    @Before
    public void setUp() {
        startClean();
    }

    @After
    public void tearDown() {
        AppGate.status = 0;
    }

    @Test
    public void guestSignInShowsTheGuestInTheHeaderAndRegistersTheDevice() throws Exception {
        Home home = openHome();
        assertEquals(home.getString(R.string.hello_signin_text), headerName(home).getText().toString());

        clickHeaderAndGetDialog(home).findViewById(R.id.login_guest_ll).performClick();
        run(1000);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(user.isAnonymous());
        assertEquals(home.getString(R.string.sign_in_guest_text), headerName(home).getText().toString());
        assertTrue(BaseActivity.getPreferences(home).getBoolean("is_firebase_login", false));
        assertTrue(document("user_detail/" + user.getUid() + "/device_collection/" + BaseActivity.deviceUniqueId).exists());
        assertEquals(home.getPackageName(), document("user_detail/" + user.getUid() + "/app_collection/403").get("app_code"));
    }

    @Test
    public void emailSignInShowsTheAccountNameInTheHeader() throws Exception {
        emailAccount("asha@example.com", "secret1", "Asha");
        Home home = openHome();

        clickHeaderAndGetDialog(home).findViewById(R.id.login_email_ll).performClick();
        Intent signInUi = shadowOf(home).getNextStartedActivityForResult().intent;
        // what the sign-in screen does before it answers RESULT_OK
        result(FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret1"));
        shadowOf(home).receiveResult(signInUi, android.app.Activity.RESULT_OK, new Intent());
        run(1000);

        assertEquals("Asha", headerName(home).getText().toString());
        assertTrue(BaseActivity.getPreferences(home).getBoolean("is_firebase_login", false));
    }

    @Test
    public void signOutClearsTheLocalUserData() throws Exception {
        emailAccount("ravi@example.com", "secret1", "Ravi");
        result(FirebaseAuth.getInstance().signInWithEmailAndPassword("ravi@example.com", "secret1"));
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putBoolean("is_firebase_login", true).commit();
        Recipe synced = new Recipe();
        synced.setRecipeId(1);
        synced.setRecipeName("Tomato Soup");
        synced.setFavorite(true);
        synced.setFavouriteSynced(true);
        Review review = new Review();
        review.setEntityId(1);
        review.setUserId(UserContributionSync.getCurrentUserId());
        offMain(() -> {
            GlobalApplication.getRecipeDao().insertRecipes(Arrays.asList(synced));
            GlobalApplication.getRecipeDao().insertReview(review);
            return null;
        });
        Home home = openHome();
        assertEquals("Ravi", headerName(home).getText().toString());

        NavigationView drawer = home.findViewById(R.id.nv);
        drawer.getMenu().performIdentifierAction(R.id.sign_out, 0);
        run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1000);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(BaseActivity.getPreferences(home).getBoolean("is_firebase_login", true));
        assertEquals(home.getString(R.string.hello_signin_text), headerName(home).getText().toString());
        assertTrue(offMain(() -> GlobalApplication.getRecipeDao().getFavouriteRecipes()).isEmpty());
        assertFalse(offMain(() -> GlobalApplication.getRecipeDao().hasReview(1)));
        assertEquals(Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestLinkedToANewEmailKeepsItsDataUnderTheNewName() throws Exception {
        Home home = openHome();
        clickHeaderAndGetDialog(home).findViewById(R.id.login_guest_ll).performClick();
        run(1000);
        String uid = UserContributionSync.getCurrentUserId();
        uploadReview(2, "Lovely");

        Dialog link = clickHeaderAndGetDialog(home);
        ((EditText) link.findViewById(R.id.edit_email)).setText("meera@example.com");
        link.findViewById(R.id.btn_ok).performClick();
        run(200);
        assertEquals(View.VISIBLE, link.findViewById(R.id.edit_name).getVisibility());
        ((EditText) link.findViewById(R.id.edit_name)).setText("Meera");
        ((EditText) link.findViewById(R.id.edit_password)).setText("secret1");
        link.findViewById(R.id.btn_ok).performClick();
        run(1500);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(uid, user.getUid());
        assertEquals("meera@example.com", user.getEmail());
        assertEquals("Meera", headerName(home).getText().toString());
        DocumentSnapshot entry = document("user_contribution/food/entity_collection/recipe_2/user_list/" + uid);
        assertEquals("Meera", entry.get("user_name"));
        assertEquals(0L, ((Number) entry.get("is_anonymous")).longValue());
        assertEquals("Lovely", document("user_contribution/food/user_collection/" + uid + "/review_collection/recipe_2").get("user_review"));
    }

    @Test
    public void guestSigningInToAnExistingEmailMovesItsDataToThatAccount() throws Exception {
        String accountUid = emailAccount("dev@example.com", "secret1", "Dev").getUid();
        Home home = openHome();
        clickHeaderAndGetDialog(home).findViewById(R.id.login_guest_ll).performClick();
        run(1000);
        String guestUid = UserContributionSync.getCurrentUserId();
        uploadReview(3, "Tasty");
        Recipe favourite = new Recipe();
        favourite.setRecipeId(4);
        favourite.setRecipeName("Paneer Tikka");
        UserContributionSync.saveFavourite(favourite, "en");
        run(200);

        // signing a guest out first offers to link it: that choice opens the link screen
        NavigationView drawer = home.findViewById(R.id.nv);
        drawer.getMenu().performIdentifierAction(R.id.sign_out, 0);
        run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
        Intent linkScreen = shadowOf(home).getNextStartedActivity();
        while (!AnonymousLinkMigrateActivity.class.getName().equals(linkScreen.getComponent().getClassName())) {
            linkScreen = shadowOf(home).getNextStartedActivity();
        }

        AnonymousLinkMigrateActivity link = Robolectric.buildActivity(AnonymousLinkMigrateActivity.class, linkScreen).setup().get();
        ((EditText) link.findViewById(R.id.edit_email)).setText("dev@example.com");
        link.findViewById(R.id.btn_ok).performClick();
        run(200);
        assertEquals(View.GONE, link.findViewById(R.id.edit_name).getVisibility());
        ((EditText) link.findViewById(R.id.edit_password)).setText("secret1");
        link.findViewById(R.id.btn_ok).performClick();
        run(1500);

        assertEquals(accountUid, UserContributionSync.getCurrentUserId());
        String users = "user_contribution/food/user_collection/";
        assertEquals("Tasty", document(users + accountUid + "/review_collection/recipe_3").get("user_review"));
        assertFalse(document(users + guestUid + "/review_collection/recipe_3").exists());
        assertTrue(document(users + accountUid + "/favourite_collection/recipe_4").exists());
        assertFalse(document(users + guestUid + "/favourite_collection/recipe_4").exists());
        assertTrue(document("user_contribution/food/entity_collection/recipe_3/user_list/" + accountUid).exists());
        assertTrue(link.isFinishing());
    }

    @Test
    public void aWrongPasswordIsShownOnThePasswordField() throws Exception {
        emailAccount("lee@example.com", "secret1", "Lee");
        result(FirebaseAuth.getInstance().signInAnonymously());
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putBoolean("is_firebase_login", true).commit();

        AnonymousLinkMigrateActivity link = Robolectric.buildActivity(AnonymousLinkMigrateActivity.class).setup().get();
        ((EditText) link.findViewById(R.id.edit_email)).setText("lee@example.com");
        link.findViewById(R.id.btn_ok).performClick();
        run(200);
        EditText password = link.findViewById(R.id.edit_password);
        password.setText("wrong1");
        link.findViewById(R.id.btn_ok).performClick();
        run(500);

        assertEquals(link.getString(R.string.sign_in_password_incorrect), String.valueOf(password.getError()));
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertFalse(link.isFinishing());
    }
}
