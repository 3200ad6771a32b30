/*
 * Covers the image-pack download from end to end in Robolectric: Settings enqueues a request with
 * the shadow DownloadManager, and finishDownload() marks it finished and hands the complete
 * broadcast to the manifest receiver by hand. On success the test writes a small zip where the
 * request points, checks that a job was queued and runs UnzipService itself, then looks for the
 * unpacked files and the checkmark in a reopened Settings. On failure it follows the retry screen
 * and checks that a second request for the same URI replaced the first. Static caches are cleared
 * and the database extracted before each test, and the gate is closed after it.
 */
package cc.seltavik.com.chefchili.services;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.RestartDownloadActivity;
import cc.seltavik.com.chefchili.activity.Settings;
import cc.seltavik.com.chefchili.settings.SettingsTest;
import cc.seltavik.com.chefchili.utils.AppGate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image pack asked for in Settings: the DownloadManager's "complete" broadcast queues
 * UnzipService, which unpacks the pack into images/; a failed download offers the retry, which
 * downloads it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePackDownloadTest {

    /**
     * Set in setUp rather than at declaration, so it is read after freshProcess() has cleared the
     * app's static caches.
     */
    private Context app;
    /**
     * The shadow records every enqueued request, which lets the tests read a request's
     * destination, URI and count.
     */
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        SettingsTest.freshProcess();
        app = RuntimeEnvironment.getApplication();
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        AppGate.status = 1;
        // SettingsTest's extraction also drains the activities the first start queued, so the
        // queue holds only what these tests start.
        SettingsTest.extractDatabase();
    }

    @After
    public void tearDown() {
        AppGate.status = 0;
    }

    /** Asks for the pack in Settings and returns the DownloadManager's id of its download. */
    private long downloadFromSettings() {
        Settings settings = TestSupport.open(Settings.class, new Intent(app, Settings.class));
        settings.findViewById(R.id.download_image_packages).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the download, which enqueues the request.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(5);
        // The button label switches to the stop text once the download is running.
        assertEquals(app.getString(R.string.stop) + " " + app.getString(R.string.image_packages_downloading),
                ((TextView) settings.findViewById(R.id.download_image_packages)).getText().toString());
        // Settings stores the DownloadManager id under "downLoadId"; 0 means no download was
        // stored.
        return BaseActivity.getPreferences(app).getLong("downLoadId", 0);
    }

    /**
     * Ends the download as the DownloadManager would and delivers its broadcast to the receiver the
     * manifest declares for it (Robolectric lists manifest receivers but does not deliver to them).
     */
    private void finishDownload(long id, int status) throws Exception {
        // The status is set on the shadow request so the receiver reads it when it queries the
        // download.
        shadowOf(downloads.getRequest(id)).setStatus(status);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(complete, 0);
        // Exactly one manifest receiver must handle the complete action; with none or several,
        // get(0) would test the wrong thing.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, complete);
        TestSupport.settle(5);
    }

    @Test
    public void completedPackIsUnzippedIntoImages() throws Exception {
        long id = downloadFromSettings();
        // The archive is written at the destination the request names, which is where the success
        // path looks for it.
        File archive = new File(shadowOf(downloads.getRequest(id)).getDestination().getPath());
        // The download directory may not exist yet, since no real download ran.
        archive.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("tomato_soup.png"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            // a folder entry before its file
            zip.putNextEntry(new ZipEntry("steps/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("steps/onion.png"));
            zip.write(new byte[]{4, 5});
            zip.closeEntry();
        }
        finishDownload(id, DownloadManager.STATUS_SUCCESSFUL);

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The success path only queues job 1004; it does not unpack the pack itself.
        assertNotNull(jobs.getPendingJob(1004));
        // No job runs here by itself: the queued work is handed to the service as the system would.
        UnzipService service = Robolectric.setupService(UnzipService.class);
        // An empty intent is passed because the test only needs the service to run its work once.
        service.onHandleWork(new Intent());
        // the job ends once the pack is unpacked
        File image = new File(BaseActivity.getPreferences(app).getString("dbPath", "") + "images/tomato_soup.png");
        assertTrue(image.isFile());
        assertTrue(new File(image.getParentFile(), "steps/onion.png").isFile());
        // Polls up to 50 settle rounds until the downloaded flag is set, so the deletion check
        // below does not race the cleanup.
        for (int i = 0; i < 50 && !BaseActivity.getPreferences(app).getBoolean("spVarientImagePackageDownloaded", false); i++) {
            TestSupport.settle(5);
        }
        assertTrue(!archive.exists());

        Settings reopened = TestSupport.open(Settings.class, new Intent(app, Settings.class));
        // A reopened Settings reads the saved state and shows the checkmark for the pack.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.iv_download_image_packages_checked).getVisibility());
    }

    @Test
    public void failedDownloadOffersTheRetry() throws Exception {
        long id = downloadFromSettings();
        finishDownload(id, DownloadManager.STATUS_FAILED);

        // Read from the application's queue because the receiver was called with the application
        // context, not an activity.
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RestartDownloadActivity.class.getName(), offer.getComponent().getClassName());
        RestartDownloadActivity retry = TestSupport.open(RestartDownloadActivity.class, offer);
        assertEquals(app.getString(R.string.download_error_msg),
                ((TextView) retry.findViewById(R.id.customalert_msg)).getText().toString());
        retry.findViewById(R.id.custom_alert_get).performClick();

        // One request from Settings and one from the retry.
        assertEquals(2, downloads.getRequestCount());
        long again = BaseActivity.getPreferences(app).getLong("downLoadId", 0);
        assertTrue(again != id);
        // The retry asks for the same URI again under a new id, which replaces the stored one.
        assertEquals(shadowOf(downloads.getRequest(id)).getUri(), shadowOf(downloads.getRequest(again)).getUri());
        assertTrue(retry.isFinishing());
    }
}
