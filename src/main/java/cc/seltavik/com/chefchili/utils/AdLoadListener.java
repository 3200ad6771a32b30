/*
 * Bridges a boolean result into a UI-thread reload: when onResult gets true and a context is held,
 * it posts a ReloadTask, which requires that context to be an Activity.
 */
package cc.seltavik.com.chefchili.utils;

import android.app.Activity;
import android.content.Context;

import cc.seltavik.com.chefchili.callbacks.BooleanCallback;

class AdLoadListener implements BooleanCallback {
    final RewardedAdsManager manager;
    final Context context;

    AdLoadListener(RewardedAdsManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onResult(boolean result) {
        if (result && context != null) {
            ((Activity) context).runOnUiThread(new ReloadTask(this));
        }
    }
}
