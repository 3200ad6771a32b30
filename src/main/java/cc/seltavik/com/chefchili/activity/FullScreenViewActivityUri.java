/*
 * Shows an image full screen from a URI string in the "imageNameDeepLinking" extra, loaded by
 * Glide into a TouchImageView, and finishes when the extra is absent. onCreate and onNewIntent
 * both set the intent field before calling loadImage, which reads the extras from that field.
 * Unlike the file-based screen, nothing is deleted afterwards, and a tap on the root layout acts
 * as back.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.seltavik.cc.eggs.R;

public class FullScreenViewActivityUri extends Activity {

	private Intent intent;

	private void onRootClick(View v) {
		onBackPressed();
	}

	private void loadImage() {
		Uri uri = null;
		Bundle extras = intent.getExtras();
		if (extras != null && extras.getString("imageNameDeepLinking", null) != null) {
			// The extra is read twice, once for the null test and once for parsing, so Uri.parse
			// never receives null.
			uri = Uri.parse(extras.getString("imageNameDeepLinking", null));
		}
		if (uri != null) {
			try {
				final TouchImageView imgDisplay = findViewById(R.id.imgDisplay);
				Glide.with(this)
						.load(uri)
						.into(new CustomTarget<Drawable>() {
							@Override
							public void onLoadCleared(Drawable placeholder) {

							}
							@Override
							public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
								// The drawable is set only here; onLoadCleared does nothing, so
								// the last image stays in the view after Glide clears the request.
								imgDisplay.setImageDrawable(resource);
							}
						});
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGate.check();
		// When AppGate.status is 0, the blocked notice is shown and the screen leaves before any
		// layout is set.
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
