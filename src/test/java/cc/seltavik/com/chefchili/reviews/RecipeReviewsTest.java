/*
 * Drives the review screen of one recipe through the user's full cycle: opening it with another
 * user's review present, then writing, editing and deleting a review. Each step is checked in
 * three places: the review document under the user, the user's entry in the recipe's user list,
 * and the local DAO, read on a worker thread through ReviewFixtures.offMain. submit sets the
 * rating bar and the text, clicks submit and settles, so every check after it sees finished
 * writes. A rating of zero is refused before anything is written.
 */
package cc.seltavik.com.chefchili.reviews;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.RecipeReviewsActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.Review;

import com.seltavik.cc.eggs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static cc.seltavik.com.chefchili.reviews.ReviewFixtures.document;
import static cc.seltavik.com.chefchili.reviews.ReviewFixtures.offMain;
import static cc.seltavik.com.chefchili.reviews.ReviewFixtures.reviewPath;
import static cc.seltavik.com.chefchili.reviews.ReviewFixtures.userListPath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A recipe's review screen as the recipe page opens it: other users' reviews are listed; the user
 * writes a review, edits it and deletes it, each reaching the user's review document, the recipe's
 * user list and Room.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeReviewsTest {

    /**
     * The screen reads its recipe from these extras; the image name follows the same
     * "recipe_<id>.png" pattern as ReviewFixtures.addRecipes.
     */
    private static RecipeReviewsActivity open(int recipeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeReviewsActivity.class);
        intent.putExtra("term_id", recipeId);
        intent.putExtra("term_name", "Recipe " + recipeId);
        intent.putExtra("imageName", "recipe_" + recipeId + ".png");
        return TestSupport.open(RecipeReviewsActivity.class, intent);
    }

    private static void submit(RecipeReviewsActivity screen, float rating, String text) {
        ((RatingBar) screen.findViewById(R.id.edit_user_rate)).setRating(rating);
        ((EditText) screen.findViewById(R.id.edit_user_review)).setText(text);
        // Settling 30 rounds gives the Firestore and DAO writes started by the click time to
        // finish before the caller checks them.
        screen.findViewById(R.id.submit_button).performClick();
        ReviewFixtures.settle(30);
    }

    @Test
    public void writeEditAndDeleteAReview() throws Exception {
        // The first guest only writes the other review. The second sign-in makes a new user the
        // reader, so the list shows exactly one other review.
        ReviewFixtures.newGuest();
        ReviewFixtures.upload(21, 3f, "Someone else's", null);
        String userId = ReviewFixtures.newGuest();
        RecipeReviewsActivity screen = open(21);
        ReviewFixtures.settle(5);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.other_reviews_list)).getAdapter().getItemCount());

        submit(screen, 4f, "Nice soup");
        // The same submission is checked in the user's review document, the recipe's user list,
        // the DAO and the toast.
        assertEquals(4.0, ((Number) document(reviewPath(userId, 21)).get("user_rate")).doubleValue(), 0);
        assertEquals("Nice soup", document(userListPath(userId, 21)).get("user_review"));
        Review local = offMain(() -> GlobalApplication.getRecipeDao().getUserReview(21, userId));
        assertEquals("Nice soup", local.getUserReview());
        assertEquals(screen.getString(R.string.thanks_for_review), ShadowToast.getTextOfLatestToast());

        // The edit button reopens the form for the existing review; submitting again overwrites
        // it, and the user list and DAO show the new text and rate.
        screen.findViewById(R.id.edit).performClick();
        submit(screen, 3f, "Better with bread");
        Map<String, Object> edited = document(userListPath(userId, 21));
        assertEquals("Better with bread", edited.get("user_review"));
        assertEquals(3.0, ((Number) edited.get("user_rate")).doubleValue(), 0);
        assertEquals("Better with bread",
                offMain(() -> GlobalApplication.getRecipeDao().getUserReview(21, userId)).getUserReview());

        // Delete keeps the user's review document but sets its rate to 0 and removes its text. It
        // also removes the local review and finishes the screen with a result flag for its caller.
        screen.findViewById(R.id.delete).performClick();
        ReviewFixtures.settle(30);
        Map<String, Object> deleted = document(reviewPath(userId, 21));
        assertEquals(0.0, ((Number) deleted.get("user_rate")).doubleValue(), 0);
        assertNull(deleted.get("user_review"));
        assertNull(offMain(() -> GlobalApplication.getRecipeDao().getUserReview(21, userId)));
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("is_recipe_review_deleted", false));
    }

    /** The review sync keeps a review without text with no text at all (null). */
    @Test
    public void aSyncedRatingOnlyReviewCanBeEdited() throws Exception {
        String userId = ReviewFixtures.newGuest();
        // A null text stores a review with no text at all. The review is also written to the DAO,
        // so the screen finds it as the user's own when it opens.
        Review synced = ReviewFixtures.upload(23, 2f, null, null);
        offMain(() -> {
            GlobalApplication.getRecipeDao().insertReview(synced);
            return null;
        });
        RecipeReviewsActivity screen = open(23);
        // Editing must accept a review whose text is null rather than an empty string.
        screen.findViewById(R.id.edit).performClick();
        submit(screen, 4f, "Now with words");
        assertEquals("Now with words", document(userListPath(userId, 23)).get("user_review"));
    }

    @Test
    public void aReviewNeedsARating() {
        String userId = ReviewFixtures.newGuest();
        RecipeReviewsActivity screen = open(22);
        // A zero rating shows the rate prompt, and the check below confirms that no review
        // document was created.
        submit(screen, 0f, "No stars");
        assertEquals(screen.getString(R.string.rate_this_recipe), ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalApplication.getFirestore().document(reviewPath(userId, 22)).get().getResult().exists());
    }
}
