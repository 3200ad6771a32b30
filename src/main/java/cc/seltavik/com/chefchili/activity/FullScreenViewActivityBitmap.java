/*
 * Shows one local image file full screen, taking its path from the "imageNameDeepLinking" extra,
 * and finishes when that extra is missing. onCreate and onNewIntent both store the intent in a
 * field before calling loadImage, which reads its extras from that field. The file shown is kept
 * in imageFile and is deleted from disk when a new intent names another path or when the screen
 * finishes. A tap on the root layout acts like the back button.
 */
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

import java.io.File;

public class FullScreenViewActivityBitmap extends Activity {

	private Intent intent;
	private Bundle extras;
	/**
	 * Set only once a non-null path arrives; onNewIntent and onDestroy delete the file it points
	 * to.
	 */
	private File imageFile;

	private void onRootClick(View v) {
		onBackPressed();
	}

	private void loadImage() {
		extras = intent.getExtras();
		String uri = null;
		if (extras != null) {
			uri = extras.getString("imageNameDeepLinking", null);
		}

		if (uri != null) {
			try {
				final TouchImageView imgDisplay = findViewById(R.id.imgDisplay);
				imageFile = new File(uri);
				BaseActivity.loadFileImage(this, imageFile, imgDisplay, R.drawable.default_image, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final RelativeLayout rl = findViewById(R.id.rl_parent);
			rl.setOnClickListener(this::onRootClick);
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Both fields are cleared here, so loadImage must not run after finish, since it calls
		// intent.getExtras() without a null check.
		intent = null;
		extras = null;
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
	protected void onDestroy() {
		super.onDestroy();
		intent = null;
		extras = null;
		// The copy goes only when the screen closes: a recreated screen shows it again.
		if(isFinishing() && imageFile != null && imageFile.exists()){
			imageFile.delete();
			imageFile = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The copy shown so far goes unless the new intent shows it again.
		if (imageFile != null && !imageFile.getPath().equals(intent.getStringExtra("imageNameDeepLinking"))) {
			imageFile.delete();
		}
		this.intent = intent;
		loadImage();
	}

}
