package cc.seltavik.com.chefchili.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.BenefitsActivity;
import cc.seltavik.com.chefchili.activity.Home;
import cc.seltavik.com.chefchili.activity.PremiumActivity;
import cc.seltavik.com.chefchili.activity.Settings;
import cc.seltavik.com.chefchili.adapter.IngredientsListAdapter;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.Ingredient;
import cc.seltavik.com.chefchili.settings.SettingsTest;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.RewardedAdsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The free user's daily limits on a recipe's ingredient rows (tips and nutrition): reaching one
 * shows the dialog and opens nothing; a rewarded video (whose reward only a test can grant here)
 * resets the counter; a purchase (granted by the test through the screen's own purchase handling)
 * lifts the limits and the ads; and the billing client cannot connect here.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumLimitsTest {

    private Context app;
    private Activity recipeScreen;
    private IngredientsListAdapter.IngredientViewHolder row;

    /** A rewarded ad that has loaded and, when shown, is watched to its end. */
    public static class WatchedAd extends RewardedAd {
        public WatchedAd(Context context) {
            super(context, "test");
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void show(Activity activity, RewardedAdCallback callback) {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
            });
            callback.onRewardedAdClosed();
        }
    }

    @Before
    public void setUp() throws Exception {
        SettingsTest.freshProcess();
        app = RuntimeEnvironment.getApplication();
        SettingsTest.extractDatabase();
        // The first ingredient of the first recipe, shown in its row as the recipe screen shows it.
        recipeScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // The recipe screen reads them off the main thread (Room refuses it).
        ArrayList<Ingredient> ingredients = Executors.newSingleThreadExecutor()
                .submit(() -> DatabaseHelper.getInstance(app).getRecipeDetail(1, "Tomato Soup").getIngredients()).get();
        IngredientsListAdapter adapter = new IngredientsListAdapter(ingredients, 4, recipeScreen, "Tomato Soup", 1,
                BaseActivity.getPreferences(app));
        row = adapter.onCreateViewHolder(new FrameLayout(recipeScreen), 0);
        adapter.onBindViewHolder(row, 0);
    }

    @After
    public void tearDown() {
        AppGate.status = 0;
    }

    private void setCount(String key, int value) {
        BaseActivity.getEditor(app).putInt(key, value).commit();
    }

    @Test
    public void freeUserAtEachLimitGetsTheDialogAndNoScreen() {
        setCount("view_tips_daily_use_value", 10);
        setCount("nutrition_view_daily_value", 10);

        row.itemView.findViewById(R.id.tips_image).performClick();
        AlertDialog tipsLimit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tipsLimit.isShowing());
        assertEquals(app.getString(R.string.benefits_per_day_limit_over), shadowOf(tipsLimit).getMessage().toString());
        tipsLimit.dismiss();

        row.itemView.findViewById(R.id.nutrition_image).performClick();
        AlertDialog nutritionLimit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.nutrition_view_daily_limit_over), shadowOf(nutritionLimit).getMessage().toString());
        assertNull(TestSupport.nextStarted(recipeScreen));
    }

    /**
     * Reaches the limit of the counter, then picks "watch video" in the dialog of the row's button
     * and returns the counter. Home builds the manager for a free user; its own loads fail here (no
     * ad ever fills), so a watched video happens only with the test's ad put in their place.
     */
    private int watchVideoAtLimit(String counter, int button, RewardedAd testAd) throws Exception {
        adManagerShowing(recipeScreen, testAd);
        setCount(counter, 10);
        row.itemView.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle(5);
        return BaseActivity.getPreferences(app).getInt(counter, -1);
    }

    /** Home's manager, showing the given ad (none: its own load, which fails here). */
    public static void adManagerShowing(Activity activity, RewardedAd testAd) throws Exception {
        Home.dailyLimitManager = RewardedAdsManager.getInstance(activity);
        TestSupport.settle(10);
        if (testAd != null) {
            Field ad = RewardedAdsManager.class.getDeclaredField("rewardedAd");
            ad.setAccessible(true);
            ad.set(Home.dailyLimitManager, testAd);
        }
    }

    @Test
    public void watchedVideoResetsTheCounter() throws Exception {
        assertEquals(0, watchVideoAtLimit("view_tips_daily_use_value", R.id.tips_image, new WatchedAd(recipeScreen)));
    }

    @Test
    public void withoutAVideoTheCounterStays() throws Exception {
        assertEquals(10, watchVideoAtLimit("nutrition_view_daily_value", R.id.nutrition_image, null));
    }

    @Test
    public void purchaseLiftsTheLimitsAndHidesTheAds() throws Exception {
        AppGate.status = 1;
        Intent toPremium = new Intent(app, PremiumActivity.class).putExtra("in_app_purchase_id", "com.ma.chefchili.premium");
        PremiumActivity premium = TestSupport.open(PremiumActivity.class, toPremium);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        premium.onSkuDetailsResponse(ok, Collections.singletonList(
                new SkuDetails("{\"productId\":\"com.ma.chefchili.premium\",\"type\":\"inapp\",\"price\":\"1.00\"}")));
        premium.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(
                "{\"productId\":\"com.ma.chefchili.premium\",\"purchaseToken\":\"token\",\"purchaseState\":1,\"acknowledged\":true}",
                "signature")));

        assertTrue(premium.isFinishing());
        assertTrue(BaseActivity.getPreferences(app).getBoolean("ispremium", false));
        assertTrue(BaseActivity.getPreferences(app).getBoolean("no_daily_limit_premium_user", false));
        setCount("view_tips_daily_use_value", 10);
        row.itemView.findViewById(R.id.tips_image).performClick();
        assertEquals(BenefitsActivity.class.getName(), SettingsTest.startedClass(TestSupport.nextStarted(recipeScreen)));

        // The purchase handling closes the gate again (the code sets it to 0); Settings is opened behind it anew.
        AppGate.status = 1;
        Settings settings = TestSupport.open(Settings.class, new Intent(app, Settings.class));
        assertEquals(0, ((LinearLayout) settings.findViewById(R.id.adView)).getChildCount());
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.premium_block).getVisibility());
    }

    @Test
    public void freeUserSeesTheBannerAndTheBillingClientCannotConnect() throws Exception {
        AppGate.status = 1;
        Settings settings = TestSupport.open(Settings.class, new Intent(app, Settings.class));
        assertEquals(1, ((LinearLayout) settings.findViewById(R.id.adView)).getChildCount());

        Intent toPremium = new Intent(app, PremiumActivity.class).putExtra("in_app_purchase_id", "com.ma.chefchili.premium");
        PremiumActivity premium = TestSupport.open(PremiumActivity.class, toPremium);
        Field client = PremiumActivity.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        assertFalse(((BillingClient) client.get(premium)).isReady());
        assertNull(TestSupport.nextStarted(premium));
        assertFalse(BaseActivity.getPreferences(app).getBoolean("ispremium", false));
    }
}
