/*
 * Keeps the app's local recipe database in step with Cloud Firestore and Firebase Storage for what
 * users contribute: reviews, favourites, votes, media, relation histories, cross-app listings,
 * menu features, blocked-user lists and account records. Most methods start an asynchronous
 * Firebase read or write and finish inside its listener. Local database work is moved onto a
 * background executor, and the outcome is reported through one of the callback interfaces passed
 * in. Recipe documents are named "recipe_" plus the entity id under user_contribution/food:
 * per-user data sits in user_collection/{userId}, per-recipe data in entity_collection, and the
 * path helpers at the end build these references. Migration methods copy a user's documents to a
 * new id in a write batch and delete the old ones only after that batch commits.
 */
package cc.seltavik.com.chefchili.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.LifecycleCallback;
import cc.seltavik.com.chefchili.callbacks.LoadCallback;
import cc.seltavik.com.chefchili.callbacks.ResultCallback;
import cc.seltavik.com.chefchili.callbacks.SizeCallback;
import cc.seltavik.com.chefchili.callbacks.ValueCallback;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.dto.AppAccount;
import cc.seltavik.com.chefchili.dto.AppInfo;
import cc.seltavik.com.chefchili.dto.BlockedUser;
import cc.seltavik.com.chefchili.dto.CrossAppEntry;
import cc.seltavik.com.chefchili.dto.DeviceInfo;
import cc.seltavik.com.chefchili.dto.FavouriteRecord;
import cc.seltavik.com.chefchili.dto.MediaCount;
import cc.seltavik.com.chefchili.dto.MediaRelation;
import cc.seltavik.com.chefchili.dto.MediaUrlHelper;
import cc.seltavik.com.chefchili.dto.MenuFeature;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.dto.ReviewRelation;
import cc.seltavik.com.chefchili.dto.UserLoginInfo;

import com.seltavik.cc.eggs.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Every member is static and the class holds no fields. Shared state lives in Firestore, in the
 * DAO returned by GlobalApplication.getRecipeDao(), in the SharedPreferences editors callers pass
 * in, and in GlobalApplication flags such as isRecipeSyncEnabled, isOfflineMode and
 * isNotificationsEnabled. Any method here may be called from the main thread, because each one
 * hands its blocking database work to an executor.
 */
