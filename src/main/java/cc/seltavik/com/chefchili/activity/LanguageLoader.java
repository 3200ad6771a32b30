/*
 * Lets the user switch to a downloaded language. It gets that language's data from an on-demand
 * module, a zip already on disk, or a zip in Firebase Storage, then unpacks it and restarts
 * Splash. onCreate picks the path: if the resource module is installed, it launches the module's
 * loader activity; if a cached zip exists, it extracts it; otherwise it asks Play Core to install
 * the module and arms a 12-second timeout. A failed install, a failed or foreign session, or the
 * timeout lead to fallbackToStorageDownload. The shared flags and the nulled activity field keep
 * late callbacks from starting a second download or acting after finish.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.adapter.RecipeImageAdapter;
import cc.seltavik.com.chefchili.callbacks.PositionCallback;
import cc.seltavik.com.chefchili.callbacks.ToggleCallback;
import cc.seltavik.com.chefchili.registry.LanguageRegistry;
import cc.seltavik.com.chefchili.utils.ModuleExtractor;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LanguageLoader extends AppCompatActivity
{
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Bundle extras;
    /**
     * Language key from the launching intent. It is never null after onCreate, where a missing key
     * becomes an empty string. It names the local and remote zip paths and the module loader
     * class.
     */
    private String moduleKey;
    private SplitInstallManager splitInstallManager;
    /**
     * Zero until the install request's success listener reports the real id.
     * onSplitInstallStateUpdate uses zero to mean that no session is known yet.
     */
    private int sessionId = 0;
    private SplitInstallStateUpdatedListener splitInstallListener;
    private FirebaseStorage storage;
    private boolean downloadStarted;
    /**
     * Set when a Storage download begins and cleared only on its failure. It makes
     * fallbackToStorageDownload a no-op while a download is already running.
     */
    private boolean storageDownloading;
    /**
     * Set only by startModuleExtraction, so the timeout will not fall back once the module's own
     * loader has been launched.
     */
    private boolean extractionStarted;
    /**
     * Non-null from onCreate until finish. Asynchronous callbacks check it to skip work once the
     * activity is closing.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private RecipeImageAdapter adapter;

    private void cancelPendingInstalls() {
        // The manager is held for the answer: a fallback meanwhile drops the field. After one
        // there is nothing left to cancel through.
        SplitInstallManager manager = splitInstallManager;
        if (manager != null) manager.getSessionStates().addOnCompleteListener(request -> cancelPendingSessions(manager, request));
    }

    private FirebaseStorage getStorageInstance()
    {
        if(storage == null) storage = FirebaseStorage.getInstance();
        return storage;
    }

    /**
     * Fetches the remote zip into memory and writes it to the local path. The success and failure
     * listeners carry the flow on to extraction or to the error exit.
     */
    private void downloadStorageFile(FirebaseStorage storage, String remote, String local)
    {
        storageDownloading = true;
        System.out.println("Storage: getting file- " + remote);
        StorageReference storageRef = storage.getReference().child(remote);
        File localFile = new File(local);
        // Creates the storageDB/<key> folders on first use, so the FileOutputStream in
        // writeStorageFile can open the file.
        new File(localFile.getParent()).mkdirs();
        if(localFile.exists()) localFile.delete();
        // getBytes is limited to 15 * 1024 * 1024 = 15,728,640 bytes, and a larger remote file
        // ends in the failure listener.
        storageRef.getBytes(15 * 1024 * 1024).addOnSuccessListener(bytes -> writeStorageFile(remote, localFile, bytes))
                .addOnFailureListener(error -> onStorageDownloadFailed(remote, error));
    }

    /**
     * For key "fr" this gives <filesDir>/storageDB/fr/chefchili.zip. onCreate checks this same
     * path to reuse a zip that was downloaded earlier.
     */
    private String localModulePath(String moduleKey) {
        return getFilesDir() + "/storageDB/" + moduleKey + "/chefchili.zip";
    }

    private String remoteModulePath(String moduleKey) {
        // For key "fr" this gives app_database/403/fr/chefchili.zip inside the default Storage
        // bucket.
        return "app_database/403/" + moduleKey + "/chefchili.zip";
    }

    /**
     * Runs when the session-state query completes. It cancels each session whose status equals 2,
     * through the manager captured before any fallback cleared the field. If the query fails,
     * nothing is cancelled.
     */
    private void cancelPendingSessions(SplitInstallManager manager, Task<List<SplitInstallSessionState>> request) {
        if (request.isSuccessful()) {
            List<SplitInstallSessionState> sessionStates = request.getResult();
            for (SplitInstallSessionState state : sessionStates) {
                if(state.status() == 2){
                    System.out.println("splitInstall: canceling install, session id: " + state.sessionId());
                    manager.cancelInstall(state.sessionId());
                }
            }
        }
    }

    /**
     * Runs on the Storage success callback. A write error is only printed, and the extraction step
     * still runs on whatever file exists.
     */
    private void writeStorageFile(String remote, File localFile, byte[] bytes)
    {
        System.out.println("Storage: success file- " + remote);
        try {
            FileOutputStream fos = new FileOutputStream(localFile);
            fos.write(bytes);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Extraction is skipped if finish has already run, so a late download does not restart
        // Splash.
        if(activity != null) extractModule(localFile);
    }

    private void onStorageDownloadFailed(String remote, Exception error)
    {
        storageDownloading = false;
        System.out.println("Storage: failed- " + remote + " error:" + error);
        // Resets the flag before the error exit, although the activity finishes right after.
        onModuleLoadFailed();
    }

    private void onSessionIdReceived(Integer sessionId)
    {
        // From here on, state updates whose id differs from this value are treated as failures of
        // this install.
        this.sessionId = sessionId;
        System.out.println("splitInstall: successful, my session id : " + this.sessionId);
    }

    private void onSplitInstallFailure(Exception error) {
        System.out.println("splitInstall: failure, get error " + error);
        // Errors that are not SplitInstallException map to code 0 and take the default branch,
        // which falls back to Storage. Code -1 also ends in the default branch and falls back.
        switch (error instanceof SplitInstallException
                ? ((SplitInstallException) error).getErrorCode() : 0)
        {
            case -6:
                //ERROR_NETWORK_ERROR
                AppUtils.showToastResource(this,R.string.net_error_msg);
                // A network error only cancels pending sessions and does not fall back here. The
                // 12-second timeout from onCreate then tries Storage if extraction has not
                // started.
                cancelPendingInstalls();
                break;
            case -1:
                cancelPendingInstalls();
            default:
                cancelPendingInstalls();
                fallbackToStorageDownload();
        }
    }

    private void scrollToLastItem() {
        // Targets the last adapter index. With a count of 24, for example, it scrolls to position
        // 23.
        recyclerView.smoothScrollToPosition(adapter.getItemCount()-1);
    }

    /**
     * Status 5 on this session launches the module's loader. Status 6 or 7 drops to the Storage
     * download, and other statuses are ignored.
     */
    private void onSplitInstallStateUpdate(SplitInstallSessionState state)
    {
        if (state.sessionId() == sessionId) {
            switch (state.status()) {
                case 5:
                    System.out.println("package download successful.");
                    if(activity != null) {
                        startModuleExtraction(moduleKey);
                    }
                    break;
                case 6:
                case 7:
                    fallbackToStorageDownload();
                    break;
            }
        }
        // before the session id arrives, an update cannot be told apart from this install's own
        else if (sessionId != 0) {
            fallbackToStorageDownload();
        }
    }

    /**
     * Posted 12 seconds after onCreate only when a module install was requested. Storage
     * extraction does not set extractionStarted, so during a Storage download this only clears the
     * listener, because storageDownloading blocks a second download.
     */
    private void onModuleTimeout()
    {
        System.out.println("Module not responded till 12 seconds");
        if(activity == null) return;
        if(!extractionStarted) {
            System.out.println("Module not responded till 12 seconds, checking next");
            fallbackToStorageDownload();
        }
    }

    /**
     * Unpacks a local zip off the UI thread through ModuleExtractor. The result comes back through
     * onToggle into onExtractionFinished, and onReset is not used here.
     */
    private void extractModule(File dbFile)
    {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(dbFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        new ModuleExtractor(this, inputStream, extras, new ToggleCallback() {
            @Override
            public void onToggle(boolean isDbAdded) {
                onExtractionFinished(isDbAdded);
            }

            @Override
            public void onReset() {}
        }).execute();
    }

    private void requestModuleInstall(String moduleKey)
    {
        // Creates a request to install a module.
        SplitInstallRequest.Builder requestBuilder = SplitInstallRequest.newBuilder();
        // Add the name of an on-demand module to the request
        requestBuilder.addModule(moduleKey);
        SplitInstallRequest request = requestBuilder.build();
        Task<Integer> install = splitInstallManager
                // Submits the download request
                .startInstall(request);
        // The session id arrives asynchronously. State updates that come before it cannot be
        // matched and are left alone by onSplitInstallStateUpdate.
        install.addOnSuccessListener(this::onSessionIdReceived);
        install.addOnCompleteListener(module -> System.out.println("splitInstall: complete"));
        // A rejected request, for example a network error, goes to onSplitInstallFailure instead
        // of producing a session.
        install.addOnFailureListener(this::onSplitInstallFailure);
    }

    /**
     * Fills the background carousel while loading. It uses up to 50 image names from the stored
     * database path when that folder can be listed, and otherwise the 24 bundled drawables.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerview);
        List<String> mData = new ArrayList<>();
        String dbPath = preferences.getString("dbPath","");
        dbPath += "images/" ;
        File imageFolder = new File(dbPath);
        // listFiles returns null when the folder is missing or not a directory, which is the case
        // before any language database has been unpacked.
        if (imageFolder.listFiles() != null){
            File[] filesNames = imageFolder.listFiles();
            for (File file : filesNames) {
                mData.add(file.getName());
                if (mData.size() >= 50) break;
            }
            setupAdapter(false, null, (ArrayList<String>) mData);
        }
        else {
            setupAdapter(true, new int[] {
                    R.drawable.recipe_img_1, R.drawable.recipe_img_2, R.drawable.recipe_img_3, R.drawable.recipe_img_4,
                            R.drawable.recipe_img_5, R.drawable.recipe_img_6, R.drawable.recipe_img_7, R.drawable.recipe_img_8,
                            R.drawable.recipe_img_1, R.drawable.recipe_img_2, R.drawable.recipe_img_3, R.drawable.recipe_img_6,
                            R.drawable.recipe_img_7, R.drawable.recipe_img_4, R.drawable.recipe_img_5, R.drawable.recipe_img_8,
                            R.drawable.recipe_img_1, R.drawable.recipe_img_2, R.drawable.recipe_img_3, R.drawable.recipe_img_4,
                            R.drawable.recipe_img_7, R.drawable.recipe_img_8, R.drawable.recipe_img_5, R.drawable.recipe_img_6
                    },null);
        }

    }

    /**
     * The adapter's callbacks drive the carousel: a selection scrolls back to the first item and a
     * change scrolls to the last.
     */
    private void setupAdapter(boolean isAssetFolder, int[] drawableImages, ArrayList<String> imageFileNames) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(this, SpeedyLinearLayoutManager.HORIZONTAL, false,true));

        adapter = new RecipeImageAdapter(this, isAssetFolder, drawableImages, imageFileNames, new PositionCallback() {
            @Override
            public void onPositionSelected(int position) {
                recyclerView.smoothScrollToPosition(0);
            }

            @Override
            public void onPositionChanged(int position) {
                recyclerView.smoothScrollToPosition(adapter.getItemCount()-1);
            }
        });
        recyclerView.setAdapter(adapter);
        // Posted so the scroll runs after the view has been laid out with the new adapter.
        recyclerView.post(this::scrollToLastItem);
    }

    /**
     * On success it applies the new locale and saves the language choice together with the
     * extracted flag and version. It also sets the cross-app check time to -1. On either result it
     * relaunches Splash with the back stack cleared and closes this screen.
     */
    private void onExtractionFinished(boolean isDbAdded)
    {
        System.out.println("Extraction complete with success:" + isDbAdded);
        if(isDbAdded)
        {
            AppUtils.setAppLocale(this, extras.getString("sp_selected_app_language_locale"));
            editor.putString("sp_selected_app_language",            extras.getString("sp_selected_app_language"))
                    .putString("sp_selected_app_language_path_part",extras.getString("sp_selected_app_language_path_part"))
                    .putString("sp_selected_app_language_locale",   extras.getString("sp_selected_app_language_locale"))
                    .putLong("sp_cross_app_last_check_time",     -1)
                    .putBoolean("sp_module_extracted",           true)
                    .putInt("sp_module_extracted_version",       extras.getInt("sp_module_extracted_version"))
                    .putBoolean("is_language_preference_asked",     true).apply();
        }
        Intent intent = new Intent();
        intent.setClass(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Unregisters and nulls the Play Core listener and manager first, so no further state updates
     * arrive and later cancelPendingInstalls calls do nothing. Then it starts the Storage download
     * unless one is already running or the activity has finished.
     */
    private void fallbackToStorageDownload()
    {
        System.out.println("Module loading failed, checking db from storage");
        if(splitInstallManager != null) splitInstallManager.unregisterListener(splitInstallListener);
        splitInstallManager = null;
        splitInstallListener = null;
        if(!storageDownloading) {
            if(activity == null) return;
            downloadStorageFile(getStorageInstance(), remoteModulePath(moduleKey), localModulePath(moduleKey));
        }
    }

    /**
     * Launches the language module's own ModuleLoader activity, whose class name is built from the
     * key, with all current extras plus the key. Its answer comes back in onActivityResult under
     * request code 2015. A launch exception is only printed.
     */
    private void startModuleExtraction(String moduleKey)
    {
        extractionStarted = true;
        System.out.println("Starting module extraction");
        try {
            Intent moduleExtractorIntent = new Intent().setClassName(getPackageName(), "com.ev.language" + moduleKey + ".ModuleLoader");
            moduleExtractorIntent.putExtras(extras);
            moduleExtractorIntent.putExtra("sp_selected_app_language_path_part", moduleKey);
            startActivityForResult(moduleExtractorIntent, 2015);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When launched from Splash, it stores a flag so that Splash can close itself too.
     */
    private void onModuleLoadFailed() {
        AppUtils.showToastResource(this, R.string.download_error_msg);
        if(extras != null && extras.getBoolean("is_from_splash")) editor.putBoolean("destroySplash",true).apply();
        finish();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Lets this activity reach code and resources from modules installed after launch, which
        // startModuleExtraction needs in order to start the module's loader class.
        SplitCompat.install(this);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Clearing the activity reference makes pending Storage, timeout and install callbacks
        // return early.
        activity = null;
        extractionStarted = false;
        if(splitInstallManager != null)
        {
            splitInstallManager.unregisterListener(splitInstallListener);
            splitInstallManager = null;
            System.out.println("splitInstallManager unregistered");
        }
        splitInstallListener = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing result intent counts as failed extraction, so Splash is still restarted
        // without saving the new language.
        if(requestCode == 2015) onExtractionFinished(data != null && data.getBooleanExtra("bk_is_module_extracted", false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_loader);

        activity = LanguageLoader.this;
        preferences = getSharedPreferences("ccSharedPreference", MODE_PRIVATE);
        editor = preferences.edit();
        extras = getIntent().getExtras();
        // Throws if the activity was started without extras.
        moduleKey = extras.getString("bk_language_module_key");
        if(moduleKey == null) moduleKey = "";
        // The registry maps the language key to the name of the module that holds its resources.
        // That name is what is installed and checked for.
        String resourcesModuleKey = LanguageRegistry.languageResourceKeys.get(moduleKey);

        splitInstallManager = SplitInstallManagerFactory.create(this);
        splitInstallListener = module -> onSplitInstallStateUpdate(module);
        if (!splitInstallManager.getInstalledModules().contains(resourcesModuleKey))
        {
            File moduleLocalFile = new File(localModulePath(moduleKey));
            if(moduleLocalFile.exists())
            {
                System.out.println("Local Storage DB exists, starting extraction");
                extractModule(moduleLocalFile);
            }
            else {
                System.out.println("Module not exist, loading module");
                downloadStarted = true;
                requestModuleInstall(resourcesModuleKey);
            }
        }
        else
        {
            System.out.println("Module already exist, starting extraction");
            startModuleExtraction(moduleKey);
        }
        // Registered after the install request, which is safe because state updates for the new
        // session are matched by an id that arrives later.
        if(splitInstallManager != null) {
            splitInstallManager.registerListener(splitInstallListener);
            System.out.println("splitInstallManager registered");
        }
        setupRecyclerView();
        // The timeout exists only on the Play Core install path; the local-zip and
        // installed-module paths do not arm it.
        if(downloadStarted) new Handler().postDelayed(this::onModuleTimeout, 12000);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * LinearLayoutManager whose smooth scrolls move slowly across the carousel. A flag given at
     * construction can turn off user scrolling on both axes.
     */
    public class SpeedyLinearLayoutManager extends LinearLayoutManager
    {
        private boolean scrollEnabled = true;

        public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout, boolean scrollEnabled) {
            super(context, orientation, reverseLayout);
            this.scrollEnabled = scrollEnabled;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
        {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext())
            {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition)
                {
                    return super.computeScrollVectorForPosition(targetPosition);
                }

                // Time to scroll one pixel; a larger value scrolls more slowly
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
                {
                    // With densityDpi 400 this gives 5 ms per pixel, so a scroll across 1000
                    // pixels takes about five seconds.
                    return 2000f / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        @Override
        public boolean canScrollHorizontally() {
            // setupAdapter passes true, so this reduces to the normal horizontal check.
            return scrollEnabled && super.canScrollHorizontally();
        }


        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }
}
