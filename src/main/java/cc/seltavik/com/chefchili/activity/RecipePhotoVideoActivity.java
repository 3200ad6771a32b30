package cc.seltavik.com.chefchili.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.adapter.RecipeMediaAdapter;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.MediaRelation;
import cc.seltavik.com.chefchili.dto.MediaUrlHelper;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.UserContributionSync;
import cc.seltavik.com.chefchili.viewmodel.ReviewViewModel;

import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The photos and videos users added to their reviews of a recipe (extras term_id, the recipe id,
 * and term_name), in two grids. Each grid item is one photo or video, carried as a Review holding
 * that single entry, its time as the review's time stamp (the media's id in the vote counts) and
 * the reader's vote on it. The counts come from the recipe's media counts in Firestore and the
 * reader's votes from the local database. RecipeMediaAdapter votes, deletes the reader's own and
 * opens them; it asks here for download addresses it already resolved, so scrolling back does not
 * fetch them again.
 */
public class RecipePhotoVideoActivity extends BaseActivity {

    private int termId;
    private final ArrayList<Review> photos = new ArrayList<>();
    private final ArrayList<Review> videos = new ArrayList<>();
    private final Map<String, Uri> photoUris = new HashMap<>();
    private final Map<String, Uri> videoUris = new HashMap<>();
    private RecipeMediaAdapter photoAdapter;
    private RecipeMediaAdapter videoAdapter;
    private TextView noMediaText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_photo_video);
        termId = getIntent().getIntExtra("term_id", 0);
        setupToolbarWithDrawer(getIntent().getStringExtra("term_name"), true, null, (Toolbar) findViewById(R.id.toolbar));

        noMediaText = findViewById(R.id.no_media);
        int columns = getResources().getInteger(R.integer.recipe_list_grid_items_row);
        photoAdapter = new RecipeMediaAdapter(this, photos, true, columns);
        videoAdapter = new RecipeMediaAdapter(this, videos, false, columns);
        RecyclerView photoList = findViewById(R.id.photo_list);
        photoList.setLayoutManager(new GridLayoutManager(this, columns));
        photoList.setAdapter(photoAdapter);
        RecyclerView videoList = findViewById(R.id.video_list);
        videoList.setLayoutManager(new GridLayoutManager(this, columns));
        videoList.setAdapter(videoAdapter);

        ViewModelProviders.of(this).get(ReviewViewModel.class).getMediaReviews(termId)
                .observe(this, this::loadCounts);
    }

    /** The counts of every media of the recipe, by count document id (creator_time). */
    private void loadCounts(ArrayList<Review> reviews) {
        UserContributionSync.getMediaRelationCountCollection(GlobalApplication.getFirestore(), termId).get()
                .addOnCompleteListener(task -> {
                    Map<String, int[]> counts = new HashMap<>();
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            counts.put(document.getId(), new int[]{count(document.get("user_media_vote_up")),
                                    count(document.get("user_media_vote_down"))});
                        }
                    }
                    new VoteLoadTask(reviews, counts).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                });
    }

    private static int count(Object value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Reads the reader's votes on this recipe's media, then fills both grids. */
    private class VoteLoadTask extends AsyncTask<Void, Void, Map<String, Integer>> {
        private final ArrayList<Review> reviews;
        private final Map<String, int[]> counts;

        VoteLoadTask(ArrayList<Review> reviews, Map<String, int[]> counts) {
            this.reviews = reviews;
            this.counts = counts;
        }

        @Override
        protected Map<String, Integer> doInBackground(Void... voids) {
            Map<String, Integer> votes = new HashMap<>();
            try {
                for (MediaRelation relation : GlobalApplication.getRecipeDao().getMediaRelations(termId)) {
                    votes.put(relation.getUserId() + "_" + relation.getTimeStamp(),
                            relation.getLikeStatus() == null ? 0 : relation.getLikeStatus());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return votes;
        }

        @Override
        protected void onPostExecute(Map<String, Integer> votes) {
            photos.clear();
            videos.clear();
            for (Review review : reviews) {
                addEntries(review, review.getUserPhoto(), true, votes);
                addEntries(review, review.getUserVideo(), false, votes);
            }
            photoAdapter.notifyDataSetChanged();
            videoAdapter.notifyDataSetChanged();
            showEmptyState();
        }

        private void addEntries(Review review, String joined, boolean isPhoto, Map<String, Integer> votes) {
            for (Map<String, Object> entry : MediaUrlHelper.toMediaList(joined)) {
                // the media is named by its creator's stable id, as the adapter's votes name it
                String creator = AppUtils.isNotEmptyOrNull(review.getBaseUserId()) ? review.getBaseUserId() : review.getUserId();
                long time;
                try {
                    time = Long.parseLong(entry.get("mediaTimestamp").toString());
                } catch (NumberFormatException e) {
                    continue;
                }
                int[] count = counts.get(creator + "_" + time);
                if (count != null) {
                    entry.put("upVote", count[0]);
                    entry.put("downVote", count[1]);
                }
                Review item = new Review();
                item.setEntityId(review.getEntityId());
                item.setUserId(review.getUserId());
                item.setBaseUserId(review.getBaseUserId());
                item.setUserName(review.getUserName());
                item.setUserImageUrl(review.getUserImageUrl());
                item.setIsAnonymous(review.getIsAnonymous());
                item.setTimeStamp(time);
                Integer vote = votes.get(creator + "_" + time);
                item.setVoteState(vote == null ? 0 : vote);
                if (isPhoto) {
                    item.setUserPhoto(MediaUrlHelper.serialize(entry, true));
                    photos.add(item);
                } else {
                    item.setUserVideo(MediaUrlHelper.serialize(entry, false));
                    videos.add(item);
                }
            }
        }
    }

    private void showEmptyState() {
        noMediaText.setVisibility(photos.isEmpty() && videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A download address resolved before, or null. */
    public Uri getPhotoUri(String photoUrl) {
        return photoUris.get(photoUrl);
    }

    public Uri getVideoUri(String videoUrl) {
        return videoUris.get(videoUrl);
    }

    public void onPhotoResolved(String photoUrl, Uri uri) {
        photoUris.put(photoUrl, uri);
    }

    public void onVideoResolved(String videoUrl, Uri uri) {
        videoUris.put(videoUrl, uri);
    }

    /** The adapter stored the vote on the item and drew it; the row is bound again to match. */
    public void onVoteChanged(boolean isPhoto, int pos, int voteState) {
        (isPhoto ? photos : videos).get(pos).setVoteState(voteState);
        (isPhoto ? photoAdapter : videoAdapter).notifyItemChanged(pos);
    }

    /**
     * Removes a deleted media from the list the adapter shares. Every row is bound again, since
     * each row's listeners hold its position.
     */
    public void removeMediaAt(boolean isPhoto, int pos) {
        (isPhoto ? photos : videos).remove(pos);
        (isPhoto ? photoAdapter : videoAdapter).notifyDataSetChanged();
        showEmptyState();
    }
}
