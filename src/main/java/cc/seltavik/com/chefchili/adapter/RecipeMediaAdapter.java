/*
 * A RecyclerView adapter that lists user-contributed recipe photos or videos (the mode is fixed
 * per instance by isPhoto), showing for each the author, capture time, language for videos, a
 * delete button on the current user's own entries, and up/down vote badges. Binding parses each
 * Review's serialized media string with MediaUrlHelper. It then shows the media from a Uri the
 * hosting RecipePhotoVideoActivity already holds, or asks Firebase Storage for a download URL
 * under storagePath and reports the resolved Uri back to that activity. A vote click runs the
 * press animation, computes the state change in vote, and sends deltas through
 * UserContributionSync. On success it rewrites the item's serialized counts, stores the vote in
 * the local DAO and notifies the activity. A delete goes through a confirm dialog and
 * DeleteMediaTask, which rebuilds and saves the user's remaining entries; only after that save
 * succeeds is the storage file removed and the row dropped by the activity.
 */
package cc.seltavik.com.chefchili.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.FullScreenViewActivityUri;
import cc.seltavik.com.chefchili.activity.RecipePhotoVideoActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.ResultCallback;
import cc.seltavik.com.chefchili.callbacks.SizeCallback;
import cc.seltavik.com.chefchili.callbacks.TaskCallback;
import cc.seltavik.com.chefchili.dto.MediaRelation;
import cc.seltavik.com.chefchili.dto.MediaUrlHelper;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.seltavik.cc.eggs.R;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Several methods cast context to Activity, so the adapter must be created with an Activity
 * context and not an application context.
 */
public class RecipeMediaAdapter extends RecyclerView.Adapter<RecipeMediaAdapter.MediaViewHolder> {
    private final Context context;
    /**
     * The caller's list is held as given; vote results rewrite its entries in place, and
     * DeleteMediaTask reads it to rebuild the saved media string.
     */
    private final ArrayList<Review> items;
    /**
     * Selects the Review field read (user photo or user video), the storage folder, the dialog
     * strings and which load callbacks act at all.
     */
    private final boolean isPhoto;
    /**
     * Only used by buildLayoutParams to size the card height through AppUtils.getSizeForRatio160.
     */
    private final int columns;
    private final FirebaseStorage storage;
    /**
     * userId is compared case-insensitively with each item's owner to show the delete button and
     * to pick the entries a delete keeps; storagePath is prefixed to every media file name for
     * storage references.
     */
    private final String userId, storagePath;
    private final SimpleDateFormat dateFormat;
    /**
     * Built once on first bind and then shared by every card, because the height depends only on
     * the activity and the column count.
     */
    private TableRow.LayoutParams layoutParams;

