/*
 * Shows cooking tips as tabbed pages. onCreate checks the app gate, sets up the background, ad
 * container and toolbar, then calls setupTipsPager, which links the tabs to the pager and calls
 * reloadTips. reloadTips cancels the current LoadTipsTask and starts a new one. That task reads
 * tip subcategory titles from DatabaseHelper off the main thread, or takes a given filter list,
 * and hands a TipsPagerAdapter to the pager in onPostExecute. The search field and onResume start
 * further reloads the same way, so loadTask holds the latest task. onStart counts visits for a
 * daily premium prompt and opens an analytics session that onStop closes.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cc.seltavik.com.chefchili.callbacks.TaskCallback;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.DishItem;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TipsActivity extends BaseActivity {
	private ViewPager viewPager = null;
	ProgressBar progressBar;
	private RelativeLayout promoLayout;
	/**
	 * Intent extras, read once in onCreate. The load task reads the base ingredient name from here
	 * on its worker thread, and null means no ingredient filter.
	 */
	private Bundle extras;
	/**
	 * The most recent load; reloadTips and finish cancel it before it is replaced or left running.
	 */
	private LoadTipsTask loadTask;

	private SearchView searchView;
	/**
	 * Last search text sent to reloadTips. It is compared ignoring case, so retyping the same text
	 * in other casing does not start a new load.
	 */
	private StringBuilder lastQuery = new StringBuilder("");
	private float bgAlpha;

	private TabLayout tabLayout;

	@Override
    public void finish() {
        super.finish();
        // a load still running must not reach the pager that goes here
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        viewPager = null;
    }

	public void setupTipsPager(Boolean isFromFilter) {
		viewPager = findViewById(R.id.pager);

		tabLayout= findViewById(R.id.title2);
		tabLayout.setupWithViewPager(viewPager);

		// Keeps five pages on each side of the current one alive, so swiping between nearby tabs
		// does not rebuild them.
		viewPager.setOffscreenPageLimit(5);

		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

		// in place of any load still running
		reloadTips(null, null, "", 0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1995 is acted on here; a result from the premium screen started with 3217
		// passes to the superclass only. The promo row is hidden when the returned intent carries
		// the flag set to true.
		if (requestCode == 1995
				&& resultCode == RESULT_OK) {
			if (data != null
					&& data.getBooleanExtra(
							"is_to_disable_lumen_icon", false)) {
				if (promoLayout != null) {
					promoLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the search field is open, back closes it instead of leaving. setQuery("") fires
		// onQueryTextChange, which reloads the unfiltered tips unless the last query was already
		// empty.
		if (searchView != null && !searchView.isIconified()) {
			searchView.setQuery("", false);
			searchView.clearFocus();
			searchView.setIconified(true);
		} else {
			super.onBackPressed();
		}
	}

	/*** THIS METHOD WILL CHECK FOR DAILY CLICK LIMIT FOR NON PREMIUM USERS*/
	private void checkDailyLimitPrompt() {		
		// Each call counts one more visit, and the first call ever also stores a start time. A
		// prompt appears once more than 24 hours (86400000 ms) have passed since that time and at
		// least 3 visits are counted, unless the no-limit flag is set. Example: the start time T
		// is stored with count 1; a visit at T+2h gives count 2 and no prompt; a visit at T+25h
		// gives count 3 and shows the dialog.
		int noOfClicks = getPreferences(this).getInt("tips_click_count", 0);
		noOfClicks++;
		getEditor(this).putInt("tips_click_count", noOfClicks)
		.apply();

		if (getPreferences(this).getLong("tips_initial_time_log", -1) == -1L) {
			getEditor(this).putLong("tips_initial_time_log",
					System.currentTimeMillis()).apply();
		} else {
			if (System.currentTimeMillis()
					- getPreferences(this).getLong(
							"tips_initial_time_log", -1) > 86400000L
					&& noOfClicks >= 3
					&& !getPreferences(this).getBoolean(
							"no_daily_limit_premium_user", false)) {				

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.tips_premium_msg)
				.setTitle(R.string.title_for_lifetime_relationship_premium)
				.setPositiveButton(R.string.go_premium_alert_txt,
						(dialog, which) -> launchPremiumPurchase(dialog, which));
				builder.show();
				// Resets both values, so the next prompt needs another full day and three more
				// visits.
				getEditor(this).putInt("tips_click_count", 0).putLong(
						"tips_initial_time_log",
						System.currentTimeMillis()).apply();
			}
		}
	}
	
	private void launchPremiumPurchase(DialogInterface dialog, int which) {
		// Opens the premium screen only when a network connection is found. The product id travels
		// in the extras, and the result returns under request 3217.
		if (AppUtils.isNetworkConnected(TipsActivity.this, true, null)){
			Intent in_app_purchase_intent = new Intent(TipsActivity.this,
					PremiumActivity.class);
			Bundle extras = new Bundle();
			extras.putString("in_app_purchase_id",
					"com.ma.chefchili.premium");
			in_app_purchase_intent.putExtras(extras);
			startActivityForResult(in_app_purchase_intent,
					3217);
		}
	}		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AppGate.check sets a static status. A status of 0 shows the blocked message and finishes
		// before any layout or load is set up.
		cc.seltavik.com.chefchili.utils.AppGate.check();
		if (cc.seltavik.com.chefchili.utils.AppGate.status == 0) {
			cc.seltavik.com.chefchili.utils.AppGate.showBlocked(this);
			finish();
			return;
		}

		extras = getIntent().getExtras();
		try {
			// Pauses the main thread for 50 ms before inflating the layout; an interrupt is only
			// logged.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.tips_layout);
		
		// Interstitial Ad
		if (getPreferences(this).getInt("tips_values_interstitial_count",0)>=3 && 
				!getPreferences(this).getBoolean("ispremium", false) &&
				AppUtils.isNetworkAvailable(this)) {
			getEditor(this).
			putInt("tips_values_interstitial_count",0).apply();
		}
		else {
			getEditor(this).putInt("tips_values_interstitial_count",
					getPreferences(this).getInt("tips_values_interstitial_count",0)+1).apply();
		}
				
		// Create and load the ad
		if (!getPreferences(this).getBoolean("ispremium", false)) {
				// A failure setting up the ad container is logged and does not stop the screen
				// from loading.
				try {
					setupAdContainer(this, R.id.adView);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
		}

		//Create transparency to get Background image
		final TypedValue value = new TypedValue();
		// Reads the float dimen with references resolved. The same alpha fades the background
		// image below.
		getResources().getValue(R.dimen.tips_bg_alpha, value, true);
		bgAlpha = value.getFloat();

		getWindow().setBackgroundDrawable(
				new ColorDrawable(ContextCompat.getColor(this,
						R.color.foreground_color_common)));

		ImageView imgv = findViewById(R.id.bg);
		imgv.setVisibility(View.VISIBLE);
		imgv.setScaleType(ImageView.ScaleType.FIT_XY);
		imgv.setAlpha(bgAlpha);
		// A non-blank image name in the extras loads that image into the background from local
		// storage or the remote folder. Devices below API 17 also get a white backing color.
		if (extras != null && !extras.getString("imageNameDeepLinking", "").equalsIgnoreCase("")){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				imgv.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
			}
			loadLocalOrRemoteImage(this,"https://assets.example/app_images/",extras.getString("imageNameDeepLinking","").trim(),imgv,false);
		}
		else {
			getPreferences(this).getInt("homeScreenImageNumber", 0);
		}

		progressBar = findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		setupToolbarWithDrawer(getString(R.string.sub_title_tips), true, null, null);

		// Show the base ingredient name in the toolbar subtitle
		if (extras != null
				&& extras.getString("baseIngredientName", "") != null
				&& !extras.getString("baseIngredientName", "").equalsIgnoreCase("")) {
			ActionBar ab = getSupportActionBar();
			ab.setTitle(getString(R.string.app_name));
			String ing = extras
					.getString("baseIngredientName", "").trim();
			ab.setSubtitle(getString(R.string.sub_title_tips) + "-"
					+ AppUtils.capitalizeWords(DatabaseHelper
							.getInstance(this).getBaseIngredientName(Integer.parseInt(ing)), " "));
		}
		
		// The promo row starts hidden; onActivityResult can hide it again.
		promoLayout = findViewById(R.id.promo_ll);
		promoLayout.setVisibility(View.GONE);

        setupTipsPager(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_tips, menu);
		// Associate searchable configuration with the SearchView
		MenuItem searchMenuItem = menu.findItem(R.id.search);
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		searchView = (SearchView) searchMenuItem.getActionView();
		// Search is hidden on the unfiltered tips screen unless the no-limit flag is set; with an
		// ingredient given it stays visible.
		if ((getIntent().getExtras() == null
				|| getIntent().getExtras().getString(
						"baseIngredientName", "") == null
				|| getIntent().getExtras().getString( "baseIngredientName", "").equalsIgnoreCase(""))
				&& !getPreferences(this).getBoolean("no_daily_limit_premium_user", false)) {
            searchMenuItem.setVisible(false);
		}
		// Lets the expanded search field take the full toolbar width.
		searchView.setMaxWidth(Integer.MAX_VALUE);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each edit that changes the text, ignoring case, replaces the current load with
				// one filtered by that text. Returning false from both callbacks leaves the view's
				// default handling in place.
				if (newText != null && !newText.equalsIgnoreCase(lastQuery.toString())) {
					lastQuery = new StringBuilder(newText);
					
					reloadTips(null, null, newText, 0, 0);
				}
				return false;
			}
		});
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView textView = findViewById(R.id.go_premium);
		// && binds tighter than ||, so this holds when an ingredient name is given or when the
		// no-limit flag is set.
		if (extras != null
				&& extras.getString("baseIngredientName", "") != null
				&& !extras.getString("baseIngredientName", "").equalsIgnoreCase("") ||
				getPreferences(this).getBoolean("no_daily_limit_premium_user", false)) {
			// Collapses the go-premium button. invalidateOptionsMenu rebuilds the menu, so the
			// search item's visibility is decided again.
			textView.setHeight(0);
			invalidateOptionsMenu();
            // This runs after the load started in onCreate, so every resume starts another load in its place.
            setupTipsPager(false);
		}
		else {
			// set height of the go-premium button to wrap its content
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			textView.setLayoutParams(params);
			// The button is disabled while the press animation runs, so repeated taps do not open
			// several purchase screens. It is enabled again before the network check, so it stays
			// usable when offline.
			textView.setOnClickListener(v -> {
				AppUtils.animatePress(v, new TaskCallback() {

					@Override
					public void onStart() {
						textView.setEnabled(false);
					}

					@Override
					public void onFinish() {
						// Launch Premium purchase page
						textView.setEnabled(true);
						if (AppUtils.isNetworkConnected(TipsActivity.this, true, null)){
							Intent in_app_purchase_intent = new Intent(TipsActivity.this,
									PremiumActivity.class);
							Bundle extras = new Bundle();
							extras.putString("in_app_purchase_id",
									"com.ma.chefchili.premium");
							in_app_purchase_intent.putExtras(extras);
							startActivityForResult(in_app_purchase_intent,
									3217);
						}
					}
				});

			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Any exception from the preference work or the dialog is logged, so the screen still
			// starts and analytics still run.
			checkDailyLimitPrompt();
		}catch(Exception e){
			e.printStackTrace();
		}
		// The session opened here is closed in onStop, pairing each visible period with one screen
		// log.
		AnalyticsTracker.getInstance(this).startSession();
		AnalyticsTracker.getInstance(this).logScreenStart("Tips Page");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance(this).logScreenEnd("Tips Page");
		AnalyticsTracker.getInstance(this).endSession();
	}

	/**
	 * Loads the tab titles for one reload request. params[0] is the search text, and items,
	 * initialPage and tabIndex go to the adapter unchanged.
	 */
	class LoadTipsTask extends AsyncTask<String, Void, String> {
		private int initialPage;
		private int tabIndex;
		private ArrayList<String> filterList;
		List<DishItem> items = null;
		// Each task's own titles and adapter: a cancelled task still running must not replace the
		// ones a newer task shows.
		private ArrayList<String> tipsList;
		private TipsPagerAdapter tipsAdapter;

		LoadTipsTask(List<DishItem> list, ArrayList<String> filterList, int initialPage, int tabIndex) {
			items = list;
			this.filterList = filterList;
			this.initialPage = initialPage;
			this.tabIndex = tabIndex;
		}
		@Override
		protected String doInBackground(String... params) {
			// The two isCancelled checks let a task cancelled by a newer reloadTips skip the
			// database read. cancel(true) also interrupts the sleep, and that interrupt is only
			// logged. A cancelled task still returns "success", but AsyncTask then calls
			// onCancelled instead of onPostExecute.
			if (!isCancelled()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Shows the progress bar on the main thread through onProgressUpdate.
				publishProgress();
				if (!isCancelled()) {
					if (extras != null) {
						// A non-empty filter list is used as the titles as given, and the database
						// is not queried. Otherwise it reads the subcategories that match the
						// ingredient and search text.
						if (filterList != null && filterList.size() != 0) {
							tipsList = filterList;
						} else {
							tipsList = DatabaseHelper.getInstance(
									TipsActivity.this).getTipSubCategories(
									extras.getString(
											"baseIngredientName",
											""), params[0]);
						}

						tipsAdapter = new TipsPagerAdapter(
								params[0],
								extras.getString(
										"baseIngredientName",
										""), tipsList, items, tabIndex, initialPage);
					} else {
						// Without extras, the query runs with an empty ingredient name.
						if (filterList != null && filterList.size() != 0) {
							tipsList = filterList;
						} else {
							tipsList = DatabaseHelper.getInstance(
									TipsActivity.this).getTipSubCategories(
									"", params[0]);
						}
						tipsAdapter = new TipsPagerAdapter(params[0], "",
								tipsList, items, tabIndex, initialPage);
					}
				}
			}

			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs only for a task that was not cancelled, so tipsList and tipsAdapter are set by
			// this point.
			if (result.equalsIgnoreCase("success")) {
				viewPager.setAdapter(tipsAdapter);
				progressBar.setVisibility(View.GONE);
				// An empty title list hides the pager and shows the no-items text instead.
				if (tipsList.size() == 0) {
					viewPager.setVisibility(View.INVISIBLE);
					findViewById(R.id.no_items_text_view).setVisibility(
							View.VISIBLE);
				} else {
					viewPager.setVisibility(View.VISIBLE);
					findViewById(R.id.no_items_text_view).setVisibility(
							View.GONE);
				}
				// Page 0 is already current after setAdapter, so only other pages need a jump.
				if (initialPage != 0)
					viewPager.setCurrentItem(initialPage);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

	}

	public void reloadTips(ArrayList<String> filterList,
			List<DishItem> listItems, String searchString, int initialPage,
			int index) {
		// cancel previous task
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// A new task is created each time, since an AsyncTask can run only once.
		loadTask = new LoadTipsTask(listItems, filterList, initialPage, index);
		// From API 11 the thread pool runs tasks in parallel, so a new load does not wait for a
		// cancelled one to end. Older versions use execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					searchString);
		} else {
			loadTask.execute(searchString);
		}		
	}
}
