/*
 * Robolectric tests that open Home and check the two syncs it starts: a signed-in user's recipe
 * favourites against the user's Firestore collection, and the cross-app store's featured apps
 * against the navigation drawer. Each test starts from AccountTest.startClean and ends by
 * resetting AppGate.status and signing out, so no gate state or signed-in user carries into the
 * next test. The AccountTest helpers carry every step: result waits for a Firebase Task and
 * returns its value, offMain wraps each DAO call, openHome starts Home, and run advances the app's
 * pending work by the given milliseconds.
 */
package cc.seltavik.com.chefchili.account;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.Home;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import static cc.seltavik.com.chefchili.account.AccountTest.offMain;
import static cc.seltavik.com.chefchili.account.AccountTest.openHome;
import static cc.seltavik.com.chefchili.account.AccountTest.result;
import static cc.seltavik.com.chefchili.account.AccountTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The syncs Home starts: a signed-in user's favourites go up and the account's come down, and the
 * cross-app promotions in the cross-app store reach the drawer's "more apps" entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTest.RunningJobScheduler.class)
public class CloudSyncTest {

    @Before
    public void setUp() {
        // Every test needs the same fresh starting point, whichever test ran before it in this
        // process.
        AccountTest.startClean();
    }

    @After
    public void tearDown() {
        // AppGate.status is a static field, so it outlives the test unless it is put back to 0
        // here.
        AppGate.status = 0;
        // FirebaseAuth.getInstance returns one process-wide instance; signing out keeps the
        // anonymous user from one test out of the next.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Builds a recipe with only the three fields these tests read: id, name and favourite flag.
     */
    private static Recipe recipe(int id, String name, boolean favourite) {
        Recipe recipe = new Recipe();
        recipe.setRecipeId(id);
        recipe.setRecipeName(name);
        recipe.setFavorite(favourite);
        return recipe;
    }

    @Test
    public void favouritesGoUpAndTheAccountsComeDown() throws Exception {
        // The anonymous user's uid names the user's folder in the favourites path checked below.
        String uid = result(FirebaseAuth.getInstance().signInAnonymously()).getUser().getUid();
        // Marks the app as signed in through the preference the app reads; commit writes
        // synchronously, so the flag is on disk before Home opens.
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putBoolean("is_firebase_login", true).commit();
        offMain(() -> {
            // Two local recipes: recipe 1 is a local favourite waiting to go up, recipe 2 is not a
            // favourite yet.
            GlobalApplication.getRecipeDao().insertRecipes(Arrays.asList(recipe(1, "Tomato Soup", true), recipe(2, "Dal Tadka", false)));
            return null;
        });
        // a favourite saved on another device, as the recipe screen saves one
        UserContributionSync.saveFavourite(recipe(2, "Dal Tadka", true), "en");

        openHome();
        // One second of pending work lets both the upload and the download finish before the
        // checks.
        run(1000);

        // Recipe 1's favourite went up as document recipe_1 under this uid's favourite_collection.
        assertTrue(result(GlobalApplication.getFirestore().document("user_contribution/food/user_collection/" + uid
                + "/favourite_collection/recipe_1").get()).exists());
        // Recipe 2 was not a favourite locally, so a favourite flag here can only have come down
        // from the account.
        Recipe down = offMain(() -> GlobalApplication.getRecipeDao().getRecipe(2));
        assertTrue(down.isFavorite());
        assertTrue(down.isFavouriteSynced());
        // The uploaded favourite is marked synced as well, so only unsynced favourites are pending
        // after the sync.
        assertTrue(offMain(() -> GlobalApplication.getRecipeDao().getRecipe(1)).isFavouriteSynced());
    }

    @Test
    public void crossAppDataShowsInTheDrawer() throws Exception {
        // Both flags are put in a known state before Home opens; the last test shows how the
        // finished sync leaves them.
        GlobalApplication.isUpdateRequired = false;
        GlobalApplication.isSplashShown = false;
        FirebaseFirestore crossApp = GlobalApplication.getCrossAppFirestore();
        Map<String, Object> mapping = new HashMap<>();
        // Firestore stores whole numbers as Long, so the ids and the interval are written as Long
        // values.
        mapping.put("app_list_featured", new ArrayList<>(Arrays.asList(7L)));
        mapping.put("featured_interval", 2L);
        // The mapping for app 403 features one app, id 7.
        result(crossApp.document("app_detail/403/mapping/app_list").set(mapping));
        Map<String, Object> detail = new HashMap<>();
        detail.put("app_id", "7");
        detail.put("app_name", "Spice Guide");
        detail.put("play_store_url", "https://play.example/spice");
        // App 7's English details give the drawer entry its title.
        result(crossApp.document("app_detail/7/localized_detail/english").set(detail));

        Home home = openHome();
        run(1000);

        // The first "more apps" entry is the one the single featured app fills.
        MenuItem moreApps = ((NavigationView) home.findViewById(R.id.nv)).getMenu().findItem(R.id.more_apps1);
        assertTrue(moreApps.isVisible());
        assertEquals("Spice Guide", moreApps.getTitle().toString());
        // Exactly one app's details are also kept in the local database.
        assertEquals(1, offMain(() -> GlobalApplication.getRecipeDao().getAppInfoList()).size());
    }

    @Test
    public void aMappingWithoutAppsStillEndsTheSync() throws Exception {
        GlobalApplication.isUpdateRequired = false;
        GlobalApplication.isSplashShown = false;
        // An empty mapping holds no featured list and no interval.
        result(GlobalApplication.getCrossAppFirestore().document("app_detail/403/mapping/app_list").set(new HashMap<>()));

        openHome();
        run(1000);
        // done for this process: no screen starts it again
        assertFalse(GlobalApplication.isUpdateRequired);
        assertTrue(GlobalApplication.isSplashShown);
    }
}
