/*
 * Plays a video whose address arrives in the bk_media_url extra, at full screen brightness and
 * without a title bar. A spinner shows until the player is prepared. Then a media controller that
 * never hides is docked at the bottom of the layout's frame, and playback starts. Pausing the
 * activity records whether the video was playing and where; resuming seeks back and continues.
 */
package cc.seltavik.com.chefchili.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;

import cc.seltavik.com.chefchili.utils.CustomVideoView;

import com.seltavik.cc.eggs.R;

public class VideoPlayer extends BaseActivity {

    private CustomVideoView videoView;
    private boolean wasPlaying;
    private int savedPosition;

    private void onVideoPrepared(ProgressBar progressBar, MediaPlayer mp) {
        progressBar.setVisibility(View.GONE);
        // Overriding hide with an empty body keeps the controls on screen at all times.
        MediaController mediaController = new MediaController(videoView.getContext()) {
            @Override
            public void hide() {
            }
        };
        videoView.setMediaController(mediaController);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        mediaController.setLayoutParams(params);

        // The controller already has a parent, and a view can belong to only one, so it is removed
        // before being added to the frame.
        ViewGroup parent = (ViewGroup) mediaController.getParent();
        parent.removeView(mediaController);

        FrameLayout framelayout = findViewById(R.id.video_view_fm);
        framelayout.addView(mediaController);
        videoView.start();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is set, so it comes before super.onCreate
        // and setContentView. A screenBrightness of 1 is the top of its 0 to 1 range.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1;
        getWindow().setAttributes(lp);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_player);

        ImageView cross = findViewById(R.id.cross);
        videoView = findViewById(R.id.video_view);
        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        String media_url = getIntent().getStringExtra("bk_media_url");

        videoView.requestFocus();
        videoView.setVideoURI(Uri.parse(media_url));
        videoView.setOnPreparedListener(mp -> onVideoPrepared(progressBar, mp));
        cross.setOnClickListener(v -> onCloseClicked(v));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved only while playing. Otherwise wasPlaying is cleared, so onResume
        // leaves the player alone.
        if (videoView.isPlaying()) {
            wasPlaying = true;
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        } else {
            wasPlaying = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (wasPlaying) {
            // Clearing the flag means each pause is restored at most once.
            wasPlaying = false;
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }
}
