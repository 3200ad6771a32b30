/*
 * Lets the signed-in user rate and review one recipe, given by the "term_id", "term_name" and
 * "imageName" intent extras, and lists other users' reviews. onCreate binds views, wires listeners
 * and LiveData observers from ReviewViewModel, then loads both the user's own review and the
 * others. The screen switches between an edit layout and a view layout. Submitting builds a Review
 * and hands it to SubmitReviewTask, which syncs through UserContributionSync and stores it in the
 * local database, while deleting blanks the review and removes local rows. On back, the result
 * intent reports whether the review was deleted or refreshed.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.adapter.ReviewsAdapter;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.viewmodel.ReviewViewModel;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.UserContributionSync;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;
import com.google.firebase.auth.FirebaseAuth;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;

public class RecipeReviewsActivity extends BaseActivity {


    private int termId;
    private String termName;
    private String userName;
    private String currentUserId;
    private String imageName;
    private String userImageUrl;
    /**
     * Current value of the edit rating bar, kept in sync by onRatingChanged; submit requires it
     * above 0.
     */
    private float rating = 0f;
    /**
     * Trimmed text of the review input, updated on every change; starts empty.
     */
    private String reviewText = "";
    /**
     * The user's loaded review, set only when it has a rating above 0 or non-empty text and
     * cleared by delete; submit and edit compare against it.
     */
    private Review currentReview;

    private ReviewViewModel viewModel;
    private Observer<Review> currentReviewObserver;
    private Observer<ArrayList<Review>> reviewsObserver;

    private TextView rateAppText;
    private RatingBar editRatingBar;
    private TextView emptyText;
    private LinearLayout editReviewLayout;
    private LinearLayout viewReviewLayout;
    private ImageView userImage;
    private TextView currentUserName;
    private RecyclerView otherReviewsList;
    private TextView submitButton;
    private EditText userReviewInput;
    private RatingBar viewRatingBar;
    private TextView currentUserReview;
    private TextView reviewDate;
    private ProgressBar progressBar;
    private TextView cancelEditButton;
    private ImageView editButton;
    /**
     * Returned to the caller as "is_recipe_refreshed", with reviewDeleted as
     * "is_recipe_review_deleted"; a delete sets this false and reviewDeleted true.
     */
    private boolean reviewRefreshed;
    private boolean reviewDeleted;

    private ImageView deleteButton;
    /**
     * From the "intent_for_review_edit" extra; consumed once, when the first saved review is
     * shown, by opening the editor.
     */
    private boolean openEditOnStart;
    /**
     * From the "intent_form_user_review" extra; when true, a finished submit returns to the caller
     * instead of reloading.
     */
    private boolean fromUserReview;


    /**
     * Called from onCreate before loadOtherReviews and loadCurrentReview, which pass these fields
     * to observe; swapping that order would hand them null observers.
     */
    private void setUpObservers() {
        currentReviewObserver = review -> onCurrentReviewLoaded(review);

        reviewsObserver = reviews -> onOtherReviewsLoaded(reviews);
    }

    /**
     * The observer is bound to this activity's lifecycle, so updates stop once it is destroyed.
     */
    private void loadOtherReviews() {
        viewModel.getOtherReviews(termId, currentUserId).observe(this, reviewsObserver);
    }

    private void loadCurrentReview() {
        viewModel.getUserReview(termId, currentUserId).observe(this, currentReviewObserver);
    }

    /**
     * Sorts the list in place by base timestamp, newest first: base times 100 and 200 are shown as
     * 200, then 100. A null or empty list shows the empty text instead, and the progress bar is
     * hidden in both cases.
     */
    private void onOtherReviewsLoaded(ArrayList<Review> reviews) {
        if (reviews != null && reviews.size() > 0) {
            Collections.sort(reviews, (o1, o2) -> Long.valueOf(o2.getBaseTimeStamp()).compareTo(o1.getBaseTimeStamp()));
            otherReviewsList.setAdapter(new ReviewsAdapter(reviews));
            otherReviewsList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            otherReviewsList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A review with rating 0 and no text, which is what delete writes, counts as no review and
     * leaves the editor open with cancel hidden, since there is no saved review to return to.
     */
    private void onCurrentReviewLoaded(Review review) {
        if (review != null && (review.getUserRate() > 0f
                || AppUtils.isNotEmptyOrNull(review.getUserReview()))) {
            currentReview = review;
            editReviewLayout.setVisibility(View.GONE);
            rateAppText.setVisibility(View.GONE);
            viewReviewLayout.setVisibility(View.VISIBLE);

            viewRatingBar.setRating(currentReview.getUserRate());
            Timestamp stamp = new Timestamp(currentReview.getTimeStamp());
            reviewDate.setText(AppUtils.createDateTimeFormat().format(stamp));
            currentUserReview.setText(currentReview.getUserReview());
            
            // The flag is cleared first so later reloads do not reopen the editor; performClick
            // runs onEditClicked, which only opens it when the network check passes.
            if(openEditOnStart) {
                openEditOnStart = false;
                editButton.performClick();
            }
        } else {
            cancelEditButton.setVisibility(View.GONE);
            editReviewLayout.setVisibility(View.VISIBLE);
            rateAppText.setVisibility(View.VISIBLE);
            viewReviewLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Requires a network and a rating above 0. When the loaded review already has the same text
     * and rating, nothing is sent and only the view layout returns; otherwise a new Review is
     * built and submitted, and the prompt counter advances.
     */
    private void onSubmitClicked(View v) {
        if (AppUtils.isNetworkConnected(this, true, null)) {

            if (rating > 0f) {
                if (currentReview != null && (currentReview.getUserReview() != null
                        || reviewText == null) && currentReview.getUserReview().equals(reviewText)
                        && currentReview.getUserRate() == rating) {
                    editReviewLayout.setVisibility(View.GONE);
                    rateAppText.setVisibility(View.GONE);
                    viewReviewLayout.setVisibility(View.VISIBLE);
                } else {
                    try {
                        Review review = new Review();
                        review.setEntityId(termId);
                        review.setEntityName(termName);
                        review.setUserReview(reviewText);
                        review.setEntityImage(imageName);
                        review.setUserRate(rating);
                        review.setUserId(currentUserId);
                        review.setBaseUserId(currentUserId);
                        // Both timestamps start as now. An edit that changes the text or rating of
                        // a loaded review resets the base time to 0, so a new review at time T
                        // keeps base T while a changed edit carries base 0.
                        long time = System.currentTimeMillis();
                        review.setTimeStamp(time);
                        review.setBaseTimeStamp(time);

                        if (currentReview != null && (!reviewText.equals(currentReview.getUserReview())
                                || currentReview.getUserRate() != rating)) {
                            review.setBaseTimeStamp(0);
                        }

                        review.setUserName(userName);
                        review.setUserImageUrl(userImageUrl);
                        review.setTableName("recipe");
                        review.setAppId("403");
                        review.setAppName(getString(R.string.app_name));
                        // With no signed-in user getCurrentUser returns null; the exception is
                        // caught below, so nothing is submitted and reviewRefreshed is not set.
                        review.setIsAnonymous(FirebaseAuth.getInstance().getCurrentUser().isAnonymous() ? 1 : 0);
                        reviewRefreshed = true;
                        new SubmitReviewTask(review).execute();

                        updateReviewPromptCounter();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    userReviewInput.clearFocus();
                }
                reviewDeleted = false;
            } else {
                AppUtils.showToastResource(this, R.string.rate_this_recipe);
            }

            AppUtils.hideKeyboard(this);

        } else {
            // Offline, cancel is hidden but performClick still runs its handler, which switches
            // back to the view layout and hides the keyboard.
            cancelEditButton.setVisibility(View.GONE);
            cancelEditButton.performClick();
        }
    }

    /**
     * Counts submitted reviews in preferences, where -1 means never counted. The first submit
     * calls requestInAppReview and stores 1; submits two to four store 2, 3 and 4; the fifth
     * reaches 5, calls it again and stores 0, so from then on every fifth submit triggers it.
     */
    private void updateReviewPromptCounter() {

        SharedPreferences pref = BaseActivity.getPreferences(this);
        SharedPreferences.Editor editor = getEditor(this);

        // update flow counter on every user recipe review contribute and
        // ask for review if counter is 5 or a first time user.
        int recipeTextReviewCount = pref.getInt("sp_inapp_review_on_recipe_text_contribute_counter", -1);

        boolean isFirstTime = false;
        if(recipeTextReviewCount == -1) {
            recipeTextReviewCount = 0;
            isFirstTime = true;
        }

        int updatedCount = recipeTextReviewCount + 1;

        if(isFirstTime || updatedCount == 5) {
            updatedCount = isFirstTime ? updatedCount : 0;
            requestInAppReview(this, "Recipe text contribute");
        }

        editor.putInt("sp_inapp_review_on_recipe_text_contribute_counter", updatedCount).apply();
    }

    /**
     * These listeners keep rating and reviewText current, so the submit handler reads fields
     * instead of views.
     */
    private void setUpListeners() {
        editRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> onRatingChanged(ratingBar, rating, fromUser));

        userReviewInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also fires on setText, so opening the editor with saved text fills reviewText as
                // well.
                reviewText = userReviewInput.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editButton.setOnClickListener(v -> onEditClicked(v));

        cancelEditButton.setOnClickListener(v -> onCancelEditClicked(v));

        deleteButton.setOnClickListener(v -> onDeleteClicked(v));

        submitButton.setOnClickListener(v -> onSubmitClicked(v));
    }

    /**
     * Only acts when a review is loaded. It blanks the same object held in currentReview (rating
     * 0, no text, no votes, base time 0, timestamp now), sends it with the delete flag, and resets
     * the layout to the editor. It then removes the local rows in the background and leaves the
     * screen 300 ms later with the deleted flag set.
     */
    private void onDeleteClicked(View v) {
        if (currentReview != null) {
            Review review = currentReview;
            review.setUserRate(0f);
            review.setUserReview(null);
            review.setVoteUp(0);
            review.setVoteDown(0);
            long time = System.currentTimeMillis();
            review.setTimeStamp(time);
            review.setBaseTimeStamp(0);
            // deleting recipe review
            UserContributionSync.saveUserReview(review, true);
            currentReview = null;
            cancelEditButton.setVisibility(View.GONE);

            editReviewLayout.setVisibility(View.VISIBLE);
            rateAppText.setVisibility(View.VISIBLE);
            viewReviewLayout.setVisibility(View.GONE);

            reviewDeleted = true;
            reviewRefreshed = false;
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // Local rows are keyed by the recipe's entity id; failures are only
                        // printed and the screen still closes.
                        LocalDatabase localRecipeDao = GlobalApplication.getRecipeDao();
                        localRecipeDao.deleteReview(review.getEntityId());
                        localRecipeDao.deleteTermReview(review.getEntityId(), review.getEntityId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    new Handler().postDelayed(() -> returnToPrevious(), 300);
                }


            }.execute();
        }
    }

    /**
     * Going through onBackPressed makes the result intent carry the delete and refresh flags.
     */
    private void returnToPrevious() {
        onBackPressed();
    }

    private void onCancelEditClicked(View v) {
        editReviewLayout.setVisibility(View.GONE);
        rateAppText.setVisibility(View.GONE);
        viewReviewLayout.setVisibility(View.VISIBLE);
        AppUtils.hideKeyboard(this);
    }

    /**
     * Offline, nothing changes. setRating also fires the rating listener, so the rating field
     * takes the saved value before any submit.
     */
    private void onEditClicked(View v) {
        if (AppUtils.isNetworkConnected(this, true, null)) {
            editReviewLayout.setVisibility(View.VISIBLE);
            rateAppText.setVisibility(View.VISIBLE);
            viewReviewLayout.setVisibility(View.GONE);

            if (currentReview != null) {
                cancelEditButton.setVisibility(View.VISIBLE);
                editRatingBar.setRating(currentReview.getUserRate());
                userReviewInput.setText(currentReview.getUserReview());
            }
        }
    }

    /**
     * Reads the bar rather than the rating parameter; both carry the same value.
     */
    private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        this.rating = ratingBar.getRating();
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * setResult must come before super.onBackPressed, which finishes the activity and delivers the
     * result set at that moment.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent();
        i.putExtra("is_recipe_review_deleted", reviewDeleted);
        i.putExtra("is_recipe_refreshed", reviewRefreshed);
        setResult(Activity.RESULT_OK, i);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_recipe_reviews);

        SharedPreferences pref = getPreferences(this);
        String languageLocale = pref.getString("sp_selected_app_language_locale",
                "en");
        // update language, if any new
        AppUtils.setAppLocale(getBaseContext(), languageLocale);

        rateAppText = findViewById(R.id.rate_app_text);
        editRatingBar = findViewById(R.id.edit_user_rate);
        emptyText = findViewById(R.id.empty_text);
        userImage = findViewById(R.id.current_user_image);
        editReviewLayout = findViewById(R.id.edit_review_layout);
        viewReviewLayout = findViewById(R.id.view_review_layout);
        userReviewInput = findViewById(R.id.edit_user_review);
        submitButton = findViewById(R.id.submit_button);
        currentUserName = findViewById(R.id.current_user_name);
        viewRatingBar = findViewById(R.id.view_user_rate);
        currentUserReview = findViewById(R.id.current_user_review);
        reviewDate = findViewById(R.id.review_date);
        progressBar = findViewById(R.id.progress_bar);
        editButton = findViewById(R.id.edit);
        deleteButton = findViewById(R.id.delete);
        cancelEditButton = findViewById(R.id.cancel_edit);
        otherReviewsList = findViewById(R.id.other_reviews_list);

        Intent i = getIntent();
        termId = i.getIntExtra("term_id", 0);
        termName = i.getStringExtra("term_name");
        imageName = i.getStringExtra("imageName");
        fromUserReview = i.getBooleanExtra("intent_form_user_review", false);
        openEditOnStart = i.getBooleanExtra("intent_for_review_edit", false);

        setupToolbarWithDrawer(termName, true, null, null);

        // initiate ads
        boolean isPremium = pref.getBoolean("ispremium", false);

        // "ispremium" is the flag PremiumActivity writes on purchase or restore; premium users get
        // no ad container, and ad setup failures are only printed.
        if (!isPremium) {

            try {
                setupAdContainer(this, R.id.adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reviews are queried and written under this user id.
        currentUserId = UserContributionSync.getCurrentUserId();
        userName = UserContributionSync.getUserDisplayName(this);
        userImageUrl = UserContributionSync.getUserPhotoUrl();

        // A null photo url falls back to the default image.
        if (userImageUrl != null) {
            // load user profile image
            BaseActivity.loadUrlImage(this, userImageUrl, userImage, R.drawable.user_default,
                    false);
        } else {
            // default user image
            userImage.setImageResource(R.drawable.user_default);
        }

        viewModel = ViewModelProviders.of(this).get(ReviewViewModel.class);

        otherReviewsList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        otherReviewsList.setHasFixedSize(false);

        currentUserName.setText(userName);
        cancelEditButton.setVisibility(View.GONE);

        // Starts in edit mode; onCurrentReviewLoaded switches to view mode if a saved review
        // exists.
        editReviewLayout.setVisibility(View.VISIBLE);
        rateAppText.setVisibility(View.VISIBLE);
        viewReviewLayout.setVisibility(View.GONE);

        setUpListeners();
        setUpObservers();

        loadOtherReviews();
        loadCurrentReview();
    }

    /**
     * The analytics session and screen timing opened here are closed in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance(this).startSession();
        AnalyticsTracker.getInstance(this).logScreenStart("User feedback View");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance(this).logScreenEnd("User feedback View");
        AnalyticsTracker.getInstance(this).endSession();
    }

    /**
     * Submits one review: it shows the progress bar, syncs remotely and writes the review to the
     * local database in the background, then after 200 ms either returns to the caller or reloads
     * the user's review.
     */
    private class SubmitReviewTask extends AsyncTask<Void, Void, Void> {
        private Review review;

        public SubmitReviewTask(Review review) {
            this.review = review;
        }

        /**
         * Receives the existence check. An existing remote review is updated, while a new one gets
         * its base time set to its timestamp before upload, replacing any 0 set in
         * onSubmitClicked.
         */
        private void saveReviewLocally(boolean exists) {
            if (exists) {
                // update Review
                UserContributionSync.saveUserReview(review, false);
            } else {
                // new Review
                review.setBaseTimeStamp(review.getTimeStamp());
                UserContributionSync.uploadReview(review);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The remote save happens inside this callback; the local write below does not wait
            // for it.
            if (review != null) {
                UserContributionSync.checkReviewExists(review.getEntityId(),
                        exists -> saveReviewLocally(exists));
            }

            // Marks the review as existing when a local row for the recipe is present, then
            // inserts it either way.
            if (GlobalApplication.getRecipeDao().hasReview(review.getEntityId())) {
                review.setExists(true);
            }
            GlobalApplication.getRecipeDao().insertReview(review);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so this Handler posts the follow-up there
            // after 200 ms.
            new Handler().postDelayed(() -> onSubmitFinished(), 200);

        }

        /**
         * With fromUserReview the screen returns to the caller with reviewRefreshed true;
         * otherwise it reloads the user's review and thanks the user. The progress bar is hidden
         * in both cases.
         */
        private void onSubmitFinished() {

            if (fromUserReview) {
                onBackPressed();
            } else {
                loadCurrentReview();
                AppUtils.showToastResource(RecipeReviewsActivity.this, R.string.thanks_for_review);
            }

            progressBar.setVisibility(View.GONE);
        }
    }


}
