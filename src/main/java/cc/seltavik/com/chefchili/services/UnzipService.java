/*
 * Unpacks downloaded image-package zip archives into the images folder under the saved dbPath as
 * queued background work, then starts the next unzip or download. onHandleWork sets the
 * unzippingStatus flag and runs UnzipTask, whose doInBackground picks either a numbered package
 * archive or the default recipe archive and passes it to unzipArchive. Once an archive is
 * unpacked, finishUnzipStep counts it, deletes it, and either queues another unzip job or requests
 * the next package download. onPostExecute clears the flag and, when finishUnzipStep did not run,
 * may start a download for the first id in the imageDownloadBuffer queue. All progress state lives
 * in the "ccSharedPreference" preferences.
 */
package cc.seltavik.com.chefchili.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import cc.seltavik.com.chefchili.activity.RecipeDetailActivityNew;
import cc.seltavik.com.chefchili.dto.DownloadRequest;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.PackageDownloader;

import com.seltavik.cc.eggs.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipService extends JobIntentService {

    /**
     * Set at the start of each onHandleWork and read later by UnzipTask's callbacks, so UnzipTask
     * must only run after onHandleWork has filled them.
     */
    private Context appContext;
   private SharedPreferences preferences;
    // set once finishUnzipStep has run for this work: it chains the next unzip or download itself
    private volatile boolean unzipStepFinished;

    @Override
    protected void onHandleWork(Intent intent) {
        appContext = this;
        preferences = getSharedPreferences("ccSharedPreference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("unzippingStatus",true);
        // apply() updates the in-memory preferences at once, so the getBoolean check below already
        // reads true.
        editor.apply();
        // The locale is set before any notification text is fetched with getString; "en" is used
        // when no language was saved.
        AppUtils.setAppLocale(appContext, preferences.getString("sp_selected_app_language_locale", "en"));

        if (preferences.getBoolean("unzippingStatus", false)) {
            try {
                // the job lasts until the archive is unpacked
                unzipStepFinished = false;
                // execute() runs onPreExecute on this worker thread, and get() waits for
                // doInBackground to return; an exception or interruption from the wait is only
                // printed.
                new UnzipTask().execute().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

/**
 * Copies every file entry of the archive under destDir. A missing archive, or an error partway, is
 * printed and ends the copy without throwing; afterwards, if checkImagePackage is true and the
 * archive file is still there, finishUnzipStep takes over, even after a partial copy.
 */
private void unzipArchive(final Context context, String archive, String destDir, final Boolean checkImagePackage) {

        File archive_file = new File(archive);
        try {
            if (!archive_file.exists())
                archive_file = new File(archive.replace("%20", " "));

            if (archive_file.exists()) {
                FileInputStream fis = new FileInputStream(archive_file);
                BufferedInputStream input = new BufferedInputStream(fis);
                ZipInputStream zip = new ZipInputStream(input);
                ZipEntry ze = zip.getNextEntry();
                byte[] buffer = new byte[1024];
                // The trailing separator keeps sibling folders out of the prefix test: with
                // destDir "/d/images", an entry resolving to "/d/images2/a.png" does not start
                // with "/d/images/" and is skipped.
                String destCanonicalPath = new File(destDir).getCanonicalPath() + File.separator;

                while (ze != null) {
                    String fileName = ze.getName();

                    File newFile = new File(destDir, fileName);
                    // Entries whose resolved path falls outside destDir, such as names containing
                    // "../", are skipped and never written; so are folder entries, whose files
                    // make their folders below.
                    if (!newFile.getCanonicalPath().startsWith(destCanonicalPath) || ze.isDirectory()) {
                        ze = zip.getNextEntry();
                        continue;
                    }
                    // Parent folders of nested entries such as "a/b/c.png" are created here; the
                    // result of mkdirs is not checked, so a failure only shows up when the output
                    // file is opened.
                    File newDir = new File(newFile.getParent());
                    newDir.mkdirs();
                    FileOutputStream output = null;
                    // opening the output file is retried up to three times
                    try {
                        output = new FileOutputStream(newFile);
                    } catch (FileNotFoundException ff) {
                        ff.printStackTrace();
                        newFile = new File(destDir, fileName);
                        try {
                            output = new FileOutputStream(newFile);
                        } catch (FileNotFoundException fe) {
                            fe.printStackTrace();
                            newFile = new File(destDir, fileName);
                            try {
                                output = new FileOutputStream(newFile);
                            } catch (FileNotFoundException fes) {
                                fe.printStackTrace();
                            }

                        }
                    }

                    // zip.read returns -1 at the end of the current entry, so the loop below
                    // copies exactly one entry's bytes.
                    int len;
                    // an entry that could not be opened is skipped, not the rest of the archive
                    while (output != null && (len = zip.read(buffer)) > 0) {
                        output.write(buffer, 0, len);
                    }

                    if (output != null) output.close();
                    ze = zip.getNextEntry();
                }

                zip.closeEntry();
                zip.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the archive was never found, finishUnzipStep is not called and unzipStepFinished
        // stays false, which lets onPostExecute choose the next download itself.
        if(checkImagePackage){
        try {
            if ( archive_file.exists() )
            finishUnzipStep(context,archive_file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    /**
     * Runs once per unpacked archive: counts it, deletes it and decides what comes next. For
     * example, with 3 packages downloaded and the unzip count at 1, the count becomes 2, which is
     * below 3, so another unzip job is queued; once it reaches 3, the download checks below run
     * instead.
     */
    private void finishUnzipStep(Context mContext, File filelist){
        unzipStepFinished = true;
        final SharedPreferences prefs = mContext.getSharedPreferences("ccSharedPreference", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Prints the count from before this archive is added.
        System.out.println("Package Installed=" + prefs.getInt("ImagePackagesUnzipCount", 0));

        // apply() makes the new count visible to the getInt reads below straight away.
        editor.putInt("ImagePackagesUnzipCount", prefs.getInt("ImagePackagesUnzipCount", 0) + 1);
        editor.apply();

        if(!filelist.exists()){
            filelist = new File(filelist.getAbsolutePath().replace("%20", " "));
        }
        try {
            // The result of delete() is not checked; a file left behind does not change the
            // counters.
            if(filelist.exists())
                filelist.delete();
        }catch (Exception e){
            e.printStackTrace();
            System.out.println("deleted successfully");
        }

        // more packages downloaded than unzipped: unzip the next one
        if (prefs.getInt("ImagePackagesUnzipCount", 0) < prefs.getInt("ImagePackagesDownloadedCount",0)) {

            System.out.println("after unzip & next pack called");
            // The queued work carries an empty Intent, since onHandleWork reads everything it
            // needs from the preferences; 1004 is the job id this work is queued under.
            JobIntentService.enqueueWork(mContext, UnzipService.class, 1004, new Intent());

        } else {
            // No further download starts when any of these hold: auto-download over Wi-Fi is on
            // and Wi-Fi is not connected (the inner term reduces to that), image package downloads
            // are switched off, the downloaded count is 18 or more, or there is no network. In
            // that case all packages are marked as downloaded.
            if (((prefs.getBoolean("autoDownloadOverWifi", false)) && (!prefs.getBoolean("autoDownloadOverWifi", false) || !AppUtils.isWifiConnected(mContext, false,null))) || (!prefs.getBoolean("DownloadImagePackages", false)) || prefs.getInt("ImagePackagesDownloadedCount", 0) >= 18 || !AppUtils.isNetworkConnected(mContext, true,null)) {
                    System.out.println("after unzip called & all package downloaded");
                    editor.putBoolean("spVarientImagePackageDownloaded", true).apply();

            } else {
                System.out.println("after unzip & download pack called");
                PackageDownloader dm = new PackageDownloader(mContext);
                String[] list = mContext.getResources().getStringArray(R.array.image_package_sizes);
                int downloadCounter = prefs.getInt("ImagePackagesDownloadedCount", 0);

                // The package number sent comes from AppUtils.firstFreeImagePackage, not from the
                // downloaded count that picks the size entry.
                int nextPackageToDownload = AppUtils.firstFreeImagePackage(mContext);

                // image_package_sizes is indexed from 0 by the downloaded count, so after 5
                // downloads entry 5 (the sixth size) is used. packageSizeText reads the same entry.
                String packageSize = list[downloadCounter];
                downloadCounter++;
                String packageSizeText = mContext.getResources().getStringArray(R.array.image_package_sizes)[downloadCounter-1];
                // URL and local name follow the "set%20" plus number pattern: package 4 gives
                // ".../set%204.zip" and the file name "set%204.zip".
                DownloadRequest iReq = new DownloadRequest(nextPackageToDownload, "https://storage.googleapis.com/example_image_bucket/" + "set%20" + nextPackageToDownload + ".zip", "set%20" + nextPackageToDownload + ".zip", packageSize + " " + packageSizeText, "", 0, false);

                try {
                    // A failed start is only printed; neither counter changes, so nothing retries
                    // it from here.
                    dm.startDownload(iReq);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the unzip for one job. onPreExecute and doInBackground read the url preference to tell
     * the default recipe archive apart from numbered image packages, and onPostExecute clears the
     * flag and may start the next queued download.
     */
    private class UnzipTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both branches show the same notification with id 1456; only this one catches
            // exceptions from showNotification.
            if (preferences.getString("url", "").equalsIgnoreCase("https://storage.googleapis.com/example_asset_bucket/cc_egg_recipe.zip"))
            {
                try {
                    AppUtils.showNotification(appContext, getString(R.string.unzipping_notification_msg), 1456, 0, false);
                }catch(Exception e){e.printStackTrace();}
            }
            else{
                AppUtils.showNotification(appContext, getString(R.string.unzipping_notification_msg), 1456, 0, false);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                if(!preferences.getString("url", "").equalsIgnoreCase("https://storage.googleapis.com/example_asset_bucket/cc_egg_recipe.zip")) {
                    // Numbered package path: with dbPath "/d/" and packageNumber 2 (default 1) the
                    // archive is "/d/set%202.zip", unpacked into "/d/images/".
                    unzipArchive(appContext, preferences.getString("dbPath", "") + "set%20" + preferences.getInt("packageNumber", 1) + ".zip", preferences.getString("dbPath", "") + "images/", true);
                }
                else{
                    // show the wait message while the default package is extracted
                   try{
                       // showExtractionMessage is a static call; any exception from it is printed
                       // so the unzip still runs.
                       RecipeDetailActivityNew.showExtractionMessage(getString(R.string.extraction_wait_msg));
                   }catch (Exception e){
                       e.printStackTrace();
                   }
                   // the archive's file name is the part of the URL after the bucket
                   unzipArchive(appContext, preferences.getString("dbPath", "") + "https://storage.googleapis.com/example_asset_bucket/cc_egg_recipe.zip".substring(52), preferences.getString("dbPath", "") + "images/",true);
                }
            } catch (Exception e) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("unzippingStatus", false);
                editor.apply();


                e.printStackTrace();
            }
            // Cleared after the try as well as in the catch, so unzippingStatus ends false on
            // every path out of doInBackground.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("unzippingStatus", false);
            editor.apply();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // dismissProgress is a static call; an exception from it is printed and the rest of
            // this callback still runs.
            try{ RecipeDetailActivityNew.dismissProgress();}
            catch (Exception e){e.printStackTrace();}
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("unzippingStatus", false);
            editor.apply();
            // The completion message uses the same id 1456 as the unzipping notification.
            AppUtils.showNotification(appContext, getString(R.string.unzip_complete_notification_msg), 1456, 0, false);

            // finishUnzipStep has already chained the next unzip or download for an unpacked archive
            if(!unzipStepFinished && !preferences.getString("url", "").equalsIgnoreCase("https://storage.googleapis.com/example_asset_bucket/cc_egg_recipe.zip")){
                // check the user's preferences before downloading the next package
                if(((preferences.getBoolean("autoDownloadOverWifi", false)) && (!preferences.getBoolean("autoDownloadOverWifi", false) || !AppUtils.isWifiConnected(appContext, false,null))) || (!preferences.getBoolean("DownloadImagePackages", false)) || preferences.getInt("ImagePackagesDownloadedCount", 0) >= 18 || !AppUtils.isNetworkConnected(appContext, true,null)){
                    //nothing to do here
                }else{

                    // A buffer holding no id ("" or "|") means the queue is empty, so it is
                    // cleared and image downloads are switched off.
                    if(preferences.getString("imageDownloadBuffer","").replace("|", "").isEmpty()){
                        SharedPreferences.Editor bufferEditor = preferences.edit();
                        bufferEditor.putString("imageDownloadBuffer","");
                        bufferEditor.putBoolean("DownloadImagePackages",false);
                        // commit() writes synchronously, so the cleared buffer and the
                        // switched-off flag are stored before this callback goes on.
                        bufferEditor.commit();
                    }else{
                        // Messages are looked up at packageId - 1, so package 1 uses entry 0.
                        String[] list = getResources().getStringArray(R.array.image_package_messages);
                        // Ids are separated by "|" and only the first is used; the buffer is not
                        // changed here. For "7|3|" the id is 7, the message entry is 6 and the
                        // archive is "set%207.zip".
                        StringTokenizer tokens = new StringTokenizer(preferences.getString("imageDownloadBuffer",""), "|");
                        int packageId = 0;
                        // The buffer holds at least one non-separator character here, so a token
                        // is always present; it must parse as an integer.
                        if(tokens.hasMoreElements()) {
                            packageId = Integer.parseInt(tokens.nextElement().toString());
                        }
                        PackageDownloader dm = new PackageDownloader(appContext);

                        DownloadRequest iReq = new DownloadRequest(packageId, "https://storage.googleapis.com/example_image_bucket/"+"set%20"+packageId+".zip", "set%20"+packageId+".zip", String.valueOf(list[packageId-1]),"",0,false);

                        dm.startDownload(iReq);

                    }
                }
            }
        }
    }
}
