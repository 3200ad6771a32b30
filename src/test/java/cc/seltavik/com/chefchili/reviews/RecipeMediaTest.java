/*
 * Checks the photo screen of recipe 41 end to end against Firebase Storage, Firestore and the
 * local DAO. Two guests each store a photo file with store and upload a review naming it. The
 * screen is then opened as the second guest, so one row belongs to another user and one to the
 * reader. The test votes on the other row, opens it full screen and deletes the reader's own row,
 * settling the main looper after each step because the uploads and writes finish asynchronously.
 */
package cc.seltavik.com.chefchili.reviews;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import cc.seltavik.com.chefchili.activity.FullScreenViewActivityUri;
import cc.seltavik.com.chefchili.activity.RecipePhotoVideoActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.MediaRelation;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.google.firebase.storage.FirebaseStorage;
import com.seltavik.cc.eggs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static cc.seltavik.com.chefchili.reviews.ReviewFixtures.document;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The users' photos of a recipe: a vote on another user's photo reaches its count in Firestore and
 * the reader's votes in Room; the reader deletes an own photo, from the review and from storage;
 * a photo opens full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeMediaTest {

    /** A photo in storage, as the contribution upload leaves it. */
    private static File store(String name) throws Exception {
        // Writes three bytes to a temporary PNG, so the upload has a real, non-empty file to send.
        File local = File.createTempFile("photo", ".png");
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        // The object's name is the media folder path plus the given name, so a review's photo
        // field can refer to it by name alone.
        FirebaseStorage.getInstance().getReference().child(UserContributionSync.getMediaFolderPath(true) + name)
                .putFile(Uri.fromFile(local));
        // The upload is asynchronous; settling before asking for the download URL lets it
        // complete.
        ReviewFixtures.settle(5);
        // Returns the file at the path of the download URL, which the test later checks for
        // removal after the reader deletes the photo.
        return new File(FirebaseStorage.getInstance().getReference().child(UserContributionSync.getMediaFolderPath(true) + name)
                .getDownloadUrl().getResult().getPath());
    }

    @Test
    public void voteOnAPhotoDeleteOwnAndOpenFullScreen() throws Exception {
        String other = ReviewFixtures.newGuest();
        store(other + ".jpg");
        // The photo field packs values separated by "|"; the 5000 here reappears in the count
        // document's id below, as the other guest's id plus "_5000".
        ReviewFixtures.upload(41, 4f, "other", other + ".jpg|5000|en|0|0");
        // Signing in the second guest makes it the reader for the rest of the test.
        String me = ReviewFixtures.newGuest();
        File mine = store(me + ".jpg");
        ReviewFixtures.upload(41, 5f, "mine", me + ".jpg|6000|en|0|0");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipePhotoVideoActivity.class);
        intent.putExtra("term_id", 41);
        intent.putExtra("term_name", "Recipe 41");
        RecipePhotoVideoActivity screen = Robolectric.buildActivity(RecipePhotoVideoActivity.class, intent).setup().get();
        ReviewFixtures.settle(20);
        RecyclerView photos = screen.findViewById(R.id.photo_list);
        // There is one row per uploaded photo: the other guest's and the reader's.
        assertEquals(2, photos.getAdapter().getItemCount());

        // a vote up on the other user's photo
        View theirs = ReviewFixtures.rowWith(photos, R.id.user_name, "User of other");
        // The delete control is hidden on rows the reader does not own.
        assertEquals(View.GONE, theirs.findViewById(R.id.delete_item).getVisibility());
        // The vote badge holds its own image and counter, so the click goes to its image view.
        theirs.findViewById(R.id.vote_up_badge).findViewById(R.id.badge_image).performClick();
        ReviewFixtures.settle(20);
        Map<String, Object> count = document("user_contribution/food/entity_collection/recipe_41/media_relation_count/"
                + other + "_5000");
        assertEquals(1L, ((Number) count.get("user_media_vote_up")).longValue());
        // The row is looked up again after the vote, because the list may have rebound it with new
        // views.
        theirs = ReviewFixtures.rowWith(photos, R.id.user_name, "User of other");
        assertEquals("1", ((TextView) theirs.findViewById(R.id.vote_up_badge).findViewById(R.id.badge_counter)).getText().toString());
        // The DAO is queried on a worker thread; it holds one vote relation for recipe 41, with
        // like status 1.
        List<MediaRelation> votes = ReviewFixtures.offMain(() -> GlobalApplication.getRecipeDao().getMediaRelations(41));
        assertEquals(1, votes.size());
        assertEquals(1, (int) votes.get(0).getLikeStatus());

        // a loaded photo opens full screen
        theirs.findViewById(R.id.image).performClick();
        // The full-screen Intent's picture extra ends with the stored file name of the other
        // guest's photo.
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullScreenViewActivityUri.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("imageNameDeepLinking").endsWith(other + ".jpg"));

        // the reader deletes an own photo
        View own = ReviewFixtures.rowWith(photos, R.id.user_name, "User of mine");
        own.findViewById(R.id.delete_item).performClick();
        // Deleting asks first; the positive button confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReviewFixtures.settle(30);
        // After confirmation the reader's photo list in the recipe's user list is emptied, the row
        // leaves the adapter and the stored file is gone.
        assertTrue(((List<?>) document(ReviewFixtures.userListPath(me, 41)).get("user_photo")).isEmpty());
        assertEquals(1, photos.getAdapter().getItemCount());
        assertFalse(mine.exists());
    }
}
