/*
 * Shows a full-screen promotional image picked from the lumen_720 asset folder on a transparent
 * window. Tapping the image opens the promoter's web page the first two times. After that it
 * offers a three-choice dialog whose answers are counted in preferences and sent to analytics.
 * Every exit goes through finish, which returns RESULT_OK carrying whether the caller should hide
 * its promo icon.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.widget.CircleImageView;

import com.seltavik.cc.eggs.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LumenPromoDialog extends BaseActivity {
    /**
     * Page name taken from the launching intent; it is attached to every click event.
     */
    private String sourcePage;
    /**
     * False unless one of the decline choices was made, and returned to the caller by finish.
     */
    private boolean isIconDisabled;

    /**
     * The purchase counter is raised each time the web page is opened. Once it reaches 2, a tap
     * shows the choice dialog instead of opening the page again. The click event is tracked in
     * every case, including when there is no network and nothing else happens.
     */
    private void onPromoClicked(View v) {
        if (getPreferences(LumenPromoDialog.this).getInt("lumen_promo_purchase_counter", 0) >= 2) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_lumen_purchase_option);
            ((TextView)dialog.findViewById(R.id.msg)).setText(R.string.lumen_not_purchase_yet_msg);
            dialog.findViewById(R.id.btn_yes).setOnClickListener((View view) -> onBenefitSelected(dialog, view));
            dialog.findViewById(R.id.btn_no).setOnClickListener((View view) -> onHealthFreakSelected(dialog, view));
            dialog.findViewById(R.id.btn_neutral).setOnClickListener((View view) -> onNotInterestedSelected(dialog, view));
            dialog.show();
        } else {
            if (AppUtils.isNetworkConnected(this, true, null)) {
                AppUtils.openWebPage(LumenPromoDialog.this, "https://www.lumen.me?fid=629");
                getEditor(LumenPromoDialog.this).putInt("lumen_promo_purchase_counter", getPreferences(LumenPromoDialog.this).getInt("lumen_promo_purchase_counter", 0) + 1).apply();
                // The once-only event fires only on the first opening ever, because the flag is
                // stored before it is tracked.
                if (!getPreferences(LumenPromoDialog.this).getBoolean("is_lumen_promo_clicked_once", false)){
                    getEditor(LumenPromoDialog.this).putBoolean("is_lumen_promo_clicked_once",true).apply();
                    AnalyticsTracker.getInstance(LumenPromoDialog.this).trackEvent("Lumen ad opened once", null);
                }
                finish();
            }
        }
        AnalyticsTracker.getInstance(LumenPromoDialog.this).trackEvent("Lumen ad click", sourcePage);

    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * Opens the page the same way a plain tap does, raising the counter and setting the once-only
     * flag. It closes only when the network check passes; otherwise the dialog is simply
     * dismissed.
     */
    private void onBenefitSelected(Dialog dialog, View v) {
        dialog.dismiss();
        if (AppUtils.isNetworkConnected(this, true, null)) {
            AppUtils.openWebPage(LumenPromoDialog.this, "https://www.lumen.me?fid=629");
            getEditor(LumenPromoDialog.this).putInt("lumen_promo_purchase_counter", getPreferences(LumenPromoDialog.this).getInt("lumen_promo_purchase_counter", 0) + 1).apply();
            AnalyticsTracker.getInstance(LumenPromoDialog.this).trackEvent("Lumen ad click button selection", "show benefit");
            if (!getPreferences(LumenPromoDialog.this).getBoolean("is_lumen_promo_clicked_once", false)){
                getEditor(LumenPromoDialog.this).putBoolean("is_lumen_promo_clicked_once",true).apply();
                AnalyticsTracker.getInstance(LumenPromoDialog.this).trackEvent("Lumen ad opened once", null);
            }
            finish();
        }
    }

    /**
     * Counts the decline and, once the stored disable counter reads at least 1, asks the caller to
     * hide the icon.
     */
    private void onHealthFreakSelected(Dialog dialog, View v) {
        dialog.dismiss();
        getEditor(LumenPromoDialog.this).putInt("sp_lumen_promo_disable_counter", getPreferences(LumenPromoDialog.this).getInt("sp_lumen_promo_disable_counter",0) + 1).apply();
        if (getPreferences(LumenPromoDialog.this).getInt("sp_lumen_promo_disable_counter", 0) >= 1) {
            isIconDisabled = true;
        }
        AnalyticsTracker.getInstance(LumenPromoDialog.this).trackEvent("Lumen ad click button selection", "health freak");
        finish();
    }

    /**
     * Counts the decline and always asks the caller to hide the icon.
     */
    private void onNotInterestedSelected(Dialog dialog, View v) {
        dialog.dismiss();
        getEditor(LumenPromoDialog.this).putInt("sp_lumen_promo_disable_counter", getPreferences(LumenPromoDialog.this).getInt("sp_lumen_promo_disable_counter",0) + 1).apply();
        isIconDisabled = true;
        AnalyticsTracker.getInstance(LumenPromoDialog.this).trackEvent("Lumen ad click button selection", "not interested");
        finish();
    }

    /**
     * Shows the image and attaches the tap and close handlers, only once an image has decoded.
     */
    private void showPromoImage(Bitmap bmp)
    {
        ImageView promo = findViewById(R.id.promo_image);
        promo.setImageBitmap(bmp);
        promo.setOnClickListener(this::onPromoClicked);
        CircleImageView close = findViewById(R.id.close);
        close.setOnClickListener(this::onCloseClicked);
    }

    @Override
    public void finish() {
        // The result is set here, not in each handler, so every exit path, including failed image
        // loading, reports isIconDisabled.
        Intent intent = new Intent();
        intent.putExtra("is_to_disable_lumen_icon", isIconDisabled);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lumen_promo);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Falls back to the "en" locale when no language has been chosen yet.
        AppUtils.setAppLocale(LumenPromoDialog.this, getPreferences(LumenPromoDialog.this).getString("sp_selected_app_language_locale", "en"));
        // Throws if the activity was started without extras.
        sourcePage = getIntent().getExtras().getString("intentFromPage");
        try {
            AssetManager assetManager = getAssets();
            String[] files = assetManager.list("lumen_720");
            if (files != null && files.length > 0)
            {
                // Picks one of the asset images by an index from AppUtils.randomInRange over 0 to
                // length - 1.
                InputStream promo = assetManager.open("lumen_720" + File.separator + files[AppUtils.randomInRange(0, files.length - 1)]);
                Bitmap bmp = BitmapFactory.decodeStream(promo);
                promo.close();
                // An image that cannot be decoded, an empty folder or a read error all close the
                // screen at once, still returning a result.
                if (bmp != null) showPromoImage(bmp);
                else finish();
            } else finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }
}
