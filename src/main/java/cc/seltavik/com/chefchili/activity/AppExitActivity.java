/*
 * Shows a screen asking whether to leave the app and reports the answer to the activity that
 * started it. Both buttons call finish. The overridden finish always returns RESULT_OK with an
 * "is_to_app_exit" extra holding exitConfirmed, so the caller has to read the extra rather than
 * the result code. Back is ignored until exit is confirmed. For non-premium users, a
 * medium-rectangle ad is loaded into a container whose height drops to zero when no ad is shown.
 */
package cc.seltavik.com.chefchili.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * shows the app exit dialog
 */
public class AppExitActivity extends BaseActivity
{
    private TextView titleView;
    private TextView messageView;
    private SharedPreferences prefs;
    private AdView adView;
    private LinearLayout adContainer;
    /**
     * Set to true only by the Yes button, and becomes the value of the result extra.
     */
    private boolean exitConfirmed;

    private void onYesClicked(View view)
    {
        exitConfirmed = true;
        finish();
    }

    private void onLaterClicked(View view)
    {
        finish();
    }

    /**
     * Runs for both buttons. The result code is RESULT_OK either way, and only the extra tells
     * "exit" from "not now".
     */
    @Override
    public void finish() //send parent activity whether the user wants to exit the app or not...
    {

        Intent data = new Intent();

        //set data
        data.putExtra("is_to_app_exit", exitConfirmed);

        //set result
        setResult(RESULT_OK, data);
        //finish
        super.finish();
    }

    /**
     * Needs prefs, which onCreate assigns before calling this; with null prefs nothing happens.
     * Premium users get a zero-height container. Any exception is printed and leaves the layout as
     * it was.
     */
    public void loadBannerAd()
    {
        try
        {
            adContainer = findViewById(R.id.adViewLayout);
            if (prefs != null)
            {
                if (!prefs.getBoolean("ispremium",false))
                {
                    // The container is set to wrap its content and emptied, so a second call
                    // doesn't stack ad views.
                    adContainer.getLayoutParams().height =  ViewGroup.LayoutParams.WRAP_CONTENT;
                    adContainer.getLayoutParams().width =  ViewGroup.LayoutParams.WRAP_CONTENT;
                    adContainer.removeAllViews();
                    adView = new AdView(this);
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                    adView.setAdUnitId(getString(R.string.admob_banner_id));
                    adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    adContainer.addView(adView);

                    try
                    {
                        // The "npa" extra set to "1" is the AdMob flag that asks for
                        // non-personalized ads.
                        if (prefs.getBoolean("is_ad_non_personalized",false)) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }

                        AdRequest adRequest = adRequestBuilder.build();
                        adView.loadAd(adRequest);
                        adView.setAdListener(new AdListener()
                        {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError)
                            {
                                super.onAdFailedToLoad(adError);
                                // Collapses the container so a failed ad leaves no blank space.
                                adContainer.getLayoutParams().height = 0;
                                adContainer.requestLayout();
                            }

                            @Override
                            public void onAdLoaded()
                            {
                                super.onAdLoaded();
                                adContainer.getLayoutParams().height =  ViewGroup.LayoutParams.WRAP_CONTENT;
                                adContainer.requestLayout(); //Call it once to refresh.
                                adView.requestLayout();
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        if(adContainer!=null)
                        {
                            adContainer.getLayoutParams().height = 0;
                            adContainer.requestLayout(); //Call it once to refresh.
                        }
                        e.printStackTrace();
                    }
                }
                else
                {
                    adContainer.getLayoutParams().height = 0;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is swallowed while exit is unconfirmed, so the screen closes only through its
        // buttons.
        if (exitConfirmed)
        {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A window feature has to be requested before content is set, so this comes first in
        // onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_exit);

        prefs = BaseActivity.getPreferences(this);
        String appLocale = prefs.getString("sp_selected_app_language_locale", "en");
        // The saved locale, defaulting to "en", is applied before any string is read, so the
        // labels below use that language.
        AppUtils.setAppLocale(getBaseContext(), appLocale);

        titleView = findViewById(R.id.exitTitle);
        titleView.setText(getString(R.string.exit));
        messageView = findViewById(R.id.exitMsg);
        messageView.setText(getResources().getString(R.string.exit_app_msg));
        Button btnExitYes = findViewById(R.id.exitYes);
        btnExitYes.setText(getString(R.string.yes));
        Button btnExitLater = findViewById(R.id.exitLater);
        btnExitLater.setText(getString(R.string.not_now));

        btnExitYes.setOnClickListener((view) -> onYesClicked(view));

        btnExitLater.setOnClickListener((view) -> onLaterClicked(view));

        loadBannerAd();
    }
    
}
