package cc.seltavik.com.chefchili.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.TouchImageView;

import com.seltavik.cc.eggs.R;

/**
 * An ingredient's picture full screen with pinch zoom, opened from the recipe's ingredient list
 * with the image name in imageNameDeepLinking. The picture comes from the same place as the list's
 * thumbnail (downloaded images first, else the ingredient bucket). A tap outside it goes back.
 */
public class FullScreenViewActivity extends Activity {

	private Intent intent;

	private void onRootClick(View v) {
		onBackPressed();
	}

	private void loadImage() {
		Bundle extras = intent.getExtras();
		String imageName = null;
		if (extras != null) {
			imageName = extras.getString("imageNameDeepLinking", null);
		}

		if (imageName != null) {
			final TouchImageView imgDisplay = findViewById(R.id.imgDisplay);
			// lower case, as the ingredient list loads the thumbnail
			BaseActivity.loadLocalOrRemoteImage(this, "https://storage.googleapis.com/sample_bucket/",
					imageName.toLowerCase(), imgDisplay, false);
			final RelativeLayout rl = findViewById(R.id.rl_parent);
			rl.setOnClickListener(this::onRootClick);
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGate.check();
		if (AppGate.status == 0) {
			AppGate.showBlocked(this);
			onBackPressed();
			return;
		}
		setContentView(R.layout.activity_fullscreen_view);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		intent = getIntent();
		loadImage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.intent = intent;
		loadImage();
	}
}
