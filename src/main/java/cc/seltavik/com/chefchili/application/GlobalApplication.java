package cc.seltavik.com.chefchili.application;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;

import cc.seltavik.com.chefchili.activity.NotificationScheduler;
import cc.seltavik.com.chefchili.database.AppDatabase;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.localdb.CategoryDao;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

/**
 * The application object: holds the state shared by all screens for the life of the process,
 * hands out the Room database (AppDatabase) through its DAOs and the Firestore and Storage
 * instances, and schedules the recipe-of-the-day notification at each launch.
 */
public class GlobalApplication extends Application {

    /** The cross-app data was synced in this process (set by the extraction and the drawer). */
    public static boolean isSplashShown;
    /** A cross-app sync is under way in this process. */
    public static boolean isUpdateRequired;
    /** An activity was created in this process (the ads SDK is started once). */
    public static boolean isFirstLaunch;
    /** The account's reviews were synced into the local database. */
    public static boolean isOfflineMode;
    /** The account's favourites were synced into the local database. */
    public static boolean isRecipeSyncEnabled;
    /** Ads may show while a contribution's video is being compressed. */
    public static boolean isAdsEnabled;
    /** The server's media verification switch. */
    public static boolean isNotificationsEnabled;

    private static final String CROSS_APP_DATABASE = "cross-app";
    private static final String CONTRIBUTION_DATABASE = "contribution";
    private static final String CONTRIBUTION_BUCKET = "gs://chefchili-contributions";

    private static GlobalApplication instance;
    private static AppDatabase database;
    /** The application the database was opened for (tests create a new one for each test). */
    private static GlobalApplication databaseOwner;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The recipe-of-the-day job (WorkManager, started by its manifest initializer): the first
        // launch schedules it for the chosen time of day; after that each job schedules the next
        // and Settings a changed time, so a later launch leaves the pending job at its hour.
        // Turned off in Settings, nothing is scheduled.
        if (getSharedPreferences("ccSharedPreference", MODE_PRIVATE).getBoolean("rod_call_for_first_time", true)) {
            new NotificationScheduler(this).scheduleOnLaunch();
        }
    }

    public static GlobalApplication getInstance() {
        return instance;
    }

    /** The theme choice saved by the theme selector (used when not following the system). */
    public boolean isDarkModeEnabled() {
        return getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE)
                .getBoolean("is_dark_mode_enabled", false);
    }

    public void setDarkModeEnabled(boolean enabled) {
        getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("is_dark_mode_enabled", enabled).apply();
    }

    /** Recipes, reviews, contributions, cross-app data and the block list. */
    public static LocalDatabase getRecipeDao() {
        return appDatabase().recipeDao();
    }

    /** The shopping list. */
    public static CategoryDao getCategoryDao() {
        return appDatabase().categoryDao();
    }

    /** The app's own document store: user profiles, devices, reviews, favourites, block lists. */
    public static FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    /** The publisher's store shared by its apps: the cross-app list, flyers and menu features. */
    public static FirebaseFirestore getCrossAppFirestore() {
        return FirebaseFirestore.getInstance(CROSS_APP_DATABASE);
    }

    /** The store that receives the users' recipe contributions. */
    public static FirebaseFirestore getContributionFirestore() {
        return FirebaseFirestore.getInstance(CONTRIBUTION_DATABASE);
    }

    /** The bucket that receives the contributions' photos and videos. */
    public static FirebaseStorage getContributionStorage() {
        return FirebaseStorage.getInstance(CONTRIBUTION_BUCKET);
    }

    /** Opened on first use; queries must run off the main thread. */
    private static synchronized AppDatabase appDatabase() {
        if (database == null || databaseOwner != instance) {
            database = Room.databaseBuilder(instance, AppDatabase.class, AppDatabase.NAME).build();
            databaseOwner = instance;
        }
        return database;
    }
}