public class UserContributionSync {
    /**
     * Reads every document in /app_feature/menu_feature/list and stores an active MenuFeature for
     * each document whose numeric "id" equals one of the ids in listMenu. The callback may be
     * null. onFinished is called once the loop ends, even when a parse error cuts it short.
     * onFailed is called only when the query itself fails. Each insert runs on its own executor,
     * so onFinished can run before the features are in the table.
     */
    public static void loadMenuFeatures(FirebaseFirestore firestore, LifecycleCallback callback, ArrayList<String> listMenu) {
        // This is a one-element array so the anonymous listener can reassign it. It is reset to 0
        // for every document, so a document without an "id" keeps 0 and matches nothing, because
        // the check at 84 rejects 0.
        final int[] feature_id = {0};
        firestore.collection("/app_feature/menu_feature/list").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    try {
                        for (DocumentSnapshot document : task.getResult()) {
                            feature_id[0] = 0;
                            if (document.get("id") != null) {
                                // A non-numeric id such as "abc" throws NumberFormatException. The
                                // catch at 125 handles it: the documents not yet visited are
                                // skipped, but onFinished is still reported.
                                feature_id[0] = Integer.parseInt(document.get("id").toString());
                            }
                            // The document is compared with every entry of listMenu, and each
                            // entry is parsed again on every pass. A null entry counts as 0 and
                            // never matches. If the same id appears twice in listMenu,
                            // insertMenuFeature is called twice for that document.
                            for (int j = 0; j < listMenu.size(); j++) {
                                int found_feature_id = 0;
                                if (listMenu.get(j) != null) {
                                    // String.valueOf of an entry that is already a string leaves
                                    // it unchanged; "7" parses to 7. A non-numeric entry throws,
                                    // and the outer catch handles it in the same way as a bad
                                    // document id.
                                    found_feature_id = Integer.parseInt(String.valueOf(listMenu.get(j)));
                                }

                                if (feature_id[0] == found_feature_id && feature_id[0] != 0) {
                                    boolean isActive = false;
                                    if (document.get("status") != null) {
                                        // Boolean.parseBoolean on the text form accepts only
                                        // "true", in any letter case. A boolean true field prints
                                        // as "true" and counts. A missing status, false, or any
                                        // other text leaves the feature out.
                                        isActive = Boolean.parseBoolean(document.get("status").toString());
                                    }
                                    if (isActive) {
                                        MenuFeature menuFeature = new MenuFeature();
                                        menuFeature.setId(feature_id[0]);

                                        if (document.get("name") != null) {
                                            menuFeature.setName(document.get("name").toString());
                                        }
                                        if (document.get("query") != null) {
                                            menuFeature.setQuery(document.get("query").toString());
                                        }
                                        if (document.get("icon_url") != null) {
                                            menuFeature.setIconUrl(document.get("icon_url").toString());
                                        }
                                        if (document.get("start_date") != null) {
                                            // The start and end dates must be Firestore
                                            // Timestamps. A date stored in another type throws
                                            // ClassCastException, and the outer catch ends the
                                            // loop.
                                            menuFeature.setStartDate(timestampToString((Timestamp) document.get("start_date")));
                                        }
                                        if (document.get("end_date") != null) {
                                            menuFeature.setEndDate(timestampToString((Timestamp) document.get("end_date")));
                                        }
                                        // Always 1 at this point, because only features that
                                        // passed the isActive check reach this line.
                                        menuFeature.setStatus((isActive) ? 1 : 0);
                                        try {
                                            // Copied into a local variable because the lambda
                                            // needs an effectively final value. feature_id[0] is
                                            // overwritten by the next document before the executor
                                            // runs.
                                            int temp_feature_id = feature_id[0];
                                            // A new single-thread executor is created for each
                                            // insert, so the DAO write runs off the listener
                                            // thread. Nothing orders these inserts with respect to
                                            // each other or to the callback below.
                                            Executors.newSingleThreadExecutor().execute(() -> {
                                                System.out.println("Inserting menu feature:" + temp_feature_id);
                                                GlobalApplication.getRecipeDao().insertMenuFeature(menuFeature);
                                            });
                                        } catch (Exception ex) {
                                            System.out.println("Inserting menu feature:" + feature_id[0] + " error: " + ex);
                                        }
                                    }
                                }
                            }
                        }
                        // Runs after every document has been visited. It does not wait for the
                        // inserts queued above.
                        if (callback != null) {
                            callback.onFinished();
                        }
                    } catch (Exception ex) {
                        // A parse or cast failure in any document lands here. It is still reported
                        // as onFinished rather than onFailed, so callers treat a partial load as
                        // finished.
                        ex.printStackTrace();
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                } else {
                    if (callback != null) {
                        // Only a failed Firestore query counts as a failure.
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the local cross-app and menu-feature tables from the cross-app Firestore instance.
     * It reads the mapping document for appId, merges its three app-id lists, fetches one
     * localized detail document per id, and stores an AppInfo for each. When the last fetch has
     * been counted, it loads the menu features listed in the mapping, or calls onFinished.
     * callback and sp_editor are used without null checks. The time of the last check is stored
     * under sp_cross_app_last_check_time.
     */
    public static void syncCrossAppList(int appId, String localeLanguage, List<CrossAppEntry> crossAppEntries, SharedPreferences.Editor sp_editor, LifecycleCallback callback) {
        // onStarted is called at once, on the caller's thread, before any remote or local work
        // begins.
        callback.onStarted();
        // This instance is separate from GlobalApplication.getFirestore(). It is also the one
        // passed on to loadMenuFeatures, so the menu features are read from the same project as
        // the cross-app data.
        FirebaseFirestore firestoreCrossAppVersion = GlobalApplication.getCrossAppFirestore();
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both tables are emptied so that apps and features dropped remotely do not
                    // stay behind locally. A failure is only printed, and the sync carries on.
                    GlobalApplication.getRecipeDao().deleteCrossApps();
                    GlobalApplication.getRecipeDao().deleteMenuFeatures();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Only a success listener is attached. The callback therefore hears from this chain only
        // after the mapping document has been read.
        firestoreCrossAppVersion.document("/app_detail/" + appId + "/mapping/app_list").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            // number of app detail documents processed so far
            int completedCount = 0;

            // runs on a worker thread once per detail document; builds and inserts one AppInfo,
            // and the call that brings completedCount to totalCount starts the menu feature load
            // or finishes, and records the check time; one call at a time, for the count
            private synchronized void saveAppDetail(Task<DocumentSnapshot> task, int flyerInterval, int featuredInterval, int factfileInterval,
                                       ArrayList<Object> featuredList, List<CrossAppEntry> entries, ArrayList<Object> factfileList,
                                       ArrayList<Object> flyerList, int totalCount, ArrayList<String> menuFeatureList,
                                       FirebaseFirestore firestore, LifecycleCallback lifecycleCallback,
                                       SharedPreferences.Editor editor) {
                // a failed detail fetch stores nothing but still counts, so the sync still ends
                if (!task.isSuccessful()) {
                    // The count is increased before the comparison. If the fetch that completes
                    // the count is a failed one, onFailed is reported even when every other fetch
                    // succeeded. In that case the check time is not written and the menu features
                    // are not loaded.
                    if (++completedCount == totalCount) lifecycleCallback.onFailed();
                    return;
                }
                DocumentSnapshot result = task.getResult();
                AppInfo appInfo = new AppInfo();
                String appIdText;
                if (result.get("app_id") == null) {
                    appIdText = "";
                } else {
                    // app_id may be stored as a number or as text. toString gives the same digits
                    // either way, and those digits are later matched against the list entries as
                    // text.
                    appIdText = result.get("app_id").toString();
                }
                // A missing app_id becomes an empty string, so the stored id is 0.
                appInfo.setAppId(appIdText != null && !appIdText.equals("") ? Integer.parseInt(appIdText) : 0);
                appInfo.setAppName(result.get("app_name") == null ? null : result.get("app_name").toString());
                appInfo.setAppLogoUrl(result.get("app_logo_url") == null ? null : result.get("app_logo_url").toString());
                appInfo.setFactfile(result.get("factfile") == null ? null : result.get("factfile").toString());
                appInfo.setFeatured(result.get("featured") == null ? null : result.get("featured").toString());
                appInfo.setFlyer(result.get("flyer") == null ? null : result.get("flyer").toString());
                appInfo.setPlayStoreUrl(result.get("play_store_url") != null ? result.get("play_store_url").toString() : null);
                // The three intervals come from the mapping document and are the same for every
                // app in this sync. Only the names, logo and URLs differ per detail document.
                appInfo.setFlyerInterval(flyerInterval);
                appInfo.setFeaturedInterval(featuredInterval);
                appInfo.setFactfileInterval(factfileInterval);
                // Membership is tested by comparing String.valueOf of each list element with
                // appIdText, ignoring case. A Long 12 in the list matches the text "12".
                // featuredList is null when the mapping has no app_list_featured, and then the
                // flag stays unset.
                if (featuredList != null) {
                    for (int i = 0; i < featuredList.size(); i++) {
                        if (String.valueOf(featuredList.get(i)).equalsIgnoreCase(appIdText)) {
                            appInfo.setInFeaturedList(true);
                            break;
                        }
                    }
                }
                // An app already present in crossAppEntries keeps its featured flag but never gets
                // the factfile or flyer flag. For example, if app 12 is in entries and in
                // app_list_flyer, it is stored with inFlyerList left false.
                boolean isKnownEntry = false;
                if (entries != null) {
                    try {
                        // getAppId() is compared as a number with the parsed id, unlike the text
                        // comparisons used for the three lists. A failure inside the loop is
                        // printed and treated as "not known".
                        for (int i = 0; i < entries.size(); i++) {
                            if (entries.get(i).getAppId() == appInfo.getAppId()) {
                                isKnownEntry = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!isKnownEntry) {
                    if (factfileList != null) {
                        for (int i = 0; i < factfileList.size(); i++) {
                            if (String.valueOf(factfileList.get(i)).equalsIgnoreCase(appIdText)) {
                                appInfo.setInFactfileList(true);
                                break;
                            }
                        }
                    }
                    if (flyerList != null) {
                        for (int i = 0; i < flyerList.size(); i++) {
                            if (String.valueOf(flyerList.get(i)).equalsIgnoreCase(appIdText)) {
                                appInfo.setInFlyerList(true);
                                break;
                            }
                        }
                    }
                }
                // The counter is increased before the insert, so an insert that throws (and is
                // caught below) still counts toward totalCount.
                completedCount++;
                try {
                    GlobalApplication.getRecipeDao().insertAppInfo(appInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the call that brings the count to totalCount goes on. saveAppDetail is
                // synchronized, so the increment and this check happen for one document at a time,
                // and exactly one call sees equality.
                if (completedCount == totalCount) {
                    if (menuFeatureList != null && menuFeatureList.size() > 0) {
                        System.out.println("Menu Feature size:" + menuFeatureList.size());
                        // loadMenuFeatures takes over the same lifecycleCallback, so it is that
                        // method that reports onFinished or onFailed for the whole sync.
                        UserContributionSync.loadMenuFeatures(firestore, lifecycleCallback, menuFeatureList);
                    } else {
                        lifecycleCallback.onFinished();
                    }
                    // The time is written whether the menu-feature load was started or onFinished
                    // was already called. apply() saves it asynchronously.
                    editor.putLong("sp_cross_app_last_check_time", System.currentTimeMillis()).apply();
                }
            }

            // hands saveAppDetail to the shared pool because it writes to the local database; the
            // completion listener calls this once per detail fetch
            private void processAppDetailAsync(int flyerInterval, int featuredInterval, int factfileInterval,
                                               ArrayList<Object> featuredList, List<CrossAppEntry> entries,
                                               ArrayList<Object> factfileList, ArrayList<Object> flyerList, int totalCount,
                                               ArrayList<String> menuFeatureList, FirebaseFirestore firestore,
                                               LifecycleCallback lifecycleCallback, SharedPreferences.Editor editor,
                                               Task<DocumentSnapshot> task) {
                try {
                    // The shared AsyncTask pool can run saves for several documents on different
                    // threads at once. The synchronized saveAppDetail keeps the count updates
                    // consistent among them.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> saveAppDetail(task, flyerInterval, featuredInterval,
                            factfileInterval, featuredList, entries, factfileList, flyerList, totalCount, menuFeatureList,
                            firestore, lifecycleCallback, editor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(DocumentSnapshot document) {
                // The intervals default to 0 when the field is missing or its text is not an
                // integer.
                int flyer_interval = 0;
                int factfile_interval = 0;
                int featured_interval = 0;
                ArrayList<Object> array_app_list_factfile = null;
                ArrayList<Object> array_app_list_flyer = null;
                ArrayList<Object> array_app_list_featured = null;
                ArrayList<String> array_menu_feature = null;
                try {
                    AppInfo appInfo_initial = new AppInfo();
                    appInfo_initial.setAppId(appId);
                    try {
                        // An unchecked cast. A field that holds something other than a list throws
                        // ClassCastException, which is caught so that list stays null and the
                        // other lists are still read.
                        array_app_list_factfile = (ArrayList<Object>) document.get("app_list_factfile");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        array_app_list_flyer = (ArrayList<Object>) document.get("app_list_flyer");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        array_app_list_featured = (ArrayList<Object>) document.get("app_list_featured");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Entries are read as strings but are used only through String.valueOf and
                        // Integer.parseInt in loadMenuFeatures. Numeric entries therefore work as
                        // well.
                        array_menu_feature = (ArrayList<String>) document.get("menu_feature");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (document.get("featured_interval") == null) {
                            featured_interval = 0;
                        } else {
                            // String.valueOf then parseInt: a Long 30 gives 30, but a Double 30.0
                            // gives "30.0", which throws NumberFormatException. That exception is
                            // caught, and the interval stays 0.
                            featured_interval = Integer.parseInt(String.valueOf(document.get("featured_interval")));
                        }
                        appInfo_initial.setFeaturedInterval(featured_interval);
                    } catch (NumberFormatException nfex) {
                        nfex.printStackTrace();
                    }
                    try {
                        if (document.get("factfile_interval") == null) {
                            factfile_interval = 0;
                        } else {
                            factfile_interval = Integer.parseInt(String.valueOf(document.get("factfile_interval")));
                        }
                        appInfo_initial.setFactfileInterval(factfile_interval);
                    } catch (NumberFormatException nfex) {
                        nfex.printStackTrace();
                    }
                    try {
                        if (document.get("flyer_interval") == null) {
                            flyer_interval = 0;
                        } else {
                            flyer_interval = Integer.parseInt(String.valueOf(document.get("flyer_interval")));
                        }
                        appInfo_initial.setFlyerInterval(flyer_interval);
                    } catch (NumberFormatException nfex) {
                        nfex.printStackTrace();
                    }
                    // The three lists are merged with no repeats between lists. For factfile
                    // [1,2], featured [2,3] and flyer [3,4]: the list becomes [1,2]; removing
                    // featured leaves [1], adding it gives [1,2,3]; removing flyer gives [1,2],
                    // adding it gives [1,2,3,4]. removeAll uses equals, so a Long 2 and a String
                    // "2" are both kept. A repeat inside a single list is also kept and fetched
                    // twice.
                    ArrayList<Object> list_app_id = new ArrayList<>();
                    if (array_app_list_factfile != null) {
                        list_app_id.addAll(array_app_list_factfile);
                    }
                    if (array_app_list_featured != null) {
                        list_app_id.removeAll(array_app_list_featured);
                        list_app_id.addAll(array_app_list_featured);
                    }
                    if (array_app_list_flyer != null) {
                        list_app_id.removeAll(array_app_list_flyer);
                        list_app_id.addAll(array_app_list_flyer);
                    }
                    if (list_app_id.size() > 0) {
                        // The counter is reset before any fetch starts, so each of list_length
                        // completions is counted from zero.
                        completedCount = 0;
                        // This is the number of completion callbacks expected. Repeated ids are
                        // fetched and counted once per entry, so the total still adds up.
                        int list_length = list_app_id.size();
                        String queryLanguage = localeLanguage;
                        // A null or empty language falls back to "english". The language is
                        // lower-cased in the path, so "French" becomes "french".
                        if (queryLanguage == null || queryLanguage.equalsIgnoreCase("")) {
                            queryLanguage = "english";
                        }
                        // These are final copies, so the lambda in the loop can capture values
                        // that were assigned inside try blocks.
                        final int flyerInterval = flyer_interval;
                        final int featuredInterval = featured_interval;
                        final int factfileInterval = factfile_interval;
                        final ArrayList<Object> featuredList = array_app_list_featured;
                        final ArrayList<Object> factfileList = array_app_list_factfile;
                        final ArrayList<Object> flyerList = array_app_list_flyer;
                        final ArrayList<String> menuFeatureList = array_menu_feature;
                        for (int i = 0; i < list_app_id.size(); i++) {
                            // For id 12 and language "French", the path is
                            // /app_detail/12/localized_detail/french.
                            String app_detail_path = "/app_detail/" + list_app_id.get(i) + "/localized_detail/" + queryLanguage.toLowerCase();
                            // A completion listener, not a success listener, so failed fetches
                            // also reach saveAppDetail and are counted. Without this, the sync
                            // would never reach its end.
                            firestoreCrossAppVersion.document(app_detail_path).get().addOnCompleteListener(task ->
                                    processAppDetailAsync(
                                            flyerInterval,
                                            featuredInterval,
                                            factfileInterval,
                                            featuredList,
                                            crossAppEntries,
                                            factfileList,
                                            flyerList,
                                            list_length,
                                            menuFeatureList, firestoreCrossAppVersion,
                                            callback,
                                            sp_editor,
                                            task));
                        }

                    } else {
                        // with an empty union nothing is fetched: the sync ends with the menu
                        // features
                        if (array_menu_feature != null && array_menu_feature.size() > 0)
                            UserContributionSync.loadMenuFeatures(firestoreCrossAppVersion, callback, array_menu_feature);
                        else
                            callback.onFinished();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // An unexpected exception while reading the mapping reports onFailed and still
                    // writes the check time, just as a normal ending would.
                    callback.onFailed();
                    sp_editor.putLong("sp_cross_app_last_check_time", System.currentTimeMillis()).apply();
                }
            }
        });
    }


    /**
     * Uploads localFile to storagePath under the root of the given storage bucket. Failure,
     * success and progress are each sent to loadCallback when it is not null. The method returns
     * at once, and the listeners fire on later updates from the upload task.
     */
    public static void uploadFile(FirebaseStorage storage,
                                  String storagePath,
                                  File localFile,
                                  LoadCallback loadCallback) {
        // The upload starts here, before any listener is attached. Listeners added to a Firebase
        // task afterwards still receive events and results that are already known.
        StorageTask uploadTask = storage.getReference().child(storagePath).putFile(Uri.fromFile(localFile));
        uploadTask.addOnFailureListener(exception -> {
            System.out.println("Upload failed:" + storagePath + " -- error:" + exception);
            if (loadCallback != null) {
                loadCallback.onLoadError(exception);
            }
        });
        // The cast is needed because uploadTask is a raw StorageTask, so the listener's type
        // parameter cannot be inferred.
        uploadTask.addOnSuccessListener((OnSuccessListener<UploadTask.TaskSnapshot>) taskSnapshot -> {
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        });
        uploadTask.addOnProgressListener((OnProgressListener<UploadTask.TaskSnapshot>) taskSnapshot -> {
            // percentage is 100 times getBytesTransferred() over getTotalByteCount(), truncated to int: 512 and 2048 give 25; a
            // getTotalByteCount() of 0 makes NaN or infinity before the cast, which becomes 0 or Integer.MAX_VALUE
            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
            if (loadCallback != null) {
                loadCallback.onLoadProgress((int) progress);
            }
        });
    }


    /**
     * Pulls the user's remote favourite_collection and makes the local favourite flags match it.
     * Local recipes named remotely are marked as favourite and synced. Local favourites missing
     * from the remote list are unmarked. isRecipeSyncEnabled is then set and onFinished is posted
     * to the main thread. Only syncFavourites calls this, and it always passes a non-null
     * callback.
     */
    private static void syncFavouriteFlags(String userId, FirebaseFirestore firestore,
                                           LifecycleCallback lifecycleCallback) {
        firestore.collection("user_contribution")
                .document("food")
                .collection("user_collection")
                .document(userId)
                .collection("favourite_collection").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            try {
                                // The catch below covers only handing the work to the executor.
                                // The loops themselves run later on that thread.
                                Executors.newSingleThreadExecutor().execute(() -> {
                                    int entityId;
                                    for (DocumentSnapshot document : task.getResult()) {
                                        entityId = 0;
                                        if (document.get("entity_id") != null) {
                                            // A document without entity_id looks up recipe 0. A
                                            // non-numeric id throws inside the executor, which
                                            // stops the loop there.
                                            entityId = Integer.parseInt(document.get("entity_id").toString());
                                        }
                                        // Only recipes already in the local database are updated.
                                        // Remote favourites for recipes that are not stored
                                        // locally are skipped.
                                        Recipe recipe = GlobalApplication.getRecipeDao().getRecipe(entityId);
                                        if (recipe != null) {
                                            recipe.setFavorite(true);
                                            recipe.setFavouriteSynced(true);
                                            GlobalApplication.getRecipeDao().updateRecipe(recipe);
                                        }
                                    }
                                    // For each local favourite, every remote document is scanned.
                                    // A matching entity_id sets false and stops the scan; any
                                    // other id sets true. With remote [5,7]: local favourite 7
                                    // sees 5 (true), then 7 (false, stop), so it stays a
                                    // favourite. Local favourite 9 sees two mismatches and is
                                    // unmarked.
                                    boolean isUnfavourite = false;
                                    // The cast assumes the DAO's list is an ArrayList. The list is
                                    // read after the first loop, so it already includes the
                                    // recipes just marked.
                                    ArrayList<Recipe> recipes = (ArrayList<Recipe>) GlobalApplication.getRecipeDao().getFavouriteRecipes();
                                    for (Recipe recipe : recipes) {
                                        for (DocumentSnapshot document : task.getResult()) {
                                            entityId = 0;
                                            if (document.get("entity_id") != null) {
                                                entityId = Integer.parseInt(document.get("entity_id").toString());
                                            }
                                            if (document.get("app_id") != null) {
                                                Integer.parseInt(document.get("app_id").toString());
                                            }
                                            if (recipe.getRecipeId() == entityId) {
                                                isUnfavourite = false;
                                                break;
                                            } else {
                                                isUnfavourite = true;
                                            }
                                        }

                                        // With an empty result, the inner loop never runs and the
                                        // flag would keep the value left by the previous recipe.
                                        // This forces true, so every local favourite is cleared
                                        // when the remote collection is empty.
                                        if (task.getResult().size() == 0) {
                                            isUnfavourite = true;
                                        }

                                        if (isUnfavourite) {
                                            recipe.setFavorite(false);
                                            recipe.setFavouriteSynced(false);
                                            GlobalApplication.getRecipeDao().updateRecipe(recipe);
                                        }
                                    }
                                    // The flag is set before onFinished is posted, so the callback
                                    // already sees it as true.
                                    GlobalApplication.isRecipeSyncEnabled = true;
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    // The main-thread Handler runs onFinished on the UI thread 100
                                    // ms after the database work, not on the executor thread.
                                    mainHandler.postDelayed(() -> {
                                        System.out.println("Favourites Refresh called");
                                        lifecycleCallback.onFinished();
                                    }, 100);
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                lifecycleCallback.onFailed();
                            }
                        } else {
                            System.out.println("Error getting documents: " + task.getException());
                            lifecycleCallback.onFailed();
                        }
                    }
                });
    }


    /**
     * Refers to user_collection/{userId}/review_collection/recipe_{entityId}, for example
     * recipe_12 for entity 12.
     */
    public static DocumentReference getReviewDocument(FirebaseFirestore firestore, String userId, int entityId) {
        return getReviewCollection(firestore, userId).document("recipe_" + entityId);
    }

    /**
     * The document name joins the recipe, the contributor and the time stamp. Entity 12,
     * contributor "u1" and base time stamp 1000 give "recipe_12_u1_1000", under the given user's
     * review_relation_history.
     */
    public static DocumentReference getReviewRelationHistoryDocument(FirebaseFirestore firestore, String userId, String entityContributorUserId, int entityId, long baseTimeStamp) {
        return firestore.collection("user_contribution")
                .document("food").collection("user_collection").document(userId).collection("review_relation_history").document("recipe_" + entityId + "_" + entityContributorUserId + "_" + baseTimeStamp);
    }

    /**
     * Moves the given reviews' entries in each recipe's user_list from oldUserId to newUserId.
     * Each new entry is written with the review's toEntityUserMap, and the old entry is deleted
     * once the batch has committed. There is no callback: both success and failure are only
     * printed.
     */
    public static void migrateEntityUserLists(String oldUserId, String newUserId, ArrayList<Review> reviewList) {
        try {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference entityCollectionReference = firestore.collection("user_contribution")
                    .document("food").collection("entity_collection");
            WriteBatch batchStore = firestore.batch();
            ArrayList<DocumentReference> listOfDocumentsToBeDelete = new ArrayList<>();
            ArrayList<CollectionReference> listOfMediaCount = new ArrayList<>();
            // A review whose entry cannot be built is skipped. The other reviews still go into the
            // same batch.
            for (Review review : reviewList) {
                try {
                    String documentName = "recipe_" + review.getEntityId();
                    DocumentReference oldDocument = entityCollectionReference
                            .document(documentName).collection("user_list").document(oldUserId);
                    DocumentReference newDocument = entityCollectionReference
                            .document(documentName).collection("user_list").document(newUserId);
                    // set without options replaces any entry the new user already had for that
                    // recipe.
                    batchStore.set(newDocument, review.toEntityUserMap());
                    listOfDocumentsToBeDelete.add(oldDocument);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    listOfMediaCount.add(entityCollectionReference.document("recipe_" + review.getEntityId()).collection("media_relation_count"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The batch is applied all together or not at all. The old entries are deleted only
            // after it succeeds, so a failed copy leaves the old user's entries in place.
            batchStore.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        System.out.println("Data updated to new user");
                        for (DocumentReference documentReference : listOfDocumentsToBeDelete) {
                            // Each delete is a separate request and is not part of the batch. A
                            // failed delete leaves the old entry next to the new one and is not
                            // reported.
                            documentReference.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                }
                            });
                        }
                    } else {
                        System.out.println("Data updated to new user :: FAILED");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies oldUserId's media_relation_history documents to newUserId and then deletes the
     * originals. Each document is first rebuilt as a MediaRelation, and copyMediaRelations writes
     * it. Nothing is reported back; failures are printed.
     */
    public static void migrateMediaRelationHistory(String oldUserId, String newUserId) {
        try {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference relationCollectionReference = firestore.collection("user_contribution")
                    .document("food").collection("user_collection");
            relationCollectionReference
                    .document(oldUserId).collection("media_relation_history").get().addOnCompleteListener(
                    new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                ArrayList<MediaRelation> relations = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    try {
                                        MediaRelation mediaRelation = new MediaRelation();
                                        // A missing entity_id becomes 0, while a missing
                                        // like_status or time_stamp is kept as null. getData() on
                                        // a query result document is never null.
                                        mediaRelation.setEntityId(document.getData().get("entity_id") == null ? 0 : Integer.parseInt(document.getData().get("entity_id").toString()));
                                        mediaRelation.setUserId(document.getData().get("user_id") == null ? null : document.getData().get("user_id").toString());
                                        mediaRelation.setLikeStatus(document.getData().get("like_status") == null ? null : Integer.parseInt(document.getData().get("like_status").toString()));
                                        mediaRelation.setTimeStamp(document.getData().get("time_stamp") == null ? null : Long.parseLong(document.getData().get("time_stamp").toString()));
                                        relations.add(mediaRelation);
                                    } catch (NumberFormatException nfex) {
                                        nfex.printStackTrace();
                                    }
                                }
                                // Called even when the list is empty; an empty batch commits with
                                // nothing to copy or delete.
                                copyMediaRelations(relations, firestore, relationCollectionReference, oldUserId, newUserId);
                            } else {
                                System.out.println("Error getting documents: " + task.getException());
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes each relation under newUserId and deletes the same-named document under oldUserId
     * after the batch commits. The name is rebuilt from the relation's fields rather than taken
     * from the old document id. Entity 12, user "u1" and time 1000 give "recipe_12_u1_1000", and a
     * null time stamp gives "recipe_12_u1_null".
     */
    private static void copyMediaRelations(ArrayList<MediaRelation> relations, FirebaseFirestore firestore, CollectionReference relationCollectionReference,
                                           String oldUserId, String newUserId) {
        WriteBatch batch = firestore.batch();
        ArrayList<DocumentReference> documentsToDelete = new ArrayList<>();
        for (MediaRelation relation : relations) {
            try {
                String documentName = "recipe_" + relation.getEntityId() + "_" + relation.getUserId() + "_" + relation.getTimeStamp();
                DocumentReference oldDocument = relationCollectionReference
                        .document(oldUserId).collection("media_relation_history")
                        .document(documentName);
                DocumentReference newDocument = relationCollectionReference
                        .document(newUserId).collection("media_relation_history")
                        .document(documentName);
                batch.set(newDocument, relation.toMap());
                documentsToDelete.add(oldDocument);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The deletions wait for the commit. If the commit fails, the originals are kept and only
        // a message is printed.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    System.out.println("Data updated to new user");
                    for (DocumentReference oldDocument : documentsToDelete) {
                        oldDocument.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                System.out.println("Old MediaRelation Data deleted:" + oldDocument.getPath());
                            }
                        });
                    }
                } else {
                    System.out.println("Data updated to new user :: FAILED");
                }
            }
        });
    }

    /**
     * Does for review_relation_history what migrateMediaRelationHistory does for media relations:
     * it reads oldUserId's documents, rebuilds each as a ReviewRelation, and passes them on to
     * copyReviewRelations.
     */
    public static void migrateReviewRelationHistory(String oldUserId, String newUserId) {
        try {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference relationCollectionReference = firestore.collection("user_contribution")
                    .document("food").collection("user_collection");
            relationCollectionReference
                    .document(oldUserId).collection("review_relation_history").get().addOnCompleteListener(
                    new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                ArrayList<ReviewRelation> relations = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    try {
                                        ReviewRelation reviewRelation = new ReviewRelation();
                                        reviewRelation.setEntityId(document.getData().get("entity_id") == null ? 0 : Integer.parseInt(document.getData().get("entity_id").toString()));
                                        reviewRelation.setUserId(document.getData().get("user_id") == null ? null : document.getData().get("user_id").toString());
                                        // Parsed the same way as the media relations: a missing
                                        // like_status or time_stamp stays null, and a non-numeric
                                        // value drops only this document.
                                        reviewRelation.setLikeStatus(document.getData().get("like_status") == null ? null : Integer.parseInt(document.getData().get("like_status").toString()));
                                        reviewRelation.setTimeStamp(document.getData().get("time_stamp") == null ? null : Long.parseLong(document.getData().get("time_stamp").toString()));
                                        relations.add(reviewRelation);
                                    } catch (NumberFormatException nfex) {
                                        nfex.printStackTrace();
                                    }
                                }
                                copyReviewRelations(relations, firestore, relationCollectionReference, oldUserId, newUserId);
                            } else {
                                System.out.println("Error getting documents: " + task.getException());
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies each review relation into newUserId's review_relation_history under a name built from
     * entity id, user id and time stamp, then deletes the matching names under oldUserId, but only
     * when the batch commits.
     */
    private static void copyReviewRelations(ArrayList<ReviewRelation> relations, FirebaseFirestore firestore, CollectionReference relationCollectionReference,
                                            String oldUserId, String newUserId) {
        WriteBatch batch = firestore.batch();
        ArrayList<DocumentReference> documentsToDelete = new ArrayList<>();
        for (ReviewRelation relation : relations) {
            try {
                String documentName = "recipe_" + relation.getEntityId() + "_" + relation.getUserId() + "_" + relation.getTimeStamp();
                DocumentReference oldDocument = relationCollectionReference
                        .document(oldUserId).collection("review_relation_history")
                        .document(documentName);
                DocumentReference newDocument = relationCollectionReference
                        .document(newUserId).collection("review_relation_history")
                        .document(documentName);
                batch.set(newDocument, relation.toMap());
                documentsToDelete.add(oldDocument);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    System.out.println("Data updated to new user");
                    for (DocumentReference oldDocument : documentsToDelete) {
                        oldDocument.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                System.out.println("Old ReviewRelation Data deleted:" + oldDocument.getPath());
                            }
                        });
                    }
                } else {
                    System.out.println("Data updated to new user :: FAILED");
                }
            }
        });
    }

    /**
     * Moves a user's review_collection (isReviews true) or favourite_collection (false) from
     * oldUserId to newUserId. The old documents are read into Review objects with the new user's
     * id, name, photo and anonymous flag. For reviews, each one is merged with the new user's
     * existing review for the same recipe. copyReviewsToNewUser then writes the result.
     * resultCallback is used without a null check.
     */
    public static void syncUserReviews(String oldUserId, String newUserId, String userName, boolean isReviews, ResultCallback resultCallback) {
        try {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference collectionReference = firestore.collection("user_contribution")
                    .document("food").collection("user_collection");
            // Both collections are picked by the same flag; the two conditions are written
            // opposite ways round but always choose the same collection name.
            CollectionReference reviewCollection = collectionReference
                    .document(oldUserId).collection(isReviews ? "review_collection" : "favourite_collection");
            CollectionReference reviewCollectionNewUser = collectionReference
                    .document(newUserId).collection(!isReviews ? "favourite_collection" : "review_collection");
            reviewCollection.get().addOnCompleteListener(
                    new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                if (task.getResult().size() > 0) {
                                    // Assumes someone is signed in. The anonymous flag of the
                                    // current account is copied into every migrated document.
                                    int is_anonymous = (FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) ? 1 : 0;
                                    ArrayList<Review> reviewList = new ArrayList<>();
                                    for (DocumentSnapshot document : task.getResult()) {
                                        try {
                                            Review review = new Review();
                                            int entityId = document.get("entity_id") == null ? 0 : Integer.parseInt(document.get("entity_id").toString());
                                            review.setEntityId(entityId);
                                            // Adding "" turns a missing field into the text
                                            // "null". The same applies to app_name, entity_image,
                                            // entity_name and table_name below.
                                            review.setAppId(document.get("app_id") + "");
                                            review.setAppName(document.get("app_name") + "");
                                            review.setTimeStamp(document.get("time_stamp") == null ? 0L : Long.parseLong(document.get("time_stamp").toString()));
                                            // A missing base_time_stamp falls back to time_stamp.
                                            // It is 0 only when both fields are missing.
                                            long base_time_stamp = document.get("base_time_stamp") == null ? review.getTimeStamp() : Long.parseLong(document.get("base_time_stamp").toString());
                                            review.setBaseTimeStamp(base_time_stamp);

                                            // The copy belongs to the new user, while base user id
                                            // keeps the old id so the origin of the review stays
                                            // known.
                                            review.setUserId(newUserId);
                                            review.setBaseUserId(oldUserId);
                                            review.setUserImageUrl(getUserPhotoUrl());
                                            review.setUserName(userName);
                                            review.setIsAnonymous(is_anonymous);
                                            review.setUserRate(document.get("user_rate") == null ? 0.0F : Float.parseFloat(document.get("user_rate").toString()));
                                            // Unlike the fields above, a missing user_review
                                            // becomes an empty string rather than "null".
                                            String userReview = "";
                                            if (document.get("user_review") != null) {
                                                userReview = document.get("user_review") + "";
                                            }
                                            review.setUserReview(userReview);
                                            review.setEntityImage(document.get("entity_image") + "");
                                            review.setEntityName(document.get("entity_name") + "");
                                            review.setTableName(document.get("table_name") + "");
                                            String photo_urls;
                                            try {
                                                if (document.get("user_photo") != null) {
                                                    // The stored photo list becomes one string through
                                                    // MediaUrlHelper.joinUrls. A failure there is
                                                    // caught, so only the photo is lost and the review
                                                    // is still copied.
                                                    photo_urls = MediaUrlHelper.joinUrls((ArrayList) document.get("user_photo"), true);
                                                    review.setUserPhoto(photo_urls);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            try {
                                                if (document.get("user_video") != null) {
                                                    photo_urls = MediaUrlHelper.joinUrls((ArrayList) document.get("user_video"), false);
                                                    review.setUserVideo(photo_urls);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            int vote_up;
                                            try {
                                                // A missing vote count gives 0. A bad value is
                                                // caught, and the setter is simply not called.
                                                vote_up = document.get("user_review_vote_up") == null ? 0 : Integer.parseInt(document.get("user_review_vote_up").toString());
                                                review.setVoteUp(vote_up);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            int vote_down;
                                            try {
                                                vote_down = document.get("user_review_vote_down") == null ? 0 : Integer.parseInt(document.get("user_review_vote_down").toString());
                                                review.setVoteDown(vote_down);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            reviewList.add(review);
                                        } catch (NumberFormatException nfex) {
                                            nfex.printStackTrace();
                                        }
                                    }
                                    if (isReviews) {
                                        // Reads what the new user has already written, so that
                                        // nothing there is lost when the old reviews overwrite it.
                                        reviewCollectionNewUser.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                // A failed read or an empty collection skips the
                                                // merge. The old reviews are still copied as they
                                                // are.
                                                if (task.isSuccessful() && task.getResult().size() > 0) {
                                                    for (DocumentSnapshot document : task.getResult()) {
                                                        try {
                                                            int entityId = document.get("entity_id") == null ? 0 : Integer.parseInt(document.get("entity_id").toString());
                                                            // Pairs documents with old reviews by entity id.
                                                            // Only the first matching review is merged, because
                                                            // of the break at the end.
                                                            for (int x = 0; x < reviewList.size(); x++) {
                                                                if (entityId == reviewList.get(x).getEntityId()) {
                                                                    // A temporary Review holds the new user's values for
                                                                    // the merge. Only its photo, video, rating and text
                                                                    // are used.
                                                                    Review review = new Review();
                                                                    review.setEntityId(entityId);
                                                                    review.setUserRate(document.get("user_rate") != null ? Float.parseFloat(document.get("user_rate").toString()) : 0.0F);
                                                                    review.setUserReview(document.get("user_review") == null ? "" : "" + document.get("user_review"));
                                                                    try {
                                                                        review.setVoteUp(document.get("user_review_vote_up") == null ? 0 : Integer.parseInt(document.get("user_review_vote_up").toString()));
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                    try {
                                                                        review.setVoteDown(document.get("user_review_vote_down") == null ? 0 : Integer.parseInt(document.get("user_review_vote_down").toString()));
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                    try {
                                                                        if (document.get("user_photo") != null) {
                                                                            String photo_urls = MediaUrlHelper.joinUrls((ArrayList) document.get("user_photo"), true);
                                                                            if (photo_urls != null && !photo_urls.trim().equalsIgnoreCase("")) {
                                                                                review.setUserPhoto(photo_urls);
                                                                            }
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                    try {
                                                                        if (document.get("user_video") != null) {
                                                                            String video_urls = MediaUrlHelper.joinUrls((ArrayList) document.get("user_video"), false);
                                                                            if (video_urls != null && !video_urls.trim().equalsIgnoreCase("")) {
                                                                                review.setUserVideo(video_urls);
                                                                            }
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }

                                                                    // Photos are joined with "#@@#", the new user's list
                                                                    // first. New "a", old "b" gives "a#@@#b". New empty,
                                                                    // old "b" gives "b". New "a", old empty gives "a".
                                                                    // If both are empty, the old value is left alone.
                                                                    String photo_urls = null;
                                                                    if (AppUtils.isNotEmptyOrNull(review.getUserPhoto())) {
                                                                        photo_urls = review.getUserPhoto();
                                                                    }
                                                                    System.out.println("Photo url :>" + photo_urls);
                                                                    if (AppUtils.isNotEmptyOrNull(reviewList.get(x).getUserPhoto())) {
                                                                        if (AppUtils.isNotEmptyOrNull(photo_urls)) {
                                                                            photo_urls = photo_urls + "#@@#" + reviewList.get(x).getUserPhoto();
                                                                        } else {
                                                                            photo_urls = reviewList.get(x).getUserPhoto();
                                                                        }
                                                                    }
                                                                    System.out.println("Photo url with old :>" + photo_urls);
                                                                    if (AppUtils.isNotEmptyOrNull(photo_urls)) {
                                                                        reviewList.get(x).setUserPhoto(photo_urls);
                                                                    }
                                                                    // Video URLs follow the same "#@@#" merge as the
                                                                    // photos: the new user's list first, then the old
                                                                    // one.
                                                                    String video_urls = null;
                                                                    if (AppUtils.isNotEmptyOrNull(review.getUserVideo())) {
                                                                        video_urls = review.getUserVideo();
                                                                    }
                                                                    if (AppUtils.isNotEmptyOrNull(reviewList.get(x).getUserVideo())) {
                                                                        if (AppUtils.isNotEmptyOrNull(video_urls)) {
                                                                            video_urls = video_urls + "#@@#" + reviewList.get(x).getUserVideo();
                                                                        } else {
                                                                            video_urls = reviewList.get(x).getUserVideo();
                                                                        }
                                                                    }
                                                                    if (AppUtils.isNotEmptyOrNull(video_urls)) {
                                                                        reviewList.get(x).setUserVideo(video_urls);
                                                                    }
                                                                    // The old rating wins unless it is 0 or less. Old 0
                                                                    // and new 4 gives 4; old 3 and new 5 keeps 3.
                                                                    if (reviewList.get(x).getUserRate() <= 0.0f && review.getUserRate() > 0.0f) {
                                                                        reviewList.get(x).setUserRate(review.getUserRate());
                                                                    }
                                                                    // The old text wins unless it is null or empty, in
                                                                    // which case the new user's text is used.
                                                                    if ((reviewList.get(x).getUserReview() == null || reviewList.get(x).getUserReview().equalsIgnoreCase(""))
                                                                            && review.getUserReview() != null && !review.getUserReview().equalsIgnoreCase("")) {
                                                                        reviewList.get(x).setUserReview(review.getUserReview());
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        } catch (NumberFormatException nfex) {
                                                            nfex.printStackTrace();
                                                        }
                                                    }
                                                }
                                                // Runs whether or not a merge happened, so a failed
                                                // read of the new user's reviews still lets the copy
                                                // go ahead.
                                                copyReviewsToNewUser(reviewList, firestore, reviewCollectionNewUser, reviewCollection, oldUserId, newUserId, isReviews, resultCallback);
                                            }
                                        });
                                    } else {
                                        copyReviewsToNewUser(reviewList, firestore, reviewCollectionNewUser, reviewCollection, oldUserId, newUserId, isReviews, resultCallback);
                                    }
                                } else {
                                    System.out.println("No data to update to new user");
                                    // Nothing to move counts as success, and the entity user lists
                                    // are not touched.
                                    resultCallback.onSuccess();
                                }
                            } else {
                                System.out.println("Get Data to update new user :: FAILED");
                                resultCallback.onError(task.getException());
                            }
                        }
                    });
        } catch (Exception ex) {
            // Only errors raised before the listener is attached end up here, such as building the
            // references. resultCallback is not called in that case.
            ex.printStackTrace();
        }
    }

    /**
     * Writes each review under newUserId with review.toMap() and deletes the old user's document
     * with the same name once the batch commits. For reviews, it then moves the entity user_list
     * entries too. onSuccess fires straight after the deletes and that migration are started,
     * without waiting for them.
     */
    private static void copyReviewsToNewUser(ArrayList<Review> reviewList, FirebaseFirestore firestore, CollectionReference reviewCollectionNewUser,
                                             CollectionReference reviewCollection, String oldUserId, String newUserId, boolean isReviews, ResultCallback resultCallback) {
        ArrayList<DocumentReference> listOfDocumentsToBeDelete = new ArrayList<>();
        WriteBatch batchStore = firestore.batch();
        for (Review review : reviewList) {
            String entityIdName = "recipe_" + review.getEntityId();
            Map<String, Object> data = review.toMap();
            DocumentReference newDocument = reviewCollectionNewUser.document(entityIdName);
            // set without options replaces the whole document. Anything the new user had there is
            // kept only through the merge in syncUserReviews.
            batchStore.set(newDocument, data);
            listOfDocumentsToBeDelete.add(reviewCollection.document(entityIdName));
        }
        batchStore.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    System.out.println("Data updated to new user");
                    for (DocumentReference documentReference : listOfDocumentsToBeDelete) {
                        documentReference.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        });
                    }
                    if (isReviews) {
                        // Only reviews appear in the per-recipe user lists. Favourites skip this
                        // step.
                        migrateEntityUserLists(oldUserId, newUserId, reviewList);
                    }
                    resultCallback.onSuccess();
                } else {
                    System.out.println("Data updated to new user :: FAILED");
                    resultCallback.onError(task.getException());
                }
            }
        });
    }

    /**
     * Replaces the local media-relation table with the signed-in user's remote
     * media_relation_history. The callback may be null. With no user signed in, only onStarted is
     * called.
     */
    public static void syncMediaRelationHistory(LifecycleCallback lifecycleCallback) {
        if (lifecycleCallback != null) {
            lifecycleCallback.onStarted();
        }
        String userId = getCurrentUserId();
        if (userId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference relationCollectionReference = getMediaRelationHistoryCollection(firestore, userId);
            relationCollectionReference.get().addOnCompleteListener(
                    new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                // The table is emptied and refilled on a new background thread.
                                // onFinished is called from that thread, not posted to the main
                                // thread as syncReviewsFromCloud does.
                                Executors.newSingleThreadExecutor().execute(() -> {
                                    try {
                                        // Clearing runs before the inserts. A failure is printed,
                                        // and the inserts still go ahead on top of whatever rows
                                        // remain.
                                        GlobalApplication.getRecipeDao().deleteMediaRelations();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        try {
                                            MediaRelation mediaRelation = new MediaRelation();
                                            mediaRelation.setEntityId(document.getData().get("entity_id") == null ? 0 : Integer.parseInt(document.getData().get("entity_id").toString()));
                                            mediaRelation.setUserId(document.getData().get("user_id") == null ? null : document.getData().get("user_id").toString());
                                            mediaRelation.setLikeStatus(document.getData().get("like_status") == null ? null : Integer.parseInt(document.getData().get("like_status").toString()));
                                            mediaRelation.setTimeStamp(document.getData().get("time_stamp") == null ? null : Long.parseLong(document.getData().get("time_stamp").toString()));
                                            GlobalApplication.getRecipeDao().insertMediaRelation(mediaRelation);
                                        } catch (NumberFormatException nfex) {
                                            nfex.printStackTrace();
                                            System.out.println("data saved local for id:" + nfex);
                                        }
                                    }
                                    if (lifecycleCallback != null) {
                                        lifecycleCallback.onFinished();
                                    }
                                });
                            } else {
                                System.out.println("Error getting documents: " + task.getException());
                                if (lifecycleCallback != null) {
                                    lifecycleCallback.onFailed();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Refers to user_collection/{userId}/media_relation_history under user_contribution/food.
     */
    public static CollectionReference getMediaRelationHistoryCollection(FirebaseFirestore firestore, String userId) {
        return firestore.collection("user_contribution")
                .document("food").collection("user_collection")
                .document(userId).collection("media_relation_history");
    }

    /**
     * Named like the review relations: entity 12, contributor "u1" and base 1000 give
     * "recipe_12_u1_1000" in the given user's history.
     */
    public static DocumentReference getMediaRelationHistoryDocument(FirebaseFirestore firestore, String userId, String entityContributorUserId, int entityId, long baseTimeStamp) {
        return getMediaRelationHistoryCollection(firestore, userId).document("recipe_" + entityId + "_" + entityContributorUserId + "_" + baseTimeStamp);
    }

    /**
     * Replaces the local review-relation table with the signed-in user's remote
     * review_relation_history, in the same way as syncMediaRelationHistory. The callback may be
     * null, and with no user signed in only onStarted is called.
     */
    public static void syncReviewRelationHistory(LifecycleCallback lifecycleCallback) {
        if (lifecycleCallback != null) {
            lifecycleCallback.onStarted();
        }
        String userId = getCurrentUserId();
        if (userId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference relationCollectionReference = firestore.collection("user_contribution")
                    .document("food").collection("user_collection")
                    .document(userId).collection("review_relation_history");
            relationCollectionReference.get().addOnCompleteListener(
                    new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                // Clearing, inserting and onFinished all happen on this background
                                // thread, in that order.
                                Executors.newSingleThreadExecutor().execute(() -> {
                                    try {
                                        GlobalApplication.getRecipeDao().deleteReviewRelations();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        try {
                                            ReviewRelation reviewRelation = new ReviewRelation();
                                            reviewRelation.setEntityId(document.getData().get("entity_id") == null ? 0 : Integer.parseInt(document.getData().get("entity_id").toString()));
                                            reviewRelation.setUserId(document.getData().get("user_id") == null ? null : document.getData().get("user_id").toString());
                                            reviewRelation.setLikeStatus(document.getData().get("like_status") == null ? null : Integer.parseInt(document.getData().get("like_status").toString()));
                                            reviewRelation.setTimeStamp(document.getData().get("time_stamp") == null ? null : Long.parseLong(document.getData().get("time_stamp").toString()));
                                            GlobalApplication.getRecipeDao().insertReviewRelation(reviewRelation);
                                        } catch (NumberFormatException nfex) {
                                            nfex.printStackTrace();
                                            System.out.println("data saved local for id:" + nfex);
                                        }
                                    }
                                    if (lifecycleCallback != null) {
                                        lifecycleCallback.onFinished();
                                    }
                                });
                            } else {
                                System.out.println("Error getting documents: " + task.getException());
                                if (lifecycleCallback != null) {
                                    lifecycleCallback.onFailed();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Rebuilds the signed-in user's local reviews from their remote review_collection. A review is
     * stored only for a recipe that exists locally and only when it has a rating or text.
     * Afterwards isOfflineMode is set, and onFinished is posted to the main thread after 200 ms.
     * The callback is required, and with no user signed in onFailed is called.
     */
    public static void syncReviewsFromCloud(LifecycleCallback lifecycleCallback) {
        lifecycleCallback.onStarted();
        String userId = getCurrentUserId();
        if (userId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference reviewCollectionReference = getReviewCollection(firestore, userId);
            reviewCollectionReference.get().addOnCompleteListener(
                    new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Executors.newSingleThreadExecutor().execute(() -> {
                                    LocalDatabase localDatabase = GlobalApplication.getRecipeDao();
                                    // Removes this user's local reviews first, so reviews deleted
                                    // remotely do not survive. The DAO runs this on the executor
                                    // thread.
                                    localDatabase.clearUserReviews(userId);
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        try {
                                            int entityId = document.getData().get("entity_id") == null ? 0 : Integer.parseInt(document.getData().get("entity_id").toString());
                                            // Reviews for recipes missing from the local database
                                            // are logged and skipped, because the entity name
                                            // below comes from the local recipe.
                                            if (localDatabase.getRecipeCount(entityId) > 0) {
                                                // only reviews that carry a rating or a text are stored locally
                                                if ((document.getData().get("user_rate") != null &&
                                                        (Float.parseFloat(document.getData().get("user_rate").toString()) > 0))
                                                        || (document.getData().get("user_review") != null && document.getData().get("user_review").toString().trim().length() > 0)) {
                                                    // Example: a rate of "0" with a review of "   " is
                                                    // skipped; a rate of 0 with the review "Nice" is
                                                    // stored.
                                                    Review review = new Review();
                                                    review.setEntityId(entityId);
                                                    // The flagged state and, below, the entity name come
                                                    // from the local recipe, not from the remote
                                                    // document.
                                                    if (localDatabase.isRecipeFlagged(entityId)) {
                                                        review.setFlagged(true);
                                                    }
                                                    review.setEntityName(localDatabase.getRecipeName(entityId));
                                                    if (document.getData().get("entity_image") != null) {
                                                        review.setEntityImage(document.getData().get("entity_image").toString());
                                                    }
                                                    review.setUserId(userId);
                                                    // A missing base_user_id means the review has always
                                                    // belonged to this user.
                                                    String base_user_id = document.getData().get("base_user_id") == null ? userId : document.getData().get("base_user_id").toString();
                                                    review.setBaseUserId(base_user_id);
                                                    review.setUserRate(document.getData().get("user_rate") == null ? null : Float.parseFloat(document.getData().get("user_rate").toString()));
                                                    if (document.getData().get("user_image_url") != null) {
                                                        review.setUserImageUrl(document.getData().get("user_image_url").toString());
                                                    }
                                                    if (document.getData().get("user_name") != null) {
                                                        review.setUserName(document.getData().get("user_name").toString());
                                                    }
                                                    // A missing time stamp gives 0, and base_time_stamp
                                                    // then falls back to that same value.
                                                    review.setTimeStamp(document.getData().get("time_stamp") == null ? 0L : Long.parseLong(document.getData().get("time_stamp").toString()));
                                                    long baseTimeStamp = document.getData().get("base_time_stamp") == null ? review.getTimeStamp() : Long.parseLong(document.getData().get("base_time_stamp").toString());
                                                    review.setBaseTimeStamp(baseTimeStamp);
                                                    if (document.getData().get("user_review") != null) {
                                                        review.setUserReview(document.getData().get("user_review").toString());
                                                    }
                                                    // A missing app_id is stored as the text "0", and a
                                                    // missing app or table name as null.
                                                    review.setAppId(document.getData().get("app_id") == null ? "0" : document.getData().get("app_id").toString());
                                                    review.setAppName(document.getData().get("app_name") == null ? null : document.getData().get("app_name").toString());
                                                    review.setTableName(document.getData().get("table_name") == null ? null : document.getData().get("table_name").toString());
                                                    localDatabase.insertReview(review);
                                                }
                                            } else {
                                                System.out.println("Recipe not exists for id:" + entityId);
                                            }
                                        } catch (NumberFormatException nfex) {
                                            // A non-numeric id, rating or time stamp drops only
                                            // this document.
                                            nfex.printStackTrace();
                                            System.out.println("data saved local for id:" + nfex);
                                        }
                                    }
                                    GlobalApplication.isOfflineMode = true;
                                    System.out.println("Review sync completed");
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    // The 200 ms delay on the main looper means onFinished runs on
                                    // the UI thread after the database work has ended.
                                    mainHandler.postDelayed(() -> lifecycleCallback.onFinished(), 200);
                                });
                            } else {
                                System.out.println("Error getting documents: " + task.getException());
                                lifecycleCallback.onFailed();
                            }
                        }
                    });
        } else {
            lifecycleCallback.onFailed();
        }
    }

    /**
     * Pushes the given local favourites to the user's remote favourite_collection in one batch. It
     * then calls syncFavouriteFlags to pull the remote list back and update the local flags.
     * lifecycleCallback is required, and with no user signed in onFailed is called.
     */
    public static void syncFavourites(ArrayList<Recipe> favouriteRecipes,
                                      LifecycleCallback lifecycleCallback, String queryLocale) {
        lifecycleCallback.onStarted();
        String userId = getCurrentUserId();
        if (userId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            WriteBatch batchStore = firestore.batch();
            if (favouriteRecipes != null && favouriteRecipes.size() > 0) {
                for (int i = 0; i < favouriteRecipes.size(); i++) {
                    // Each favourite goes to the document "recipe_" plus the recipe id, so a
                    // recipe listed twice writes the same document twice in the batch.
                    String documentName = "recipe_" + favouriteRecipes.get(i).getRecipeId();
                    FavouriteRecord favouriteRecord = new FavouriteRecord();
                    favouriteRecord.setEntityId(favouriteRecipes.get(i).getRecipeId());
                    favouriteRecord.setEntityName(favouriteRecipes.get(i).getRecipeName());
                    favouriteRecord.setEntityImage(favouriteRecipes.get(i).getImage());
                    favouriteRecord.setTableName("recipe");
                    favouriteRecord.setLocale(queryLocale);
                    // The fixed app id "403" is the same text that saveFavourite produces with
                    // String.valueOf(403).
                    favouriteRecord.setAppId("403");
                    Map<String, Object> data = favouriteRecord.toMap();
                    // set replaces each favourite document as a whole, so the locale and names
                    // always come from the current local data.
                    batchStore.set(firestore.collection("user_contribution")
                            .document("food").collection("user_collection").document(userId).collection("favourite_collection").document(documentName), data);
                }
                batchStore.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            System.out.println("Data saved non sync ids");
                        } else {
                            System.out.println("Data not saved :" + task.getException());
                        }
                        // Called whether or not the commit succeeded, so the local flags follow
                        // the remote state that results from the upload attempt.
                        syncFavouriteFlags(userId, firestore, lifecycleCallback);
                    }
                });
            } else {
                // With a null or empty list there is nothing to upload, and only the pull-back
                // runs.
                syncFavouriteFlags(userId, firestore, lifecycleCallback);
            }
        } else {
            lifecycleCallback.onFailed();
        }
    }

    /**
     * pushes the current name, photo and anonymous flag to every recipe's user_list entry the user
     * has a review for, and the anonymous flag to the review documents; a null userId returns
     * without calling the callback, and a null callback is allowed (sign-in passes none)
     */
    public static void updateUserInfoOnEntities(String userName, String userId, ResultCallback callback) {
        if (userId == null) {
            return;
        }
        try {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference reviewCollectionReference = getReviewCollection(firestore, userId);
            // Assumes someone is signed in. The anonymous flag, like the photo URL below, comes
            // from the current account rather than from userId.
            int is_anonymous = (FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) ? 1 : 0;
            Map<String, Object> anonymousMap = new HashMap<>();
            anonymousMap.put("is_anonymous", is_anonymous);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("is_anonymous", is_anonymous);
            dataMap.put("user_name", userName);
            dataMap.put("user_image_url", getUserPhotoUrl());
            reviewCollectionReference.get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                if (task.getResult().size() > 0) {
                                    WriteBatch batchStore = firestore.batch();
                                    for (DocumentSnapshot document : task.getResult()) {
                                        try {
                                            // The name is built from the entity_id field. A
                                            // missing field gives "recipe_null".
                                            String documentName = "recipe_" + document.get("entity_id");
                                            DocumentReference newDocument = firestore.collection("user_contribution")
                                                    .document("food")
                                                    .collection("entity_collection")
                                                    .document(documentName)
                                                    .collection("user_list")
                                                    .document(userId);

                                            // update requires the target document to exist. If any
                                            // user_list or review document is missing, the whole
                                            // batch fails, nothing is written, and onError is
                                            // called.
                                            batchStore.update(newDocument, dataMap);
                                            // Review documents get only the anonymous flag. The
                                            // name and photo go only to the per-recipe user list.
                                            batchStore.update(reviewCollectionReference.document(documentName), anonymousMap);

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    batchStore.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            System.out.println("Entity, user docs updated");
                                            if (callback != null) {
                                                callback.onSuccess();
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            System.out.println("Entity, user docs update fail: " + e);
                                            if (callback != null) {
                                                callback.onError(e);
                                            }
                                        }
                                    });
                                } else {
                                    System.out.println("No data to update to new user");
                                    if (callback != null) {
                                        // A user with no reviews counts as success, with nothing
                                        // written.
                                        callback.onSuccess();
                                    }
                                }
                            } else {
                                System.out.println("Get Data to update new user :: FAILED");
                                if (callback != null) {
                                    callback.onError(task.getException());
                                }
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the current user's vote on a contributor's media and adjusts that media's up and
     * down counts. mStatus 0 deletes the vote record; any other value stores it. The counts are
     * then read from the count document and changed in a batch, and sizeCallback receives the
     * counts worked out on the client without waiting for the commit. A null entityCreaterUserId
     * does nothing and calls no callback.
     */
    public static void updateMediaVote(int recipeId, String entityCreaterUserId, long baseTimeStamp, int upCountIncrement, int downCountIncrement, int mStatus, SizeCallback sizeCallback) {
        if (entityCreaterUserId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            // The vote record sits in the current user's media_relation_history, named after the
            // recipe, the contributor and the base time stamp.
            final DocumentReference userMediaRelationDocument =
                    UserContributionSync.getMediaRelationHistoryDocument(firestore, UserContributionSync.getCurrentUserId(), entityCreaterUserId, recipeId, baseTimeStamp);
            if (mStatus != 0) {
                MediaRelation mediaRelation = new MediaRelation();
                mediaRelation.setEntityId(recipeId);
                mediaRelation.setLikeStatus(mStatus);
                mediaRelation.setUserId(entityCreaterUserId);
                mediaRelation.setTimeStamp(baseTimeStamp);

                // Writing or deleting the vote record is not part of the count batch. It can
                // succeed while the count update fails, or the other way round.
                userMediaRelationDocument.set(mediaRelation.toMap())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("userMediaRelationDocument Fail:" + e);
                    }
                });
            } else {
                userMediaRelationDocument.delete().addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("User relation not deleted for nutral :" + e);
                    }
                });
            }

            final DocumentReference mediaRelationCountDocument = getMediaCountDocument(firestore, entityCreaterUserId, recipeId, baseTimeStamp);
            mediaRelationCountDocument.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    // A side whose field is missing is not written, and it is reported as 0.
                    int upCount = 0;
                    int downCount = 0;
                    System.out.println("Media Vote call of Recipe:" + recipeId + ", user:" + entityCreaterUserId + " to update, up increment:" + upCountIncrement + ", down increment:" + downCountIncrement);
                    if (task.isSuccessful()) {
                        WriteBatch batchStore = firestore.batch();
                        if (task.getResult().exists()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            if (documentSnapshot != null) {
                                System.out.println("Firestore: Media Doc exists");
                                try {
                                    if (documentSnapshot.get("user_media_vote_up") != null) {
                                        try {
                                            // getLong reads a stored number. A value kept as text
                                            // makes it throw, and the catch at 1283 handles that
                                            // case.
                                            int up = documentSnapshot.getLong("user_media_vote_up").intValue();
                                            System.out.println("Firestore: Media vote up key found:" + up);
                                            // A negative stored count is replaced by the
                                            // increment, or 0 if the increment is not positive.
                                            // Stored -2 with +1 writes 1 and reports 1; stored -2
                                            // with -1 writes 0.
                                            if (up < 0) {
                                                batchStore.update(mediaRelationCountDocument, "user_media_vote_up", (upCountIncrement > 0 ? upCountIncrement : 0));
                                                upCount += (upCountIncrement > 0 ? upCountIncrement : 0);
                                                System.out.println("Firestore: Media up count less than 0 and setting valus:" + upCount);
                                            } else {
                                                // A count of 0 is never decreased: stored 0 with -1
                                                // writes nothing and reports 0.
                                                if (up == 0 && upCountIncrement < 0) {
                                                    System.out.println("Firestore: Media up count is 0 and upIncrement is:" + upCountIncrement);
                                                } else {
                                                    System.out.println("Firestore: Media updating up count with upIncrement:" + upCountIncrement);
                                                    // Otherwise the change is applied on the server with
                                                    // FieldValue.increment, so votes cast at the same
                                                    // moment add up. The reported value is the stored
                                                    // value plus the change: stored 5 with -1 writes an
                                                    // increment of -1 and reports 4.
                                                    up += upCountIncrement;
                                                    upCount = up;
                                                    batchStore.update(mediaRelationCountDocument, "user_media_vote_up", FieldValue.increment(upCountIncrement));
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            // For a count stored as text, the new value is written
                                            // as an absolute number floored at 0 rather than as an
                                            // increment. Text "5" with +1 writes 6. Text that is
                                            // not a number throws NumberFormatException, which the
                                            // catch at 1305 handles.
                                            int up = Integer.parseInt(documentSnapshot.get("user_media_vote_up").toString());
                                            System.out.println("Firestore: Media vote up key found:" + up);
                                            if (up < 0) {
                                                batchStore.update(mediaRelationCountDocument, "user_media_vote_up", (upCountIncrement > 0 ? upCountIncrement : 0));
                                                upCount += (upCountIncrement > 0 ? upCountIncrement : 0);
                                                System.out.println("Firestore: Media up count less than 0 and setting valus:" + upCount);
                                            } else {
                                                if (up == 0 && upCountIncrement < 0) {
                                                    System.out.println("Firestore: Media up count is 0 and upIncrement is:" + upCountIncrement);
                                                } else {
                                                    System.out.println("Firestore: Media updating up count with upIncrement:" + upCountIncrement);
                                                    up += upCountIncrement;
                                                    upCount = up;
                                                    batchStore.update(mediaRelationCountDocument, "user_media_vote_up", (up > 0 ? up : 0));
                                                }
                                            }
                                        }
                                    } else {
                                        System.out.println("Firestore: Media vote up key not found");
                                    }
                                } catch (NumberFormatException nfex) {
                                    // A count that cannot be read is reset to the increment, or to
                                    // 0 if the increment is not positive.
                                    nfex.printStackTrace();
                                    System.out.println("Firestore: FORMAT ERROR, Media reseting up count with upIncrement:" + upCountIncrement);
                                    batchStore.update(mediaRelationCountDocument, "user_media_vote_up", (upCountIncrement > 0 ? upCountIncrement : 0));
                                    upCount += (upCountIncrement > 0 ? upCountIncrement : 0);
                                }

                                try {
                                    // The down count follows the same rules as the up count: a
                                    // negative value is reset, 0 is never decreased, a number is
                                    // incremented on the server, and text is written back as an
                                    // absolute value.
                                    if (documentSnapshot.get("user_media_vote_down") != null) {
                                        try {
                                            int down = documentSnapshot.getLong("user_media_vote_down").intValue();
                                            System.out.println("Firestore: Media vote down key found:" + down);
                                            if (down < 0) {
                                                down += (downCountIncrement > 0 ? downCountIncrement : 0);
                                                batchStore.update(mediaRelationCountDocument, "user_media_vote_down", (downCountIncrement > 0 ? downCountIncrement : 0));
                                                System.out.println("Firestore: Media down count less than 0 and setting valus:" + down);
                                                downCount = down;
                                            } else {
                                                if (down == 0 && downCountIncrement < 0) {
                                                    System.out.println("Firestore: Media down count is 0 and downIncrement is:" + downCountIncrement);
                                                } else {
                                                    System.out.println("Firestore: Media updating down count with downIncrement:" + downCountIncrement);
                                                    down += downCountIncrement;
                                                    batchStore.update(mediaRelationCountDocument, "user_media_vote_down", FieldValue.increment(downCountIncrement));
                                                    downCount = down;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            // value stored as text, parse it
                                            ex.printStackTrace();
                                            int down = Integer.parseInt(documentSnapshot.get("user_media_vote_down").toString());
                                            System.out.println("Firestore: Media vote down key found:" + down);
                                            if (down < 0) {
                                                down += (downCountIncrement > 0 ? downCountIncrement : 0);
                                                batchStore.update(mediaRelationCountDocument, "user_media_vote_down", (downCountIncrement > 0 ? downCountIncrement : 0));
                                                System.out.println("Firestore: Media down count less than 0 and setting valus:" + down);
                                                downCount = down;
                                            } else {
                                                if (down == 0 && downCountIncrement < 0) {
                                                    System.out.println("Firestore: Media down count is 0 and downIncrement is:" + downCountIncrement);
                                                } else {
                                                    System.out.println("Firestore: Media updating down count with downIncrement:" + downCountIncrement);
                                                    down += downCountIncrement;
                                                    batchStore.update(mediaRelationCountDocument, "user_media_vote_down", (down > 0 ? down : 0));
                                                    downCount = down;
                                                }
                                            }
                                        }
                                    } else {
                                        System.out.println("Firestore: Media vote down key not found");
                                    }
                                } catch (NumberFormatException nfex) {
                                    nfex.printStackTrace();
                                    System.out.println("Firestore: FORMAT ERROR, Media reseting down count with downIncrement:" + downCountIncrement);
                                    // As for the up count, an unreadable down count is reset to
                                    // the increment floored at 0, and that value is reported.
                                    batchStore.update(mediaRelationCountDocument, "user_media_vote_down", (downCountIncrement > 0 ? downCountIncrement : 0));
                                    downCount = 0 + (downCountIncrement > 0 ? downCountIncrement : 0);
                                }
                            }
                        } else {
                            // A missing count document is created with both increments floored at
                            // 0. Up +1 and down -1 give 1 and 0.
                            System.out.println("Firestore: Media No document, will be created:" + task.getException());
                            MediaCount mediaCount = new MediaCount();
                            mediaCount.setEntityId(recipeId);
                            mediaCount.setUserId(entityCreaterUserId);
                            mediaCount.setBaseTimeStamp(baseTimeStamp);
                            mediaCount.setVoteUp((upCountIncrement > 0 ? upCountIncrement : 0));
                            mediaCount.setVoteDown((downCountIncrement > 0 ? downCountIncrement : 0));

                            // set creates the document with all its fields at once, so later calls
                            // find it and take the update branches above.
                            batchStore.set(mediaRelationCountDocument, mediaCount.toMap());
                            upCount += (upCountIncrement > 0 ? upCountIncrement : 0);
                            downCount += (downCountIncrement > 0 ? downCountIncrement : 0);
                        }

                        System.out.println("Firebase: Media Vote final to UI, up count:" + upCount + ", down count:" + downCount);
                        // The commit is only logged. Its outcome does not affect what the callback
                        // receives.
                        batchStore.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    System.out.println("Firestore: Media doc created and vote update Success");
                                } else {
                                    System.out.println("Firestore: Media doc created Fail:" + task.getException());
                                }
                            }
                        });

                        if (sizeCallback != null) {
                            // Reports the counts before the commit ends, so the UI shows the new
                            // value at once even if the write later fails.
                            sizeCallback.onSuccess(upCount, downCount);
                        }
                    } else {
                        if (sizeCallback != null) {
                            // Only a failed read of the count document reports a failure, and then
                            // nothing is written to the counts.
                            sizeCallback.onFailure(task.getException());
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces one media field (dataParameter) with the list built from data, in both the user's
     * review document and the recipe's user_list entry, in a single batch. Both documents must
     * already exist, because update fails on a missing one, and a failure goes to onError. The
     * callback may be null. With no user signed in, nothing happens.
     */
    public static void saveRecipeUserData(int recipeId, String dataParameter, String data, ResultCallback resultCallback) {
        String userId = getCurrentUserId();
        if (userId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            WriteBatch batchStore = firestore.batch();
            DocumentReference userDocumentReference = getReviewDocument(firestore, userId, recipeId);
            DocumentReference newDocumentReference = getEntityUserListDocument(firestore, userId, recipeId);

            // The text in data is turned into the list of maps stored in Firestore by
            // MediaUrlHelper.toMediaList.
            ArrayList<Map<String, Object>> mediaList = MediaUrlHelper.toMediaList(data);
            batchStore.update(userDocumentReference, dataParameter, mediaList);
            batchStore.update(newDocumentReference, dataParameter, mediaList);
            batchStore.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        if (resultCallback != null) {
                            resultCallback.onSuccess();
                        }
                    } else {
                        if (resultCallback != null) {
                            resultCallback.onError(task.getException());
                        }
                        System.out.println("Data not saved :" + task.getException());
                    }
                }
            });
        }
    }

    /**
     * Records a vote on a contributor's review and adjusts its up and down counts. The vote record
     * goes in the current user's review_relation_history, named with voterUserId. The counts are
     * read from the contributor's user_list entry and written both there and to the contributor's
     * own review document, in two separate batches. The callback receives the counts worked out on
     * the client before either commit ends. A null entityCreaterUserId does nothing.
     */
    public static void updateReviewVote(int recipeId, String entityCreaterUserId, String voterUserId, long basetTimeStamp, int upCountIncrement, int downCountIncrement, int mStatus, SizeCallback callback) {
        if (entityCreaterUserId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            // newUserDoc is the contributor's own copy of the review, and it gets the same count
            // changes as the user_list entry.
            DocumentReference newUserDoc = getReviewDocument(firestore, entityCreaterUserId, recipeId);
            final DocumentReference userReviewDocumentReference = getEntityUserListDocument(firestore, entityCreaterUserId, recipeId);
            final DocumentReference userReviewsRelationDocument =
                    getReviewRelationHistoryDocument(firestore, UserContributionSync.getCurrentUserId(), voterUserId, recipeId, basetTimeStamp);

            // mStatus 0 removes the vote record; any other value stores it with the like status
            // and time stamp.
            if (mStatus != 0) {
                ReviewRelation reviewRelation = new ReviewRelation();
                reviewRelation.setEntityId(recipeId);
                reviewRelation.setLikeStatus(mStatus);
                reviewRelation.setUserId(voterUserId);
                reviewRelation.setTimeStamp(basetTimeStamp);
                userReviewsRelationDocument.set(reviewRelation.toMap())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("userReviewsRelationDocument Fail:" + e);
                    }
                });
            } else {
                userReviewsRelationDocument.delete().addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("User relation not deleted for nutral :" + e);
                    }
                });
            }
            // The counts are read only from the user_list entry. The contributor's own review
            // document is assumed to hold the same values.
            userReviewDocumentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    int upCount = 0;
                    int downCount = 0;
                    System.out.println("Review Vote call of Recipe:" + recipeId + ", user:" + entityCreaterUserId + " to update, upIncrement:" + upCountIncrement + ", downIncrement:" + downCountIncrement);
                    if (task.isSuccessful()) {
                        WriteBatch batchStoreNew = firestore.batch();
                        WriteBatch userBatchStoreNew = firestore.batch();
                        // A successful get gives a snapshot even when the document is missing.
                        // Every field then reads as null, and the set-with-merge branches below
                        // create the document with just those fields.
                        if (task.getResult() != null) {
                            DocumentSnapshot documentSnapshot = task.getResult();

                            try {
                                if (documentSnapshot.get("user_review_vote_up") != null) {
                                    try {
                                        // Same rules as the media votes: a negative count is reset
                                        // to the increment floored at 0, 0 is never decreased, and
                                        // otherwise FieldValue.increment is applied. Stored 3 with
                                        // +1 reports 4.
                                        int up = documentSnapshot.getLong("user_review_vote_up").intValue();
                                        System.out.println("Firestore: Review vote up key found:" + up);
                                        if (up < 0) {
                                            up += (upCountIncrement > 0 ? upCountIncrement : 0);
                                            batchStoreNew.update(userReviewDocumentReference, "user_review_vote_up", (upCountIncrement > 0 ? upCountIncrement : 0));
                                            userBatchStoreNew.update(newUserDoc, "user_review_vote_up", (upCountIncrement > 0 ? upCountIncrement : 0));
                                            upCount = up;
                                            System.out.println("Firestore: Review up count less than 0 and setting valus:" + upCount);
                                        } else {
                                            if (up == 0 && upCountIncrement < 0) {
                                                System.out.println("Firestore: Review up count is 0 and upIncrement is:" + upCountIncrement);
                                            } else {
                                                System.out.println("Firestore: Review updating up count with upIncrement:" + upCountIncrement);
                                                up += upCountIncrement;
                                                upCount = up;
                                                // The increment is widened to long, and the same
                                                // change is queued in both batches, so the two
                                                // copies move together whenever both commits
                                                // succeed.
                                                batchStoreNew.update(userReviewDocumentReference, "user_review_vote_up", FieldValue.increment((long) upCountIncrement));
                                                userBatchStoreNew.update(newUserDoc, "user_review_vote_up", FieldValue.increment((long) upCountIncrement));
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        // A count stored as text is parsed and written back as an
                                        // absolute value floored at 0: text "3" with -1 writes 2
                                        // to both documents.
                                        int up = Integer.parseInt(documentSnapshot.get("user_review_vote_up").toString());
                                        System.out.println("Firestore: Review vote up key found:" + up);
                                        if (up < 0) {
                                            up += (upCountIncrement > 0 ? upCountIncrement : 0);
                                            batchStoreNew.update(userReviewDocumentReference, "user_review_vote_up", (upCountIncrement > 0 ? upCountIncrement : 0));
                                            userBatchStoreNew.update(newUserDoc, "user_review_vote_up", (upCountIncrement > 0 ? upCountIncrement : 0));
                                            upCount = up;
                                            System.out.println("Firestore: Review up count less than 0 and setting valus:" + upCount);
                                        } else {
                                            if (up == 0 && upCountIncrement < 0) {
                                                System.out.println("Firestore: Review up count is 0 and upIncrement is:" + upCountIncrement);
                                            } else {
                                                System.out.println("Firestore: Review updating up count with upIncrement:" + upCountIncrement);
                                                up += upCountIncrement;
                                                upCount = up;
                                                batchStoreNew.update(userReviewDocumentReference, "user_review_vote_up", (up > 0 ? up : 0));
                                                userBatchStoreNew.update(newUserDoc, "user_review_vote_up", (up > 0 ? up : 0));
                                            }
                                        }
                                    }
                                } else {
                                    // mergeFields writes only this one field and leaves the rest
                                    // of the entry as it is, creating the document if it does not
                                    // exist. A missing up count with +1 stores 1 and reports 1.
                                    Map<String, Object> dataMapUp = new HashMap<>();
                                    dataMapUp.put("user_review_vote_up", (upCountIncrement > 0 ? upCountIncrement : 0));
                                    batchStoreNew.set(userReviewDocumentReference, dataMapUp, SetOptions.mergeFields("user_review_vote_up"));
                                    userBatchStoreNew.set(newUserDoc, dataMapUp, SetOptions.mergeFields("user_review_vote_up"));
                                    upCount = 0 + (upCountIncrement > 0 ? upCountIncrement : 0);
                                    System.out.println("Firestore: Review vote up key not found and resetng with:" + upCount);
                                }
                            } catch (NumberFormatException nfex) {
                                // Text that is not a number resets both copies to the increment
                                // floored at 0.
                                nfex.printStackTrace();
                                System.out.println("Firestore: FORMAT ERROR, Review reseting up count with upIncrement:" + upCountIncrement);
                                batchStoreNew.update(userReviewDocumentReference, "user_review_vote_up", (upCountIncrement > 0 ? upCountIncrement : 0));
                                userBatchStoreNew.update(newUserDoc, "user_review_vote_up", (upCountIncrement > 0 ? upCountIncrement : 0));
                                upCount = 0 + (upCountIncrement > 0 ? upCountIncrement : 0);
                            }
                            try {
                                if (documentSnapshot.get("user_review_vote_down") != null) {
                                    try {
                                        // The down count follows exactly the same cases as the up
                                        // count, written to both documents.
                                        int down = documentSnapshot.getLong("user_review_vote_down").intValue();
                                        System.out.println("Firestore: Review vote down key found:" + down);
                                        if (down < 0) {
                                            down += (downCountIncrement > 0 ? downCountIncrement : 0);
                                            batchStoreNew.update(userReviewDocumentReference, "user_review_vote_down", (downCountIncrement > 0 ? downCountIncrement : 0));
                                            userBatchStoreNew.update(newUserDoc, "user_review_vote_down", (downCountIncrement > 0 ? downCountIncrement : 0));
                                            downCount = down;
                                            System.out.println("Firestore: Review down count less than 0 and setting valus:" + downCount);
                                        } else {
                                            if (down == 0 && downCountIncrement < 0) {
                                                System.out.println("Firestore: Review down count is 0 and downIncrement is:" + downCountIncrement);
                                            } else {
                                                System.out.println("Firestore: Review updating down count with downIncrement:" + downCountIncrement);
                                                down += downCountIncrement;
                                                downCount = down;
                                                batchStoreNew.update(userReviewDocumentReference, "user_review_vote_down", FieldValue.increment((long) downCountIncrement));
                                                userBatchStoreNew.update(newUserDoc, "user_review_vote_down", FieldValue.increment((long) downCountIncrement));
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // value stored as text, parse it
                                        ex.printStackTrace();
                                        int down = Integer.parseInt(documentSnapshot.get("user_review_vote_down").toString());
                                        System.out.println("Firestore: Review vote down key found:" + down);
                                        if (down < 0) {
                                            down += (downCountIncrement > 0 ? downCountIncrement : 0);
                                            batchStoreNew.update(userReviewDocumentReference, "user_review_vote_down", (downCountIncrement > 0 ? downCountIncrement : 0));
                                            userBatchStoreNew.update(newUserDoc, "user_review_vote_down", (downCountIncrement > 0 ? downCountIncrement : 0));
                                            downCount = down;
                                            System.out.println("Firestore: Review down count less than 0 and setting valus:" + downCount);
                                        } else {
                                            if (down == 0 && downCountIncrement < 0) {
                                                System.out.println("Firestore: Review down count is 0 and downIncrement is:" + downCountIncrement);
                                            } else {
                                                System.out.println("Firestore: Review updating down count with downIncrement:" + downCountIncrement);
                                                down += downCountIncrement;
                                                downCount = down;
                                                batchStoreNew.update(userReviewDocumentReference, "user_review_vote_down", (down > 0 ? down : 0));
                                                userBatchStoreNew.update(newUserDoc, "user_review_vote_down", (down > 0 ? down : 0));
                                            }
                                        }
                                    }
                                } else {
                                    // Like the up count: a missing down count is set through
                                    // mergeFields to the increment floored at 0, touching no other
                                    // field.
                                    Map<String, Object> dataMapDown = new HashMap<>();
                                    dataMapDown.put("user_review_vote_down", (downCountIncrement > 0 ? downCountIncrement : 0));
                                    batchStoreNew.set(userReviewDocumentReference, dataMapDown, SetOptions.mergeFields("user_review_vote_down"));
                                    userBatchStoreNew.set(newUserDoc, dataMapDown, SetOptions.mergeFields("user_review_vote_down"));
                                    downCount = 0 + (downCountIncrement > 0 ? downCountIncrement : 0);
                                    System.out.println("Firestore: Vote down key not found and resetng with:" + downCount);
                                }
                            } catch (NumberFormatException nfex) {
                                nfex.printStackTrace();
                                System.out.println("Firestore: FORMAT ERROR, Review reseting down count with downIncrement:" + downCountIncrement);
                                batchStoreNew.update(userReviewDocumentReference, "user_review_vote_down", (downCountIncrement > 0 ? downCountIncrement : 0));
                                userBatchStoreNew.update(newUserDoc, "user_review_vote_down", (downCountIncrement > 0 ? downCountIncrement : 0));
                                downCount = 0 + (downCountIncrement > 0 ? downCountIncrement : 0);
                            }
                        }

                        System.out.println("Firebase: Vote final to UI, up count:" + upCount + ", down count:" + downCount);

                        // The two batches commit on their own, so one copy of the counts can be
                        // updated while the other is not. Both results are only logged.
                        batchStoreNew.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    System.out.println("Firebase: review Vote batch data saved");
                                } else {
                                    System.out.println("Firebase: review Vote batch data NOT saved: " + task.getException());
                                }
                            }
                        });
                        userBatchStoreNew.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    System.out.println("Firebase: review Vote batch data NOT saved: " + task.getException());
                                }
                            }
                        });
                        if (callback != null) {
                            // The computed counts go to the UI at once, without waiting for either
                            // commit.
                            callback.onSuccess(upCount, downCount);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(task.getException());
                        }
                    }
                }
            });
        }
    }


    /**
     * Writes the user's rating, text and time stamp to both their review document and the recipe's
     * user_list entry in one batch. mergeFields limits the write to the listed fields, so photos,
     * names and other fields stay as they are, and a missing document is created. A new review
     * also resets both vote counts and base_time_stamp to 0. With no user signed in, nothing
     * happens, and a failure is only printed.
     */
    public static void saveUserReview(final Review review, boolean isNewReview) {
        String userId = getCurrentUserId();
        if (userId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            WriteBatch batchStore = firestore.batch();
            DocumentReference userDocumentReference = getReviewDocument(firestore, userId, review.getEntityId());
            DocumentReference newDocumentReference = getEntityUserListDocument(firestore, userId, review.getEntityId());
            Map<String, Object> data = new HashMap<>();
            // The names passed to mergeFields. Only keys in this list are written from data.
            List<String> removeFields = new ArrayList<>();
            data.put("user_rate", review.getUserRate());
            data.put("user_review", review.getUserReview());
            data.put("time_stamp", review.getTimeStamp());
            removeFields.add("user_rate");
            removeFields.add("user_review");
            removeFields.add("time_stamp");
            if (isNewReview) {
                data.put("user_review_vote_up", 0);
                data.put("user_review_vote_down", 0);
                // A new review starts with base_time_stamp 0.
                data.put("base_time_stamp", 0);
                removeFields.add("user_review_vote_up");
                removeFields.add("user_review_vote_down");
                removeFields.add("base_time_stamp");
            } else {
                // An edited review keeps its stored base time stamp unless a positive one is
                // supplied. For example, 0 leaves the stored value alone, while 1000 overwrites
                // it.
                if (review.getBaseTimeStamp() > 0) {
                    data.put("base_time_stamp", review.getBaseTimeStamp());
                    removeFields.add("base_time_stamp");
                }
            }

            // The same data goes to both documents, so the user's own copy and the per-recipe
            // entry stay the same for these fields.
            batchStore.set(userDocumentReference, data, SetOptions.mergeFields(removeFields));
            batchStore.set(newDocumentReference, data, SetOptions.mergeFields(removeFields));

            batchStore.commit()
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            System.out.println("Data not saved :" + e);
                        }
                    });
        }
    }

    /**
     * Saves a review's photo or video. If the user's entry for the recipe already exists, only
     * that media field is updated. Otherwise the whole review is uploaded. In both cases a zeroed
     * media count document is written at once, without waiting for the existence check.
     */
    public static void uploadReviewMedia(final Review review, boolean isImage) {
        checkReviewExists(review.getEntityId(), new ValueCallback() {
            @Override
            public void onResult(boolean exists) {
                if (exists) {
                    String field = isImage ? "user_photo" : "user_video";
                    String data = isImage ? review.getUserPhoto() : review.getUserVideo();
                    // A null callback is passed, so a failed media update is only printed inside
                    // saveRecipeUserData.
                    saveRecipeUserData(review.getEntityId(), field, data, null);
                } else {
                    // A missing entry, or a failed existence check, uploads the full review. Its
                    // maps then carry the media fields.
                    uploadReview(review);
                }
            }
        });

        // The count document is named from the review's user id and time stamp. set replaces any
        // count document with that name, so earlier votes on it go back to 0.
        createMediaCountDoc(review.getUserId(), review.getEntityId(), review.getTimeStamp());
    }

    /**
     * Records the signed-in account in user_detail/{uid} in one batch: the login profile, an app
     * account for the fixed id "403", and a device entry for deviceId. firebaseUser must not be
     * null. The callback may be null and receives the commit result.
     */
    public static void saveUserBasicInfo(final FirebaseUser firebaseUser, String appCode, String appName,
                                         String deviceId, ResultCallback resultCallback) {
        FirebaseFirestore firestore = GlobalApplication.getFirestore();
        WriteBatch batchStore = firestore.batch();
        DocumentReference userDetailReference = firestore.collection("user_detail")
                .document(firebaseUser.getUid());
        DocumentReference userProfileDocument =
                userDetailReference.collection("profile")
                        .document("login_info");
        UserLoginInfo userInfo = new UserLoginInfo(
                firebaseUser.getUid(), firebaseUser.getDisplayName(), firebaseUser.getEmail(),
                firebaseUser.getPhoneNumber(), (firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : null), 0);

        // mergeFields keeps the write to the fields that UserLoginInfo lists, so other fields
        // already in login_info stay as they are.
        batchStore.set(userProfileDocument, userInfo.toMap(), SetOptions.mergeFields(userInfo.getMergeFields()));

        // The account document is written with set and no options, so it is replaced as a whole on
        // each sign-in.
        AppAccount appAccount = new AppAccount("403", appCode, appName, null);
        // create app collection
        batchStore.set(userDetailReference.collection("app_collection")
                .document("403"), appAccount.toMap());

        // Create device collection for new device documents
        DocumentReference userDeviceDocument =
                userDetailReference.collection("device_collection")
                        .document(deviceId);
        DeviceInfo deviceInfo = new DeviceInfo(deviceId, 0);

        // Like the profile, only the fields listed by DeviceInfo are merged into the device
        // document.
        batchStore.set(userDeviceDocument, deviceInfo.toMap(), SetOptions.mergeFields(deviceInfo.getMergeFields()));

        batchStore.commit()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            System.out.println("UserBasicInfo saved");
                            if (resultCallback != null) {
                                resultCallback.onSuccess();
                            }
                        } else {
                            System.out.println("Data not saved :" + task.getException());
                            if (resultCallback != null) {
                                resultCallback.onError(task.getException());
                            }
                        }
                    }
                });
    }

    /**
     * Writes one favourite for the signed-in user, replacing the document "recipe_" plus the
     * recipe id. With no user signed in, nothing happens. Results are only printed.
     */
    public static void saveFavourite(Recipe recipe, String queryLocale) {
        String userId = getCurrentUserId();
        if (userId != null) {
            FirebaseFirestore db = GlobalApplication.getFirestore();
            String documentName = "recipe_" + recipe.getRecipeId();
            FavouriteRecord favouriteRecord = new FavouriteRecord();
            favouriteRecord.setEntityId(recipe.getRecipeId());
            favouriteRecord.setEntityName(recipe.getRecipeName());
            favouriteRecord.setEntityImage(recipe.getImage());
            favouriteRecord.setTableName("recipe");
            favouriteRecord.setLocale(queryLocale);
            favouriteRecord.setAppId(String.valueOf(403));

            Map<String, Object> data = favouriteRecord.toMap();
            db.collection("user_contribution").document("food")
                    .collection("user_collection")
                    .document(userId)
                    .collection("favourite_collection")
                    .document(documentName)
                    .set(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        System.out.println("Data saved recipe");
                    } else {
                        System.out.println("Data not saved :" + task.getException());
                    }
                }
            });
        }
    }

    /**
     * Writes the full review to the user's review document and to the recipe's user_list entry in
     * one batch, each replaced as a whole. The review document gets review.toMap() and the entry
     * gets toEntityUserMap(). With no user signed in, nothing happens.
     */
    public static void uploadReview(Review review) {
        String userId = getCurrentUserId();
        if (userId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            WriteBatch batchStore = firestore.batch();
            Map<String, Object> reviewMap = review.toMap();
            DocumentReference userDocumentReference = getReviewDocument(firestore, userId, review.getEntityId());
            Map<String, Object> reviewUserMap = review.toEntityUserMap();
            DocumentReference newDocumentReference = getEntityUserListDocument(firestore, userId, review.getEntityId());

            batchStore.set(userDocumentReference, reviewMap);
            batchStore.set(newDocumentReference, reviewUserMap);

            batchStore.commit().addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    System.out.println("Data not saved :" + e);
                }
            });
        }
    }


    /**
     * Does not remove the device document. It merges the same DeviceInfo(deviceId, 0) fields that
     * saveUserBasicInfo writes and leaves the document in place. The callback may be null.
     */
    public static void deleteDevice(String userId, String deviceId, ResultCallback resultCallback) {
        DocumentReference deviceReference = GlobalApplication.getFirestore()
                .collection("user_detail")
                .document(userId)
                .collection("device_collection")
                .document(deviceId);


        DeviceInfo deviceInfo = new DeviceInfo(deviceId, 0);
        deviceReference.set(deviceInfo.toMap(), SetOptions.mergeFields(deviceInfo.getMergeFields()))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            if (resultCallback != null) {
                                resultCallback.onSuccess();
                            }
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onError(task.getException());
                            }
                        }

                    }
                });
    }

    /**
     * Passes true when the user_list entry for the current user and this recipe exists. It passes
     * false when the entry is missing or the read fails, so callers cannot tell those two cases
     * apart.
     */
    public static void checkReviewExists(final int recipeId, ValueCallback valueCallback) {
        DocumentReference newUserReviewDocumentReference = getEntityUserListDocument(GlobalApplication.getFirestore(), getCurrentUserId(), recipeId);
        newUserReviewDocumentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        if (valueCallback != null) {
                            valueCallback.onResult(true);
                        }
                    } else {
                        if (valueCallback != null) {
                            valueCallback.onResult(false);
                        }
                    }
                } else {
                    if (valueCallback != null) {
                        valueCallback.onResult(false);
                    }
                }
            }
        });

    }

    /**
     * Deletes the signed-in user's favourite document for this recipe. Deleting a document that
     * does not exist also succeeds, so the call is harmless when the recipe was not a favourite.
     */
    public static void removeFavourite(final int recipeId) {
        String userId = getCurrentUserId();
        if (userId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            String documentName = "recipe_" + recipeId;
            firestore.collection("user_contribution")
                    .document("food").collection("user_collection").document(userId)
                    .collection("favourite_collection").document(documentName).delete()
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            System.out.println("Data not saved :" + e);
                        }
                    });
        }

    }

    /**
     * Deletes the media count document for this contributor, recipe and time stamp, not the vote
     * record in a user's history.
     */
    public static void deleteMediaRelation(String userId, int recipeId, long baseTimeStamp) {
        DocumentReference mediaCountDocument =
                getMediaCountDocument(GlobalApplication.getFirestore(), userId, recipeId, baseTimeStamp);
        mediaCountDocument.delete().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("User relation not deleted for nutral :" + e);
            }
        });
    }


    /**
     * Creates or replaces the count document for one piece of media with both counts at 0. A null
     * contributor id does nothing. A failure is not reported.
     */
    public static void createMediaCountDoc(String contributorUserId, int entityId, long baseTimeStamp) {
        if (contributorUserId != null) {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            DocumentReference ref = getMediaCountDocument(firestore, contributorUserId, entityId, baseTimeStamp);

            MediaCount pmc = new MediaCount();
            pmc.setEntityId(entityId);
            pmc.setUserId(contributorUserId);
            pmc.setBaseTimeStamp(baseTimeStamp);
            pmc.setVoteUp(0);
            pmc.setVoteDown(0);
            ref.set(pmc.toMap())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                System.out.println("Media count doc created.");
                            }
                        }
                    });
        }
    }

    /**
     * Returns null when nobody is signed in.
     */
    public static FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Returns the signed-in user's uid, or null when nobody is signed in. Most methods here check
     * for null and skip their remote work.
     */
    public static String getCurrentUserId() {
        FirebaseUser firebaseUser = getCurrentUser();
        String userId = null;
        if (firebaseUser != null) {
            userId = firebaseUser.getUid();
        }

        return userId;
    }

    /**
     * writes sp_user_block_status as 1 when userId or deviceId is blocked and 0 otherwise;
     * onSuccess means the check finished, not that the user is allowed, so the stored status must
     * be read; null userId or deviceId calls onError(null)
     */
    public static void checkUserBlocked(String userId, String deviceId,
                                        SharedPreferences.Editor editor, ResultCallback callback) {
        if (userId == null || deviceId == null) {
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        FirebaseFirestore firestore = GlobalApplication.getFirestore();
        try {

            CollectionReference reviewCollectionReference = firestore.collection("user_contribution")
                    .document("food")
                    .collection("user_contribute_config");

            CollectionReference blockUserCollectionReference = reviewCollectionReference
                    .document("blocked_user_list")
                    .collection("list");

            blockUserCollectionReference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        // The blocked-user table is emptied and refilled with every id in the
                        // list, on a new background thread. The loop does not stop at a match, so
                        // all ids are stored.
                        Executors.newSingleThreadExecutor().execute(() -> {
                            LocalDatabase localDatabase = GlobalApplication.getRecipeDao();
                            localDatabase.deleteBlockedUsers();
                            int status = 0;
                            for (DocumentSnapshot document : task.getResult()) {
                                // Ids are compared without regard to letter case: a user id "AbC"
                                // matches a document named "abc".
                                if (document.getId().equalsIgnoreCase(userId)) {
                                    status = 1;
                                }
                                localDatabase.insertBlockedUser(new BlockedUser(document.getId(), 0));
                            }
                            editor.putInt("sp_user_block_status", status).apply();
                            // A blocked user skips the device check. Status 1 is already stored,
                            // and the device step below would overwrite it.
                            if (status == 1) {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                                return;
                            }

                            // check device id
                            CollectionReference blockDeviceCollectionReference = reviewCollectionReference
                                    .document("blocked_device_list")
                                    .collection("list");
                            // The device list is read only for users who are not blocked. Its
                            // listener runs on the main thread, not on this executor.
                            blockDeviceCollectionReference.get().addOnCompleteListener(
                                    new OnCompleteListener<QuerySnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                            if (task.isSuccessful()) {
                                                int status = 0;
                                                for (DocumentSnapshot document : task.getResult()) {
                                                    // The first matching device id decides the result.
                                                    // Device ids are not stored locally.
                                                    if (document.getId().equalsIgnoreCase(deviceId)) {
                                                        status = 1;
                                                        break;
                                                    }
                                                }
                                                // Overwrites the value written at 1949 with the
                                                // device result, which may be 0 or 1.
                                                editor.putInt("sp_user_block_status", status).apply();
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                            } else {
                                                if (callback != null) {
                                                    callback.onError(task.getException());
                                                }
                                            }
                                        }
                                    });
                        });
                    } else {
                        if (callback != null) {
                            callback.onError(task.getException());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when nobody is signed in or the account has no photo.
     */
    public static String getUserPhotoUrl() {
        FirebaseUser firebaseUser = getCurrentUser();
        String url = null;
        if (firebaseUser != null) {
            if (firebaseUser.getPhotoUrl() != null) {
                url = firebaseUser.getPhotoUrl().toString();
            }
        }
        return url;
    }

    public static String getUserDisplayName(Context context) {
        FirebaseUser firebaseUser = getCurrentUser();
        String name = null;
        if (firebaseUser != null) {
            if (!TextUtils.isEmpty(firebaseUser.getDisplayName())) {
                name = firebaseUser.getDisplayName();
            } else if (!TextUtils.isEmpty(firebaseUser.getEmail())) {
                name = firebaseUser.getEmail();
            } else if (!TextUtils.isEmpty(firebaseUser.getPhoneNumber())) {
                name = firebaseUser.getPhoneNumber();
            } else if (firebaseUser.isAnonymous()) {
                name = context.getResources().getString(R.string.sign_in_guest_text);
            }
        }
        return name;
    }

    /**
     * sets isNotificationsEnabled from the media_verification status; a failed read leaves the
     * flag as it was and calls onError
     */
    public static void loadMediaVerificationConfig(ResultCallback callback) {
        FirebaseFirestore firestore = GlobalApplication.getFirestore();
        try {

            CollectionReference reviewCollectionReference = firestore.collection("user_contribution")
                    .document("food")
                    .collection("user_contribute_config");
            reviewCollectionReference
                    .document("media_verification").get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                boolean status = false;
                                try {
                                    if (document != null && document.get("status") != null) {
                                        // The cast requires a boolean field. A value of another
                                        // type throws ClassCastException, which is caught and
                                        // leaves status false. A missing document or field also
                                        // gives false.
                                        status = (Boolean) document.get("status");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                GlobalApplication.isNotificationsEnabled = status;
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(task.getException());
                                }
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refers to entity_collection/recipe_{entityId}/user_list, where each user's entry for one
     * recipe is kept.
     */
    public static CollectionReference getEntityUserListCollection(FirebaseFirestore firestore, int entityId) {
        return firestore.collection("user_contribution")
                .document("food")
                .collection("entity_collection")
                .document("recipe_" + entityId)
                .collection("user_list");
    }

    /**
     * Refers to user_collection/{userId}/review_collection, holding one document per reviewed
     * recipe.
     */
    public static CollectionReference getReviewCollection(FirebaseFirestore firestore, String userId) {
        return firestore.collection("user_contribution")
                .document("food")
                .collection("user_collection")
                .document(userId)
                .collection("review_collection");
    }

    /**
     * The entry is named by the user id, so each user has at most one entry per recipe.
     */
    public static DocumentReference getEntityUserListDocument(FirebaseFirestore firestore, String userId, int entityId) {
        return getEntityUserListCollection(firestore, entityId).document(userId);
    }

    /**
     * Gives "user_contribution/user_photo/" for photos and "user_contribution/user_video/" for
     * videos, ending in a slash so a file name can follow.
     */
    public static String getMediaFolderPath(boolean isPhoto) {
        return "user_contribution/"
                + ((isPhoto) ? "user_photo" : "user_video") + "/";
    }

    /**
     * User "u1", entity 12, time stamp 1000, a photo with the extension gives "u1_12_1000.jpg"; a
     * video without it gives "u1_12_1000". With nobody signed in, the name starts with "null".
     */
    public static String buildMediaFileName(int entityId, long baseTimeStamp, boolean isPhoto, boolean addExtension) {
        String extension = (isPhoto) ? ".jpg" : ".mp4";
        return "" + getCurrentUserId() + "_" + entityId + "_" + baseTimeStamp + (addExtension ? extension : "");
    }

    public static String timestampToString(Timestamp mTimeStamp) {
        // Uses Date.toString, so the text follows the device's default time zone. A null timestamp
        // throws NullPointerException.
        return mTimeStamp.toDate().toString();
    }

    /**
     * Refers to entity_collection/recipe_{entityId}/media_relation_count, which holds one count
     * document per piece of media.
     */
    public static CollectionReference getMediaRelationCountCollection(FirebaseFirestore firestore, int entityId) {
        return firestore.collection("user_contribution")
                .document("food")
                .collection("entity_collection")
                .document("recipe_" + entityId)
                .collection("media_relation_count");
    }

    public static DocumentReference getMediaCountDocument(FirebaseFirestore firestore, String contributorUserId, int entityId, long baseTimeStamp) {
        // Contributor "u1" and base time stamp 1000 give the document "u1_1000" in that recipe's
        // count collection.
        return getMediaRelationCountCollection(firestore, entityId).document(contributorUserId + "_" + baseTimeStamp);
    }
}
