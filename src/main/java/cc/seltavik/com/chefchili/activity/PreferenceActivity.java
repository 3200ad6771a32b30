/*
 * Lets the user pick a food preference, stores it under User_Pref_Food in shared preferences and
 * mirrors it into the database through DatabaseHelper.updateIngredientStatus on a background
 * thread. Each option handler highlights its own tile (alpha 1.0 and a _sel drawable), dims the
 * other three and calls saveFoodPreference. That method then closes the screen, or, when the
 * intentFromPage extra marks the settings page, restarts through Splash after a one-second delay.
 * onCreate first consults AppGate and exits when blocked. It then restores the highlight, shows
 * only the All tile and clicks it in code, so creating the screen runs the save path for
 * foodPrefAll at once.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppGate;

import com.seltavik.cc.eggs.R;

public class PreferenceActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    private LinearLayout veganLayout;
    private LinearLayout vegLayout;
    private LinearLayout nonVegLayout;
    private LinearLayout allLayout;
    /**
     * onCreate replaces a missing extra with "", so the equalsIgnoreCase calls in
     * saveFoodPreference need no null check.
     */
    String fromPage;
    public RelativeLayout mainLayout;

    private ImageView veganPref;
    private ImageView vegPref;
    private ImageView nonVegPref;
    private ImageView allPref;

    /**
     * Created in onCreate; null before that, which is why every use checks for null first.
     */
    private ProgressDialog progressDialog = null;
    private void navigateToSplash() {
        Intent intent = new Intent().setClass(this, Splash.class);
        // With CLEAR_TOP, an existing Splash in the task has the activities above it removed; this
        // screen also finishes itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    private void onVeganSelected(View view) {
        setOptionState(allLayout, 0.5f, allPref, R.drawable.pref_all_recipes);
        setOptionState(veganLayout, 1.0f, veganPref, R.drawable.pref_vegan_sel);
        setOptionState(vegLayout, 0.5f, vegPref, R.drawable.pref_veg);
        setOptionState(nonVegLayout, 0.5f, nonVegPref, R.drawable.pref_non_veg);
        saveFoodPreference("foodPrefVegan");
    }
    private void onVegSelected(View view) {
        setOptionState(allLayout, 0.5f, allPref, R.drawable.pref_all_recipes);
        setOptionState(veganLayout, 0.5f, veganPref, R.drawable.pref_vegan);
        setOptionState(vegLayout, 1.0f, vegPref, R.drawable.pref_veg_sel);
        setOptionState(nonVegLayout, 0.5f, nonVegPref, R.drawable.pref_non_veg);
        saveFoodPreference("foodPrefVeg");
    }
    private void onNonVegSelected(View view) {
        setOptionState(allLayout, 0.5f, allPref, R.drawable.pref_all_recipes);
        setOptionState(veganLayout, 0.5f, veganPref, R.drawable.pref_vegan);
        setOptionState(vegLayout, 0.5f, vegPref, R.drawable.pref_veg);
        setOptionState(nonVegLayout, 1.0f, nonVegPref, R.drawable.pref_non_veg_sel);
        saveFoodPreference("foodPrefNonVeg");

    }
    private void onAllSelected(View view) {
        setOptionState(allLayout, 1.0f, allPref, R.drawable.pref_all_recipes_sel);
        setOptionState(veganLayout, 0.5f, veganPref, R.drawable.pref_vegan);
        setOptionState(vegLayout, 0.5f, vegPref, R.drawable.pref_veg);
        setOptionState(nonVegLayout, 0.5f, nonVegPref, R.drawable.pref_non_veg);
        saveFoodPreference("foodPrefAll");
    }
    private void navigateToSplashOnUiThread() {
        runOnUiThread(() -> navigateToSplash());
    }
    /**
     * The Handler is created on the calling thread, here the UI thread, and fires after 1000 ms;
     * navigateToSplash then runs through runOnUiThread.
     */
    private void restartApp() {
        System.out.println("Restart app on PreferenceActivity to Splash");
        Handler handler = new Handler();
        final int delay = 1 * 1000;
        handler.postDelayed(() -> navigateToSplashOnUiThread(), delay);
    }

    /**
     * Alpha 1.0 marks the selected tile and 0.5 a dimmed one; the drawable is swapped to the
     * matching plain or _sel image.
     */
    private void setOptionState(LinearLayout layout, float alpha, ImageView imageView, int imageRes) {
        layout.setAlpha(alpha);
        imageView.setImageResource(imageRes);
    }

    /**
     * The progress dialog is shown before the comparison. In the unchanged-value branch nothing
     * here cancels it, and onDestroy cancels it as the screen closes.
     */
    public void saveFoodPreference(final String preference) {
        if (progressDialog != null) progressDialog.show();
        String storedPreference = getPreferences(this).getString("User_Pref_Food",null);
        // True when nothing is stored yet or the stored value differs ignoring case. Example:
        // stored foodPrefVeg with foodPrefAll requested saves and updates; stored foodPrefAll
        // skips straight to closing.
        if ((storedPreference != null && !storedPreference.equalsIgnoreCase(preference)) ||
                storedPreference == null) {
            // Committed synchronously, so the new value is in place before the background database
            // update starts.
            getEditor(this).putString("User_Pref_Food", preference).commit();

            // The first-time flag is cleared on the first save and left as it is afterwards.
            if (getPreferences(this).getBoolean("first_time_preference_toast", true)) {
                getEditor(this).putBoolean("first_time_preference_toast", false).commit();
            }
            // THREAD_POOL_EXECUTOR runs the update in parallel instead of on AsyncTask's default
            // serial executor.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    DatabaseHelper.getInstance(PreferenceActivity.this).updateIngredientStatus(preference);
                    return null;
                }
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // All four option images are disabled once the update finishes, so further
                    // taps are ignored while the screen closes or restarts.
                    allPref.setEnabled(false);
                    nonVegPref.setEnabled(false);
                    vegPref.setEnabled(false);
                    veganPref.setEnabled(false);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.cancel();
                    // Opened from settings means restart through Splash; any other origin simply
                    // finishes back to the previous screen.
                    if (fromPage
                            .equalsIgnoreCase("bk_from_Settings_page")
                            ) {
                        restartApp();
                    } else {
                        finish();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (fromPage
                    .equalsIgnoreCase("bk_from_Settings_page")) {
                restartApp();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with nothing stored saves foodPrefAll as the default and clears the first-time
        // flag, both with apply. These are asynchronous writes, unlike the commits in
        // saveFoodPreference. super.onBackPressed runs in either case.
        if (getPreferences(PreferenceActivity.this).getString(
                "User_Pref_Food", null) == null) {
            if (getPreferences(PreferenceActivity.this)
                    .getBoolean("first_time_preference_toast",true)) {
                getEditor(PreferenceActivity.this).putBoolean("first_time_preference_toast", false).apply();
            }
            getEditor(PreferenceActivity.this).putString("User_Pref_Food", "foodPrefAll").apply();
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When AppGate reports status 0, a blocked notice is shown and the method returns before
        // setContentView, so no views or fields are set up.
        AppGate.check();
        if(AppGate.status==0) {
            AppGate.showBlocked(PreferenceActivity.this);
            PreferenceActivity.this.finish();
            return;
        }
        setContentView(R.layout.activity_preferences);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setupToolbarWithDrawer(getString(R.string.app_name),true,null,null);
        fromPage = getIntent().getStringExtra("intentFromPage");
        if (fromPage == null) fromPage = "";
        mainLayout = findViewById(R.id.main_parent_layout);
        veganLayout = findViewById(R.id.ll_vegan);
        vegLayout = findViewById(R.id.ll_veg);
        nonVegLayout = findViewById(R.id.ll_non_veg);
        allLayout = findViewById(R.id.ll_all);
        veganPref = findViewById(R.id.vegan_pref);
        vegPref = findViewById(R.id.veg_pref);
        nonVegPref = findViewById(R.id.non_veg_pref);
        allPref = findViewById(R.id.all_pref);
        // The dialog is not cancelable, so the user cannot dismiss it while the database update
        // runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.preference_updating_msg));
        if(!getPreferences(this).getBoolean("ispremium",false)) {
            try {
                setupAdContainer(PreferenceActivity.this, R.id.adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Restores the highlight from the stored value; an unrecognised value leaves all four
        // tiles dimmed.
        String storedPreference = getPreferences(this).getString("User_Pref_Food", null);
        if (storedPreference != null) {
            setOptionState(allLayout, 0.5f, allPref, R.drawable.pref_all_recipes);
            setOptionState(veganLayout, 0.5f, veganPref, R.drawable.pref_vegan);
            setOptionState(vegLayout, 0.5f, vegPref, R.drawable.pref_veg);
            setOptionState(nonVegLayout, 0.5f, nonVegPref, R.drawable.pref_non_veg);
            switch (storedPreference) {
                case "foodPrefVegan":
                    setOptionState(veganLayout, 1.0f, veganPref, R.drawable.pref_vegan_sel);
                    break;
                case "foodPrefVeg":
                    setOptionState(vegLayout, 1.0f, vegPref, R.drawable.pref_veg_sel);
                    break;
                case "foodPrefNonVeg":
                    setOptionState(nonVegLayout, 1.0f, nonVegPref, R.drawable.pref_non_veg_sel);
                    break;
                case "foodPrefAll":
                    setOptionState(allLayout, 1.0f, allPref, R.drawable.pref_all_recipes_sel);
                    break;
            }
        } else {
            setOptionState(allLayout, 1.0f, allPref, R.drawable.pref_all_recipes_sel);
            setOptionState(veganLayout, 0.5f, veganPref, R.drawable.pref_vegan);
            setOptionState(vegLayout, 0.5f, vegPref, R.drawable.pref_veg);
            setOptionState(nonVegLayout, 0.5f, nonVegPref, R.drawable.pref_non_veg);
        }
        veganPref.setOnClickListener((View view) -> onVeganSelected(view));
        vegPref.setOnClickListener((View view) -> onVegSelected(view));
        nonVegPref.setOnClickListener((View view) -> onNonVegSelected(view));
        allPref.setOnClickListener((View view) -> onAllSelected(view));
        // Only the All tile is made visible; the other three are hidden.
        vegLayout.setVisibility(View.GONE);
        veganLayout.setVisibility(View.GONE);
        nonVegLayout.setVisibility(View.GONE);
        allLayout.setVisibility(View.VISIBLE);
        setOptionState(allLayout, 1.0f, allPref, R.drawable.pref_all_recipes_sel);
        // The click fires the listener set just above, so onAllSelected runs and
        // saveFoodPreference("foodPrefAll") overwrites any other stored choice, updates the
        // database and then closes or restarts the screen.
        allPref.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // cancelled here.
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.cancel();
    }


    /**
     * Brings the main layout back to full opacity when a dialog reporting to this listener is
     * dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mainLayout.setAlpha(1.0f);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session and screen timing begun here are closed in onStop under the same screen
        // name.
        AnalyticsTracker.getInstance(this).startSession();
        AnalyticsTracker.getInstance(this).logScreenStart("Food Preference Page");
    }
    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance(this).logScreenEnd("Food Preference Page");
        AnalyticsTracker.getInstance(this).endSession();
    }


}
