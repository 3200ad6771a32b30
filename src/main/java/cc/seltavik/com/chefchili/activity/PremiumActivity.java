/*
 * Runs a one-shot in-app purchase for the product id passed in the intent extra
 * "in_app_purchase_id", using the Play Billing client. onCreate opens a billing connection. Once
 * setup succeeds, onBillingReady queries details for the real in-app ids, and onSkuDetailsResponse
 * picks the entry matching the requested id and launches the purchase flow. Results return through
 * onPurchasesUpdated, which acknowledges and records purchases, offers a restore dialog for items
 * already owned, or finishes on errors. Entitlements are stored as boolean preferences, and the
 * finished flag, set by finish, stops reconnects and further flows once the activity is closing.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.seltavik.cc.eggs.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PremiumActivity extends Activity implements PurchasesUpdatedListener {

    /**
     * Product ids queried from the store, keyed by SKU type; only the INAPP key is filled, so
     * getSkusByType returns null for any other type.
     */
    private static final HashMap<String, List<String>> inAppSkusByType = new HashMap<>();
    private static final HashMap<String, List<String>> testSkusByType;

    static {
        // Real InApp IDs
        inAppSkusByType.put(BillingClient.SkuType.INAPP, Arrays.asList(
                "com.ma.chefchili.premium", "com.ma.chefchili.removeads"
        ));

        // Test InApp IDs
        testSkusByType = new HashMap<>();
        testSkusByType.put(BillingClient.SkuType.INAPP, Collections.singletonList("android.test.purchased"));
    }

    private BillingClient billingClient;
    /**
     * Product id requested by the caller, read from the intent in onSkuDetailsResponse; it stays
     * empty until a successful details query, and an empty id makes grantEntitlement write
     * nothing.
     */
    private String inAppPurchaseId = "";
    /**
     * Copied from inAppPurchaseId at the same moment, so both hold the same id; grants for the
     * test id use this value.
     */
    private String pendingPurchaseId = "";
    /**
     * Assigned in onBillingReady before the details query is sent, so onSkuDetailsLoaded always
     * has a target to forward to.
     */
    private SkuDetailsResponseListener skuDetailsListener;
    private SharedPreferences prefs;
    /**
     * Set by the finish override and checked before handling billing setup, reconnecting and
     * launching the flow, so a closing screen starts no new billing work.
     */
    private boolean finished;
    /**
     * Callback for acknowledgePurchase, created in onCreate; it only shows the success toast.
     */
    private AcknowledgePurchaseResponseListener purchaseSuccessListener;
    /**
     * Editor over prefs, shared by grantEntitlement for every entitlement write.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Details of the product matching the requested id; stays null when the store returns no
     * matching entry, and a null value keeps the flow from launching.
     */
    private SkuDetails selectedSkuDetails;

    /**
     * Runs for each purchase of an OK update. Any state other than PURCHASED, including PENDING,
     * ends the activity through showPurchaseError; a purchased item is acknowledged only if not
     * yet acknowledged, and finishPurchase runs either way.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    // Acknowledge purchase and grant the entitlement to the user.
                    AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
                    params.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = params.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseSuccessListener);
                }
                // finishPurchase closes the activity, so a list with several purchased entries
                // grants and finishes once per entry.
                finishPurchase();
            } else {
                showPurchaseError("Purchase not successful");
            }
        }
    }

    /**
     * Grants the entitlement for the requested id, then closes the screen and hands off to
     * AppGate. For the test id pendingPurchaseId is granted; it holds that same test id, which
     * matches neither branch of grantEntitlement, so no preference is written.
     */
    private void finishPurchase() {
        if(inAppPurchaseId.equalsIgnoreCase("android.test.purchased")) {
            grantEntitlement(pendingPurchaseId);
        } else {
            grantEntitlement(inAppPurchaseId);
        }
        finish();
        AppGate.status = 0;
        AppGate.showBlocked(this);
    }

    /**
     * Runs after a successful billing setup: it wires the details listener, then asks the store
     * for the INAPP ids. Exceptions are only printed, leaving the screen open with no flow
     * launched.
     */
    private void onBillingReady() {
        try {
            skuDetailsListener = this::onSkuDetailsResponse;

            String skuType = BillingClient.SkuType.INAPP;

            List<String> skuList = getSkusByType(skuType);
            System.out.println("handleManagerAndUIReady : skus : " + skuList);

            querySkuDetails(skuType, skuList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<String> getSkusByType(String type) {
        return inAppSkusByType.get(type);
    }

    /**
     * Builds a fresh client on each call and replaces the field, so after a reconnect every later
     * call uses the new client. Pending purchases are enabled and this activity receives purchase
     * updates.
     */
    private void startBillingConnection() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (!finished) {
                    // A null or non-OK setup result only logs; no query is sent and the screen
                    // stays as it is.
                    if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        System.out.println("InApp Billing V3 : User initialized with google billing with error");
                    } else {
                        System.out.println("InApp Billing V3 : User initialized with google billing without error");
                        onBillingReady();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("InApp Billing V3 : User not initialized with google billing");
                // Reconnects after every disconnect until the activity has finished, each time
                // through a new client.
                if(!finished) {
                    startBillingConnection();
                }
            }
        });
    }

    /**
     * The acknowledgement result is ignored; the toast is shown whatever its response code.
     */
    private void showPurchaseSuccessMessage(@NonNull BillingResult billingResult) {
        AppUtils.showStyledToast(this, getString(R.string.purchase_successful_msg), Gravity.CENTER, Toast.LENGTH_LONG, AppUtils.getThemeMode(this, prefs));
    }

    /**
     * Restore path for ITEM_ALREADY_OWNED: grants the entitlement locally without a new purchase,
     * using the same test-id rule as finishPurchase, shows the confirmation in the dialog's theme,
     * then hands off to AppGate and closes both dialog and activity.
     */
    private void onRestoreConfirmed(int themeCode, final Dialog dialog, View v) {

        if(inAppPurchaseId.equalsIgnoreCase("android.test.purchased")) {
            grantEntitlement(pendingPurchaseId);
        } else {
            grantEntitlement(inAppPurchaseId);
        }

        // show message if setting is successfully restored
        AppUtils.showStyledToast(this, getString(R.string.setting_restored_), Gravity.CENTER, Toast.LENGTH_LONG, themeCode);

        AppGate.status = 0;
        AppGate.showBlocked(this);


        dialog.dismiss();
        finish();
    }

    /**
     * Cancelling the restore closes the activity with nothing granted.
     */
    private void onRestoreCancelled(final Dialog dialog, View v) {
        dialog.cancel();
        finish();
    }

    /**
     * Sends the asynchronous details request; the answer arrives through onSkuDetailsLoaded. Only
     * exceptions thrown while building or sending the request are caught here.
     */
    private void querySkuDetails(final String billingType, final List<String> skuList) {
        try {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList);
            params.setType(billingType);
            System.out.println("InAPP Billing : send request for inApp detail from google play store ");
            billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) ->
                onSkuDetailsLoaded(billingResult, skuDetailsList));
        } catch (Exception e) {
            System.out.println("PremiumActivity :InAPP Billing : Error in listener for getting inApp data ");
            e.printStackTrace();
        }
    }

    private void onSkuDetailsLoaded(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        System.out.println("onSkuDetailsResponse : Billing Result " + billingResult);
        skuDetailsListener.onSkuDetailsResponse(billingResult, skuDetailsList);
    }

    /**
     * Writes boolean flags with apply, so they are saved asynchronously; matching ignores case.
     * Example: "com.ma.chefchili.removeads" sets purchase_successful and ispremium,
     * "com.ma.chefchili.premium" sets those plus no_daily_limit_premium_user, and any other id
     * writes nothing.
     */
    private void grantEntitlement(String inAppPurchaseId) {
        // grant user inapp/entitlement
        if(inAppPurchaseId.equalsIgnoreCase("com.ma.chefchili.premium")) {
            prefsEditor.putBoolean("purchase_successful", true).
                    putBoolean("no_daily_limit_premium_user", true).putBoolean("ispremium", true).apply();
        } else if(inAppPurchaseId.equalsIgnoreCase("com.ma.chefchili.removeads")){
            prefsEditor.putBoolean("purchase_successful", true).putBoolean("ispremium", true).apply();
        }
    }

    // Start the purchase flow for the given sku details.
    private void launchPurchaseFlow(SkuDetails skuDetails) {

        System.out.println("Call for purchase.");
        // Null details end the activity through showPurchaseError.
        if(skuDetails != null) {
            // Readiness is only logged here; the code below does not depend on it.
            if (billingClient.isReady()) {
                System.out.println("startPurchaseFlow : Service Connected : " + billingClient.isReady());
            }

            final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            if(flowParams != null) {
                System.out.println("startPurchaseFlow : Flow Params : " + skuDetails.getSku());
            }

            // Launch the billing flow only while this activity is not finished.
            if(!finished) {
                billingClient.launchBillingFlow(this, flowParams);
            }
        } else {
            showPurchaseError("Sku details are null");
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {

        System.out.println("onPurchasesUpdated : Response Code : " + billingResult.getResponseCode());

        // Maps each billing response to an action. Only OK with a non-null list grants anything,
        // ITEM_ALREADY_OWNED opens the restore dialog, each listed error ends the activity via
        // showPurchaseError, and unlisted codes are ignored and leave the screen open.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                showRestoreDialog();
                break;
            case BillingClient.BillingResponseCode.OK:
                if(purchases != null) {
                    // An OK result with a null list does nothing and leaves the activity open.
                    handlePurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                showPurchaseError("Error(5) : Developer Error");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                showPurchaseError("Error(1) : Item not owned");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                System.out.println("Service Disconnected.");
                // The reconnect starts before showPurchaseError finishes the activity; once
                // finished is set, the new connection's setup callback skips onBillingReady.
                startBillingConnection();
                showPurchaseError("Error(-1) : Service disconnected");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                showPurchaseError("Error(1) : User Cancelled");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                showPurchaseError("Error(3) : Billing Unavailable");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                showPurchaseError("Error(6) : Fatal error during the API action");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                showPurchaseError("Error(1) : Item unavailable on play store");
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                showPurchaseError("Service timeout");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                showPurchaseError("Error(1) : Feature not supported on the device");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                showPurchaseError("Error(2) : Network connection is down");
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the requested product from the returned details and launches the flow. If the intent
     * carries no extras, getExtras returns null and the resulting exception is only logged by the
     * catch below.
     */
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                     List<SkuDetails> skuDetailsList) {

        System.out.println("SkuDetailListener : BillingResult Response Code: " +
                billingResult.getResponseCode() + " Debug Message: " + billingResult.getDebugMessage());

        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null) {
                System.out.println("InAPP Billing : InApp response successful");

                inAppPurchaseId = getIntent().getExtras().getString("in_app_purchase_id", "");
                pendingPurchaseId = inAppPurchaseId;

                // pick the sku details of the product requested by the caller
                for (SkuDetails skuDetails : skuDetailsList) {
                    // Example: with extra "com.ma.chefchili.premium" and both real ids returned,
                    // only the premium entry matches and is selected; if several entries matched,
                    // the last one would win.
                    String sku = skuDetails.getSku();
                    if("android.test.purchased".equalsIgnoreCase(sku)&&
                            inAppPurchaseId.equalsIgnoreCase("android.test.purchased")){
                        selectedSkuDetails = skuDetails;
                    } else if("com.ma.chefchili.premium".equalsIgnoreCase(sku)&&
                            pendingPurchaseId.equalsIgnoreCase("com.ma.chefchili.premium")){
                        selectedSkuDetails = skuDetails;


                    } else if("com.ma.chefchili.removeads".equalsIgnoreCase(sku)&&
                            pendingPurchaseId.equalsIgnoreCase("com.ma.chefchili.removeads")){
                        selectedSkuDetails = skuDetails;
                    }
                }

                // Launch also needs the network check to pass and a ready client; otherwise the
                // screen stays open with nothing launched.
                if(AppUtils.isNetworkConnected(this, true,  null)) {
                    if(billingClient.isReady() && selectedSkuDetails != null) {
                        launchPurchaseFlow(selectedSkuDetails);
                    }
                }

            } else {
                System.out.println("InAPP Billing : InApp response failed");
            }

        } catch (Exception e) {
            System.out.println("SkuDetailListener : Exception : " + e);
        }
    }

    /**
     * super.finish runs first, then the flag is set; the billing callbacks and launch check read
     * it.
     */
    @Override
    public void finish() {
        super.finish();
        finished = true;
    }

    /**
     * The message is only printed, so the user sees no error text; the activity simply closes.
     */
    void showPurchaseError(String msg) {
        System.out.println("Purchase Error : " + msg);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppGate is checked before anything else; a status of 0 closes the screen before prefs or
        // billing are set up, so no billing callback runs against a null prefs field.
        AppGate.check();
        // requestFeature must run before any content is added to the window, hence its place ahead
        // of every other window setup.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        // The last call wins, so the window background ends up transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (AppGate.status == 0) {
            AppGate.showBlocked(this);
            finish();
            return;
        }

        // prefs feeds the theme lookups, and its editor is reused by every grant.
        prefs = BaseActivity.getPreferences(this);
        prefsEditor = prefs.edit();
        String language = prefs.getString("sp_selected_app_language_locale", "en");

        // update language, if any new
        AppUtils.setAppLocale(getBaseContext(), language);

        // Starts the asynchronous connection; the purchase chain continues in
        // onBillingSetupFinished.
        startBillingConnection();

        purchaseSuccessListener = result -> showPurchaseSuccessMessage(result);
    }

    /**
     * Shown for ITEM_ALREADY_OWNED and skipped when the activity is already finishing. themeCode 2
     * selects the dark palette and any other value the light one. A missing layout or color
     * resource is caught and printed, leaving no dialog.
     */
    public void showRestoreDialog() {

        System.out.println("Already purchased the item, restore dialog");

        try {
            if (!isFinishing()) {
                int themeCode = AppUtils.getThemeMode(this, prefs);
                final Dialog dialog = new Dialog(this);

                dialog.setContentView(R.layout.dialog_inapp_restore);
                CardView mainParentLayout = (CardView) dialog.findViewById(R.id.main_parent_layout);

                TextView tv = (TextView) dialog.findViewById(R.id.restore_msg);
                TextView cancel = (TextView) dialog.findViewById(R.id.cancel_button);
                TextView restore = (TextView) dialog.findViewById(R.id.ok_button);

                if(themeCode == 2) {
                    mainParentLayout.setBackgroundColor(ContextCompat.
                            getColor(this, R.color.darkGrey));
                    tv.setTextColor(ContextCompat.
                            getColor(this, R.color.light_gray));
                    restore.setTextColor(ContextCompat.
                            getColor(this, R.color.white));
                    cancel.setTextColor(ContextCompat.
                            getColor(this, R.color.white));
                } else {
                    mainParentLayout.setBackgroundColor(ContextCompat.
                            getColor(this, R.color.white));
                    tv.setTextColor(ContextCompat.
                            getColor(this, R.color.darkGrey));
                    restore.setTextColor(ContextCompat.
                            getColor(this, R.color.black));
                    cancel.setTextColor(ContextCompat.
                            getColor(this, R.color.black));
                }

                restore.setOnClickListener(v -> onRestoreConfirmed(themeCode, dialog, v));

                cancel.setOnClickListener(v -> onRestoreCancelled(dialog, v));

                dialog.show();
            } else {
                System.out.println("PremiumActivity: restore: activity finished");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
