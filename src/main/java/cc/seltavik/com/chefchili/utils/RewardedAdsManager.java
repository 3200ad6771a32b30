/*
 * Keeps one process-wide rewarded video ad: it loads the ad at creation and again after failures,
 * closes and failed shows, and shows it through showWhenReady. The shared adState moves to 0 when
 * a load starts, 1 when an ad loads and 2 when loading gives up. getState also raises it to 1
 * whenever the current ad reports loaded. Load and show callbacks, the delayed check in
 * showWhenReady and the ReloadTask posted by AdLoadListener all read or replace the same
 * rewardedAd and adState fields.
 */
package cc.seltavik.com.chefchili.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.callbacks.VoidCallback;

import com.seltavik.cc.eggs.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdsManager {

    private static RewardedAdsManager instance;
    /**
     * Counts failed loads toward the retry limit in loadAd; it is reset only in the constructor
     * and before the reload in onRewardedAdClosed.
     */
    private int loadFailures = 0;
    private RewardedAd rewardedAd = null;
    private ProgressDialog loadingDialog = null;
    private int adState = 0;

    /**
     * 0 = idle
     * 1 = loaded and ready
     * 2 = fail to load
     **/


    private RewardedAdsManager(Context context) {
        loadFailures = 0;
        // The first load allows retries; the AdLoadListener handed to AdPreloader can later post a
        // ReloadTask when it receives true.
        rewardedAd = loadAd(context, true);
        new AdPreloader(context, new AdLoadListener(this, context));
    }

    /**
     * Synchronized so racing first calls build a single manager; getInstance ignores every context
     * after the first.
     */
    public static synchronized RewardedAdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new RewardedAdsManager(context);
        }
        return instance;
    }

    /**
     * Never lowers the state, so a 2 stays until a new load resets it to 0.
     */
    final int getState(){

        if (rewardedAd != null && rewardedAd.isLoaded())
            adState = 1;

        return adState;
    }


    private RewardedAd loadAd(final Context context, final boolean reload) {
        boolean isPremiumUser = BaseActivity.getPreferences(context).getBoolean("no_daily_limit_premium_user", false);

        // A premium user gets null and adState is left untouched, so no request is sent.
        if (isPremiumUser) return null;

        adState = 0;

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        boolean isAdNonPersonalized = BaseActivity.getPreferences(context).getBoolean("is_ad_non_personalized", false);
        // When the user chose non-personalized ads, the npa extra is attached for the AdMob
        // adapter.
        if (isAdNonPersonalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        }

        applyKeywords(adRequestBuilder);
        applyDeviceOptions(adRequestBuilder);
        applyExtras(adRequestBuilder);
        applyContentUrl(adRequestBuilder);
        applyRequestFlags(adRequestBuilder, true);

        final RewardedAd resAd = new RewardedAd(context, context.getString(R.string.admob_video_id));


        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                super.onRewardedAdFailedToLoad(adError);

                // The retry flag is passed on, so a load started with true makes at most four
                // requests: failures 1, 2 and 3 each start a new load that replaces rewardedAd,
                // and failure 4 sets the state to 2. A load started with false sets 2 on its first
                // failure.
                loadFailures++;
                if (reload && loadFailures <= 3) {
                    System.out.println("RewardedAdsManager ads failed, reload attempt:" + loadFailures);

                    rewardedAd = loadAd(context, reload);
                }
                else {
                    adState = 2;
                    System.out.println("RewardedAdsManager ads faild");
                }
            }

            @Override
            public void onRewardedAdLoaded() {

                adState = 1;

            }
        };

        // Loading is asynchronous, so resAd is returned and stored before either callback fires.
        resAd.loadAd(adRequestBuilder.build(), adLoadCallback);

        return resAd;
    }


    private void applyKeywords(AdRequest.Builder adRequestBuilder) {
    }

    private void applyContentUrl(AdRequest.Builder adRequestBuilder) {
    }

    private void applyDeviceOptions(AdRequest.Builder adRequestBuilder) {
    }

    private void applyExtras(AdRequest.Builder adRequestBuilder) {
    }

    private void applyRequestFlags(AdRequest.Builder adRequestBuilder, boolean isVideoAd) {
    }


    private void showAdNow(final Context context, final VoidCallback callback) {

        // Kept in the field so the later show callbacks can close it, which happens when the ad
        // opens or fails to show.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getString(R.string.loadingMsgForVideo));
        loadingDialog.show();

        RewardedAdCallback adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdClosed() {
                // If the closed ad no longer reports loaded, a new load starts with the failure
                // count reset and retries allowed.
                if (!rewardedAd.isLoaded()){
                    rewardedAd = null;
                    loadFailures = 0;
                    rewardedAd = loadAd(context, true);
                }
            }

            @Override
            public void onUserEarnedReward(RewardItem reward) {

                // The caller's action runs only on an earned reward, not when the ad is just
                // closed.
                if (callback != null) {
                    callback.onAction();
                }
            }

            @Override
            public void onRewardedAdFailedToShow(int adError) {
                System.out.println("RewardedAdsManager ads onRewardedAdFailedToShow");
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                // This reload allows no retries, so one failure sets the state to 2.
                if (!rewardedAd.isLoaded()) {
                    rewardedAd = null;
                    rewardedAd = loadAd(context, false);
                    System.out.println("RewardedAdsManager ads rewardedAdPrimary fail");
                }


                AppUtils.showToast(context, context.getString(R.string.cant_load_add_now_msg));

                // The code picks only the log line; the user sees the same toast for every error.
                switch (adError) {
                    case RewardedAdCallback.ERROR_CODE_INTERNAL_ERROR:
                        System.out.println("RewardedAdsManager onRewardedAdFailedToShow ads" + " something happened in internally");
                        break;
                    case RewardedAdCallback.ERROR_CODE_AD_REUSED:
                        System.out.println("RewardedAdsManager onRewardedAdFailedToShow" + " ERROR_CODE_AD_REUSED ");
                        break;
                    case RewardedAdCallback.ERROR_CODE_NOT_READY:
                        System.out.println("RewardedAdsManager onRewardedAdFailedToShow" + " ERROR_CODE_NOT_READY");
                        break;
                    case RewardedAdCallback.ERROR_CODE_APP_NOT_FOREGROUND:
                        System.out.println("RewardedAdsManager onRewardedAdFailedToShow" + " adsERROR_CODE_APP_NOT_FOREGROUND");
                        break;
                    default:
                        System.out.println("RewardedAdsManager" + " onRewardedAdFailedToShow :" + adError);
                }

            }

            @Override
            public void onRewardedAdOpened() {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        };

        // Showing needs an Activity, so the context must be one. With no ready ad, the dialog is
        // closed again and a single load without retries replaces the ad.
        if (this.rewardedAd.isLoaded())
            this.rewardedAd.show((Activity) context, adCallback);
        else {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            AppUtils.showToast(context, context.getString(R.string.cant_load_add_now_msg));
            rewardedAd = null;
            rewardedAd = loadAd(context, false);
        }

    }

    /**
     * The state read at entry decides: 1 shows the ad, 2 warns the user and reloads, and 0 waits
     * 2.5 seconds behind a dialog before deciding again on the state at that point.
     */
    public void showWhenReady(final Activity activity, final VoidCallback callback) {

        int currState = getState();

        /**
         * idle
         */
        if (currState == 0) {
            // This local dialog is separate from the field that showAdNow sets.
            final ProgressDialog loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage(activity.getString(R.string.loadingMsgForVideo));
            loadingDialog.show();

            // new Handler() binds to the calling thread's Looper, so the caller needs one, such as
            // the main thread. Example: a load that ends 1 second in is shown at the 2500 ms
            // check, while one still at 0 only gets a toast and no new load.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isFinishing guards each UI step because the activity may have closed during
                    // the wait.
                    if (!activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    int currState = getState();

                    /**
                     * idle
                     */
                    if (currState == 0) {
                        if (!activity.isFinishing())
                            AppUtils.showToastResource(activity, R.string.cant_load_add_now_msg);
                    } else if (currState == 1) {
                        if (!activity.isFinishing())
                            showAdNow(activity, callback);
                    } else if (currState == 2) {
                        System.out.println("RewardedAdsManager not loaded");
                        if (!activity.isFinishing())
                            AppUtils.showToastResource(activity, R.string.cant_load_add_now_msg);
                        reloadIfNeeded(activity);
                    }
                }
            }, 2500);

        }
        /**
         * loaded
         */
        else if (currState == 1) {
            if (!activity.isFinishing())
                showAdNow(activity, callback);
        }
        /**
         * failed
         */
        else if (currState == 2) {
            System.out.println("RewardedAdsManager not loaded");
            if (!activity.isFinishing())
                AppUtils.showToastResource(activity, R.string.cant_load_add_now_msg);
            reloadIfNeeded(activity);
        }
    }

    /**
     * A loaded ad is kept; otherwise one load without retries runs, so a single failure gives
     * state 2 again.
     */
    public void reloadIfNeeded(Context context) {
        // a premium user's load leaves no ad at all
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            rewardedAd = null;
            rewardedAd = loadAd(context, false);
        }
    }

}
