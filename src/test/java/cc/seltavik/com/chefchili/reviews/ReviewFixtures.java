package cc.seltavik.com.chefchili.reviews;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.google.firebase.auth.FirebaseAuth;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the review tests share: a new guest account, recipes in Room as the database refresh puts
 * them there, reviews uploaded as the review screen uploads them, and Firestore documents read
 * back.
 */
final class ReviewFixtures {
    private ReviewFixtures() {
    }

    /** Signs in a new guest and returns its id. */
    static String newGuest() {
        FirebaseAuth.getInstance().signOut();
        return FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
    }

    /**
     * Runs the main looper with its clock moving (50 ms a round), so delayed posts and animations
     * run too, while background work finishes.
     */
    static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** Locked recipes (not paid), as a free user has them. */
    static void addRecipes(int... ids) throws Exception {
        List<Recipe> recipes = new ArrayList<>();
        for (int id : ids) {
            Recipe recipe = new Recipe();
            recipe.setRecipeId(id);
            recipe.setRecipeName("Recipe " + id);
            recipe.setImage("recipe_" + id + ".png");
            recipes.add(recipe);
        }
        offMain(() -> {
            GlobalApplication.getRecipeDao().insertRecipes(recipes);
            return null;
        });
    }

    /** The signed-in user's review, uploaded as RecipeReviewsActivity uploads a new one. */
    static Review upload(int recipeId, float rate, String text, String photo) {
        Review review = new Review();
        review.setEntityId(recipeId);
        review.setUserId(UserContributionSync.getCurrentUserId());
        review.setBaseUserId(UserContributionSync.getCurrentUserId());
        review.setUserRate(rate);
        review.setUserReview(text);
        review.setUserName("User of " + text);
        review.setUserPhoto(photo);
        review.setTimeStamp(1000L * recipeId);
        review.setBaseTimeStamp(1000L * recipeId);
        review.setTableName("recipe");
        UserContributionSync.uploadReview(review);
        return review;
    }

    static Map<String, Object> document(String path) {
        return GlobalApplication.getFirestore().document(path).get().getResult().getData();
    }

    static String reviewPath(String userId, int recipeId) {
        return "user_contribution/food/user_collection/" + userId + "/review_collection/recipe_" + recipeId;
    }

    static String userListPath(String userId, int recipeId) {
        return "user_contribution/food/entity_collection/recipe_" + recipeId + "/user_list/" + userId;
    }

    /** Lays the list out on a phone-sized area, so its rows exist. */
    static void layout(RecyclerView list) {
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(1600, EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** The laid-out row whose view of the given id shows the text. */
    static View rowWith(RecyclerView list, int id, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(id)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
