/*
 * Shows the signed-in user's own recipe reviews in a list, loaded through a ReviewViewModel; when
 * logged in and online, they load only after a ReviewSyncTask finishes. Tapping a row opens the
 * recipe detail, unless the recipe is flagged and neither the premium flag nor a one-hour unlock
 * window is set, in which case a dialog offers premium or a video. Swiping left confirms and
 * deletes the review, and swiping right opens the review editor. reviews and recipeIds are
 * parallel lists that share indexes. Results from the detail and editor screens re-observe the
 * reviews to refresh the list.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.adapter.UserReviewsAdapter;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.ItemClickCallback;
import cc.seltavik.com.chefchili.callbacks.LifecycleCallback;
import cc.seltavik.com.chefchili.callbacks.TaskCallback;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.viewmodel.ReviewViewModel;
import cc.seltavik.com.chefchili.services.ReviewSyncTask;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;

public class UserReviewsActivity extends BaseActivity {
    private UserReviewsAdapter reviewsAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ArrayList<Integer> recipeIds;
    private RelativeLayout progressLayout;
    private String userKey, userId;
    /**
     * One Paint is reused for every swipe frame; only its colour changes.
     */
    private Paint paint = new Paint();
    private ArrayList<Review> reviews;
    /**
     * Position of the last swiped row, kept so onActivityResult can rebind that row after the
     * editor returns.
     */
    private int swipedPosition;
    private TextView noReviewsText;
    private ItemClickCallback itemClickListener;
    private Observer<ArrayList<Review>> reviewsObserver;
    private ReviewViewModel reviewViewModel;
    /**
     * Set to this in onCreate and cleared in finish. The sync callbacks test it for null, so they
     * skip their work once the screen is finishing.
     */
    private Activity activity;

    /**
     * Clears the review's rating, text and votes, resets its sync time, and stamps the current
     * time before passing it to saveUserReview. Its local rows are then deleted on a pool thread,
     * which keeps database work off the UI thread; a failure there is only printed. The in-memory
     * entry is removed from reviews and recipeIds together, so both lists keep matching indexes
     * for openRecipe.
     */
    private void onDeleteConfirmed(final int position, DialogInterface dialog, int i) {
        final Review review = reviews.get(position);
        review.setUserRate(0f);
        review.setUserReview(null);
        review.setTimeStamp(System.currentTimeMillis());
        review.setVoteUp(0);
        review.setVoteDown(0);
        review.setSyncTime(0);
        UserContributionSync.saveUserReview(review, true);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                LocalDatabase localDatabase = GlobalApplication.getRecipeDao();
                localDatabase.deleteReview(review.getEntityId());
                localDatabase.deleteTermReview(review.getEntityId(), review.getEntityId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reviews.remove(position);
        recipeIds.remove(position);
        reviewsAdapter.notifyDataSetChanged();
        // Removing the last review swaps the list for the no-reviews text.
        if (reviews.size() == 0) {
            showEmptyState();
        }
        reviewsAdapter.notifyItemChanged(position);
    }

    /**
     * Rebinding the row slides the swiped item back into place; without it, the row would stay
     * swiped off-screen.
     */
    private void onDeleteCancelled(int pos, DialogInterface dialog, int which) {
        dialog.dismiss();
        reviewsAdapter.notifyItemChanged(pos);
    }

    /**
     * Runs on every emission of the reviews LiveData. A non-empty list replaces the adapter and
     * rebuilds recipeIds from each review's entity id in the same order. It also attaches the
     * swipe handler.
     */
    private void showReviews(ArrayList<Review> reviews) {
        if ((reviews != null) && (reviews.size() > 0)) {
            System.out.println("Review found");
            this.reviews = reviews;
            reviewsAdapter = new UserReviewsAdapter(this, reviews, itemClickListener);
            recyclerView.setAdapter(reviewsAdapter);
            recipeIds = new ArrayList<>();
            new ItemTouchHelper(createSwipeCallback()).attachToRecyclerView(recyclerView);
            for (Review review : this.reviews) {
                recipeIds.add(review.getEntityId());
            }

            // Here the progress overlay is hidden only when there is no network or in offline
            // mode; when online, the sync callbacks control it.
            if (AppUtils.isNetworkAvailable(this)) {
                if (GlobalApplication.isOfflineMode) {
                    progressLayout.setVisibility(View.GONE);
                }
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        } else {
            // A null or empty list shows the empty state only in offline mode. Otherwise nothing
            // on screen changes.
            System.out.println("Review not found");
            if (GlobalApplication.isOfflineMode)
                showEmptyState();
        }
    }

    /**
     * pos indexes both reviews and recipeIds, so the detail screen receives the whole id list plus
     * the starting position.
     */
    private void openRecipe(int pos) {
        if (reviews != null && reviews.size() > 0) {
            // A flagged recipe is locked unless the premium preference is set or the current time
            // is still before recipes_unlocked_till_time. That time defaults to 0, so the recipe
            // stays locked until an unlock is first stored.
            if (reviews.get(pos).isFlagged() && !getPreferences(this).getBoolean("no_daily_limit_premium_user", false)) {
                if (System.currentTimeMillis() >= getPreferences(this).getLong("recipes_unlocked_till_time", 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.lock_recipes_click_premium_msg);
                    builder.setTitle(R.string.sub_title_get_premium_version);
                    builder.setPositiveButton(R.string.go_premium_alert_txt, (dialog, i) -> onGoPremium(dialog, i));
                    builder.setNegativeButton(R.string.watch_video, (dialog, i) -> onWatchVideo(dialog, i));
                    builder.show();
                    // Returning here keeps the detail screen from opening while the recipe is
                    // locked.
                    return;
                }
            }
            Bundle bundle = new Bundle();
            Intent recipeDetailIntent = new Intent(this, RecipeDetailActivityNew.class);
            bundle.putInt("selectedRecipePos", pos);
            bundle.putInt("recipe_count", recipeIds.size());
            bundle.putIntegerArrayList("recipe_id_list", recipeIds);
            recipeDetailIntent.putExtras(bundle);
            // Request code 730 makes onActivityResult re-observe the reviews when the user comes
            // back.
            startActivityForResult(recipeDetailIntent, 730);
        }
    }

    /**
     * Hides both the list and the progress overlay, so only the no-reviews text shows.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        noReviewsText.setText(getResources().getString(R.string.no_reviews));
        noReviewsText.setVisibility(View.VISIBLE);
    }

    private void showDeleteDialog(final int position) {
        // A plain TextView serves as the dialog title so it can carry the action bar colour, with
        // centered white 20sp text.
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.alert_title));
        textView.setBackgroundColor(getResources().getColor(R.color.action_bar_color));
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false)
                .setCustomTitle(textView)
                .setMessage(R.string.shopping_remove_from_list_mgs)
                .setPositiveButton(R.string.shopping_ingredient_delete, (d, w) -> onDeleteConfirmed(position, d, w))
                .setNegativeButton(R.string.cancel, (dialog, w) -> onDeleteCancelled(position, dialog, w));

        AlertDialog alertD = alertDialogBuilder.show();
        // The buttons and message exist only after show(), so these lookups come after it; button1
        // and button2 are the positive and negative buttons. A null transformation method shows
        // the labels as written, not transformed by the theme.
        Button btnPositive = alertD.findViewById(android.R.id.button1);
        btnPositive.setTransformationMethod(null);
        Button btnNegative = alertD.findViewById(android.R.id.button2);
        btnNegative.setTransformationMethod(null);

        TextView messageText = alertD.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alertD.show();
    }

    private void openEditReview(int position) {
        // When the connection check fails, the swiped row is rebound so it returns into place.
        // Request code 1888 routes the editor's result to onActivityResult.
        if (AppUtils.isNetworkConnected(this, true, null)) {
            Intent recipeReviewsIntent = new Intent(this, RecipeReviewsActivity.class);
            recipeReviewsIntent.putExtra("term_id", reviews.get(position).getEntityId());
            recipeReviewsIntent.putExtra("term_name", reviews.get(position).getEntityName());
            recipeReviewsIntent.putExtra("imageName", reviews.get(position).getEntityImage());
            recipeReviewsIntent.putExtra("intent_for_review_edit", true);
            recipeReviewsIntent.putExtra("intent_form_user_review", true);
            startActivityForResult(recipeReviewsIntent, 1888);
        } else {
            reviewsAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Renders a drawable into an ARGB_8888 bitmap of its intrinsic size, so it can be drawn scaled
     * into any rectangle. Below Lollipop, the drawable is first wrapped and mutated through
     * DrawableCompat.
     */
    public static Bitmap getBitmapFromDrawable(Context context, @DrawableRes int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Stores now plus 60 * 60 * 1000 = 3,600,000 ms, so openRecipe treats flagged recipes as
     * unlocked for the next hour.
     */
    private void unlockRecipesForHour() {
        getEditor(this).putLong("recipes_unlocked_till_time",
                System.currentTimeMillis() + (60 * 60 * 1000)).apply();
    }

    private void onItemClick(View view, final int position) {
        // The view stays disabled for the length of the press animation, so a second tap cannot
        // start another one. The recipe opens only once the animation ends.
        AppUtils.animatePress(view, new TaskCallback() {
            @Override
            public void onStart() {
                view.setEnabled(false);
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
                openRecipe(position);
            }
        });
    }

    private void onReviewsChanged(ArrayList arrayList) {
        showReviews((ArrayList<Review>) arrayList);
    }

    private void onGoPremium(DialogInterface dialog, int i) {
        // Opens the premium screen with a fixed in-app purchase id, and only when the connection
        // check passes.
        if (AppUtils.isNetworkConnected(this, true, null)) {
            Intent intent = new Intent(this, PremiumActivity.class);
            Bundle selectedSingleBox = new Bundle();
            selectedSingleBox.putString("in_app_purchase_id",
                    "com.ma.chefchili.premium");
            intent.putExtras(selectedSingleBox);
            this.startActivityForResult(intent, 3217);
        }
    }

    private void onWatchVideo(DialogInterface dialog, int which) {
        if (AppUtils.isNetworkConnected(this, true, getString(R.string.net_error_msg))) {
            // unlockRecipesForHour is handed to showWhenReady as its callback; that is the only
            // path here that opens the one-hour window.
            Home.dailyLimitManager.showWhenReady(this, () -> unlockRecipesForHour());
        }
    }

    // swiping left deletes the review, swiping right edits it
    public ItemTouchHelper.SimpleCallback createSwipeCallback() {
        // There are no drag flags and onMove returns false, so only horizontal swipes are handled.
        return new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read at swipe time and kept in swipedPosition for when the edit
                // screen returns.
                int position = viewHolder.getAdapterPosition();
                UserReviewsActivity.this.swipedPosition = position;
                if (direction == ItemTouchHelper.LEFT) {
                    showDeleteDialog(position);
                } else {
                    openEditReview(position);
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // During a swipe, paints a coloured background over the uncovered area with a
                // square icon inside it. The default drawing still moves the row afterwards.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    // The icon's side is a third of the row height, and the icon sits one
                    // side-length in from the edge, top and bottom. For a 90 px row the side is
                    // 30, so a right swipe puts the edit icon from left+30 to left+60 and from
                    // top+30 to bottom-30, a 30 by 30 square.
                    float height = ((float) itemView.getBottom() - (float) itemView.getTop()) / 3;
                    float width = height;
                    if (dX > 0) {
                        paint.setColor(ContextCompat.getColor(UserReviewsActivity.this, R.color.item_swipe_left_bg));
                        // A right swipe (dX > 0) paints from the row's left edge to x = dX and
                        // shows the edit icon.
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        canvas.drawRect(background, paint);
                        float left = itemView.getLeft() + width;
                        float top = itemView.getTop() + width;
                        float right = itemView.getLeft() + 2 * width;
                        float bottom = itemView.getBottom() - width;
                        try {
                            RectF icon_dest = new RectF(left, top, right, bottom);
                            // The bitmap is rebuilt on every frame. A failure while building or
                            // drawing it is printed, and the background still shows.
                            final Bitmap buttonBmp = getBitmapFromDrawable(activity, R.drawable.edit_button_white);
                            canvas.drawBitmap(buttonBmp, null, icon_dest, paint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A left swipe paints from right + dX (dX is negative) to the right edge
                        // and shows the delete icon. A dX of exactly 0 draws nothing extra.
                        if (dX < 0) {
                            paint.setColor(ContextCompat.getColor(UserReviewsActivity.this, R.color.item_swipe_right_bg));
                            RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                            canvas.drawRect(background, paint);
                            float left = itemView.getRight() - 2 * width;
                            float top = itemView.getTop() + width;
                            float right = itemView.getRight() - width;
                            float bottom = itemView.getBottom() - width;
                            try {
                                RectF icon_dest = new RectF(left, top, right, bottom);
                                final Bitmap buttonBmp = getBitmapFromDrawable(activity, R.drawable.delete_white);
                                canvas.drawBitmap(buttonBmp, null, icon_dest, paint);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Runs in every state, so the row itself is still translated by dX.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
    }

    // release references held by this screen
    @Override
    public void finish() {
        super.finish();
        // With activity cleared after super.finish(), pending sync callbacks skip their UI work.
        // With reviewViewModel null, loadReviews skips observing.
        reviewViewModel = null;
        activity = null;
        reviewsObserver = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 730 returns from the recipe detail and always re-observes. Code 1888 returns from
        // the review editor and re-observes only on RESULT_OK with a refresh or delete flag; it
        // then rebinds the swiped row so the row slides back. Other codes are ignored.
        switch (requestCode) {
            case 730: {
                reviewViewModel.getUserReviews(userId).observe(this, reviewsObserver);
                break;
            }
            case 1888: {
                if (resultCode == RESULT_OK && data != null &&
                        (data.getBooleanExtra("is_recipe_refreshed", false) ||
                                data.getBooleanExtra("is_recipe_review_deleted", false))) {
                    reviewViewModel.getUserReviews(userId).observe(this, reviewsObserver);
                }
                reviewsAdapter.notifyItemChanged(swipedPosition);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the user is logged in but data is not yet synced, the reviews load from the sync
        // task's onFinished callback and onCreate returns early. Otherwise they are observed
        // directly. With a null userId nothing is observed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reviews);
        activity = this;
        userKey = UserContributionSync.getUserDisplayName(this);
        setupToolbarWithDrawer(userKey, true, null, null);
        // Ads are set up only for non-premium users, and a failure there does not stop the screen
        // from loading.
        if (!getPreferences(this).getBoolean("ispremium", false)) {
            try {
                setupAdContainer(this, R.id.adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        recyclerView = findViewById(R.id.userRecycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        progressLayout = findViewById(R.id.sync_progress_layout);
        progressLayout.setVisibility(View.GONE);
        noReviewsText = findViewById(R.id.no_review);
        noReviewsText.setVisibility(View.GONE);
        userId = UserContributionSync.getCurrentUserId();
        recyclerView.setLayoutManager(layoutManager);
        reviewViewModel = ViewModelProviders.of(this).get(ReviewViewModel.class);
        recipeIds = new ArrayList<>();

        // The click listener and observer are created before any sync starts, so showReviews and
        // the sync callbacks can use them.
        itemClickListener = (View view, int pos) -> onItemClick(view, pos);
        reviewsObserver = arrayList -> onReviewsChanged((ArrayList) arrayList);
        if (!GlobalApplication.isOfflineMode) {
            boolean isFirebaseLogin = getPreferences(this).getBoolean("is_firebase_login", false);
            if (isFirebaseLogin) {
                try {
                    // Each callback switches to the UI thread before touching the progress
                    // overlay, and does nothing once activity has been cleared.
                    ReviewSyncTask reviewSyncTask = new ReviewSyncTask(new LifecycleCallback() {
                        private void loadReviews() {
                            try {
                                if (reviewViewModel != null && userId != null) {
                                    reviewViewModel.getUserReviews(userId).observe((LifecycleOwner) activity, reviewsObserver);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (progressLayout != null) {
                                progressLayout.setVisibility(View.GONE);
                            }
                        }

                        private void hideProgress() {
                            if (progressLayout != null) {
                                progressLayout.setVisibility(View.GONE);
                            }
                        }

                        private void showProgress() {
                            if (progressLayout != null) {
                                progressLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onStarted() {
                            if (activity != null) {
                                runOnUiThread(() -> showProgress());
                            }
                        }

                        @Override
                        public void onFailed() {
                            if (activity != null) {
                                runOnUiThread(() -> hideProgress());
                            }
                        }

                        @Override
                        public void onFinished() {
                            if (activity != null) {
                                runOnUiThread(() -> loadReviews());
                            }
                        }
                    });
                    reviewSyncTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If creating or starting the sync throws, the overlay is hidden and no
                    // reviews are observed from this path.
                    progressLayout.setVisibility(View.GONE);
                }
                // Returning skips the direct observe below; on this path only onFinished loads the
                // reviews.
                return;
            }
        }

        if (reviewViewModel != null && userId != null) {
            reviewViewModel.getUserReviews(userId).observe((LifecycleOwner) activity, reviewsObserver);
        }
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start opens an analytics session and logs the screen, and onStop logs its end and
        // closes the session, so the calls stay paired.
        AnalyticsTracker.getInstance(this).startSession();
        AnalyticsTracker.getInstance(this).logScreenStart("User detail View");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance(this).logScreenEnd("User detail View");
        AnalyticsTracker.getInstance(this).endSession();
    }
}
