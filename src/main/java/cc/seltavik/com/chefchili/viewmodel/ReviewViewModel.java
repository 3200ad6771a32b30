package cc.seltavik.com.chefchili.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.dto.MediaUrlHelper;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.Map;

/**
 * The reviews of the review screens. The signed-in user's own reviews come from the local
 * database, where the review sync and the review editor keep them; other users' reviews of a
 * recipe come from the recipe's user list in Firestore, since only the user's own are kept
 * locally. Each call starts a fresh load and returns its own holder, which the load fills once.
 */
public class ReviewViewModel extends AndroidViewModel {

    public ReviewViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ArrayList<Review>> getUserReviews(String userId) {
        MutableLiveData<ArrayList<Review>> reviews = new MutableLiveData<>();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                LocalDatabase database = GlobalApplication.getRecipeDao();
                ArrayList<Review> list = new ArrayList<>(database.getUserReviews(userId));
                for (Review review : list) {
                    prepare(database, review);
                }
                reviews.postValue(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return reviews;
    }

    /** Posts null when the user has not reviewed the recipe. */
    public LiveData<Review> getUserReview(int recipeId, String userId) {
        MutableLiveData<Review> review = new MutableLiveData<>();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                LocalDatabase database = GlobalApplication.getRecipeDao();
                Review found = database.getUserReview(recipeId, userId);
                if (found != null) {
                    prepare(database, found);
                }
                review.postValue(found);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return review;
    }

    /**
     * The reviews other users left on the recipe, each with a rating or a text; blanked (deleted)
     * ones stay in Firestore and are skipped. A failed read gives an empty list.
     */
    public LiveData<ArrayList<Review>> getOtherReviews(int recipeId, String userId) {
        return loadRecipeReviews(recipeId, userId, false);
    }

    /** Every user's review of the recipe that carries photos or videos, the user's own included. */
    public LiveData<ArrayList<Review>> getMediaReviews(int recipeId) {
        return loadRecipeReviews(recipeId, null, true);
    }

    private LiveData<ArrayList<Review>> loadRecipeReviews(int recipeId, String excludedUserId, boolean withMedia) {
        MutableLiveData<ArrayList<Review>> reviews = new MutableLiveData<>();
        UserContributionSync.getEntityUserListCollection(GlobalApplication.getFirestore(), recipeId).get()
                .addOnCompleteListener(task -> {
                    ArrayList<Review> list = new ArrayList<>();
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            if (document.getId().equals(excludedUserId)) {
                                continue;
                            }
                            Review review = toReview(document.getId(), recipeId, document.getData());
                            boolean wanted = withMedia
                                    ? review.getUserPhoto() != null || review.getUserVideo() != null
                                    : review.getUserRate() > 0f || (review.getUserReview() != null
                                    && review.getUserReview().trim().length() > 0);
                            if (wanted) {
                                list.add(review);
                            }
                        }
                    }
                    reviews.setValue(list);
                });
        return reviews;
    }

    /**
     * A review with a text and no rating counts as rated 0, which is how the screens read it.
     * The lock follows the recipe as it is now, also for reviews written on this device.
     */
    private static void prepare(LocalDatabase database, Review review) {
        if (review.getUserRate() == null) {
            review.setUserRate(0f);
        }
        review.setFlagged(database.isRecipeFlagged(review.getEntityId()));
    }

    private static Review toReview(String userId, int recipeId, Map<String, Object> data) {
        Review review = new Review();
        review.setEntityId(recipeId);
        review.setUserId(userId);
        review.setBaseUserId(text(data.get("base_user_id"), userId));
        review.setUserName(text(data.get("user_name"), null));
        review.setUserImageUrl(text(data.get("user_image_url"), null));
        review.setIsAnonymous((int) number(data.get("is_anonymous")));
        review.setUserRate((float) number(data.get("user_rate")));
        review.setUserReview(text(data.get("user_review"), null));
        review.setTimeStamp((long) number(data.get("time_stamp")));
        review.setBaseTimeStamp(data.get("base_time_stamp") == null ? review.getTimeStamp()
                : (long) number(data.get("base_time_stamp")));
        review.setVoteUp((int) number(data.get("user_review_vote_up")));
        review.setVoteDown((int) number(data.get("user_review_vote_down")));
        review.setAppId(text(data.get("app_id"), null));
        review.setAppName(text(data.get("app_name"), null));
        if (data.get("user_photo") instanceof ArrayList) {
            review.setUserPhoto(MediaUrlHelper.joinUrls((ArrayList<?>) data.get("user_photo"), true));
        }
        if (data.get("user_video") instanceof ArrayList) {
            review.setUserVideo(MediaUrlHelper.joinUrls((ArrayList<?>) data.get("user_video"), false));
        }
        return review;
    }

    private static String text(Object value, String absent) {
        return value == null ? absent : value.toString();
    }

    /** Numbers come back as Long or Double, or as text when an older client wrote them. */
    private static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
