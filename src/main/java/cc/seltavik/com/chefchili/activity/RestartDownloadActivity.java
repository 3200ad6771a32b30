/*
 * Shows a dialog-style screen that offers to retry a failed package download whose details are
 * stored in the "ccSharedPreference" preferences. "Not now" blanks the stored download id, file
 * name and url. "Retry" rebuilds a DownloadRequest from the stored keys and passes it to
 * PackageDownloader, but only when AppUtils.isNetworkConnected reports a connection. Either button
 * finishes the activity. onStart and onStop open and close an AnalyticsTracker session.
 */
package cc.seltavik.com.chefchili.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seltavik.cc.eggs.R;

import cc.seltavik.com.chefchili.dto.DownloadRequest;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.PackageDownloader;

public class RestartDownloadActivity extends BaseActivity {
	
	private SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGate.check();
		// The gate check runs before any layout work. When status is 0 the activity finishes and
		// returns, so the dialog is never built.
		if(AppGate.status == 0){
			AppGate.showBlocked(this);
			finish();
			return;
		}
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.custom_alert_dialog);
		
		// The editor is kept in a field so the "Not now" listener can write through it later.
		preferences = this.getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
		editor = preferences.edit();
		TextView titleText = findViewById(R.id.customalert_title);
		titleText.setText(getString(R.string.download_package_text));
		TextView messageText = findViewById(R.id.customalert_msg);
		messageText.setText(getResources().getString(
				R.string.download_error_msg));
		Button retryButton = findViewById(R.id.custom_alert_get);
		retryButton.setText(getString(R.string.retry));
		Button notNowButton = findViewById(R.id.custom_alert_not_now);
		
		// "Not now": forget the pending download
		notNowButton.setOnClickListener(view -> {

            	// The keys are overwritten with 0 and empty strings rather than removed, so later
            	// reads get these values and not the readers' own defaults.
            	editor.putLong("downLoadId", 0);
        	editor.putString("fileName", "");
            	editor.putString("url", "");
            	editor.apply();
            	RestartDownloadActivity.this.finish();
            
        });
		
		// "Retry": start the stored download again when a connection is available
		retryButton.setOnClickListener(view -> {

            	// Any key that was never stored falls back to 0, "" or false in the request below.
            	if(AppUtils.isNetworkConnected(RestartDownloadActivity.this, true, null)){
            		
            		new PackageDownloader(RestartDownloadActivity.this).startDownload(
						new DownloadRequest(preferences.getInt("packageNumber", 0),
					preferences.getString("url", ""),
					preferences.getString("fileName", ""),
					preferences.getString("notificationText", ""),
					preferences.getString("updateToVersion", ""),
					preferences.getInt("ebookId", 0),
					preferences.getBoolean("ebookMode", false))
	);
            	}
            	
            	// This runs whether or not a download was started, so with no connection the
            	// screen simply closes.
            	RestartDownloadActivity.this.finish();
            
        });
		
		
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance(this).startSession();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance(this).endSession();
	}

}
