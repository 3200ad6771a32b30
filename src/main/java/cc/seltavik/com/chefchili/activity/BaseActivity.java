/*
 * Base activity that the app's screens extend to get a shared navigation drawer, toolbar setup,
 * banner and interstitial ads, sign-in and sign-out flows, image-loading helpers and
 * cross-promotion menu entries. onCreate must run first, because it fills the static
 * SharedPreferences and editor that most other methods read; it also applies the theme and locale
 * and starts the ads SDK once per process. Subclasses call setupToolbarWithDrawer or
 * setupDetailToolbar, which post setupDrawer to fill the drawer menu from preferences and from
 * static cross-app lists. initCrossAppData refills those lists through a view model and
 * repopulates the menu when data arrives. Sign-in runs through showLoginDialog into the FirebaseUI
 * screen or anonymous sign-in, both ending in onSignedIn, while sign-out clears local user data on
 * a pool thread and returns to Home.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.LifecycleCallback;
import cc.seltavik.com.chefchili.callbacks.PairCallback;
import cc.seltavik.com.chefchili.callbacks.ResultCallback;
import cc.seltavik.com.chefchili.callbacks.RetryCallback;
import cc.seltavik.com.chefchili.callbacks.SelectionCallback;
import cc.seltavik.com.chefchili.callbacks.StateCallback;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper2;
import cc.seltavik.com.chefchili.dto.AppInfo;
import cc.seltavik.com.chefchili.dto.CrossAppEntry;
import cc.seltavik.com.chefchili.dto.MenuFeature;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.fragments.LanguageSelectionDialog;
import cc.seltavik.com.chefchili.fragments.ThemeSelectorSheet;
import cc.seltavik.com.chefchili.viewmodel.CollectionViewModel;
import cc.seltavik.com.chefchili.services.MigrateAnonymousUserDataToPrimary;
import cc.seltavik.com.chefchili.services.ReviewSyncTask;
import cc.seltavik.com.chefchili.services.SyncCrossAppFirebaseService;
import cc.seltavik.com.chefchili.services.SyncEdubankWithFirebaseService;
import cc.seltavik.com.chefchili.services.UserDataSyncTask;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.CircleTransform;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.seltavik.cc.eggs.R;
import com.firebase.ui.auth.AuthUI;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ContactDialog.ContactDialogListener, ThemeSelectorSheet.ThemeListener {
    /**
     * Set only by setupDrawer and null for screens without a drawer; onBackPressed and
     * onOptionsItemSelected fall back to normal back handling when it is null.
     */
    private DrawerLayout drawerLayout;
    private ActionBar actionBar;
    private NavigationView navigationView;
    /**
     * The navigation view's menu, captured in setupDrawer; it stays null until that delayed setup
     * runs, which is why the cross-app observers and onSignedIn check it before touching menu
     * items.
     */
    private Menu navMenu;
    // the menus' icon targets: Picasso keeps only weak references to them
    private final List<com.squareup.picasso.Target> menuIconTargets = new ArrayList<>();
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Lazily cached menu visibility flags shared by all activities in the process. Null means the
     * preference has not been read yet; once a shouldShow method reads it, the cached value is
     * kept for the rest of the process, so later preference writes are not seen until restart.
     */
    private static Boolean showFoodType;
    private static Boolean showAppliance;
    private static Boolean showCourse;
    private static Boolean showTasteBuds;
    private static Boolean showCookingType;
    // The AdView to show the banner ads.
    private AdView bannerAdView;
    private LinearLayout adContainer;
    /**
     * Single interstitial shared by every subclass instance; created on first use in
     * showInterstitialAd() and reused afterwards, so its ad listener is replaced each time
     * showInterstitialAd(callback) runs.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Process-wide preference store and its one shared editor, filled by onCreate or
     * getPreferences/getEditor; most methods here dereference them directly and assume one of
     * those ran first.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private View navHeaderView;
    private TextView userNameView;
    private ImageView userImageView;

    /**
     * Both intervals are copied from the first AppInfo of each cross-app emission;
     * flyerCounterLimit is the number of launches counted before a flyer is shown.
     */
    public static int featuredCount;
    public static int flyerCounterLimit;
    /**
     * Static so that an activity created later can fill its drawer's more-apps and feature entries
     * straight from setupDrawer without waiting for a new emission.
     */
    private static ArrayList<AppInfo> featuredList;
    private static ArrayList<AppInfo> flyerList;
    /**
     * Process-wide guard so the flyer decision is made at most once per process, however many
     * activities receive cross-app data.
     */
    private static boolean flyerShown;
    private static ArrayList<MenuFeature> menuFeatureList;
    /**
     * Callback stored by startSignInUi or signInAnonymously and invoked later from
     * onActivityResult or onAnonymousLoginComplete when sign-in finishes.
     */
    private PairCallback loginCallback;
    /**
     * Read by onSignedIn to decide whether to start the review sync; set by the sign-in entry
     * points and the link-account flow.
     */
    private boolean shouldSyncRecipes;
    /**
     * Read by onSignedIn to decide whether to start the Edubank restore service.
     */
    private boolean shouldSyncEdubank;
    /**
     * Read from preferences or generated once in onCreate and then persisted, so the same id is
     * reused across launches and passed to the user sync calls.
     */
    public static String deviceUniqueId;

    /**
     * Cached result of getImagesPath; computed once per process from the stored database path.
     */
    private static String imagesPath;
    private ArrayList<AppInfo> crossAppList;
    /**
     * View model that supplies the cross-app list and menu feature list; the observers below are
     * attached to it only after a successful sync.
     */
    private CollectionViewModel crossAppViewModel;
    private Observer<ArrayList<AppInfo>> appListObserver;
    private Observer<ArrayList<MenuFeature>> featureListObserver;
    /**
     * Created by checkForAppUpdate; onResume queries it only when it is non-null, so screens that
     * never call checkForAppUpdate skip the resume check.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Installs the toolbar as action bar, gives its title view a marquee that scrolls twice,
     * applies the header colour and title-cased title, then schedules drawer setup.
     */
    protected void setupToolbarWithDrawer(String title, boolean displayBackButton, DrawerLayout dr, Toolbar tb) {
        if (tb != null) {
            // A toolbar without an R.id.title child makes findViewById return null; the resulting
            // exception is caught here so the action bar setup below still runs.
            try {
                setSupportActionBar(tb);
                TextView titleTextView = tb.findViewById(R.id.title);
                titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleTextView.setFocusable(true);
                titleTextView.setFocusableInTouchMode(true);
                // The title view is made focusable, focused and selected because a TextView only
                // scrolls a marquee while it is selected or focused.
                titleTextView.requestFocus();
                titleTextView.setSingleLine(true);
                titleTextView.setSelected(true);
                titleTextView.setMarqueeRepeatLimit(2);
                titleTextView.setText(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Relies on an action bar existing at this point, either the toolbar installed above or
        // one supplied by the theme when tb is null.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(displayBackButton);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.headerColor)));
        actionBar.setTitle(AppUtils.toTitleCase(title));

        // Drawer setup runs from a 10 ms delayed post on the current thread's looper rather than
        // inline, so drawerLayout, navMenu and the header views stay unset until that post runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupDrawer(dr);
            }
        }, 10);
    }

    /**
     * Same steps as setupToolbarWithDrawer, except the title marquee repeats without limit (-1)
     * and the action bar gets the recipe detail gradient drawable instead of a flat header colour.
     */
    protected void setupDetailToolbar(String title, boolean displayBackButton, DrawerLayout dr, Toolbar tb) {
        if (tb != null) {
            try {
                setSupportActionBar(tb);
                TextView titleTextView =  tb.findViewById(R.id.title);
                titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleTextView.setFocusable(true);
                titleTextView.setFocusableInTouchMode(true);
                titleTextView.requestFocus();
                titleTextView.setSingleLine(true);
                titleTextView.setSelected(true);
                titleTextView.setMarqueeRepeatLimit(-1);
                titleTextView.setText(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(displayBackButton);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.recipe_detail_actionbar_gradient));
        actionBar.setTitle(AppUtils.toTitleCase(title));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupDrawer(dr);
            }
        }, 10);
    }

    /**
     * Wires the drawer toggle, caches the navigation view, its menu and header views, then sets
     * every conditional menu entry from preferences and the static cross-app lists. Passing null
     * leaves drawerLayout null and skips all menu work.
     */
    protected void setupDrawer(DrawerLayout dr) {
        drawerLayout = dr;
        if (drawerLayout != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
            drawerLayout.addDrawerListener(drawerToggle);
            // syncState aligns the toggle's indicator with the drawer's current open or closed
            // state right after attaching it.
            drawerToggle.syncState();

            // The navigation view is looked up in the activity layout by R.id.nv, so every layout
            // passing a drawer must contain a view with that id.
            navigationView = findViewById(R.id.nv);

            navMenu = navigationView.getMenu();

            navHeaderView = navigationView.getHeaderView(0);
            userNameView = navHeaderView.findViewById(R.id.user_name);
            userImageView = navHeaderView.findViewById(R.id.user_image);

            // The stored login flag decides both the header greeting and whether Sign out is
            // visible; the real Firebase session is not consulted here.
            if (userNameView != null) {
                if (preferences.getBoolean("is_firebase_login", false)) {
                    userNameView.setText(UserContributionSync.getUserDisplayName(this));
                    navMenu.findItem(R.id.sign_out).setVisible(true);
                }else {
                    userNameView.setText(getString(R.string.hello_signin_text));
                    navMenu.findItem(R.id.sign_out).setVisible(false);
                }
                // Tapping the name opens sign-in for logged-out users or the link-account dialog
                // for anonymous users; the image click below just forwards to this listener.
                userNameView.setOnClickListener(view -> onProfileClicked(dr, view));
            }

            if (userImageView != null) {
                if (preferences.getBoolean("is_firebase_login", false)) {
                    // A signed-in user without a photo URL gets the same circular placeholder as a
                    // logged-out user.
                    String imageUrl = UserContributionSync.getUserPhotoUrl();
                    if (imageUrl != null) {
                        loadUrlImage(this, imageUrl, userImageView, R.drawable.user, true);
                    }else {
                        loadResourceImage(this, R.drawable.user, userImageView, true);
                    }
                }else {
                    loadResourceImage(this, R.drawable.user, userImageView, true);
                }

                userImageView.setOnClickListener(view -> onUserImageClicked(view));
            }


            //Hide "Upgrade to premium" if user is already premium user
            try {
                if (navMenu.findItem(R.id.upgrade_to_premium) != null) {
                    // Premium users get the upgrade entry hidden; the default false keeps it
                    // visible when the flag was never written.
                    navMenu.findItem(R.id.upgrade_to_premium).setVisible(!preferences.getBoolean("no_daily_limit_premium_user", false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Toggle "Course" submenu
            try {
                if (navMenu.findItem(R.id.course) != null) {
                    // The five category submenus below follow the cached shouldShow flags, each in
                    // its own try block so one failure leaves the rest set.
                    navMenu.findItem(R.id.course).setVisible(shouldShowCourse());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Toggle "Food Type" submenu
            try {
                if (navMenu.findItem(R.id.food_type) != null) {
                    navMenu.findItem(R.id.food_type).setVisible(shouldShowFoodType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Toggle "Appliance" submenu
            try {
                if (navMenu.findItem(R.id.appliance) != null) {
                    navMenu.findItem(R.id.appliance).setVisible(shouldShowAppliance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Toggle "Action" submenu
            try {
                if (navMenu.findItem(R.id.cooking_type) != null) {
                    navMenu.findItem(R.id.cooking_type).setVisible(shouldShowCookingType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            //Toggle "Taste Buds" submenu
            try {
                if (navMenu.findItem(R.id.taste_bud) != null) {
                    navMenu.findItem(R.id.taste_bud).setVisible(shouldShowTasteBuds());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Alter Language selection menu text to show selected language
            try {
                //Hide "Change Language" submenu if list contains only 1 language
                if (navMenu.findItem(R.id.change_language) != null) {
                    String[] languages = getResources().getStringArray(R.array.language_list);
                    // The language entry appears only when the resource array has at least two
                    // languages. With a stored locale such as "fr" the title becomes the
                    // change_language string followed by " - " and a bold italic "FR"; with none
                    // stored it is the plain string.
                    if (languages != null && languages.length > 1) {
                        String selectedLocale = preferences.getString("sp_selected_app_language_locale", "");
                        if (!selectedLocale.equalsIgnoreCase("")) {
                            String titleHtml = getString(R.string.change_language) + " - <b><i>" + selectedLocale.toUpperCase() + "</i></b>";
                            navMenu.findItem(R.id.change_language).setTitle(Html.fromHtml(titleHtml));
                        } else {
                            navMenu.findItem(R.id.change_language).setTitle(getString(R.string.change_language));
                        }
                        navMenu.findItem(R.id.change_language).setVisible(true);

                    } else {
                        navMenu.findItem(R.id.change_language).setVisible(false);
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            // Both lists are static and may still be null on a first launch; the populate methods
            // hide all five slots and show nothing in that case.
            populateMoreAppsMenu(featuredList);
            populateFeatureMenu(menuFeatureList);
        }
    }

    /**
     * Logged-out users get the full login chooser with anonymous sign-in allowed; signed-in
     * anonymous users get the link-account dialog; signed-in permanent users get no action. The
     * drawer is closed first so the dialog is not shown behind it.
     */
    private void onProfileClicked(DrawerLayout dr, View view) {
        if (!preferences.getBoolean("is_firebase_login", false)) {
            //If not logged in then ask user to login
            if (dr.isDrawerOpen(Gravity.START)) {
                dr.closeDrawer(Gravity.START);
            }
            showLoginDialog(true, null, null, true, true, null);
        }else {
            //If already signed in check if anonymous account and if yes then allow for link account
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user.isAnonymous()) {
                if (dr.isDrawerOpen(Gravity.START)) {
                    dr.closeDrawer(Gravity.START);
                }
                showLinkAccountDialog();
            }
        }
    }

    /**
     * Forwards to the name view's click listener so both header views share one behaviour; nothing
     * happens if the header has no name view.
     */
    private void onUserImageClicked(View view) {
        if (userNameView != null) {
            userNameView.performClick();
        }
    }

    /**
     * Each shouldShow method reads its preference once, with default false, and then serves the
     * cached static value.
     */
    private boolean shouldShowAppliance() {
        if (showAppliance == null) {
            showAppliance = preferences.getBoolean("show_appliance", false);
        }
        return showAppliance;
    }

    private boolean shouldShowCookingType() {
        if (showCookingType == null) {
            showCookingType = preferences.getBoolean("show_cooking_type", false);
        }
        return showCookingType;
    }

    private boolean shouldShowCourse() {
        if (showCourse == null) {
            showCourse = preferences.getBoolean("show_course", false);
        }
        return showCourse;
    }

    private boolean shouldShowFoodType() {
        if (showFoodType == null) {
            showFoodType = preferences.getBoolean("show_food_type", false);
        }
        return showFoodType;
    }

    private boolean shouldShowTasteBuds() {
        if (showTasteBuds == null) {
            // The preference key is read exactly as "show_tase_buds", so any code writing this
            // setting must use the same key.
            showTasteBuds = preferences.getBoolean("show_tase_buds", false);
        }
        return showTasteBuds;
    }

    /**
     * Starts the user data sync task only when the login flag is set; the empty callbacks mean
     * callers get no signal of success or failure.
     */
    protected void syncUserData() {
        if (preferences.getBoolean("is_firebase_login", false)) {
            UserDataSyncTask userDataSyncTask = new UserDataSyncTask(new LifecycleCallback() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onFinished() {

                }
            });
            userDataSyncTask.execute();
        }
    }

    /**
     * Builds the local image folder from the stored "dbPath" by appending "images/", so a stored
     * "/data/app/db/" yields "/data/app/db/images/". The result is cached for the process, and
     * preferences must already be initialised when this first runs.
     */
    public static String getImagesPath() {
        if (imagesPath == null) {
            imagesPath = BaseActivity.preferences.getString("dbPath", "") + "images/";
        }
        return imagesPath;
    }

    /**
     * Glide loader with disk caching switched off, so each load goes back to the network or memory
     * cache; circleCrop crops the image to a circle when isCircular is set.
     */
    public static void loadRemoteImage(Context context, String imageUrl, ImageView imageView, int placeHolderDrawableId, boolean isCircular, RetryCallback retryCallback) {
        if (isCircular) {
            Glide.with(context)
                    .load(imageUrl)
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(placeHolderDrawableId)
                    .listener(createGlideListener(retryCallback))
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(placeHolderDrawableId)
                    .listener(createGlideListener(retryCallback))
                    .into(imageView);
        }
    }

    /**
     * Maps Glide outcomes onto RetryCallback: a failed load calls onRetry and a successful one
     * calls onGiveUp. Returning false from both lets Glide go on to update the target in its usual
     * way.
     */
    private static RequestListener<Drawable> createGlideListener(RetryCallback retryCallback) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (retryCallback != null) {
                    retryCallback.onRetry();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (retryCallback != null) {
                    retryCallback.onGiveUp();
                }
                return false;
            }
        };
    }

    /**
     * Returns the single shared editor, creating it from getPreferences on first use; all callers
     * share and commit through this one instance.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        if (editor == null) {
            editor = getPreferences(context).edit();
        }
        return editor;
    }

    /**
     * Opens the private "ccSharedPreference" file once per process; onCreate opens the same file
     * name, so both paths refer to the same store.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Prefers a downloaded copy at getImagesPath() + imageName and falls back to imageUrl +
     * imageName. The URL is joined by plain concatenation, so it must already end with a path
     * separator. A null or empty name does nothing, and a missing file with no URL leaves the view
     * unchanged.
     */
    public static void loadLocalOrRemoteImage(Context context, String imageUrl, String imageName, ImageView imageView, boolean isCircular) {
        if (imageName != null && !imageName.equalsIgnoreCase("")) {
            // Check if image is already downloaded
            File file = new File(getImagesPath() + imageName);
            boolean imageExists = file.exists();

            if (imageExists) {
                // If image is available offline display it
                loadFileImage(context, file, imageView, !isCircular ? R.drawable.default_image : R.drawable.default_image_circular, isCircular);
            } else {
                // Display online image from server
                if (imageUrl == null || imageUrl.equalsIgnoreCase("")) {
                    return;
                }
                loadUrlImage(context, imageUrl + imageName, imageView, !isCircular ? R.drawable.default_image : R.drawable.default_image_circular, isCircular);
            }
        }
    }

    /**
     * Same lookup as loadLocalOrRemoteImage, but a remote load reports through retryCallback; a
     * local file hit never invokes the callback.
     */
    public static void loadImageFromDirOrUrl(Context context, String imageUrl, String imageName, ImageView imageView, boolean isCircular, RetryCallback retryCallback) {
        if (imageName != null && !imageName.equalsIgnoreCase("")) {
            // Check if image is already downloaded
            File file = new File(getImagesPath() + imageName);
            boolean imageExists = file.exists();

            if (imageExists) {
                // If image is available offline display it
                loadFileImage(context, file, imageView, !isCircular ? R.drawable.default_image : R.drawable.default_image_circular, isCircular);
            } else {
                // Display online image from server
                if (imageUrl == null || imageUrl.equalsIgnoreCase("")) {
                    return;
                }
                loadUrlImageWithCallback(context, imageUrl + imageName, imageView, !isCircular ? R.drawable.default_image : R.drawable.default_image_circular, isCircular, retryCallback);
            }
        }
    }

    /**
     * Loads a drawable resource through Picasso, applying CircleTransform when a round image is
     * wanted.
     */
    public static void loadResourceImage(Context context, int resourceId, ImageView imageView, boolean isCircular) {
        if (isCircular) {
            RequestCreator requestCreator = Picasso.with(context).load(resourceId);
            requestCreator.transform(new CircleTransform());
            requestCreator.into(imageView);
        }else {
            Picasso.with(context).load(resourceId).into(imageView);
        }
    }

    /**
     * Loads a local file with NetworkPolicy.OFFLINE, so Picasso does not go to the network for
     * this request, and shows the given placeholder while decoding.
     */
    public static void loadFileImage(Context context, File file, ImageView imageView, int placeholderResId, boolean isCircular) {
        if (isCircular) {
            RequestCreator requestCreator = Picasso.with(context).load(file);
            requestCreator.transform(new CircleTransform());
            requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
            requestCreator.placeholder(placeholderResId);
            requestCreator.into(imageView);
        }else {
            RequestCreator requestCreator = Picasso.with(context).load(file);
            requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
            requestCreator.placeholder(placeholderResId);
            requestCreator.into(imageView);
        }
    }

    /**
     * Plain Picasso URL load with a placeholder and an optional circular transform; no completion
     * callback is reported.
     */
    public static void loadUrlImage(Context context, String url, ImageView imageView, int placeholderResId, boolean isCircular) {
        if (isCircular) {
            RequestCreator requestCreator = Picasso.with(context).load(url);
            requestCreator.transform(new CircleTransform());
            requestCreator.placeholder(placeholderResId);
            requestCreator.into(imageView);
        } else {
            RequestCreator requestCreator = Picasso.with(context).load(url);
            requestCreator.placeholder(placeholderResId);
            requestCreator.into(imageView);
        }
    }

    /**
     * Same as loadUrlImage but hands Picasso a callback built from retryCallback so the caller
     * learns whether the load succeeded.
     */
    public static void loadUrlImageWithCallback(Context context, String url, ImageView imageView, int placeholderResId, boolean isCircular, RetryCallback retryCallback) {
        if (isCircular) {
            RequestCreator requestCreator = Picasso.with(context).load(url);
            requestCreator.transform(new CircleTransform());
            requestCreator.placeholder(placeholderResId);
            requestCreator.into(imageView, createPicassoCallback(retryCallback));
        } else {
            RequestCreator requestCreator = Picasso.with(context).load(url);
            requestCreator.placeholder(placeholderResId);
            requestCreator.into(imageView, createPicassoCallback(retryCallback));
        }
    }

    /**
     * Mirrors createGlideListener for Picasso: success calls onGiveUp and error calls onRetry; a
     * null retryCallback makes both no-ops.
     */
    private static Callback createPicassoCallback(RetryCallback retryCallback) {
        return new Callback() {
            @Override
            public void onSuccess() {
                if (retryCallback != null) {
                    retryCallback.onGiveUp();
                }
            }

            @Override
            public void onError() {
                if (retryCallback != null) {
                    retryCallback.onRetry();
                }
            }
        };
    }

    /**
     * Decodes the file synchronously on the calling thread. A missing or unreadable file is caught
     * and printed and the view keeps its old image, while data that cannot be decoded gives a null
     * bitmap that clears the view. The stream is closed by try-with-resources.
     */
    public void loadImageFromFile(String dirPath, String fileName, ImageView imageView) {
        try {
            File file = new File(dirPath, fileName);
            try (FileInputStream in = new FileInputStream(file)) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the two observers, then starts a cross-app sync only when no list is loaded and
     * neither the splash nor the update flag is set. The observers are attached to the view model
     * only from the sync's onFinished; when the sync is skipped, this method attaches none and the
     * drawer relies on the static lists.
     */
    protected void initCrossAppData() {
        crossAppViewModel = ViewModelProviders.of(this).get(CollectionViewModel.class);
        // Each emission rebuilds all three lists from scratch and splits the apps into featured
        // and flyer sets; one app can appear in both.
        appListObserver = appInfos -> {
            crossAppList = new ArrayList<>();
            flyerList = new ArrayList<>();
            featuredList = new ArrayList<>();
            if (appInfos != null && appInfos.size() > 0) {
                featuredCount = appInfos.get(0).getFeaturedInterval();
                flyerCounterLimit = appInfos.get(0).getFlyerInterval();

                // crossAppList takes the emitted list itself, while the featured and flyer lists
                // are new lists holding its entries.
                crossAppList = appInfos;

                for (AppInfo appInfo : crossAppList) {
                    if (appInfo.isInFeaturedList()) {
                        featuredList.add(appInfo);
                    }
                    if (appInfo.isInFlyerList()) {
                        flyerList.add(appInfo);
                    }
                }
                //LOAD FEATURE + MORE APPS ONCE DATA IS AVAILABLE
                if (navMenu != null) {
                    populateMoreAppsMenu(featuredList);
                }
                //SHOW FLYERS ONLY ONCE APP IS LAUNCH
                //Show flyer if flyers available
                if (flyerList.size() > 0 && !flyerShown) {
                    flyerShown = true;
                    if (!preferences.getBoolean("ispremium", false)) {
                        if (preferences.getInt("sp_app_flyer_counter", 0) < flyerCounterLimit) {
                            editor.putInt("sp_app_flyer_counter", preferences.getInt("sp_app_flyer_counter", 0) + 1).apply();
                        } else {
                            // Show app flyer once the counter reaches the limit
                            showAppFlyer(flyerList);
                            editor.putInt("sp_app_flyer_counter", 0).apply();
                        }
                    }
                }
            }
        };

        // Replaces the feature list with each emission and treats null or empty data as an empty
        // list, which hides all five feature slots.
        featureListObserver = menuFeatures -> {
            menuFeatureList = new ArrayList<>();
            if (menuFeatures != null && menuFeatures.size() > 0) {
                menuFeatureList = menuFeatures;
            }
            if (navMenu != null) {
                populateFeatureMenu(menuFeatureList);
            }
        };

        if (crossAppList == null && !GlobalApplication.isSplashShown) {
            // Cross app data is not yet available, and sync is not yet performed in this session
            if (!GlobalApplication.isUpdateRequired) {
                // Sync is not yet performed in this session
                GlobalApplication.isUpdateRequired = true;
                String selectedLanguageName = preferences.getString("sp_selected_app_language_path_part", "english");

                SyncCrossAppFirebaseService.start(this, new Intent(this, SyncCrossAppFirebaseService.class), selectedLanguageName, new LifecycleCallback() {
                    @Override
                    public void onStarted() {
                        GlobalApplication.isSplashShown = false;
                    }

                    // On failure isSplashShown is reset but isUpdateRequired stays true, so the
                    // check above blocks any further sync attempt in this process.
                    @Override
                    public void onFailed() {
                        //Cross App Sync failed
                        GlobalApplication.isSplashShown = false;
                        System.out.println("Cross app sync failed call");
                    }

                    @Override
                    public void onFinished() {
                        //Cross App Sync done
                        GlobalApplication.isSplashShown = true;
                        GlobalApplication.isUpdateRequired = false;
                        // LiveData observation has to be registered on the main thread, so the
                        // observer registration is posted there from the service callback.
                        runOnUiThread(() -> {
                            //Once cross app data sync is done, add the observers to receive the data
                            crossAppViewModel.loadRecipes().observe(BaseActivity.this, appListObserver);
                            crossAppViewModel.loadItems().observe(BaseActivity.this, featureListObserver);
                        });
                    }
                });
            }
        }
    }

    /**
     * Picks a random flyer app and shows its image in a dialog that cannot be cancelled while the
     * image loads. A flyer field holding several URLs separated by "|" gets one of them picked at
     * random; a blank flyer field shows nothing.
     */
    private void showAppFlyer(ArrayList<AppInfo> flyerList) {
        if (flyerList != null && flyerList.size() > 0) {
            // AppUtils.randomInRange is given 0 and size - 1 as its bounds, so a single flyer
            // always gives index 0.
            int flyerPosition = AppUtils.randomInRange(0, flyerList.size() - 1);
            AppInfo appInfo = flyerList.get(flyerPosition);

            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_app_flyer);
            ImageView crossImageView = dialog.findViewById(R.id.cross);
            ImageView flyerImageView = dialog.findViewById(R.id.flyer);
            ProgressBar progressBar = dialog.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);

            // The cross button stays clickable during loading, so it is the way out while the
            // dialog is not cancelable.
            crossImageView.setOnClickListener(view -> onFlyerCloseClicked(dialog, view));
            flyerImageView.setOnClickListener(view -> onFlyerClicked(dialog, appInfo, view));

            String imageUrl = appInfo.getFlyer();
            if (imageUrl != null && !imageUrl.trim().equalsIgnoreCase("")) {
                if (imageUrl.contains("|")) {
                    // The pipe is escaped because String.split takes a regular expression, where a
                    // bare "|" would match the empty string and split between characters.
                    String[] flyerArr = imageUrl.split("\\|");
                    imageUrl = flyerArr[AppUtils.randomInRange(0, flyerArr.length - 1)];
                }
                RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(imageUrl);
                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        System.out.println("Flyer gif load failed");
                        if (dialog != null) {
                            progressBar.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Once the image is ready the spinner is hidden and back press or an
                        // outside tap may close the dialog.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        if (dialog != null) {
                            dialog.setCancelable(true);
                        }

                        return false;
                    }
                });
                // Disk caching is off, so the flyer image is fetched again each time it is shown.
                requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(flyerImageView);

                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Records a close event in analytics before dismissing the flyer dialog.
     */
    private void onFlyerCloseClicked(Dialog dialog, View view) {
        AnalyticsTracker.getInstance(BaseActivity.this).trackEvent("Flyer clicked", "Flyer close");
        dialog.dismiss();
    }

    /**
     * Dismisses the flyer first, so the dialog closes even when the network check fails and the
     * store link is not opened.
     */
    private void onFlyerClicked(Dialog dialog, AppInfo appInfo, View view) {
        dialog.dismiss();

        try {
            if (!AppUtils.isNetworkConnected(BaseActivity.this, true, null)) {
                return;
            }

            if (appInfo != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appInfo.getPlayStoreUrl()));
                startActivity(intent);
                // Log flyer click
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> logFlyerClickAsync(appInfo));
                AnalyticsTracker.getInstance(BaseActivity.this).trackEvent("Flyer clicked", appInfo.getAppName());
                dialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logFlyerClickAsync(AppInfo appInfo) {
        logFlyerClick(appInfo);
    }

    /**
     * Keeps one stored entry per app id by deleting any existing row before inserting the new one;
     * database errors are printed and otherwise ignored.
     */
    private void logFlyerClick(AppInfo appInfo) {
        System.out.println("Post flyer click call");
        if (appInfo == null) {
            return;
        }

        try {
            CrossAppEntry crossAppEntry = new CrossAppEntry();
            crossAppEntry.setAppId(appInfo.getAppId());
            crossAppEntry.setAppName(appInfo.getAppName());
            crossAppEntry.setAppUrl(appInfo.getPlayStoreUrl());

            GlobalApplication.getRecipeDao().deleteCrossAppEntry(crossAppEntry.getAppId());
            GlobalApplication.getRecipeDao().insertCrossAppEntry(crossAppEntry);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Five fixed feature slots are hidden first, then the first min(5, list size) are titled,
     * given icons and shown. For example, three features show slots one to three and leave four
     * and five hidden; a null navMenu throws inside the try and the menu is left as it was.
     */
    public void populateFeatureMenu(ArrayList<MenuFeature> menuFeatureList) {
        try {
            ArrayList<MenuItem> featureItemsList = new ArrayList<>();
            featureItemsList.add(navMenu.findItem(R.id.feature1));
            featureItemsList.add(navMenu.findItem(R.id.feature2));
            featureItemsList.add(navMenu.findItem(R.id.feature3));
            featureItemsList.add(navMenu.findItem(R.id.feature4));
            featureItemsList.add(navMenu.findItem(R.id.feature5));

            for (int i = 0; i < featureItemsList.size(); i++) {
                if (featureItemsList.get(i) != null) {
                    featureItemsList.get(i).setVisible(false);
                }
            }

            if (menuFeatureList != null && menuFeatureList.size() > 0) {
                for (int i = 0; i < featureItemsList.size(); i++) {
                    if (i < menuFeatureList.size()) {
                        // index is copied into a final local because the anonymous Target below
                        // captures it and fires asynchronously after the loop has moved on.
                        final int index = i;

                        if (featureItemsList.get(i) != null) {
                            featureItemsList.get(i).setTitle(menuFeatureList.get(i).getName());

                            String iconUrl = menuFeatureList.get(i).getIconUrl();
                            // A blank icon URL leaves the slot's existing icon in place rather
                            // than loading a placeholder.
                            if (iconUrl != null && !iconUrl.trim().equalsIgnoreCase("")) {
                                RequestCreator requestCreator = Picasso.with(BaseActivity.this).load(iconUrl);
                                requestCreator.placeholder(R.drawable.icn_all_recipes);
                                com.squareup.picasso.Target iconTarget = new com.squareup.picasso.Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // Picasso delivers the bitmap to the Target; wrapping it
                                        // with the activity's resources gives the drawable the
                                        // correct density.
                                        featureItemsList.get(index).setIcon(new BitmapDrawable(getResources(), bitmap));
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                        // A failed icon download falls back to the generic
                                        // all-recipes icon.
                                        featureItemsList.get(index).setIcon(R.drawable.icn_all_recipes);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                };
                                // Adding the target to the list gives it a strong reference for as
                                // long as the activity lives.
                                menuIconTargets.add(iconTarget);
                                requestCreator.into(iconTarget);
                            }
                            featureItemsList.get(i).setVisible(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same five-slot scheme as populateFeatureMenu, filled from featured apps with their logos and
     * the more_apps icon as placeholder and fallback.
     */
    private void populateMoreAppsMenu(ArrayList<AppInfo> featuredList) {
        try {
            ArrayList<MenuItem> moreAppsItemList = new ArrayList<>();
            moreAppsItemList.add(navMenu.findItem(R.id.more_apps1));
            moreAppsItemList.add(navMenu.findItem(R.id.more_apps2));
            moreAppsItemList.add(navMenu.findItem(R.id.more_apps3));
            moreAppsItemList.add(navMenu.findItem(R.id.more_apps4));
            moreAppsItemList.add(navMenu.findItem(R.id.more_apps5));


            for (int i = 0; i < moreAppsItemList.size(); i++) {
                if (moreAppsItemList.get(i) != null) {
                    moreAppsItemList.get(i).setVisible(false);
                }
            }

            if (featuredList != null && featuredList.size() > 0) {
                for (int i = 0; i < moreAppsItemList.size(); i++) {
                    if (i < featuredList.size()) {
                        final int index = i;

                        if (moreAppsItemList.get(i) != null) {
                            moreAppsItemList.get(i).setTitle(featuredList.get(i).getAppName());

                            String iconUrl = featuredList.get(i).getAppLogoUrl();
                            if (iconUrl != null && !iconUrl.trim().equalsIgnoreCase("")) {
                                RequestCreator requestCreator = Picasso.with(BaseActivity.this).load(iconUrl);
                                requestCreator.placeholder(R.drawable.more_apps);
                                com.squareup.picasso.Target iconTarget = new com.squareup.picasso.Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        moreAppsItemList.get(index).setIcon(new BitmapDrawable(getResources(), bitmap));
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                        moreAppsItemList.get(index).setIcon(R.drawable.more_apps);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                };
                                menuIconTargets.add(iconTarget);
                                requestCreator.into(iconTarget);
                            }

                            moreAppsItemList.get(i).setVisible(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name this only loads the interstitial; premium users skip it entirely. A load is
     * started only when no ad is already loaded, and the non-personalised flag adds the AdMob
     * extras bundle.
     */
    public void showInterstitialAd() {
        if (!preferences.getBoolean("ispremium", false)) {
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
            }

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Check if we need to show non-personalized ads
            boolean non_personalised_ads = preferences.getBoolean("is_ad_non_personalized", false);
            if (non_personalised_ads) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            addKeywordsTargeting(adRequestBuilder);
            addContentTargeting(adRequestBuilder);
            addAgeTargeting(adRequestBuilder);
            addLocationTargeting(adRequestBuilder);
            boolean isTestDevice = false;
            // isTestDevice is a fixed false local, so addTestDeviceTargeting always receives
            // false.
            addTestDeviceTargeting(adRequestBuilder, isTestDevice);

            if (interstitialAd != null) {
                if (!interstitialAd.isLoaded()) {
                    interstitialAd.loadAd(adRequestBuilder.build());
                }
            }
        }
    }

    /**
     * Shows a loaded interstitial and resets the recipe details counter; otherwise it reports
     * false to the callback at once and starts loading for next time. The callback later receives
     * true when a shown ad closes.
     */
    public void showInterstitialAd(final SelectionCallback callback) {
        if (!preferences.getBoolean("ispremium", false)) {
            try {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    editor.putInt("recipeDetailsInterstitialCount", 0).apply();
                    interstitialAd.show();
                } else {
                    callback.onSelectionChanged(false);
                    showInterstitialAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new listener replaces the previous one on the shared static ad each call, so only
            // the most recent caller's callback receives close events.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // After an ad closes, a new one is requested so the next call can show it
                    // immediately.
                    super.onAdClosed();
                    if (!interstitialAd.isLoaded()) {
                        showInterstitialAd();
                    }
                    callback.onSelectionChanged(true);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    System.out.println("admob onAdFailedToLoad " + i);
                    //Reload ad only if we have the retry count below 3
                    if (adFailCount < 3)
                        showInterstitialAd();
                    // The count rises after the check, so failures seen at counts 0, 1 and 2 each
                    // trigger a reload and the fourth failure stops retrying until onAdLoaded
                    // resets the count.
                    adFailCount++;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    //Reset the fail count once the ad is loaded successfully
                    adFailCount = 0;
                }
            });
        }
    }

    // Fail count for interstitial ad load retries
    private int adFailCount = 0;

    private void addKeywordsTargeting(AdRequest.Builder builder) {
    }

    private void addAgeTargeting(AdRequest.Builder builder) {
    }

    private void addContentTargeting(AdRequest.Builder builder) {

    }

    private void addLocationTargeting(AdRequest.Builder builder) {
    }

    private void addTestDeviceTargeting(AdRequest.Builder builder, boolean isEnabled) {

    }

    /**
     * Any exception while building the banner collapses the container to zero height so no empty
     * ad space is left.
     */
    private void showBannerAd() {
        try {
            setupBannerAd();
        } catch (Exception e) {
            //Dismiss ad container upon exception.
            e.printStackTrace();
            adContainer.getLayoutParams().height = 0;
        }
    }

    /**
     * Creates a fresh AdView each call and clears the container first so it only ever holds this
     * one banner. The ad size is set before loading, with the non-personalised extras applied when
     * the preference asks for them.
     */
    private void setupBannerAd() {
        bannerAdView = new AdView(this);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        //Set ad unit id that will be used to fetch ad
        bannerAdView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);

        //Set the ad size for ad view
        AdSize adSize = getBannerAdSize();
        bannerAdView.setAdSize(adSize);
        //Make the ad view visible
        bannerAdView.setVisibility(View.VISIBLE);

        try {
            // Check if we need to show non-personalized ads
            boolean non_personalised_ads = preferences.getBoolean("is_ad_non_personalized", false);
            if (non_personalised_ads) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            addContentTargeting(adRequestBuilder);
            addAgeTargeting(adRequestBuilder);

            //Load the banner ad
            bannerAdView.loadAd(adRequestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Set ad listener to the banner ad
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                //Dismiss ad container upon Ad failure
                adContainer.getLayoutParams().height = 0;

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
    }

    /**
     * Get the appropriate AdSize for banner ad
     *
     * @return AdSize
     * */
    private AdSize getBannerAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Create the ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Looks up the ad container by id and hides it; for non-premium users it restores wrap-content
     * size, makes it visible and posts the banner setup to the container's queue instead of
     * running it inline. Any failure collapses the container.
     */
    public void setupAdContainer(Activity activity, int resId) {
        try {
            adContainer = findViewById(resId);
            adContainer.setGravity(Gravity.CENTER);
            //Hide the view by default
            adContainer.setVisibility(View.GONE);
            //If user is premium then do not allow Ad to display
            if (!preferences.getBoolean("ispremium", false)) {
                adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                adContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                adContainer.setVisibility(View.VISIBLE);
                adContainer.post(this::showBannerAd);
            } else {
                //Hide the layout if user is premium
                adContainer.getLayoutParams().height = 0;
            }
        }catch (Exception e) {
            e.printStackTrace();
            adContainer.getLayoutParams().height = 0;
        }
    }

    /**
     * Asks Play for an in-app review at most ten times in total, counted in preferences. The
     * counter rises when review info is obtained, before the flow runs, whether or not a review
     * dialog actually appears. context is cast to Activity for the launch, so it must be one.
     */
    public void requestInAppReview(Context context, String triggerPoint) {
        int showInAppReviewCounter = getPreferences(context).getInt("sp_inapp_review_show_counter", 0);
        if (showInAppReviewCounter < 10) {
            ReviewManager manager = ReviewManagerFactory.create(context);
            com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnSuccessListener(reviewInfo -> {
                // We got the ReviewInfo object
                editor.putInt("sp_inapp_review_show_counter", showInAppReviewCounter + 1).apply();
                com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                flow.addOnCompleteListener( e -> {
                    if (e.isSuccessful()) {
                        System.out.println("InAppReview : Rate App : launchReviewFlow successful");
                    } else {
                        System.out.println("InAppReview : Rate App : launchReviewFlow not successful, exception:" + e.getException());
                    }
                });
            });
            // If the review request fails and the device is online, the store app page is opened,
            // falling back to the web store page when no app handles the market scheme.
            request.addOnFailureListener(e -> {
                System.out.println("InAppReview : Rate App : task not successful, exception:" + e);
                if (AppUtils.isNetworkConnected(context, true, null)) {
                    //If in app rate review fails show normal rate app dailog
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException anf) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                }
            });
        }else {
            System.out.println("InAppReview : Rate App : shown max times : "+showInAppReviewCounter);
        }
    }

    /**
     * Fetches update info asynchronously and hands it, with a listener that only logs install
     * states, to startInAppUpdate.
     */
    public void checkForAppUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Create a listener to track request state updates.
        InstallStateUpdatedListener listener = status -> {
            if (status.installStatus() == InstallStatus.DOWNLOADING) {
                // The byte counts are read but not stored or shown anywhere.
                status.bytesDownloaded();
                status.totalBytesToDownload();
            }

            switch (status.installStatus()) {
                case InstallStatus.DOWNLOADED:
                    System.out.println("InAppUpdate : InstallStatus.DOWNLOADED");
                    break;
                case InstallStatus.INSTALLED:
                    System.out.println("InAppUpdate : InstallStatus.INSTALLED");
                    break;
                case InstallStatus.FAILED:
                    System.out.println("InAppUpdate : InstallStatus.FAILED");
                    break;
                case InstallStatus.CANCELED:
                    System.out.println("InAppUpdate : InstallStatus.CANCELED");
                    break;
                case InstallStatus.UNKNOWN:
                    System.out.println("InAppUpdate : InstallStatus.UNKNOWN");
                    break;
            }
        };

        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            startInAppUpdate(listener, appUpdateInfo);
        });
    }

    /**
     * Starts an immediate update flow with request code 10124 only when Play reports an update
     * available; the listener is registered before the availability check runs.
     */
    private void startInAppUpdate(InstallStateUpdatedListener listener, AppUpdateInfo appUpdateInfo) {
        appUpdateManager.registerListener(listener);

        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                // Request the update.
                appUpdateManager.registerListener(listener);
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 10124);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                System.out.println("InAppUpdate : appUpdateInfoTask.addOnSuccessListener : SendIntentException");
            }
        }
    }

    /**
     * Routes every drawer item to its screen, dialog or action, then closes the drawer when open
     * and returns true to mark the item handled. drawerLayout is dereferenced at the end, so this
     * path needs a drawer.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.all_recipes:
                openRecipeList(getString(R.string.all_recipes), false, null);
                break;

            case R.id.edubank:
                // Edubank reuses the recipe list screen with an "EduBank" source and the
                // fromFavorites flag, and sets result 2 on this activity.
                Intent intent = new Intent(this, RecipeListActivity.class);
                Bundle b = new Bundle();
                RecipeFrom recipeFrom = new RecipeFrom.Builder("EduBank").build();
                b.putParcelable("recipe_from_parcelable", recipeFrom);
                b.putString("title", getString(R.string.edubank));
                b.putBoolean("fromFavorites", true);
                intent.putExtras(b);
                startActivity(intent);
                setResult(2);
                break;

            case R.id.recent_recipes:

                // Loads recent recipe ids off the main thread; an empty or null result shows a
                // toast, otherwise the list screen opens for result with request code 2. The DAO
                // result is cast to ArrayList, so it must really be one.
                AsyncTask<Void, Void, ArrayList<Integer>> recentRecipesBuilderAsyncTask = new AsyncTask<Void, Void, ArrayList<Integer>>() {
                    @Override
                    protected ArrayList<Integer> doInBackground(Void... voids) {
                        return (ArrayList<Integer>) GlobalApplication.getRecipeDao().getRecentRecipeIds();
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Integer> ids) {
                        super.onPostExecute(ids);
                        if (ids == null || ids.size() == 0) {
                            AppUtils.showToastResource(BaseActivity.this, R.string.no_recipes_found);
                        } else if (ids.size() > 0) {
                            Intent recentRecipesIntent = new Intent(BaseActivity.this, RecipeListActivity.class);

                            RecipeFrom.Builder builder = new RecipeFrom.Builder("recentRecipes");
                            builder.setRecipeIds(ids);
                            RecipeFrom recipeFrom = builder.build();

                            recentRecipesIntent.putExtra("recipe_from_parcelable", recipeFrom);

                            recentRecipesIntent.putExtra("title", getString(R.string.recent_recipes_options_menu_text));
                            startActivityForResult(recentRecipesIntent, 2);
                        }
                    }
                };
                recentRecipesBuilderAsyncTask.execute();
                break;

            // The course, food type, taste bud and cooking type entries all open CourseList, told
            // apart only by the tableName extra ("course", "food_type", "taste_bud", "action");
            // CLEAR_TOP brings back an existing instance instead of stacking another.
            case R.id.course:
                Intent coursesIntent = new Intent(this, CourseList.class);
                coursesIntent.putExtra("tableName", "course");
                coursesIntent.putExtra("title", getString(R.string.sub_title_courses_list));
                coursesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(coursesIntent);
                break;

            case R.id.food_type:
                Intent foodTypeIntent = new Intent(this, CourseList.class);
                foodTypeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                foodTypeIntent.putExtra("title", getString(R.string.food_type_name));
                foodTypeIntent.putExtra("tableName", "food_type");
                startActivity(foodTypeIntent);
                break;

            case R.id.appliance:
                Intent appliancesListIntent = new Intent(this, AppliancesList.class);
                appliancesListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                appliancesListIntent.putExtra("title", getString(R.string.applicances_recipe_list_subtitle));
                startActivity(appliancesListIntent);
                break;

            case R.id.taste_bud:
                Intent tasteBudIntent = new Intent(this, CourseList.class);
                tasteBudIntent.putExtra("tableName", "taste_bud");
                tasteBudIntent.putExtra("title", getString(R.string.taste_bud_title));
                tasteBudIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(tasteBudIntent);
                break;

            case R.id.cooking_type:
                Intent cookingTypeIntent = new Intent(this, CourseList.class);
                cookingTypeIntent.putExtra("tableName", "action");
                cookingTypeIntent.putExtra("title", getString(R.string.cooking_type_title));
                cookingTypeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cookingTypeIntent);
                break;

            case R.id.cook_with:
                Intent cookWithIntent = new Intent(this, CookWith.class);
                Bundle cookWithBundle = new Bundle();
                cookWithBundle.putString("title", getString(R.string.sub_title_cook_with));
                cookWithIntent.putExtras(cookWithBundle);
                startActivity(cookWithIntent);
                break;

            case R.id.bmi_calc:
                startActivity(new Intent(this, BMICalculator.class));
                break;

            case R.id.shopping_list:
                startActivity(new Intent(this, ShoppingListActivity.class));
                break;

            case R.id.menu_planner:
                startActivity(new Intent(this, MenuPlannerListActivity.class));
                break;

            case R.id.search:
                startActivity(new Intent(this, Search.class));
                break;

            case R.id.contribute:
                // The blocked-user check runs only when a user id exists; without one,
                // contribution opens directly.
                if (UserContributionSync.getCurrentUserId() != null) {
                    if (!AppUtils.checkUserNotBlocked(this, null)) {
                        break;
                    }
                }

                startActivity(new Intent(this, ContributeActivity.class));
                break;

            case R.id.theme_setting:
                // The drawer is closed before the theme bottom sheet is shown; the generic close
                // at the end of this method then finds it already closed.
                drawerLayout.closeDrawers();
                ThemeSelectorSheet themeSelectorSheet = new ThemeSelectorSheet();
                themeSelectorSheet.show(getSupportFragmentManager(), "bottomSheetThemeDialog");
                break;

            case R.id.change_language:
                LanguageSelectionDialog languageSelectionDialog = new LanguageSelectionDialog();
                // Unlike the theme sheet, this dialog uses the framework fragment manager, and the
                // dismiss listener set here does nothing.
                languageSelectionDialog.show(getFragmentManager(), "langSelection");
                languageSelectionDialog.setDismissListener(dialog -> {

                });
                break;

            case R.id.tips:
                startActivity(new Intent(this, TipsActivity.class));
                break;

            case R.id.get_in_touch:
                ContactDialog.newInstance().show(getSupportFragmentManager(), "GET_IN_TOUCH_DIALOG");
                break;

            case R.id.send_feedback:
                if (!AppUtils.isNetworkConnected(this, true, null)) {
                    break;
                }
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps;
                // resolveActivity guards against starting an intent that no app can handle.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"app.support@app-maker.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.android));

                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(i, "Email via..."));
                }
                break;

            case R.id.share:
                if (!AppUtils.isNetworkConnected(this, true, null)) {
                    break;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_share_msg) + " " + getResources().getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(share, getString(R.string.share_app_via)));
                break;

            case R.id.rate:
                if (!AppUtils.isNetworkConnected(this, true, null)) {
                    break;
                }
                // Opens the app's store page through the market scheme after the network check.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rateIntent);
                break;

            case R.id.upgrade_to_premium:
                if (!AppUtils.isNetworkConnected(this, true, null)) {
                    break;
                }
                // The premium screen is opened for result with request code 3217 and the purchase
                // id it should offer.
                Intent premiumpScreenIntent = new Intent(BaseActivity.this, PremiumActivity.class);
                Bundle premiumFragmentBundle = new Bundle();
                premiumFragmentBundle.putString("in_app_purchase_id", "com.ma.chefchili.premium");
                premiumpScreenIntent.putExtras(premiumFragmentBundle);
                startActivityForResult(premiumpScreenIntent, 3217);
                break;

            case R.id.settings:
                startActivity(new Intent(this, Settings.class));
                break;

            case R.id.sign_out:
                onSignOutRequested();
                break;

            case R.id.user_reviews:
                final Intent reviewIntent = new Intent(this, UserReviewsActivity.class);
                // Logged-out users are shown the login chooser without guest sign-in, and the
                // reviews screen opens only from the callback's onSuccess; signed-in users go
                // straight there.
                if (!preferences.getBoolean("is_firebase_login", false)) {
                    if (!AppUtils.isNetworkConnected(this, true, null)) {
                        break;
                    }
                    //If not logged in then ask user to login
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                    showLoginDialog(true, getString(R.string.sign_in_msg_review), null, false, true, new PairCallback() {
                        @Override
                        public void onSuccess() {
                            startActivity(reviewIntent);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }else {
                    startActivity(reviewIntent);
                }
                break;

            // Items more_apps1 to more_apps5 map to positions 0 to 4, matching the slot order used
            // in populateMoreAppsMenu.
            case R.id.more_apps1:
                openMoreApp(0);
                break;

            case R.id.more_apps2:
                openMoreApp(1);
                break;

            case R.id.more_apps3:
                openMoreApp(2);
                break;

            case R.id.more_apps4:
                openMoreApp(3);
                break;

            case R.id.more_apps5:
                openMoreApp(4);
                break;

            case R.id.more_apps:
                try {
                    if (AppUtils.isNetworkConnected(this, true, null)) {
                        Intent moreAppsintent = new Intent(Intent.ACTION_VIEW);
                        moreAppsintent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                        startActivity(moreAppsintent);
                        AnalyticsTracker.getInstance(this).trackEvent("Featured clicked", "Other apps");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Items feature1 to feature5 map to positions 0 to 4, matching the slot order used in
            // populateFeatureMenu.
            case R.id.feature1:
                openFeatureRecipe(0);
                break;

            case R.id.feature2:
                openFeatureRecipe(1);
                break;

            case R.id.feature3:
                openFeatureRecipe(2);
                break;

            case R.id.feature4:
                openFeatureRecipe(3);
                break;

            case R.id.feature5:
                openFeatureRecipe(4);
                break;

        }

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        return true;
    }

    /**
     * Opens the full recipe list; for menu features the bundle also carries the flag and the
     * feature's query, and the click is tracked under the feature title.
     */
    private void openRecipeList(String title, boolean isFeatured, String featureQuery) {
        Intent i = new Intent(this, RecipeListActivity.class);
        Bundle b = new Bundle();
        RecipeFrom recipeFrom = new RecipeFrom.Builder("AllRecipes").build();
        b.putParcelable("recipe_from_parcelable", recipeFrom);
        b.putBoolean("AllRecipes", true);
        b.putString("title", title);
        b.putBoolean("bk_for_menu_feature", isFeatured);
        b.putString("bk_menu_feature_query", featureQuery);
        i.putExtras(b);
        startActivity(i);

        if (isFeatured) {
            // Log the feature recipe click
            AnalyticsTracker.getInstance(this).trackEvent("Menu Featured clicked", title);
        }
    }

    private void openFeatureRecipe(int position) {
        try {
            // The size check makes a tap on a slot whose data has since shrunk do nothing.
            if (menuFeatureList != null && menuFeatureList.size() > position) {
                String title = menuFeatureList.get(position).getName();
                openRecipeList(title, true, menuFeatureList.get(position).getQuery());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMoreApp(int position) {
        if (!AppUtils.isNetworkConnected(this, true, null)) {
            return;
        }

        // The bounds check guards against the static featured list changing between menu
        // population and the tap.
        if (featuredList != null && featuredList.size() > position) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(featuredList.get(position).getPlayStoreUrl()));
                startActivity(intent);
                AnalyticsTracker.getInstance(this).trackEvent("Featured clicked", featuredList.get(position).getAppName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 42 from any request refreshes the options menu; request 101 returning 1001
        // restarts Home with CLEAR_TOP. The sign-in check below is separate, so it runs in either
        // case.
        if (resultCode == 42) {

            supportInvalidateOptionsMenu();

        } else if (requestCode == 101 && resultCode == 1001) {
            Intent refreshHome = new Intent(this, Home.class);
            refreshHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(refreshHome);
        }

        if (requestCode == RC_SIGN_IN) {
            // A successful sign-in runs onSignedIn before the stored callback; a failure clears
            // the login flag and reports onError.
            if (resultCode == RESULT_OK) {
                // Sign in succeeded
                onSignedIn();
                if (loginCallback != null) {
                    loginCallback.onSuccess();
                }
            } else {
                // Sign in failed
                editor.putBoolean("is_firebase_login", false).apply();
                if (loginCallback != null) {
                    loginCallback.onError();
                }
                System.out.println("Sign in failed, requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
            }
        }
    }

    /**
     * Back closes an open drawer first and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences and editor are static, so they are set once per process by whichever
        // activity is created first. The file name must match getPreferences so that both paths
        // use the same store. Keyed on the editor: getPreferences (Splash calls it first) sets only
        // the preferences.
        if (editor == null) {
            preferences = getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
            editor = preferences.edit();
            getImagesPath();
        }

        // The static id is filled once per process: from preferences when stored, otherwise
        // generated and saved so later launches reuse it.
        if (deviceUniqueId == null) {
            deviceUniqueId = preferences.getString("device_unique_id", null);
            if (deviceUniqueId == null) {
                deviceUniqueId = AppUtils.getDeviceId(this);
                editor.putString("device_unique_id", deviceUniqueId).apply();
            }
        }

        // Theme and locale are applied on each activity creation, after the preferences they read
        // are initialised.
        applyTheme(preferences, this);

        AppUtils.setAppLocale(getBaseContext(), preferences.getString("sp_selected_app_language_locale", "en"));

        // GlobalApplication.isFirstLaunch is set true after its first check, so the ads SDK is
        // initialised at most once per process and never for premium users.
        if (!GlobalApplication.isFirstLaunch) {
            GlobalApplication.isFirstLaunch = true;
            if (!preferences.getBoolean("ispremium", false)) {
                initMobileAds();
            }
        }
    }

    /**
     * Initialises the Mobile Ads SDK; the completion callback is empty, so no code here waits for
     * initialisation to finish.
     */
    private void initMobileAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The home button toggles the drawer when one exists and acts as back otherwise; every item
     * returns true, so all items count as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawer(Gravity.START);
                    } else {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                } else {
                    onBackPressed();
                }
                return true;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stores each granted permission under its own name as true, e.g. a granted
        // "android.permission.CAMERA" writes that key as true. Denied permissions write nothing,
        // so an earlier true value stays.
        if(grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    editor.putBoolean(permissions[i], true).apply();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The banner is paused before the activity pauses and resumed after it resumes, matching the
     * AdView lifecycle calls.
     */
    @Override
    protected void onPause() {
        // Pause the AdView.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the AdView.
        if (bannerAdView != null) {
            bannerAdView.resume();
        }

        try {
            // The resume check only logs when an update has finished downloading; no install is
            // triggered from here.
            if (appUpdateManager != null) {
                appUpdateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(appUpdateInfo -> {
                            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                System.out.println("InAppUpdate : onResume : InstallStatus.DOWNLOADED");
                            }
                        });
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (bannerAdView != null) {
            // Destroying the AdView releases its resources before the activity goes away.
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Picks forced dark, forced light or follow-system night mode from preferences.
     * setDefaultNightMode applies to the whole process, not only this activity.
     */
    public void applyTheme(SharedPreferences preferences, Context context) {
        boolean is_system_default = preferences.getBoolean("is_theme_system_default", true);
        if (!is_system_default) {
            boolean is_dark_mode_enabled = GlobalApplication.getInstance().isDarkModeEnabled();
            if (is_dark_mode_enabled) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        try {
            System.out.println("Theme change call from Activity:" + context.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //User login Methods
    private void onAnonymousLoginComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());

            onSignedIn();
            if (loginCallback != null) {
                loginCallback.onSuccess();
            }
        } else {
            System.out.println("--AnonymousLogin failed--: " + task.getException());
            if (loginCallback != null) {
                loginCallback.onError();
            }
        }
    }

    /**
     * Makes Sign out visible, persists the login flag and resets the status check counter,
     * refreshes the header, saves user and device info, checks the block status and starts the
     * syncs chosen by the two flags. Header updates are skipped when the drawer was never set up.
     */
    public void onSignedIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth != null) {
            FirebaseUser user = auth.getCurrentUser();

            if (navMenu != null) {
                navMenu.findItem(R.id.sign_out).setVisible(true);
            }
            if (user != null) {
                editor.putBoolean("is_firebase_login", true).putInt("sp_firebase_user_status_check_counter", 0).apply();

                try {
                    // Contribution entities are updated with the current display name and uid;
                    // failures are printed and the rest of the sign-in continues.
                    UserContributionSync.updateUserInfoOnEntities(UserContributionSync.getUserDisplayName(this), user.getUid(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (userNameView != null) {
                        String profileName = UserContributionSync.getUserDisplayName(this);
                        if (profileName != null) {
                            userNameView.setText(profileName);
                        }
                    }

                    if (userImageView != null) {
                        String imageUrl = UserContributionSync.getUserPhotoUrl();
                        if (imageUrl != null) {
                            loadUrlImage(this, imageUrl, userImageView, R.drawable.user, true);
                        }else {
                            loadResourceImage(this, R.drawable.user, userImageView, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UserContributionSync.saveUserBasicInfo(user, getPackageName(), getString(R.string.app_name), BaseActivity.deviceUniqueId, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            // The device-registered flag is written only after the save succeeds;
                            // errors are ignored and the flag stays as it was.
                            editor.putBoolean("is_user_device_added_to_firebase", true).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

                // The static editor is passed so the block check can write its result into the
                // same shared preferences.
                UserContributionSync.checkUserBlocked(user.getUid(), BaseActivity.deviceUniqueId, BaseActivity.editor, null);

                //Restore Edubank data upon sign in
                if (shouldSyncEdubank) {
                    SyncEdubankWithFirebaseService.start(BaseActivity.this, new Intent(this, SyncEdubankWithFirebaseService.class), new LifecycleCallback() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }

                // The login flag was just set, so this always starts the user data sync for a
                // signed-in user.
                syncUserData();

                if (shouldSyncRecipes) {
                    ReviewSyncTask reviewSyncTask = new ReviewSyncTask(new LifecycleCallback() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                    reviewSyncTask.execute();
                }
            }
        }
    }

    /**
     * Two-step dialog: at first only the email field and a Next button show; after the email
     * check, the password field, a Later button and, for new accounts, a name field appear.
     * emailChecked is reset so each opening starts at step one.
     */
    private void showLinkAccountDialog() {
        Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogThemeWithParentWidth));
        dialog.setContentView(R.layout.dialog_firebase_link_account);
        EditText nameEditText = dialog.findViewById(R.id.edit_name);
        nameEditText.setVisibility(View.GONE);
        EditText emailEditText = dialog.findViewById(R.id.edit_email);
        EditText passwordEditText = dialog.findViewById(R.id.edit_password);
        passwordEditText.setVisibility(View.GONE);
        Button okButton = dialog.findViewById(R.id.btn_ok);
        okButton.setText(getString(R.string.next));
        okButton.setVisibility(View.VISIBLE);
        Button laterButton = dialog.findViewById(R.id.btn_later);
        laterButton.setVisibility(View.GONE);
        ProgressBar progressBar = dialog.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        emailChecked = false;

        okButton.setOnClickListener(view -> {
            onSignInEmailSubmit(emailEditText, progressBar, okButton, nameEditText, laterButton, passwordEditText, dialog, view);
        });

        laterButton.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Per-activity state carried between the two submit steps of the link dialog.
     */
    private boolean accountExists, emailChecked;

    /**
     * The first submit validates the email and asks Firebase whether it is already registered; the
     * second validates the fields and either signs in to the existing account or links the current
     * anonymous user to a new email credential. Both paths migrate the anonymous data and then run
     * onSignedIn with both syncs enabled.
     */
    private void onSignInEmailSubmit(EditText emailEditText, ProgressBar progressBar, Button okButton, EditText nameEditText, Button laterButton, EditText passwordEditText, Dialog dialog, View view) {
        if (!AppUtils.isNetworkConnected(BaseActivity.this, true, getString(R.string.net_error_msg))) {
            return;
        }

        if (!emailChecked) {
            if (!AppUtils.isValidEmail(emailEditText.getText())) {
                emailEditText.setError(getString(R.string.sign_in_email_error_msg));
            } else {
                progressBar.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);
                // Check if email already in use
                checkEmailExists(emailEditText.getText().toString(), new StateCallback() {
                    @Override
                    public void onStateChanged(boolean isApplied) {
                        emailChecked = true;
                        accountExists = isApplied;
                        // Only new accounts need a display name, so the name field appears only
                        // when no sign-in method exists for the email.
                        if (!accountExists) {
                            //Password not available ask for name and password
                            nameEditText.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                        okButton.setVisibility(View.VISIBLE);
                        laterButton.setVisibility(View.VISIBLE);
                        passwordEditText.setVisibility(View.VISIBLE);
                        okButton.setText(getString(R.string.ok_title_case));
                    }
                });
            }
        } else {
            if (!AppUtils.isValidEmail(emailEditText.getText())) {
                emailEditText.setError(getString(R.string.sign_in_email_error_msg));
            } else if (nameEditText.getVisibility() == View.VISIBLE && TextUtils.isEmpty(nameEditText.getText())) {
                nameEditText.setError(getString(R.string.sign_in_name_error_msg));
            } else if (!AppUtils.isValidPassword(passwordEditText.getText())) {
                passwordEditText.setError(getString(R.string.sign_in_password_error_msg));
            } else {
                if (accountExists) {
                    // The anonymous uid is captured before signing in, because the sign-in
                    // replaces the current user and the id would be lost.
                    final String oldAnonymousUid = UserContributionSync.getCurrentUserId();

                    // Log in the user with given account
                    linkEmailPassword(emailEditText.getText().toString(), passwordEditText.getText().toString(), new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            BaseActivity activity = BaseActivity.this;
                            final Intent serviceIntent = new Intent(activity, MigrateAnonymousUserDataToPrimary.class);
                            MigrateAnonymousUserDataToPrimary.start(activity, serviceIntent, oldAnonymousUid, UserContributionSync.getCurrentUserId(), accountExists, new ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    activity.runOnUiThread(() -> {
                                        shouldSyncRecipes = true;
                                        shouldSyncEdubank = true;
                                        onSignedIn();
                                    });
                                }

                                @Override
                                public void onError(Exception e) {
                                    System.out.println("MigrateAnonymousUserDataToPrimary failed");
                                }
                            });
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(Exception e) {
                            // Rethrowing lets the catch clauses sort the failure: invalid
                            // credentials and other errors show the incorrect-password message,
                            // while an invalid user shows the generic password message.
                            try {
                                throw e;
                            } catch (FirebaseAuthInvalidCredentialsException authException) {
                                authException.printStackTrace();
                                passwordEditText.setError(getString(R.string.sign_in_password_incorrect));

                            } catch (FirebaseAuthInvalidUserException passwordException) {
                                passwordException.printStackTrace();
                                passwordEditText.setError(getString(R.string.sign_in_password_error_msg));
                            } catch (Exception anyException) {
                                //Other exception
                                anyException.printStackTrace();
                                passwordEditText.setError(getString(R.string.sign_in_password_incorrect));
                            }
                        }
                    });

                } else {
                    // Link current user with EmailAuth provider
                    linkCredential(emailEditText.getText().toString(), passwordEditText.getText().toString(), new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Account created, now update the display name
                            UserProfileChangeRequest.Builder profileChangeBuilder = new UserProfileChangeRequest.Builder();
                            profileChangeBuilder.setDisplayName(nameEditText.getText().toString());
                            UserProfileChangeRequest profileChangeRequest = profileChangeBuilder.build();
                            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            // Migration starts whether or not the display name update succeeded,
                            // and its onError also runs onSignedIn, so sign-in completes even when
                            // migration fails.
                            firebaseUser.updateProfile(profileChangeRequest).addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    System.out.println("Display name updated:" + UserContributionSync.getUserDisplayName(BaseActivity.this));
                                }
                                // Migrate data to new user, old Uid will be fetched from preferences
                                BaseActivity activity = BaseActivity.this;
                                final Intent serviceIntent = new Intent(activity, MigrateAnonymousUserDataToPrimary.class);

                                MigrateAnonymousUserDataToPrimary.start(activity, serviceIntent, null, UserContributionSync.getCurrentUserId(), accountExists, new ResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                        activity.runOnUiThread(() -> {
                                            shouldSyncRecipes = true;
                                            shouldSyncEdubank = true;
                                            onSignedIn();
                                        });
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        System.out.println("MigrateAnonymousUserDataToPrimary failed");
                                        activity.runOnUiThread(() -> {
                                            shouldSyncRecipes = true;
                                            shouldSyncEdubank = true;
                                            onSignedIn();
                                        });
                                    }
                                });
                            });
                            // The dialog closes 300 ms after linking succeeds, independent of the
                            // profile update and migration still running.
                            new Handler().postDelayed(() -> dialog.dismiss(), 300);

                        }

                        @Override
                        public void onError(Exception e) {
                            try {
                                throw e;
                            } catch (Exception anyException) {
                                //Other exception
                                anyException.printStackTrace();
                                passwordEditText.setError(getString(R.string.sign_in_password_incorrect));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Treats the email as registered when Firebase lists at least one sign-in method for it; a
     * failed lookup reports false, which routes the user to the new-account path.
     */
    private void checkEmailExists(String email, final StateCallback stateCallback) {
        FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                boolean check = task.getResult().getSignInMethods().size() > 0;
                stateCallback.onStateChanged(check);
            } else {
                stateCallback.onStateChanged(false);
            }
        });
    }

    /**
     * Signs in with the email and password and forwards the task's exception on failure, so the
     * caller can tell invalid credentials from an invalid user.
     */
    private void linkEmailPassword(String email, String password, final ResultCallback resultCallback) {
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    System.out.println("Firebase account linked with email: " + email);
                    resultCallback.onSuccess();
                } else {
                    resultCallback.onError(task.getException());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches an email credential to the current Firebase user, which keeps its uid; it requires
     * a signed-in current user.
     */
    private void linkCredential(String email, String password, final ResultCallback resultCallback) {
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                System.out.println("Firebase account linked with email: " + email);
                resultCallback.onSuccess();
            } else {
                resultCallback.onError(task.getException());
            }
        });
    }

    /**
     * Does nothing when already logged in. With isSignOut true it shows a non-cancelable chooser
     * for email sign-in, guest sign-in or an underlined later link; otherwise it opens the sign-in
     * screen directly. A null message or later text falls back to the default strings.
     */
    public void showLoginDialog(boolean isSignOut, String signInMsg, String laterText, boolean isAnonymousAllowed, boolean startActivityResult, final PairCallback callback) {
        if (!preferences.getBoolean("is_firebase_login", false)) {
            if (isSignOut) {
                Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login);
                TextView loginTitleView = dialog.findViewById(R.id.login_title);
                loginTitleView.setText(R.string.hello_signin_text);
                TextView loginMsgView = dialog.findViewById(R.id.login_msg);
                loginMsgView.setText(signInMsg != null? signInMsg : getString(R.string.sign_in_msg));
                LinearLayout emailLoginLayout = dialog.findViewById(R.id.login_email_ll);
                TextView emailLoginText = dialog.findViewById(R.id.login_email);
                emailLoginText.setText(R.string.sign_in);

                LinearLayout guestLoginLayout = dialog.findViewById(R.id.login_guest_ll);
                TextView guestLoginText = dialog.findViewById(R.id.login_guest);
                guestLoginText.setText(R.string.sign_in_guest_login_text);

                TextView laterTextView = dialog.findViewById(R.id.login_later);
                String laterStr = laterText != null ? laterText : getString(R.string.later_button_alert_text);
                SpannableString content = new SpannableString(laterStr);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                laterTextView.setText(content);

                emailLoginLayout.setOnClickListener(view -> onSignInChoice(isAnonymousAllowed, startActivityResult, callback, dialog, view));
                guestLoginLayout.setOnClickListener(view -> onGuestLoginChoice(isAnonymousAllowed, startActivityResult, callback, dialog, view));
                laterTextView.setOnClickListener(view -> dialog.dismiss());
                dialog.setCancelable(false);
                dialog.show();
            } else {
                startSignInUi(isAnonymousAllowed, startActivityResult, callback);
            }

        }
    }

    /**
     * Guest sign-in is started and the chooser closes at once; the result arrives later through
     * onAnonymousLoginComplete.
     */
    private void onGuestLoginChoice(boolean isAnonymousAllowed, boolean startActivityResult, PairCallback callback, Dialog dialog, View view) {
        signInAnonymously(isAnonymousAllowed, startActivityResult, callback);
        dialog.dismiss();
    }

    private void onSignInChoice(boolean isAnonymousAllowed, boolean startActivityResult, PairCallback callback, Dialog dialog, View view) {
        startSignInUi(isAnonymousAllowed, startActivityResult, callback);
        dialog.dismiss();
    }

    /**
     * Stores the callback and copies isAnonymousAllowed into shouldSyncRecipes and
     * startActivityResult into shouldSyncEdubank, then opens the FirebaseUI email-only sign-in
     * screen. Its result comes back in onActivityResult under RC_SIGN_IN; when offline nothing is
     * stored and nothing opens.
     */
    private void startSignInUi(boolean isAnonymousAllowed, boolean startActivityResult, PairCallback callback) {
        if (!AppUtils.isNetworkConnected(BaseActivity.this, true, null)) {
            return;
        }

        loginCallback = callback;
        shouldSyncRecipes = isAnonymousAllowed;
        shouldSyncEdubank = startActivityResult;

        List<AuthUI.IdpConfig> selectedProviders = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build()
        );

        try {
            Intent signInIntent = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(selectedProviders)
                    .setTosAndPrivacyPolicyUrls("http://www.app-maker.example/terms.php",
                            "http://www.app-maker.example/privacy.php")
                    .setLogo(R.mipmap.ic_launcher)
                    .setTheme(R.style.MyAppTheme)
                    .build();

            startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used as the sign-out failure handler: prints the error and shows the download-unsuccessful
     * toast.
     */
    private void showDownloadError(Exception e) {
        e.printStackTrace();
        AppUtils.showToastResource(BaseActivity.this, R.string.download_unsucessful_msg);
    }

    /**
     * Signs out only when the login flag is set; the confirmation dialog is dismissed in either
     * case.
     */
    private void signOutFirebase(DialogInterface d, int which) {
        if (preferences.getBoolean("is_firebase_login", false)) {
            final String userId = UserContributionSync.getCurrentUserId();
            AuthUI.getInstance().signOut(this)
                    .addOnCompleteListener(this, task -> onFirebaseSignOutComplete(userId, task))
                    .addOnFailureListener(this, e -> showDownloadError(e));

        }
        d.dismiss();
    }

    /**
     * Task completion listeners fire on failure as well as success, so local sign-out runs even
     * when the remote sign-out failed.
     */
    private void onFirebaseSignOutComplete(String userId, Task<Void> task) {
        signOutLocally(userId);

    }

    /**
     * Delete locally synced user data
     * */
    private void signOutLocally(String userId) {
        // The login flag, block status and status check counter are reset before any view work, so
        // they are cleared even if the view updates below throw.
        editor.putBoolean("is_firebase_login", false).putInt("sp_user_block_status", 0).putInt("sp_firebase_user_status_check_counter", 0).apply();

        try {
            if (userNameView != null) {
                userNameView.setText(getString(R.string.hello_signin_text));
            }
            if (userImageView != null) {
                loadResourceImage(this, R.drawable.user, userImageView, true);
            }

            navMenu.findItem(R.id.sign_out).setVisible(false);

            // Offline mode and recipe sync are switched off for the whole process.
            GlobalApplication.isOfflineMode = false;
            GlobalApplication.isRecipeSyncEnabled = false;
            //After signout
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    LocalDatabase db = GlobalApplication.getRecipeDao();
                    try {
                        DatabaseHelper2.getInstance(BaseActivity.this).deleteUserReviews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        db.deleteUserData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        db.deleteSyncedReviews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Downloaded recipes are kept but marked unsynced and not syncing, so they
                        // no longer count as synced to the signed-out account.
                        ArrayList<Recipe> offlineRecipes = (ArrayList<Recipe>) (ArrayList) db.getOfflineRecipes();
                        for (Recipe r : offlineRecipes) {
                            r.setSynced(false);
                            r.setSyncing(false);
                            //Update new recipe details to local db
                            GlobalApplication.getRecipeDao().updateRecipe(r);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        GlobalApplication.getRecipeDao().deleteReviewRelations();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Home is restarted 200 ms later without waiting for the background cleanup above to
            // finish.
            new Handler().postDelayed(() -> navigateToHome(), 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP brings an existing Home instance forward and removes the activities above it.
     */
    private void navigateToHome() {
        Intent refreshHome = new Intent(BaseActivity.this, Home.class);
        refreshHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(refreshHome);

        System.out.println("User logged out");
    }

    /**
     * Anonymous users are first offered to link the guest account or continue to sign out;
     * permanent users go straight to the sign-out confirmation. Offline requests do nothing.
     */
    private void onSignOutRequested() {
        if (!AppUtils.isNetworkConnected(BaseActivity.this, true, null)) {
            return;
        }
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            if (mAuth != null && mAuth.getCurrentUser().getUid() != null) {
                if (mAuth.getCurrentUser().isAnonymous()) {
                    // First ask if the user wants to link the guest account or sign out
                    new AlertDialog.Builder(BaseActivity.this)
                            .setTitle(R.string.sign_in_guest_text)
                            .setMessage(R.string.sign_in_guest_link_msg)
                            .setPositiveButton(R.string.sign_in_guest_link_title, this::onLinkAccountConfirmed)
                            .setNegativeButton(R.string.sign_out_button_text, this::onSignOutDialogNext).show();
                } else {
                    showSignOutConfirmDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chosen on the guest prompt: closes it and asks for a final sign-out confirmation.
     */
    private void onSignOutDialogNext(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        showSignOutConfirmDialog();
    }

    private void showSignOutConfirmDialog() {
        new AlertDialog.Builder(BaseActivity.this)
                .setTitle(R.string.sign_out_title)
                .setMessage(R.string.sign_out_msg)
                        .setPositiveButton(R.string.sign_out_button_text, this::signOutFirebase)
                        .setNegativeButton(R.string.cancel_button_alert_text, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
    }

    /**
     * Opens the separate link-and-migrate screen instead of the in-drawer link dialog.
     */
    private void onLinkAccountConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        startActivity(new Intent(this, AnonymousLinkMigrateActivity.class));
    }

    /**
     * Both sync flags are set true here whatever the parameters say, so anonymous sign-in always
     * restores Edubank data and syncs reviews in onSignedIn.
     */
    private void signInAnonymously(boolean isAnonymousAllowed, boolean startActivityResult, PairCallback callback) {
        if (!AppUtils.isNetworkConnected(BaseActivity.this, true, null)) {
            return;
        }

        loginCallback = callback;
        shouldSyncRecipes = true;
        shouldSyncEdubank = true;


        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, task -> onAnonymousLoginComplete(task));
    }

    /**
     * Request code that onActivityResult matches to recognise the FirebaseUI sign-in result.
     */
    private static final int RC_SIGN_IN = 1007;
}
