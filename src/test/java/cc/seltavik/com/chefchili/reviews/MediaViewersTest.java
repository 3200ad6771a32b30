/*
 * Starts the video player and the three full-screen picture screens with the extras their callers
 * pass, and checks what each shows and when each finishes. The picture screens are checked once
 * with AppGate.status set to 1 and once with it left at 0. closeGate puts the status back to 0
 * after each test, so one test's gate does not carry into the next. The video test drives playback
 * through Robolectric's ShadowVideoView by firing the prepared listener by hand.
 */
package cc.seltavik.com.chefchili.reviews;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.FullScreenViewActivity;
import cc.seltavik.com.chefchili.activity.FullScreenViewActivityBitmap;
import cc.seltavik.com.chefchili.activity.FullScreenViewActivityUri;
import cc.seltavik.com.chefchili.activity.VideoPlayer;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.CustomVideoView;

import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video player with the recipe's video address, and the full-screen picture screens with the
 * extras their callers give; the picture screens stay behind the licence gate.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    @After
    public void closeGate() {
        // AppGate.status is a static field that outlives a test in the same process, so it is
        // reset to the closed value 0 after each one; the gate-closed test relies on this.
        AppGate.status = 0;
    }

    private static Intent intent(Class<?> screen, String key, String value) {
        // Builds an Intent for the screen with one string extra, the only input each screen gets
        // here.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
    }

    @Test
    public void videoPlayerPlaysTheGivenAddress() {
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class,
                intent(VideoPlayer.class, "bk_media_url", "https://media.example/videos/soup.mp4")).setup().get();
        // The shadow records the URI the player handed to the video view, so the address can be
        // checked without real playback.
        ShadowVideoView video = shadowOf((CustomVideoView) player.findViewById(R.id.video_view));
        assertEquals("https://media.example/videos/soup.mp4", video.getVideoURIString());

        // Nothing prepares media in the test, so the prepared callback is fired by hand with a
        // null player; the player then starts the video and hides the progress bar.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.progress_bar).getVisibility());

        // The close button finishes the player.
        player.findViewById(R.id.cross).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void fullScreenPicturesOpenWithTheirExtras() throws Exception {
        // Opens the gate for this test only; closeGate resets it afterwards.
        AppGate.status = 1;
        BaseActivity.getPreferences(RuntimeEnvironment.getApplication());
        FullScreenViewActivity ingredient = Robolectric.buildActivity(FullScreenViewActivity.class,
                intent(FullScreenViewActivity.class, "imageNameDeepLinking", "Tomato.png")).setup().get();
        assertFalse(ingredient.isFinishing());
        assertNotNull(ingredient.findViewById(R.id.imgDisplay));

        // One temporary PNG file serves both the URI screen and the bitmap screen below.
        File picture = File.createTempFile("photo", ".png");
        FullScreenViewActivityUri uri = Robolectric.buildActivity(FullScreenViewActivityUri.class,
                intent(FullScreenViewActivityUri.class, "imageNameDeepLinking", Uri.fromFile(picture).toString())).setup().get();
        assertFalse(uri.isFinishing());
        // A tap on the parent layout closes the URI screen.
        uri.findViewById(R.id.rl_parent).performClick();
        assertTrue(uri.isFinishing());
        // without the picture's address the screen closes
        assertTrue(Robolectric.buildActivity(FullScreenViewActivityUri.class,
                intent(FullScreenViewActivityUri.class, "title", "Photo")).setup().get().isFinishing());

        // the shared picture's copy stays while its screen is recreated, and goes when it closes
        ActivityController<FullScreenViewActivityBitmap> bitmap = Robolectric.buildActivity(FullScreenViewActivityBitmap.class,
                intent(FullScreenViewActivityBitmap.class, "imageNameDeepLinking", picture.getPath())).setup();
        assertFalse(bitmap.get().isFinishing());
        // Recreating the activity, as on rotation, must keep the file; only a real finish removes
        // it. The click is therefore followed by the destroy steps before the file is checked
        // again.
        bitmap.recreate();
        assertTrue(picture.exists());
        bitmap.get().findViewById(R.id.rl_parent).performClick();
        bitmap.pause().stop().destroy();
        assertFalse(picture.exists());
    }

    @Test
    public void fullScreenPictureRefusedWhileTheGateIsClosed() {
        // With AppGate.status left at 0, the screen finishes straight after setup even with a
        // valid picture name.
        FullScreenViewActivity screen = Robolectric.buildActivity(FullScreenViewActivity.class,
                intent(FullScreenViewActivity.class, "imageNameDeepLinking", "Tomato.png")).setup().get();
        assertTrue(screen.isFinishing());
    }
}
