/*
 * Runs the home screen: once AppGate allows the start and the saved locale is applied, it builds
 * the drawer layout, places the tiles fragment and runs the startup jobs in setupHome. Those jobs
 * read and write shared preferences for premium state, first launch, food preference and purchase
 * flags, start syncs when a network is present, send notification extras on to RecipeListActivity,
 * and pass pending local recipe contributions to an upload service. Back either closes the drawer
 * or opens an exit screen whose answer can finish Home. A new intent is stored and the screen is
 * recreated, so setupHome runs again with the new extras.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.ProgressCallback;
import cc.seltavik.com.chefchili.callbacks.ResultCallback;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.ContributedRecipe;
import cc.seltavik.com.chefchili.dto.ContributionData;
import cc.seltavik.com.chefchili.dto.LanguageItem;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.fragments.HomeTilesFragment;
import cc.seltavik.com.chefchili.fragments.KnowHowDialog;
import cc.seltavik.com.chefchili.registry.LanguageRegistry;
import cc.seltavik.com.chefchili.services.UploadContributionToFirebaseService;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.RewardedAdsManager;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.seltavik.cc.eggs.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Home extends BaseActivity {

	/**
	 * Assigned late in setupHome, after the notification handlers, and hidden on every resume;
	 * onActivityResult checks it for null.
	 */
	private RelativeLayout promoLayout;
	private DrawerLayout drawerLayout;
	private Toolbar toolbar;
	private TextView appTitle;
	private Bundle extras;
	/**
	 * Sent back by finish under "is_to_app_exit"; it stays false unless the exit screen returned
	 * true.
	 */
	private boolean exitToApp;

	/**
	 * Static and shared; it is set only for users without no_daily_limit_premium_user, and
	 * otherwise keeps its earlier value, null at first.
	 */
	public static RewardedAdsManager dailyLimitManager = null;

	private void hidePromoLayout() {
		promoLayout.setVisibility(View.GONE);
	}

	/** The promo answers for request 1995 whether its icon should go (onActivityResult). */
	private void openLumenPromo(View view) {
		Intent promoIntent = new Intent(this, LumenPromoDialog.class);
		promoIntent.putExtra("intentFromPage", "Home");
		startActivityForResult(promoIntent, 1995);
	}

	private void handleMenuPlannerAlarm() {
		if (extras != null && extras.getBoolean("fromMenuPlammerAlarm", false)) {
			// Without a notification_id_menu_planner extra, id 1545 is cancelled.
			AppUtils.cancelNotification(this, extras.getInt("notification_id_menu_planner", 1545));
			Intent recipeListIntent = new Intent(this, RecipeListActivity.class);
			String recipeListIds = extras.getString("recipeids");
			ArrayList<Integer> recipeIds = new ArrayList<>();
			RecipeFrom recipeFrom;

			if (recipeListIds != null) {
				// Ids arrive as one bar-separated string, so "12|7|30" gives [12, 7, 30]; split
				// takes a regex, hence the escaped bar, and a non-numeric piece throws
				// NumberFormatException.
				for (String eachRecipeId : recipeListIds.split("\\|")) {
					recipeIds.add(Integer.parseInt(eachRecipeId));
				}
			}

			// The list is built even when no ids arrived, in which case RecipeListActivity
			// receives an empty id list.
			RecipeFrom.Builder builder = new RecipeFrom.Builder("fromMenuPlammerAlarm");
			builder.setRecipeIds(recipeIds);
			recipeFrom = builder.build();

			Bundle args = new Bundle();
			args.putParcelable("recipe_from_parcelable", recipeFrom);
			args.putString("title", getString(R.string.sub_title_remove_planned_menu));

			recipeListIntent.putExtras(args);
			startActivity(recipeListIntent);
			extras.putBoolean("fromMenuPlammerAlarm", false);
			extras.putBoolean("intentFromRecipeOfTheDay", false);
		}
	}

	private void handleRecipeOfTheDayIntent() {
		if (extras != null && extras.getBoolean("intentFromRecipeOfTheDay", false)) {
			// Without a notification_id_rod extra, getInt returns 0 and notification 0 is
			// cancelled.
			AppUtils.cancelNotification(this, extras.getInt("notification_id_rod"));
			if (extras.getParcelable("recipe_from_parcelable") != null) {
				Intent recipeListIntent = new Intent(this, RecipeListActivity.class);
				// The whole extras bundle is forwarded, so the recipe_from_parcelable reaches
				// RecipeListActivity under the same key.
				recipeListIntent.putExtras(extras);
				startActivity(recipeListIntent);
				extras.putBoolean("intentFromRecipeOfTheDay", false);
				extras.putBoolean("fromMenuPlammerAlarm", false);
			}
		}
	}

	private void onFirstTimeLoad() {
	}

	private int getScreenWidth() {
		Point point = new Point();
		// getSize fills the point with the display size in pixels; only the width is kept, for
		// example 1080 on a 1080 by 1920 portrait screen.
		getWindowManager().getDefaultDisplay().getSize(point);
		return point.x;
	}

	private void initViews() {
		// The layout must be set before any findViewById, and setupHome depends on these views, so
		// initViews has to run first.
		setContentView(R.layout.activity_home_new);
		drawerLayout = findViewById(R.id.activity_main);
		toolbar = findViewById(R.id.toolbar);
		NavigationView navigationView = findViewById(R.id.nv);
		navigationView.setNavigationItemSelectedListener(this);
	}

	private void showPostPurchaseMessage(){
		requestInAppReview(this, "After InApp purchase");
	}

	private void addHomeTilesFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// replace with a fixed tag keeps a single tiles fragment in the frame; each recreate puts
		// in a new one.
		fragmentTransaction.replace(R.id.home_tiles_frame, new HomeTilesFragment(), "homeTileFragment");
		fragmentTransaction.commit();
	}

	private void setupHome() {
		extras = getIntent().getExtras();
		appTitle = findViewById(R.id.app_title);
		appTitle.setText(getString(R.string.app_name));
		addHomeTilesFragment();
		// Banner ads are set up only for non-premium users, and a failure there is printed without
		// stopping the rest of startup.
		if (!BaseActivity.getPreferences(this).getBoolean("ispremium", false)) {
			try {
				setupAdContainer(this, R.id.adView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showInterstitialAd();
		if (!BaseActivity.getPreferences(this).getBoolean("no_daily_limit_premium_user", false)) {
			dailyLimitManager = RewardedAdsManager.getInstance(this);
		}
		// The flag defaults to true, so this block runs until the write below stores false; the
		// know-how dialog appears only when the selected language needs it.
		if (BaseActivity.getPreferences(this).getBoolean("firstTimeHomeLoad", true)) {
			LanguageItem languageItem = LanguageRegistry.languages.get(BaseActivity.getPreferences(this).getString("sp_selected_app_language_path_part", "english"));
			if (languageItem != null && languageItem.needsKnowHow()) {
				KnowHowDialog knowHowDialog = new KnowHowDialog();
				knowHowDialog.show(getSupportFragmentManager(), "knowhowfragment");
			}
			int screenWidth = getScreenWidth();
			// A single apply stores both the cleared first-launch flag and the measured width.
			BaseActivity.getEditor(this).putBoolean("firstTimeHomeLoad", false).putInt("screenWidthPixels", screenWidth).apply();
			onFirstTimeLoad();
		}
		if (AppUtils.isNetworkAvailable(this)) {
			initCrossAppData();
		}
		syncUserData();
		checkForAppUpdate();
		if (AppUtils.isNetworkAvailable(this)) {
			// These calls run only online with a signed-in user id; the config load has its own
			// try, while the block check and device call share one.
			if (Objects.nonNull(UserContributionSync.getCurrentUserId())) {
				try {
					UserContributionSync.loadMediaVerificationConfig(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					UserContributionSync.checkUserBlocked(UserContributionSync.getCurrentUserId(), BaseActivity.deviceUniqueId, BaseActivity.getEditor(Home.this), null);
					// The flag turns true only in deleteDevice's onSuccess, so until one call
					// succeeds this runs on every home start; errors are ignored.
					if (!BaseActivity.getPreferences(this).getBoolean("is_user_device_added_to_firebase", false)) {
						UserContributionSync.deleteDevice(UserContributionSync.getCurrentUserId(), BaseActivity.deviceUniqueId, new ResultCallback() {
							@Override
							public void onSuccess() {
								BaseActivity.getEditor(Home.this).putBoolean("is_user_device_added_to_firebase", true).apply();
							}

							@Override
							public void onError(Exception e) {

							}

						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// With no saved food preference, the default foodPrefAll with pork and beef allowed is
		// written, and the matching database update runs on the thread pool, off the main thread.
		if (BaseActivity.getPreferences(this).getString("User_Pref_Food", null) == null) {
			BaseActivity.getEditor(this).putString("User_Pref_Food", "foodPrefAll").putBoolean("porkexcluded", false).putBoolean("beefexcluded", false).apply();
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					DatabaseHelper.getInstance(Home.this).updateIngredientStatus("foodPrefAll");
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
		// Recipe-of-the-day runs first; when it opens a list it clears the planner flag in extras,
		// so the planner handler then does nothing.
		handleRecipeOfTheDayIntent();
		handleMenuPlannerAlarm();
		promoLayout = findViewById(R.id.promo_ll);
		promoLayout.setOnClickListener(this::openLumenPromo);

		try {
			if (AppUtils.isNetworkAvailable(this)) {
				new ContributionUploadTask().execute();
			}
			if(BaseActivity.getPreferences(this).getBoolean("purchase_successful", false)){
				// The review prompt is posted 200 ms later while the flag is cleared at once, so
				// later starts do not ask again for the same purchase.
				new Handler().postDelayed(this::showPostPurchaseMessage, 200);
				BaseActivity.getEditor(this).putBoolean("purchase_successful", false).apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches pending contributions off the main thread, then on the main thread maps each
	 * non-null one into a ContributionData and enqueues the batch for upload.
	 */
	private class ContributionUploadTask extends AsyncTask<Void, Void, List<ContributedRecipe>> {

		@Override
		protected List<ContributedRecipe> doInBackground(Void... voids) {
			return GlobalApplication.getRecipeDao().getPendingContributions();
		}

		@Override
		protected void onPostExecute(final List<ContributedRecipe> recipes) {
			super.onPostExecute(recipes);

			if (recipes != null && recipes.size() > 0) {
				System.out.println("Pending Contribution to on Home, size: " + recipes.size());
				String appLanguage = getPreferences(Home.this).getString("sp_selected_app_language_locale", "en");
				ArrayList<ContributionData> data = new ArrayList<>();
				for (ContributedRecipe c : recipes) {
					if (c != null) {
						System.out.println("Pending Contribution to on Home, name:" + c.getRecipeName());
						ContributionData dto = new ContributionData();
						dto.setContributionId(c.getId());
						dto.setAppId("cc");
						dto.setType("cc");
						dto.setImagePath(c.getImagePath());
						dto.setAppName(getString(R.string.app_name_english_sort));
						dto.setAppId("403");
						dto.setUserName(UserContributionSync.getUserDisplayName(Home.this));
						dto.setStatus(0);
						dto.setRecipeName(c.getRecipeName());
						dto.setDescription(c.getDescription());
						dto.setCategory(c.getCategory());
						dto.setIngredients(AppUtils.splitList(c.getIngredients()));
						dto.setPreparation(c.getSteps());
						dto.setTags(AppUtils.splitList(c.getTags()));
						dto.setCookingTime(c.getCookingTime());
						String language = c.getLanguage();
						// A recipe's own language wins; otherwise the app locale is used, "en" by
						// default.
						dto.setLanguage(language != null ? language : appLanguage);
						data.add(dto);

					}
				}

				Intent uploadIntent = new Intent(Home.this, UploadContributionToFirebaseService.class);
				uploadIntent.putExtra("bk_from_home", true);
				// Only onStart acts: the local rows are deleted as soon as the upload starts,
				// before onComplete or onFailure is known.
				UploadContributionToFirebaseService.enqueueUpload(Home.this, uploadIntent, data, new ProgressCallback() {
					@Override
					public void onProgress(float percent) {
					}

					@Override
					public void onFailure(Exception exception) {
					}

					@Override
					public void onComplete() {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onStart() {
						// uploaded contributions are removed from the local store
						AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
							for (ContributedRecipe recipe : recipes) {
								GlobalApplication.getRecipeDao().deleteContribution(recipe.getId());
							}
						});
					}

					@Override
					public void onError(Exception e) {

					}

					@Override
					public void onStep(int status) {

					}
				});
			}
		}
	}

	/**
	 * Returns true when the start is refused (AppGate.status 0), after showing the block notice
	 * and finishing; otherwise it applies the saved locale, "en" by default, and returns false.
	 */
	private boolean verifyAppStart() {
		AppGate.check();
		if (AppGate.status == 0) {
			AppGate.showBlocked(this);
			finish();
			return true;
		}
		AppUtils.setAppLocale(Home.this, BaseActivity.getPreferences(Home.this).getString("sp_selected_app_language_locale", "en"));
		return false;
	}

	@Override
	public void finish() {
		// Every finish, the AppGate refusal included, returns RESULT_OK carrying exitToApp.
		Intent intent = new Intent();
		intent.putExtra("is_to_app_exit", exitToApp);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 42 from any request refreshes the options menu before any request code
		// is checked.
		if (resultCode == 42) {
			supportInvalidateOptionsMenu();
		} else if (requestCode == 306 && resultCode == Activity.RESULT_OK && data != null) {
			exitToApp = data.getBooleanExtra("is_to_app_exit", false);
			if (exitToApp) {
				System.out.println("Home page destroy call for Splash");
				BaseActivity.getEditor(Home.this).putBoolean("destroySplash", true).apply();
				finish();
			}
		} else if (requestCode == 1995 && resultCode == Activity.RESULT_OK && data != null) {
			if (data.getBooleanExtra("is_to_disable_lumen_icon", false)) {
				if (promoLayout != null) {
					promoLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; only with the drawer closed does it open the exit
		// screen, which answers through request 306.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			Intent exitIntent = new Intent(Home.this, AppExitActivity.class);
			startActivityForResult(exitIntent, 306);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (verifyAppStart()) {
			return;
		}
		initViews();
		setupHome();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("Home page onNewIntent called");
		super.onNewIntent(intent);
		// recreate rebuilds the activity from getIntent(), so setIntent is needed for setupHome to
		// read the new extras.
		setIntent(intent);
		if (intent != null) {
			extras = intent.getExtras();
		}
		recreate();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setAppLocale(Home.this, BaseActivity.getPreferences(Home.this).getString("sp_selected_app_language_locale", "en"));
		// Runs on every resume, so the toolbar and title pick up the locale applied just above.
		setupToolbarWithDrawer(getString(R.string.sub_title_home), true, drawerLayout, toolbar);
		appTitle.setText(getString(R.string.app_name));
		hidePromoLayout();
		// The one-shot flag is cleared before Splash is started with CLEAR_TOP and NEW_TASK, so
		// the restart happens once per locale change.
		if (BaseActivity.getPreferences(Home.this).getBoolean("restart_app_after_locale_change", false)) {
			BaseActivity.getEditor(Home.this).putBoolean("restart_app_after_locale_change", false).apply();
			try {
				System.out.println("Locale changed & App restarted from home context");
				Intent intent = new Intent().setClass(this, Splash.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start opens an analytics session and onStop closes it, keeping the two calls paired
		// across visits.
		AnalyticsTracker.getInstance(this).startSession();
		AnalyticsTracker.getInstance(this).logScreenStart("Home Page");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance(this).logScreenEnd("Home Page");
		AnalyticsTracker.getInstance(this).endSession();
	}
}