    /**
     * The user id and media folder are read once here, so the values in use are those current when
     * the adapter was created.
     */
    public RecipeMediaAdapter(Context context, ArrayList<Review> items, boolean isPhoto, int columns) {
        this.context = context;
        this.items = items;
        this.columns = columns;
        this.isPhoto = isPhoto;
        this.storage = FirebaseStorage.getInstance();
        this.userId = UserContributionSync.getCurrentUserId();
        this.storagePath = UserContributionSync.getMediaFolderPath(isPhoto);
        this.dateFormat = AppUtils.createDateTimeFormat();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int pos) {
        // User info
        if (items.get(pos).getIsAnonymous() == 1) {
            holder.userName.setText(context.getString(R.string.sign_in_guest_text));
        } else {
            holder.userName.setText(items.get(pos).getUserName());
        }
        String userImgUrl = items.get(pos).getUserImageUrl();
        // A null, empty or whitespace-only avatar URL falls back to the default drawable; setting
        // it in both branches also clears a recycled row's previous avatar.
        if (userImgUrl != null && !userImgUrl.trim().equalsIgnoreCase("")) {
            BaseActivity.loadUrlImage(context, userImgUrl, holder.userImage, R.drawable.user_default, false);
        } else {
            holder.userImage.setImageResource(R.drawable.user_default);
        }

        // Photo or Video
        Map<String, Object> mapData = MediaUrlHelper.parse(isPhoto ? items.get(pos).getUserPhoto() : items.get(pos).getUserVideo());
        if (isPhoto) {
            holder.videoPlay.setVisibility(View.GONE);
            loadPhoto(holder.image, mapData.get("url").toString(), holder.progressBar);
        } else {
            loadVideo(holder.image, mapData.get("url").toString(), holder.progressBar, holder.videoPlay);
        }

        // Timestamp
        String mediaTimestamp = mapData.get("mediaTimestamp").toString();
        // The time is read as epoch milliseconds; text such as "abc" throws NumberFormatException
        // and hides the label. Every branch sets the visibility, so a recycled row never keeps the
        // previous item's time.
        if (mediaTimestamp != null && !mediaTimestamp.equalsIgnoreCase("")) {
            try {
                Timestamp date = new Timestamp(Long.parseLong(mediaTimestamp));
                holder.mediaTime.setText(dateFormat.format(date));
                holder.mediaTime.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                holder.mediaTime.setVisibility(View.GONE);
            }
        } else {
            holder.mediaTime.setVisibility(View.GONE);
        }

        // Language
        if (isPhoto) {
            holder.mediaLang.setVisibility(View.GONE);
        } else {
            if (AppUtils.isNotEmptyOrNull(mapData.get("appLang").toString())) {
                holder.mediaLang.setText(mapData.get("appLang").toString());
                holder.mediaLang.setVisibility(View.VISIBLE);
            } else {
                holder.mediaLang.setVisibility(View.GONE);
            }
        }

        // Delete button
        if (items.get(pos).getUserId().equalsIgnoreCase(userId)) {
            holder.deleteItem.setVisibility(View.VISIBLE);
        } else {
            holder.deleteItem.setVisibility(View.GONE);
        }
        // The lambda captures this bind's position and parsed map, and these are what the confirm
        // dialog and deletion use later.
        holder.deleteItem.setOnClickListener(v -> onDeleteClicked(pos, mapData, v));
        
        
        // Vote count
        try {
            int upVote = (int) mapData.get("upVote");
            int downVote = (int) mapData.get("downVote");
            // Negative totals display as zero, so an upVote of -2 shows "0".
            upVote = upVote > 0 ? upVote : 0;
            holder.voteUpCounter.setText(String.valueOf(upVote));

            downVote = downVote > 0 ? downVote : 0;
            holder.voteDownCounter.setText(String.valueOf(downVote));
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Vote state
        updateVoteIcons(holder, items.get(pos).getVoteState());
        holder.voteUpImage.setOnClickListener(v -> onVoteUpClicked(holder, pos, v));
        holder.voteDownImage.setOnClickListener(v -> onVoteDownClicked(holder, pos, v));
        

        // Photo card
        holder.photoCard.setLayoutParams(buildLayoutParams());
        
        
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it.
        return new MediaViewHolder(LayoutInflater.from(context).inflate(R.layout.one_item_recipe_photo_video, parent, false));
    }

    private void playVideo(Uri videoUri, View view) {
        if (!AppUtils.isNetworkConnected(context, true, null)) {
            return;
        }
        System.out.println("videoPlay uri = [" + videoUri.toString() + "]");
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setDataAndType(videoUri, "video/*");
        context.startActivity(Intent.createChooser(videoIntent, "Play using"));
    }


    /**
     * Holds the views of one card; the fields without a private modifier are touched by the vote
     * callbacks through the holder.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout photoCard;
        private ImageView image, userImage, videoPlay, deleteItem;
        private TextView userName, mediaTime, mediaLang;
        private ProgressBar progressBar;
        
        View voteUpBadge;
        ImageView voteUpImage;
        TextView voteUpCounter;

        View voteDownBadge;
        ImageView voteDownImage;
        TextView voteDownCounter;
        

        public MediaViewHolder(View itemView) {
            super(itemView);
            photoCard = itemView.findViewById(R.id.photo_card);
            image = itemView.findViewById(R.id.image);
            userName = itemView.findViewById(R.id.user_name);
            userImage = itemView.findViewById(R.id.user_image);
            progressBar = itemView.findViewById(R.id.progress_bar);
            videoPlay = itemView.findViewById(R.id.video_play);
            deleteItem = itemView.findViewById(R.id.delete_item);
            mediaTime = itemView.findViewById(R.id.media_time);
            mediaLang = itemView.findViewById(R.id.media_lang);

            voteUpBadge = itemView.findViewById(R.id.vote_up_badge);
            // Both badges include a layout with the same badge_image and badge_counter ids, so
            // each lookup runs inside its own badge; a lookup on itemView would return the first
            // badge for both.
            voteUpImage = voteUpBadge.findViewById(R.id.badge_image);
            voteUpCounter = voteUpBadge.findViewById(R.id.badge_counter);

            voteDownBadge = itemView.findViewById(R.id.vote_down_badge);
            voteDownImage = voteDownBadge.findViewById(R.id.badge_image);
            voteDownCounter = voteDownBadge.findViewById(R.id.badge_counter);
            
            
        }
    }

    /**
     * Runs off the main thread and builds the current user's media string with one entry (matched
     * by its time) left out. On the main thread it then saves that string and removes the matching
     * media relation.
     */
    private class DeleteMediaTask extends AsyncTask<Void, Void, StringBuilder> {
        private ArrayList<Review> items;
        private long timestamp;

        private ResultCallback callback;

        public DeleteMediaTask(ArrayList<Review> items, long timestamp, ResultCallback callback) {
            this.items = items;
            this.timestamp = timestamp;
            this.callback = callback;
        }

        @Override
        protected StringBuilder doInBackground(Void... voids) {
            // Only items owned by the current user are considered. For example, with own entries
            // at times 100, 200 and 300 and a target of 200, savedData holds 100 and 300. Entries
            // whose time does not parse throw and are dropped as well.
            ArrayList<Map<String, Object>> savedData = new ArrayList<>();
            for (Review item : items) {
                if (userId.equalsIgnoreCase(item.getUserId())) {
                    try {
                        Map<String, Object> map = MediaUrlHelper.parse(isPhoto ? item.getUserPhoto() : item.getUserVideo());
                        if (Long.parseLong(map.get("mediaTimestamp").toString()) != timestamp) {
                            savedData.add(map);
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // When nothing remains the result is null, and onPostExecute saves null for the field.
            StringBuilder mediaData = null;
            if (savedData.size() > 0) {
                mediaData = new StringBuilder("");
                // Entries are joined with "#@@#" only between items, so two entries give "A#@@#B"
                // with no leading or trailing separator.
                for (int i = 0; i < savedData.size(); i++) {
                    if (i > 0) {
                        mediaData.append("#@@#");
                    }
                    mediaData.append(MediaUrlHelper.serialize(savedData.get(i), isPhoto));
                }
            }
            return mediaData;
        }

        @Override
        protected void onPostExecute(StringBuilder mediaData) {
            super.onPostExecute(mediaData);
            // The saved field matches the adapter's mode, so a photo adapter never touches video
            // data.
            String key = isPhoto ? "user_photo" : "user_video";
            // The entity id of the first item is used for the whole save, so this needs a
            // non-empty list whose items all belong to one recipe; the result reaches deleteMedia
            // through callback.
            UserContributionSync.saveRecipeUserData(items.get(0).getEntityId(), key, mediaData == null ? null : mediaData.toString(), callback);
            // This call is made right after the save is started, without waiting for the save's
            // callback.
            UserContributionSync.deleteMediaRelation(userId, items.get(0).getEntityId(), timestamp);
        }
    }
    
    /**
     * The first call needs an Activity context. Width fills the row and height comes from
     * getSizeForRatio160 for the configured column count.
     */
    private TableRow.LayoutParams buildLayoutParams() {
        if (this.layoutParams == null) {
            int screenWidth = AppUtils.getSizeForRatio160(((Activity) context), columns);
            this.layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, screenWidth);
        }
        return this.layoutParams;
    }
    
    
    /**
     * OK leads to deleteMedia with the captured position and map; Cancel only dismisses the
     * dialog.
     */
    private void showDeleteConfirm(int pos, Map<String, Object> mapData) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
        dlgAlert.setMessage(isPhoto ? R.string.photo_delete_msg : R.string.video_delete_msg);
        dlgAlert.setPositiveButton(R.string.ok_title_case, (dialog, whichButton) -> deleteMedia(mapData, pos, dialog, whichButton));
        dlgAlert.setNegativeButton(R.string.cancel_button_alert_text, (dialog, which) -> dialog.dismiss());
        dlgAlert.show();
        
    }

    /**
     * The network check comes before the progress dialog, so offline nothing is shown or started
     * here.
     */
    private void deleteMedia(Map<String, Object> mapData, int pos, DialogInterface dialog, int whichButton) {
        if (!AppUtils.isNetworkConnected(context, true, null)) {
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(isPhoto ? R.string.photo_deleting_msg : R.string.video_deleting_msg));
        progressDialog.show();

        long mediaTime;
        try {
            mediaTime = Long.parseLong(mapData.get("mediaTimestamp").toString());
        } catch (NumberFormatException e) {
            // no time to match: the rebuild drops the entries whose time does not parse, this one
            // among them
            mediaTime = -1;
        }
        // The file name is taken now because the storage file is deleted only in the success
        // callback, after the saved data no longer lists it.
        String mediaUrl = mapData.get("url").toString();

        // On success the dialog closes, the file at storagePath plus the name is deleted, and the
        // activity removes the row at the bound position. On error only a toast is shown, and the
        // storage file stays.
        new DeleteMediaTask(items, mediaTime, new ResultCallback() {
            @Override
            public void onSuccess() {
                if (context != null) {
                    progressDialog.dismiss();
                    deleteFromStorage(storagePath + mediaUrl);
                    if (context instanceof RecipePhotoVideoActivity) {
                        ((RecipePhotoVideoActivity) context).removeMediaAt(isPhoto, pos);
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                if (context != null) {
                    progressDialog.dismiss();
                    AppUtils.showToastResource(context, R.string.delete_photo_video_failed_text);
                }
            }
        }).execute();
    }


    /**
     * Forwards to the confirm dialog; the clicked view is not needed.
     */
    private void onDeleteClicked(int pos, Map<String, Object> mapData, View view) {
        showDeleteConfirm(pos, mapData);
    }


    /**
     * Both thumbs are disabled while the press animation runs, so a second tap cannot start a
     * competing vote. The old state is read when the animation starts, and the thumbs are enabled
     * again when it finishes, not when the server answers.
     */
    private void onVoteUpClicked(MediaViewHolder holder, int pos, View v) {
        if (AppUtils.isNetworkConnected(context, true, null)) {
            AppUtils.animatePress(v, new TaskCallback() {
                @Override
                public void onStart() {
                    holder.voteDownImage.setEnabled(false);
                    holder.voteUpImage.setEnabled(false);

                    int oldValue = items.get(pos).getVoteState();
                    vote(true, pos, holder, oldValue);
                }

                @Override
                public void onFinish() {
                    holder.voteDownImage.setEnabled(true);
                    holder.voteUpImage.setEnabled(true);
                }
            });
        }
    }

    /**
     * Mirrors onVoteUpClicked with flag false, so a tap on the down thumb runs the same state
     * table as a down vote.
     */
    private void onVoteDownClicked(MediaViewHolder holder, int pos, View v) {
        if (AppUtils.isNetworkConnected(context, true, null)) {
            AppUtils.animatePress(v, new TaskCallback() {
                @Override
                public void onStart() {
                    holder.voteDownImage.setEnabled(false);
                    holder.voteUpImage.setEnabled(false);

                    int oldValue = items.get(pos).getVoteState();
                    vote(false, pos, holder, oldValue);
                }

                @Override
                public void onFinish() {
                    holder.voteDownImage.setEnabled(true);
                    holder.voteUpImage.setEnabled(true);
                }
            });
        }
    }

    /**
     * Disabling the image for 800 ms ignores quick repeat taps that would start the full-screen
     * activity twice. The Uri is passed as a string under "imageNameDeepLinking".
     */
    private void openFullScreen(ImageView image, Uri imageUri, View view) {
        image.setEnabled(false);
        new Handler().postDelayed(() -> image.setEnabled(true), 800);
        Intent noAdsIntent = new Intent(context, FullScreenViewActivityUri.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putString("imageNameDeepLinking", imageUri.toString());
        noAdsIntent.putExtras(dataBundle);
        context.startActivity(noAdsIntent);
    }

    /**
     * The tag check drops an answer for a photo the row no longer shows after being recycled.
     * Otherwise the resolved Uri is drawn, made clickable for full screen and reported to the
     * activity that loadPhoto queries through getPhotoUri.
     */
    private void onPhotoLoaded(ProgressBar progressBar, ImageView image, String photoUrl, Uri imageUri) {
        if (context == null || !isPhoto || !photoUrl.equals(image.getTag())) {
            return;
        }
        try {
            progressBar.setVisibility(View.GONE);
            Glide.with(context)
                    .load(imageUri)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_image)
                    .into(image);

            setFullScreenClick(image, imageUri);

            if (context instanceof RecipePhotoVideoActivity) {
                ((RecipePhotoVideoActivity) context).onPhotoResolved(photoUrl, imageUri);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The row gets the default image and is disabled so a tap cannot open full screen. The caller
     * makes sure the row still shows this photo.
     */
    private void onPhotoLoadFailed(ProgressBar progressBar, ImageView image, Exception exception) {
        if (context == null || !isPhoto) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        System.out.println("Image failed:" + exception);
        image.setImageResource(R.drawable.default_image);
        image.setEnabled(false);
    }

    /**
     * Glide loads a frame from the video Uri into a custom target rather than straight into the
     * view. Only when that frame is ready are the play overlay, the click to play and the report
     * to the activity set up.
     */
    private void onVideoUrlLoaded(ProgressBar progressBar,
                                  ImageView videoPlay,
                                  ImageView image,
                                  String videoUrl,
                                  Uri videoUri) {
        try {
            if (context == null || isPhoto) {
                return;
            }
            Glide.with(context)
                    .load(videoUri)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The same guard is repeated because the frame arrives later than the
                            // call that started the load.
                            if (context == null || isPhoto) {
                                return;
                            }
                            progressBar.setVisibility(View.GONE);
                            videoPlay.setVisibility(View.VISIBLE);
                            image.setImageDrawable(resource);
                            setVideoClick(videoPlay, videoUri);

                            if (context instanceof RecipePhotoVideoActivity) {
                                ((RecipePhotoVideoActivity) context).onVideoResolved(videoUrl, videoUri);
                            }

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The row shows the default image; the play overlay stays hidden as loadVideo left it.
     */
    private void onVideoUrlFailed(ProgressBar progressBar, ImageView image, Exception exception) {
        if (context == null || isPhoto) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        System.out.println("Video url failed:" + exception);
        image.setImageResource(R.drawable.default_image);

    }

    private void setFullScreenClick(ImageView image, Uri imageUri) {
        image.setOnClickListener(v -> openFullScreen(image, imageUri, v));
    }

    /**
     * Any state other than -1, 1 or 0 leaves both icons as they are.
     */
    private void updateVoteIcons(MediaViewHolder holder, int voteState) {
        switch (voteState) {
            case -1:
                holder.voteUpImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icn_thumb_up));
                holder.voteDownImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icn_thumb_down_selected));
                break;
            case 1:
                holder.voteUpImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icn_thumb_up_selected));
                holder.voteDownImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icn_thumb_down));
                break;
            case 0:
                holder.voteUpImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icn_thumb_up));
                holder.voteDownImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icn_thumb_down));
                break;
        }
    }

    /**
     * The relation is keyed by document or user id, entity id and item time, and stores the new
     * like state.
     */
    private void saveVoteLocally(Review item, int voteState) {
        MediaRelation mediaRelation = new MediaRelation();
        
        // Prefer the document id, fall back to the user id when it is empty
        String userId = item.getBaseUserId();
        if(!AppUtils.isNotEmptyOrNull(userId)){
            userId = item.getUserId();
        }
        
        mediaRelation.setUserId(userId);
        mediaRelation.setEntityId(item.getEntityId());
        mediaRelation.setTimeStamp(item.getTimeStamp());
        mediaRelation.setLikeStatus(voteState);

        // A fresh single-thread executor is created for each call, so the database insert runs off
        // the main thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            GlobalApplication.getRecipeDao().insertMediaRelation(mediaRelation);
            System.out.println("data saved in local db");
        });
    }

    /**
     * Here upVoteFlag picks the photo or video field, and vote passes isPhoto for it. For totals 5
     * and 2 the item's string is re-serialized with upVote=5 and downVote=2, so a later bind shows
     * them.
     */
    private void updateVoteCounts(int pos, boolean upVoteFlag, int upVote, int downVote) {
        Map<String, Object> mapData = MediaUrlHelper.parse(upVoteFlag ? items.get(pos).getUserPhoto() : items.get(pos).getUserVideo());
        mapData.put("upVote", upVote);
        mapData.put("downVote", downVote);

        if (upVoteFlag) {
            items.get(pos).setUserPhoto(MediaUrlHelper.serialize(mapData, true));
        } else {
            items.get(pos).setUserVideo(MediaUrlHelper.serialize(mapData, false));
        }
    }

    /**
     * A Uri the activity already holds is drawn at once; otherwise storage resolves a download
     * URL. Those listeners are registered with the activity, so Firebase drops them when the
     * activity stops.
     */
    private void loadPhoto(ImageView image, String photoUrl, ProgressBar progressBar) {
        // The row's photo: a late storage answer for the photo a recycled row showed before is
        // dropped.
        image.setTag(photoUrl);
        // A missing or blank name shows the default image and disables the view, so there is no
        // full-screen click.
        if (photoUrl == null || photoUrl.trim().equalsIgnoreCase("")) {
            image.setImageResource(R.drawable.default_image);
            image.setEnabled(false);
            return;
        }
        // a recycled row may have been disabled for an empty or failed photo
        image.setEnabled(true);

        progressBar.setVisibility(View.VISIBLE);
        
        // Initialize image Uri with null
        Uri imageUri = null;
        try {
            if (context instanceof RecipePhotoVideoActivity) {
                imageUri = ((RecipePhotoVideoActivity)context).getPhotoUri(photoUrl);
            }

            // If imageUri is not null then use that uri and set photo to image view
            if(imageUri != null){
                // Clearing first keeps the previous row's picture from showing while the new one
                // loads.
                image.setImageResource(android.R.color.transparent);

                Glide.with(context)
                        .load(imageUri)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .into(image);

                setFullScreenClick(image, imageUri);
                progressBar.setVisibility(View.GONE);
                
            }else{
                // imageUri is null so use photo url to fetch photo from firebase
                image.setImageResource(android.R.color.transparent);

                // The progress bar stays visible until onPhotoLoaded or onPhotoLoadFailed hides
                // it.
                storage.getReference()
                    .child(storagePath + photoUrl)
                    .getDownloadUrl()
                    .addOnSuccessListener((Activity) context, (uri) -> onPhotoLoaded(progressBar, image, photoUrl, uri))
                    .addOnFailureListener((Activity) context, exception -> {
                        // The tag check is done here, before the failure handler runs, so a late
                        // failure for an old photo cannot blank the current one.
                        if (photoUrl.equals(image.getTag())) onPhotoLoadFailed(progressBar, image, exception);
                    });

            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setVideoClick(ImageView image, Uri imageUri) {
        image.setOnClickListener(v -> playVideo(imageUri, v));
    }

    /**
     * The overlay is hidden first so a recycled row never shows a play button before this video
     * resolves. An empty name returns with only that change.
     */
    private void loadVideo(ImageView image,  String videoUrl, ProgressBar progressBar, ImageView videoPlay) {
        videoPlay.setVisibility(View.GONE);

        if (videoUrl == null || videoUrl.trim().equalsIgnoreCase("")) {
            return;
        }

        // Initialize video Uri with null
        Uri videoUri = null;
        if (context instanceof RecipePhotoVideoActivity) {
            videoUri = ((RecipePhotoVideoActivity) context).getVideoUri(videoUrl);

        }

        // If videoUri is not null then use that uri and set video to image view
        if (videoUri != null) {
            // With a known Uri, Glide draws a frame directly and no storage lookup or progress is
            // needed.
            progressBar.setVisibility(View.GONE);
            videoPlay.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(videoUri)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_image)
                    .into(image);

            setVideoClick(videoPlay, videoUri);

        } else {
            //videoUri is null so use video url to fetch video from firebase

            image.setImageResource(android.R.color.transparent);

            // The storage path is the mode's folder plus the stored file name, the same form
            // deleteFromStorage later uses.
            StorageReference ref = storage.getReference().child(storagePath + videoUrl);
            progressBar.setVisibility(View.VISIBLE);
            ref.getDownloadUrl()
                    .addOnSuccessListener((Activity) context, uri -> onVideoUrlLoaded(progressBar, videoPlay, image, videoUrl, uri))
                    .addOnFailureListener((Activity) context, exception -> onVideoUrlFailed(progressBar, image, exception));
        }


    }

    /**
     * flag is true for the up thumb. From 0, up gives state 1 with +1 up. From 1, up withdraws the
     * vote (state 0, -1 up), and down switches it (state -1, -1 up, +1 down). From -1, up gives
     * state 1 with +1 up and -1 down. Any other state sends zero deltas and state 0.
     */
    private void vote(boolean flag, int pos, MediaViewHolder holder, int voteState) {
        int voteUpdate, upCount, downCount;
        switch (voteState) {
            case -1:// currently voted down
                if (flag) {
                    voteUpdate = 1;
                    upCount = 1;
                    downCount = -1;
                } else {
                    voteUpdate = 0;
                    upCount = 0;
                    downCount = -1;
                }
                break;
            case 1:// currently voted up
                if (flag) {
                    voteUpdate = 0;
                    upCount = -1;
                    downCount = 0;
                } else {
                    voteUpdate = -1;
                    upCount = -1;
                    downCount = 1;
                }
                break;
            case 0:// no vote yet
                if (flag) {
                    voteUpdate = 1;
                    upCount = 1;
                    downCount = 0;
                } else {
                    voteUpdate = -1;
                    upCount = 0;
                    downCount = 1;
                }
                break;
            default:
                voteUpdate = 0;
                upCount = 0;
                downCount = 0;
        }
        // The same id choice as saveVoteLocally, so the server update and the local row point to
        // one record.
        String docId = items.get(pos).getBaseUserId();
        // Fall back to the user id when the document id is empty
        if(!AppUtils.isNotEmptyOrNull(docId)){
            docId = items.get(pos).getUserId();
        }
        
        
        // Only the deltas and the new state are sent; the totals shown afterwards come from the
        // server's reply.
        UserContributionSync.updateMediaVote(items.get(pos).getEntityId(),
                docId,
                items.get(pos).getTimeStamp(),
                upCount,
                downCount, 
                voteUpdate,
                new SizeCallback() {
            @Override
            public void onSuccess(int upVoteSize, int downVoteSize) {
                if (context != null) {
                    // Counts come from the server result, clamped at 0, replacing the click-time
                    // values.
                    // a row recycled meanwhile shows another item: only the item's data changes
                    boolean rowShowsItem = holder.getAdapterPosition() == pos;
                    if (rowShowsItem) {
                        holder.voteUpCounter.setText((upVoteSize > 0 ? upVoteSize : 0) + "");
                        holder.voteDownCounter.setText((downVoteSize > 0 ? downVoteSize : 0) + "");
                    }

                    updateVoteCounts(pos, isPhoto, (upVoteSize > 0 ? upVoteSize : 0), (downVoteSize > 0 ? downVoteSize : 0));
                    // The item's state changes only on success. A failure is just printed, leaving
                    // the state and icons as they were before the click.
                    items.get(pos).setVoteState(voteUpdate);
                    if (rowShowsItem) updateVoteIcons(holder, voteUpdate);
                    saveVoteLocally(items.get(pos), voteUpdate);

                    if (context instanceof RecipePhotoVideoActivity) {
                        ((RecipePhotoVideoActivity) context).onVoteChanged(isPhoto, pos, voteUpdate);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The outcome is only printed; a failed file deletion does not undo the data update that came
     * before it.
     */
    private void deleteFromStorage(String mediaPath) {
        storage.getReference()
                .child(mediaPath)
                .delete()
                .addOnSuccessListener(aVoid -> System.out.println("Media deleted from storage: " + mediaPath))
                .addOnFailureListener(exception -> System.out.println("Media not deleted from storage: " + mediaPath));
    }
}
