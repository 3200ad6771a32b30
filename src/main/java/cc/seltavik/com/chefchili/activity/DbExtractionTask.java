/*
 * Background job started from Splash that makes sure user.db, the recipe database chefchili.db,
 * the image files and the help pages are on disk before Splash goes on. onPreExecute shows
 * Splash's progress view and commits extraction_status. doInBackground copies user.db if it is
 * missing and records a version upgrade. It then runs a full extraction when chefchili.db is
 * missing or dbUpdateRequired is set, or only a forced database refresh when checkOnly is set.
 * onPostExecute hands control back through Splash.onExtractionFinished. The task reads and writes
 * Splash's public fields and shared preferences, and the stored dbPath links prepareDbPath to the
 * later steps.
 */
package cc.seltavik.com.chefchili.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper2;
import cc.seltavik.com.chefchili.registry.AppConfig;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class DbExtractionTask extends AsyncTask<Void, Void, String> {

    /**
     * Null until doInBackground reads dbPath after prepareDbPath, so copyHelpFiles works only
     * after that point.
     */
    private String targetDir;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private final Splash splashActivity;
    /**
     * Asset folder prefix: setupDatabase reads the archive at sourcePath + "/chefchili.zip".
     */
    private String sourcePath;
    private boolean checkOnly;

    /**
     * One editor is created here and reused for every apply and commit the task makes.
     */
    DbExtractionTask(Splash splashActivity, String sourcePath, boolean checkOnly) {
        this.splashActivity = splashActivity;
        this.sourcePath = sourcePath;
        this.checkOnly = checkOnly;
        context = splashActivity;
        prefs = splashActivity.sharedPreferences;
        prefsEditor = prefs.edit();
    }

    /**
     * The asset is copied under the same name into targetDir. Failures are printed and swallowed,
     * so a caller that needs the file must check that it exists, as the user.db loop does.
     */
    private void copyAssetFile(String targetDir, String targetFile) {

        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(targetFile);
            File outFile = new File(targetDir, targetFile);
            out = new FileOutputStream(outFile);
            copyStream(in, out);
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + targetFile, e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * faq.html is also the marker that prepareDbPath checks to see whether a directory already
     * holds the extracted content.
     */
    private void copyHelpFiles() {
        try {
            copyAssetFile(targetDir, "disclaimer.html");
            copyAssetFile(targetDir, "faq.html");
            copyAssetFile(targetDir, "terms.html");
            copyAssetFile(targetDir, "privacy.html");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies in 1 KB chunks until read returns -1, and closes both streams in finally, even when a
     * read or write fails.
     */
    private void copyStream(InputStream in, OutputStream out) {
        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the external files directory. When getExternalFilesDir returns null, meaning no
     * external storage, it shows a toast and falls back to the internal files directory.
     */
    private void prepareDbPath() {
        File targetDir = context.getExternalFilesDir(null);
        if (targetDir == null) {

            try {
                AppUtils.showToastResource(context, R.string.no_sd_card_found_error_msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            targetDir = new File(context.getFilesDir() + "/");
        }
        // A new path is stored with a trailing slash. If faq.html is missing there, dbPathChanged
        // is set so that setupDatabase replaces the database.
        if (!prefs.getString("dbPath", "").equals(targetDir.getPath())) {
            File f = new File(targetDir, "faq.html");
            prefsEditor.putString("dbPath", targetDir.getAbsolutePath() + "/");
            prefsEditor.apply();
            if (!f.exists()) {
                splashActivity.dbPathChanged = true;
            }
        }
    }

    private void setupDatabase(String version, boolean forceUpdate) {
        String dbPath;

        // The external path comes from preferences. Otherwise the canonical internal files
        // directory is used, or the plain one if resolving it fails; both end with "/".
        if (AppConfig.useExternalDb) {
            dbPath = prefs.getString("dbPath", "");
        } else {
            try {
                dbPath = context.getFilesDir().getCanonicalPath() + "/";
            } catch (IOException e) {
                e.printStackTrace();
                dbPath = context.getFilesDir() + "/";
            }
        }
        File file = new File(dbPath, "chefchili.db");
        // Helper connections are closed first so that the file is not deleted under an open
        // connection.
        if (splashActivity.dbPathChanged || splashActivity.dbUpdateRequired) {

            try {

                DatabaseHelper2.getInstance(context).closeConnection();
                DatabaseHelper2.getInstance(context).closeReadable();
                DatabaseHelper2.getInstance(context).closeWritable();

                boolean oldDbRemoved = true;
                // When sp_module_extracted is true, both the delete and the extraction are skipped
                // and only refreshAllData runs.
                if (!prefs.getBoolean("sp_module_extracted", false) && file.exists())
                    oldDbRemoved = file.delete();

                if (oldDbRemoved) {
                    if (!prefs.getBoolean("sp_module_extracted", false)) {
                        extractZip(version + "/chefchili.zip", dbPath);
                        // Clearing both singletons makes the next getInstance build helpers on the
                        // newly extracted file.
                        DatabaseHelper.instance = null;
                        DatabaseHelper2.instance = null;
                    }
                    DatabaseHelper.getInstance(context).refreshAllData(false);
                } else {
                    // If the old file cannot be deleted, the user sees an error toast and Splash
                    // is finished.
                    AppUtils.showToastResource(context, R.string.db_extraction_error_msg);
                    splashActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (forceUpdate) {
            // Forced refresh without a path change or required update. Unlike the branch above, it
            // ignores the delete result and calls refreshAllData(true).
            try {
                if (!prefs.getBoolean("sp_module_extracted", false) && file.exists())
                    file.delete();

                if (!prefs.getBoolean("sp_module_extracted", false)) {
                    extractZip(version + "/chefchili.zip", dbPath);
                    DatabaseHelper.instance = null;
                    DatabaseHelper2.instance = null;
                }

                DatabaseHelper.getInstance(context).refreshAllData(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unpacks an asset zip into folderPath, creating parent directories for each entry. An entry
     * is written only when its canonical path lies inside folderPath's canonical form; folder
     * entries and entries that cannot be opened are skipped. Any other exception stops the
     * remaining entries and is only printed.
     */
    private void extractZip(String filePath, String folderPath) {
        try {
            InputStream is = context.getResources().getAssets().open(filePath);
            ZipInputStream zis = new ZipInputStream(is);
            FileOutputStream fout;
            ZipEntry ze = zis.getNextEntry();
            byte[] buffer = new byte[1024];
            // the trailing separator keeps a sibling such as "images2" out of "images"
            String canonicalFolder = new File(folderPath).getCanonicalPath() + File.separator;

            while (ze != null) {

                fout = null;
                File file = new File(folderPath, ze.getName());
                // Traversal example: with folderPath "/d/images/", the entry "../x.db" resolves to
                // "/d/x.db", which does not start with "/d/images/", so it is skipped.
                String canonicalPath = file.getCanonicalPath();
                //check for zip path traversal
                if (canonicalPath.startsWith(canonicalFolder) && !ze.isDirectory()) {
                    // Creates intermediate folders for nested entries such as "a/b.jpg".
                    new File(file.getParent()).mkdirs();

                    try {
                        fout = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                        // Opening the same path is tried twice more. If every try fails, fout
                        // stays null and that entry's bytes are not written.
                        File nf = new File(folderPath, ze.getName());
                        try {
                            fout = new FileOutputStream(nf);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                            File nf2 = new File(folderPath, ze.getName());
                            try {
                                fout = new FileOutputStream(nf2);
                            } catch (FileNotFoundException e2) {
                                e1.printStackTrace();

                            }

                        }
                    }
                    int count;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // writes exactly one entry.
                    // an entry that could not be opened is skipped, not the rest of the archive
                    while (fout != null && (count = zis.read(buffer)) > 0) {
                        fout.write(buffer, 0, count);

                    }
                    if (fout != null) fout.close();

                }
                // getNextEntry also closes the current entry, so the unread bytes of a skipped
                // entry are passed over.
                ze = zis.getNextEntry();

            }
            zis.closeEntry();
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one show_* flag for each category the current database contains, in one apply. It
     * must run after setupDatabase so the flags describe the new database.
     */
    private void saveCourseFlags() {
        prefsEditor.putBoolean("show_course", DatabaseHelper.getInstance(context).hasCourseCategory())
                .putBoolean("show_food_type", DatabaseHelper.getInstance(context).hasFoodTypeCategory())
                .putBoolean("show_cooking_type", DatabaseHelper.getInstance(context).hasActionCategory())
                .putBoolean("show_appliance", DatabaseHelper.getInstance(context).hasBaseAppliancesCategory())
                .putBoolean("show_tase_buds", DatabaseHelper.getInstance(context).hasTasteBudCategory()).apply();


    }

    @Override
    protected String doInBackground(Void... params) {
        File filePath;

        // user.db always lives in the internal files directory, whatever useExternalDb says.
        File file = new File(context.getFilesDir() + "/", "user.db");
        if (!file.exists()) {
            try {
                // three tries, as for the archives: a copy that keeps failing must not hold Splash
                for (int i = 0; i < 3 && !new File(context.getFilesDir() + "/" + "user.db").exists(); i++) {
                    copyAssetFile(context.getFilesDir() + "/", "user.db");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String dbPath = AppConfig.useExternalDb ? prefs.getString("dbPath", "") : context.getFilesDir() + "/";

        // The whats-new flag is set only when chefchili.db already exists, which marks an upgrade.
        // For example, with a stored version of 1 (the default), appVersionCode 5 and the database
        // present, the flag is set and 5 is saved.
        if (splashActivity.appVersionCode > prefs.getInt("currentAppVersion", 1)) {
            if (new File(dbPath, "chefchili.db").exists())
                prefsEditor.putBoolean("show_whats_new_dialog", true);
            prefsEditor.putInt("currentAppVersion", splashActivity.appVersionCode);
            prefsEditor.apply();
        }

        filePath = new File(dbPath, "chefchili.db");
        // The globals are reset and the last check time is set to 0 before extraction.
        // prepareDbPath must run before targetDir is read because it may store a new dbPath.
        if (!filePath.exists() || splashActivity.dbUpdateRequired) {
            GlobalApplication.isRecipeSyncEnabled = false;
            GlobalApplication.isOfflineMode = false;
            GlobalApplication.isSplashShown = false;
            prefsEditor.putLong("sp_cross_app_last_check_time", 0).apply();
            prepareDbPath();
            targetDir = prefs.getString("dbPath", "");
            System.out.println("db update available, extracting");
            extractZip("images.zip", targetDir + "images/");
            // With forceUpdate false, the database is replaced only when dbPathChanged (which
            // prepareDbPath may have just set) or dbUpdateRequired is true.
            setupDatabase(sourcePath, false);
            saveCourseFlags();
            copyHelpFiles();
        } else if (checkOnly) {
            GlobalApplication.isRecipeSyncEnabled = false;
            GlobalApplication.isOfflineMode = false;
            GlobalApplication.isSplashShown = false;
            prefsEditor.putLong("sp_cross_app_last_check_time", 0).apply();
            setupDatabase(sourcePath, checkOnly);
            saveCourseFlags();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the main thread after doInBackground returns.
        splashActivity.onExtractionFinished();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        splashActivity.extractionProgressView.setVisibility(View.VISIBLE);
        prefsEditor.putBoolean("extraction_status", true);
        // commit writes synchronously, so the status is saved before background work starts;
        // nothing in this class clears it.
        prefsEditor.commit();
    }
}
