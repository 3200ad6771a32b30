/*
 * Uploads user contributions as Firestore documents with their media in cloud storage, or saves
 * them as pending local drafts when offline. enqueueUpload stores the batch and a ProgressCallback
 * in static fields and queues the job; onHandleWork reads those fields when it runs. When the
 * intent names a video input and the first contribution has a video output path, the video is
 * compressed first, and the upload starts after compression succeeds or fails; otherwise it starts
 * at once. ContributionSyncTask posts uploadContributions to the main thread 300 ms later and
 * calls the listener's onStart 100 ms after that.
 */
package cc.seltavik.com.chefchili.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.RecipeDetailActivityNew;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.LoadCallback;
import cc.seltavik.com.chefchili.callbacks.ProgressCallback;
import cc.seltavik.com.chefchili.tasks.VideoCompressTask;
import cc.seltavik.com.chefchili.dto.ContributedRecipe;
import cc.seltavik.com.chefchili.dto.ContributionData;
import cc.seltavik.com.chefchili.utils.UserContributionSync;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.videoCompressor.VideoCompressor;

import com.seltavik.cc.eggs.R;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UploadContributionToFirebaseService extends JobIntentService {

    /**
     * Static so the job, which runs in a service instance, sees what enqueueUpload stored; each
     * call overwrites both, and the work reads the values current when it runs.
     */
    private static ProgressCallback uploadListener;
    private static ArrayList<ContributionData> pendingContributions;

    // add contribution to firebase enqueue service
    public static void enqueueUpload(Context mContext, Intent workIntent, ArrayList<ContributionData> batch, ProgressCallback listener) {
        pendingContributions = batch;
        uploadListener = listener;
        // 10092 is the job id this service's work is queued under; the batch itself travels in the
        // static field, not in the intent.
        JobIntentService.enqueueWork(mContext, UploadContributionToFirebaseService.class, 10092, workIntent);
    }

    /**
     * Contribution data upload function
     *
     * @param context application context
     * @param data    contribution data to upload
     */
    private static void uploadContributions(Context context, ArrayList<ContributionData> data) {
        // Null data does nothing. Online, every contribution becomes a document in one WriteBatch
        // committed once after the loop, and its media uploads start alongside without being
        // awaited; offline, each item is saved locally as a draft flagged for upload.
        if (data != null) {
            if (AppUtils.isNetworkAvailable(context)) {

                FirebaseFirestore contributionFireStore = GlobalApplication.getContributionFirestore();
                WriteBatch batch = contributionFireStore.batch();

                // Formatted dates are rendered in the device's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String recipeStringId, userId;
                long contributionTimeMilis;
                String documentId;
                for (ContributionData contribution : data) {
                    // The current time is the default; a numeric timestamp string such as "1000"
                    // replaces it, while a non-numeric one is printed and the current time kept.
                    // This time feeds the date, the document id and the media file names.
                    contributionTimeMilis = System.currentTimeMillis();
                    try {
                        if (  contribution.getTimestamp() != null &&
                        !contribution.getTimestamp().equalsIgnoreCase(""))
                            contributionTimeMilis = Long.parseLong(contribution.getTimestamp());  //every tip has its own time stamp
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    String formattedDate;
                    // If formatting the chosen time fails, the current time is formatted instead.
                    try{
                        formattedDate=format.format(new Date(contributionTimeMilis));
                    }catch (Exception e){
                        e.printStackTrace();
                        formattedDate = format.format(new Date());
                    }
                    contribution.setFormattedDate(formattedDate);
                    // Every contribution in the batch shares this parent code in its document
                    // path.
                    String parentCode = context.getString(R.string.app_name_english_sort) + "_" + 403;
                    // Underscores become dashes so the "_" separators in the document id stay
                    // distinct. For example, time 1000, recipe "egg_1" and contribution 5 give
                    // "1000_egg-1_5". A new recipe (ContributeActivity, Home's drafts) has no
                    // recipe id, so that part stays empty: "1000__5".
                    recipeStringId = contribution.getRecipeStringId() != null ? contribution.getRecipeStringId().replace("_", "-") : "";
                    String docId = contributionTimeMilis + "_" + recipeStringId + "_" + contribution.getContributionId();

                    documentId = docId;
                    // A document path looks like
                    // "/user_contribution/android/Food/<parentCode>/users/<userId>/contributions/1000__5/";
                    // the user id is read again for each contribution.
                    userId = UserContributionSync.getCurrentUserId();
                    DocumentReference documentReference = contributionFireStore.document("/user_contribution/android/Food/" + parentCode + "/users/" + userId + "/contributions/" + documentId + "/");


                    if (contribution.getImagePath() != null && !contribution.getImagePath().equalsIgnoreCase("")) {
                        File selectedFile = new File(contribution.getImagePath());
                        if (selectedFile.exists()) {
                            String localFileName = UserContributionSync.buildMediaFileName(contribution.getContributionId(),contributionTimeMilis,true, false);
                            System.out.println("Have image to upload, file:" + localFileName);
                            // The name is set before toMap runs below, so the document records the
                            // image file name even if the storage upload later fails.
                            contribution.setImageFileName(localFileName);

                            // for image media upload on firebase cloud
                            String cloudFolderPath = UserContributionSync.getMediaFolderPath( true) + localFileName;

                            // uploadFile runs asynchronously; the local file is deleted only after
                            // a successful upload, and a failure is only printed.
                            UserContributionSync.uploadFile(GlobalApplication.getContributionStorage(), cloudFolderPath, selectedFile, new LoadCallback() {
                                @Override
                                public void onLoaded() {
                                    System.out.println("Contribution file uploaded to storage:" + cloudFolderPath);
                                    if (selectedFile.exists())
                                        selectedFile.delete();

                                }

                                @Override
                                public void onLoadError(Exception e) {
                                    System.out.println("Contribution file upload FAILED to storage:" + cloudFolderPath);
                                }

                                @Override
                                public void onLoadProgress(int progress) {

                                }
                            });
                        } else {
                            // A path pointing at a missing file leaves the document with no image
                            // file name.
                            contribution.setImageFileName(null);

                        }
                    }
                    // for check weather have video file or not
                    if (contribution.getVideoPath() != null && !contribution.getVideoPath().equalsIgnoreCase("")) {
                        File selectedFile = new File(contribution.getVideoPath());
                        if (selectedFile.exists()) {
                            // Same naming as the image but with the image flag false, so the name
                            // and folder are the video ones.
                            String localFileName = UserContributionSync.buildMediaFileName(contribution.getContributionId(),contributionTimeMilis,false, false);
                            String cloudFolderPath = UserContributionSync.getMediaFolderPath( false) + localFileName;
                            System.out.println("Have video to upload, file:" + localFileName);
                            contribution.setVideoFileName(localFileName);
                            UserContributionSync.uploadFile(GlobalApplication.getContributionStorage(), cloudFolderPath, selectedFile, new LoadCallback() {
                                @Override
                                public void onLoaded() {
                                    System.out.println("Contribution file uploaded to storage:" + cloudFolderPath);
                                    if (selectedFile.exists())
                                        selectedFile.delete();
                                }

                                @Override
                                public void onLoadError(Exception e) {
                                    System.out.println("Contribution file upload FAILED to storage:" + cloudFolderPath);
                                }

                                @Override
                                public void onLoadProgress(int progress) {
                                    // Only video uploads report progress, through the listener's
                                    // onStep; uploadListener must be set when this fires.
                                    uploadListener.onStep(progress);
                                }
                            });
                        } else {
                            contribution.setVideoFileName(null);
                        }
                    }
                    // set the contribution map in the batch
                    batch.set(documentReference, contribution.toMap());

                }
                // The documents are written together when the commit succeeds; success or failure
                // is only printed, and the listener is not told.
                batch.commit().addOnSuccessListener(aVoid -> System.out.println("Contribution data uploaded on firestore"))
                        .addOnFailureListener(e -> System.out.println("Contribution data fail to upload on firestore"));

            } else {
                // Offline, nothing goes to Firestore or storage; each contribution is copied into
                // a ContributedRecipe with pendingUpload set, keeping the local image and video
                // paths for a later upload.
                for (ContributionData contribution : data) {
                    ContributedRecipe draftRecipe = new ContributedRecipe();
                    draftRecipe.setUserId(UserContributionSync.getCurrentUserId());
                    draftRecipe.setRecipeName(contribution.getRecipeName());
                    draftRecipe.setDescription(contribution.getDescription());
                    draftRecipe.setImagePath(contribution.getImagePath());
                    draftRecipe.setTitle(contribution.getTitle());
                    draftRecipe.setCategory(contribution.getCategory());
                    if (contribution.getTags() != null)
                        draftRecipe.setTags(AppUtils.joinList((ArrayList) contribution.getTags()));
                    draftRecipe.setComment(contribution.getComment());
                    draftRecipe.setIngredients(AppUtils.joinList((ArrayList) contribution.getIngredients()));
                    draftRecipe.setSteps(contribution.getPreparation());
                    draftRecipe.setCookingTime(contribution.getCookingTime());
                    draftRecipe.setLanguage(contribution.getLanguage());
                    draftRecipe.setLocalImagePath(contribution.getImagePath());
                    draftRecipe.setVideoPath(contribution.getVideoPath());
                    draftRecipe.setTimestamp(contribution.getTimestamp());
                    draftRecipe.setPendingUpload(true);

                    System.out.println("Contribution: No net available, saving item in db, recipe:" + draftRecipe.getRecipeName());

                    // The insert runs on the shared pool, off the calling thread.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> GlobalApplication.getRecipeDao().insertContributedRecipe(draftRecipe));
                }
            }
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Work started from home skips video compression and goes straight to the upload.
        if (intent.getBooleanExtra("bk_from_home", false))
            new ContributionSyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else {
            String videoInputPath = intent.getStringExtra("videoInputPath");
            // Requires a non-empty pendingContributions; the first contribution's video path is
            // the compression output.
            String videoOutputPath = pendingContributions.get(0).getVideoPath();
            File inputVideoFile = null;
            if (videoInputPath != null && videoOutputPath != null && !videoOutputPath.trim().equalsIgnoreCase(""))
                inputVideoFile = new File(videoInputPath);

            // Compression runs only when the intent names an input video that exists and the
            // output path is not blank; otherwise the upload starts right away.
            if (inputVideoFile != null && inputVideoFile.exists() && (videoOutputPath != null && !videoOutputPath.trim().equalsIgnoreCase(""))) {
                new VideoCompressTask(videoInputPath, videoOutputPath, new VideoCompressor.CompressionListener() {
                    @Override
                    public void onStart() {
                        //cancel all prior compression notification
                        uploadListener.onComplete();
                        // Notifications 10027 and 10028 are cleared before a new compression shows
                        // its progress under 10027.
                        AppUtils.cancelNotification(UploadContributionToFirebaseService.this, 10027);
                        AppUtils.cancelNotification(UploadContributionToFirebaseService.this, 10028);

                        // mark that a video is being compressed and uploaded
                        BaseActivity.getEditor(UploadContributionToFirebaseService.this).putBoolean("sp_is_video_upload_in_progress", true).apply();
                        // isAdsEnabled is set for 120000 ms, two minutes, and then reset on the
                        // main thread; onSuccess and onFailure also reset it if compression ends
                        // sooner.
                        GlobalApplication.isAdsEnabled = true;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            GlobalApplication.isAdsEnabled = false;
                        }, 120000);
                    }

                    @Override
                    public void onProgress(float percent) {
                        uploadListener.onProgress(percent);//for both status and percent
                        // A percent in (0, 100] updates notification 10027 with the rounded value,
                        // so 42.6 shows "43%"; 0, negative or larger values cancel it.
                        if (percent > 0f && percent <= 100f)
                            AppUtils.showNotification(UploadContributionToFirebaseService.this, getString(R.string.video_compressing) + " " + (Math.round(percent)) + "%", 10027, Math.round(percent), true);
                        else
                            AppUtils.cancelNotification(UploadContributionToFirebaseService.this, 10027);
                    }

                    @Override
                    public void onSuccess() {
                        // On success the sp_is_video_upload_in_progress flag stays true; only
                        // onFailure resets it here.
                        uploadListener.onCancel();
                        GlobalApplication.isAdsEnabled = false;

                        try{RecipeDetailActivityNew.dismissProgress();}
                        catch (Exception e){e.printStackTrace();}
                        AppUtils.cancelNotification(UploadContributionToFirebaseService.this, 10027);


                        //after compression then start contribution data upload
                        new ContributionSyncTask(UploadContributionToFirebaseService.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }

                    @Override
                    public void onFailure() {
                        uploadListener.onError(null);
                        GlobalApplication.isAdsEnabled = false;
                        try{ RecipeDetailActivityNew.dismissProgress();}
                        catch (Exception e){e.printStackTrace();}
                        AppUtils.showNotification(UploadContributionToFirebaseService.this, getString(R.string.video_upload_failed), 10027, 0, false);

                        BaseActivity.getEditor(UploadContributionToFirebaseService.this).putBoolean("sp_is_video_upload_in_progress", false).apply();
                        // uploadContributions sets the video name again when a file exists at the
                        // video path, so this cleared name holds only when no output file was
                        // written.
                        pendingContributions.get(0).setVideoFileName(null);
                        //after error in compression then start contribution data upload
                        new ContributionSyncTask(UploadContributionToFirebaseService.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                new ContributionSyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    // task that posts the contribution upload to the main thread after a 300 ms delay
    private static class ContributionSyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Used by uploadContributions for the network check, string lookup and media file
         * handling.
         */
        private final Context context;

        public ContributionSyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // doInBackground only posts the work; uploadContributions itself runs on the main
                // thread 300 ms later, and the catch covers only the posting.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    dispatchUpload();
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
                uploadListener.onFailure(e);
            }
            return null;
        }

        private void dispatchUpload() {
            // pendingContributions is read when this runs, not when the task was created.
            uploadContributions(context, pendingContributions);
            // onStart fires 100 ms after the upload calls return, when the batch commit and file
            // uploads have only been started, not finished.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                uploadListener.onStart();
            }, 100);
        }
    }
}
