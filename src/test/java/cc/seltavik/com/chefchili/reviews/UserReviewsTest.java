/*
 * Opens the user's own reviews screen and lets its sync run. Before that, two reviews are uploaded
 * to Firestore, matching locked recipes are put in the DAO and login preferences are set. The
 * tests then tap rows, which either show the lock dialog or start the recipe detail screen. They
 * also watch an ad to unlock recipes for an hour, and swipe rows to edit or delete. Preferences
 * are shared across tests in the process, so the keys openAfterSync sets are removed after each
 * test.
 */
package cc.seltavik.com.chefchili.reviews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.RecipeDetailActivityNew;
import cc.seltavik.com.chefchili.activity.RecipeReviewsActivity;
import cc.seltavik.com.chefchili.activity.UserReviewsActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.premium.PremiumLimitsTest;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's "my reviews": the first open syncs the user's reviews from Firestore into Room and
 * lists them; a tap opens the recipe, unless it is locked for a free user; a swipe edits or
 * deletes a review.
 */
@RunWith(RobolectricTestRunner.class)
public class UserReviewsTest {

    /** BaseActivity keeps one preferences object for the whole process, so the next tests see these. */
    @After
    public void forgetLoginAndPremium() {
        // commit writes synchronously, so the keys are gone before the next test starts.
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).remove("is_firebase_login")
                .remove("no_daily_limit_premium_user").commit();
    }

    /** A signed-in user with two reviews in Firestore and none synced yet opens the screen. */
    private static UserReviewsActivity openAfterSync(int first, int second) throws Exception {
        // A new guest each time keeps these reviews apart from any other test's user.
        ReviewFixtures.newGuest();
        // The recipes have no paid flag, so a free user sees them locked.
        ReviewFixtures.addRecipes(first, second);
        ReviewFixtures.upload(first, 4f, "Good", null);
        ReviewFixtures.upload(second, 5f, "Great", null);
        // Marks the user logged in and not premium, with an unlock time of 0 so that no watched-ad
        // window is open.
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putBoolean("is_firebase_login", true)
                .putBoolean("no_daily_limit_premium_user", false).putLong("recipes_unlocked_till_time", 0).commit();
        // Set to false before opening; the first test checks that it is true once the screen's
        // sync has run.
        GlobalApplication.isOfflineMode = false;

        UserReviewsActivity screen = Robolectric.buildActivity(UserReviewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserReviewsActivity.class)).setup().get();
        // Thirty rounds give the sync from Firestore into the DAO time to finish before the list
        // is read.
        ReviewFixtures.settle(30);
        return screen;
    }

    @Test
    public void reviewsListedAfterSyncOpenTheirRecipeUnlessLocked() throws Exception {
        UserReviewsActivity screen = openAfterSync(31, 32);
        RecyclerView list = screen.findViewById(R.id.userRecycler);
        // Both uploaded reviews come back from the sync as rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(GlobalApplication.isOfflineMode);

        // recipes are locked for a free user: the lock dialog instead of the recipe
        ReviewFixtures.rowWith(list, R.id.recipe_name, "Recipe 31").performClick();
        ReviewFixtures.settle(20);
        // A locked recipe shows the lock dialog with the premium message and starts no activity.
        AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lock.isShowing());
        assertEquals(screen.getString(R.string.lock_recipes_click_premium_msg), shadowOf(lock).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        lock.dismiss();

        // Setting the premium flag after the screen is open takes effect on the next tap, without
        // reopening the screen.
        BaseActivity.getEditor(screen).putBoolean("no_daily_limit_premium_user", true).commit();
        ReviewFixtures.rowWith(list, R.id.recipe_name, "Recipe 32").performClick();
        ReviewFixtures.settle(20);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecipeDetailActivityNew.class.getName(), opened.getComponent().getClassName());
        // The detail screen gets every reviewed recipe's id, and selectedRecipePos indexes that
        // list at the tapped recipe, 32.
        assertTrue(opened.getIntegerArrayListExtra("recipe_id_list").containsAll(Arrays.asList(31, 32)));
        assertEquals(32, (int) opened.getIntegerArrayListExtra("recipe_id_list")
                .get(opened.getIntExtra("selectedRecipePos", -1)));
    }

    @Test
    public void aWatchedVideoUnlocksLockedRecipesForAnHour() throws Exception {
        UserReviewsActivity screen = openAfterSync(35, 36);
        RecyclerView list = screen.findViewById(R.id.userRecycler);
        // Sets the screen up through PremiumLimitsTest.adManagerShowing with a WatchedAd before
        // the lock dialog is used.
        PremiumLimitsTest.adManagerShowing(screen, new PremiumLimitsTest.WatchedAd(screen));

        ReviewFixtures.rowWith(list, R.id.recipe_name, "Recipe 35").performClick();
        ReviewFixtures.settle(20);
        // The time is taken just before the dialog's negative button is clicked. The stored unlock
        // time must fall between this time plus one hour (3,600,000 ms) and the time after the
        // click plus one hour. For example, with before = 1,000,000 the accepted range starts at
        // 4,600,000.
        long before = System.currentTimeMillis();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ReviewFixtures.settle(10);
        long unlockedTill = BaseActivity.getPreferences(screen).getLong("recipes_unlocked_till_time", 0);
        assertTrue(unlockedTill >= before + 3_600_000 && unlockedTill <= System.currentTimeMillis() + 3_600_000);

        // With the unlock time in the future, the same locked recipe now opens its detail screen.
        ReviewFixtures.rowWith(list, R.id.recipe_name, "Recipe 35").performClick();
        ReviewFixtures.settle(20);
        assertEquals(RecipeDetailActivityNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipeRightEditsSwipeLeftDeletes() throws Exception {
        UserReviewsActivity screen = openAfterSync(33, 34);
        String userId = UserContributionSync.getCurrentUserId();
        RecyclerView list = screen.findViewById(R.id.userRecycler);
        // The swipe callback is called directly, so no touch gesture is simulated.
        ItemTouchHelper.SimpleCallback swipe = screen.createSwipeCallback();

        // A right swipe starts the review screen for recipe 33 with the edit flag set.
        swipe.onSwiped(list.getChildViewHolder(ReviewFixtures.rowWith(list, R.id.recipe_name, "Recipe 33")), ItemTouchHelper.RIGHT);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecipeReviewsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(33, edit.getIntExtra("term_id", 0));
        assertTrue(edit.getBooleanExtra("intent_for_review_edit", false));

        // The row is looked up again, so the holder passed in belongs to the list's current
        // layout.
        swipe.onSwiped(list.getChildViewHolder(ReviewFixtures.rowWith(list, R.id.recipe_name, "Recipe 33")), ItemTouchHelper.LEFT);
        // A left swipe asks for confirmation. After it the list drops to one row, the Firestore
        // rate for recipe 33 is 0 and the DAO holds no review for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReviewFixtures.settle(10);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0.0, ((Number) ReviewFixtures.document(ReviewFixtures.reviewPath(userId, 33)).get("user_rate")).doubleValue(), 0);
        assertNull(ReviewFixtures.offMain(() -> GlobalApplication.getRecipeDao().getUserReview(33, userId)));
    }
}
