package cc.seltavik.com.chefchili.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cc.seltavik.com.chefchili.dto.DownloadRequest;

import java.io.File;

/**
 * Hands a package download to the Android DownloadManager and keeps its details in
 * "ccSharedPreference". Those stored details are what the rest of the chain reads back:
 * DownloadCompleteReceiver matches "downLoadId", UnzipService picks the archive from "url" and
 * "packageNumber", Settings compares "url", and RestartDownloadActivity rebuilds the request
 * from them for a retry.
 */
public class PackageDownloader {

    private final Context context;

    public PackageDownloader(Context context) {
        this.context = context;
    }

    public void startDownload(DownloadRequest request) {
        // DownloadManager renames its file when the name is taken, while UnzipService opens the
        // archive by its plain name, so a copy left by an earlier download is removed first.
        File staleCopy = new File(context.getExternalFilesDir(null), request.getFileName());
        if (staleCopy.exists()) staleCopy.delete();

        long downloadId = AppUtils.enqueueDownload(context, request.getUrl(),
                request.getNotificationText(), request.getFileName());

        SharedPreferences.Editor editor = context.getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE).edit();
        editor.putLong("downLoadId", downloadId)
                .putString("url", request.getUrl())
                .putString("fileName", request.getFileName())
                .putInt("packageNumber", request.getPackageNumber())
                .putString("notificationText", request.getNotificationText())
                .putString("updateToVersion", request.getUpdateToVersion())
                .putInt("ebookId", request.getEbookId())
                .putBoolean("ebookMode", request.isEbookMode())
                .apply();
    }
}
