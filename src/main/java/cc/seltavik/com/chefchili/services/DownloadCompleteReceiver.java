package cc.seltavik.com.chefchili.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.core.app.JobIntentService;

import cc.seltavik.com.chefchili.activity.RestartDownloadActivity;

/**
 * Told by the DownloadManager that a download ended. Only the package download that
 * PackageDownloader stored under "downLoadId" is handled: a finished one is queued for
 * UnzipService, a failed one opens RestartDownloadActivity so the user can retry it.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences prefs = context.getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
        if (downloadId == -1 || downloadId != prefs.getLong("downLoadId", 0)) return;

        int status = -1;
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
        }

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // Numbered packages are counted here: UnzipService keeps unzipping while its own
            // count trails this one, and firstFreeImagePackage skips the flagged numbers. The
            // default archive (number 0) is not one of the 18.
            int packageNumber = prefs.getInt("packageNumber", 0);
            if (packageNumber > 0) {
                prefs.edit().putBoolean("imagePackage" + packageNumber, true)
                        .putInt("ImagePackagesDownloadedCount", prefs.getInt("ImagePackagesDownloadedCount", 0) + 1)
                        .apply();
            }
            // The same job id and empty intent UnzipService uses when it chains itself.
            JobIntentService.enqueueWork(context, UnzipService.class, 1004, new Intent());
        } else if (status == DownloadManager.STATUS_FAILED) {
            Intent retry = new Intent(context, RestartDownloadActivity.class);
            retry.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(retry);
        }
    }
}
