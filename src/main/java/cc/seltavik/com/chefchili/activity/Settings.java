/*
 * Runs the app's settings screen. onCreate reads saved preferences to set checkboxes, radio icons,
 * labels and row visibility, and only then attaches listeners; those listeners write each change
 * back to preferences. Some changes take effect at once: notification changes call
 * NotificationScheduler right away, and voice commands may first need a microphone permission,
 * which onRequestPermissionsResult settles. Other changes restart the app: switching between LPS
 * and MKS, or leaving with changed beef or pork exclusions, launches Splash with clear-top flags
 * and finishes this screen. onStart and onStop open and close an analytics session for each
 * visible stretch.
 */
package cc.seltavik.com.chefchili.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.fragments.KnowHowDialog;
import cc.seltavik.com.chefchili.fragments.LanguageSelectionDialog;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.HtmlPageBuilder;

import com.seltavik.cc.eggs.R;
import com.google.ads.consent.ConsentInformation;

/**
 * All view fields are set only inside the gated branch of onCreate, so when the gate blocks they
 * stay null and the activity finishes before any handler can touch them.
 */
public class Settings extends BaseActivity {
    private TextView appInfoText;
    private RelativeLayout appInfoLayout;
    private RelativeLayout appInfoSeparator;
    private TextView eeaConsentText;
    private RelativeLayout eeaSeparator;
    private TextView changeLanguageText;
    private RelativeLayout changeLanguageLayout;
    private RelativeLayout changeLanguageSeparator;
    private RelativeLayout storagePermissionLayout;
    private TextView termsText;
    private TextView privacyText;
    private TextView disclaimerText;
    private TextView removePlannedMenuText;
    private RelativeLayout removePlannedMenuLayout;
    private TextView downloadImagePackagesText;
    private ImageView downloadCheckedIcon;
    private TextView changeFoodPreferencesText;
    private ImageView changeFoodPreferencesIcon;
    private ImageView changeFoodPreferencesArrow;
    private TextView removeAdsText;
    private TextView upgradeToPremiumText;
    private RelativeLayout removeAdsLayout;
    private RelativeLayout premiumBlock;
    private RelativeLayout beefPorkLayout;
    private CheckBox voiceCommandsCheckBox;
    private CheckBox beefCheckBox;
    private CheckBox porkCheckBox;
    private CheckBox soundCheckBox;
    private CheckBox notificationsCheckBox;
    private TextView beefText;
    private TextView porkText;
    private TextView voiceCommandsText;
    private TextView recipeOfDayText;
    private TextView notificationTimeText;
    private RelativeLayout soundLayout;
    private ImageView lpsEnabledIcon;
    private ImageView mksEnabledIcon;
    private TextView lpsText;
    private TextView mksText;
    private RelativeLayout separator;
    private RelativeLayout beefLayout;
    private RelativeLayout porkLayout;
    /**
     * Holds the raw stored food preference key, which defaults to foodPrefAll; the switch in
     * onCreate maps it to a display string and decides whether the beef and pork block is shown.
     */
    private String foodPref;
    /**
     * Set once in onCreate from the stored exclusion flags; onBackPressed compares them with the
     * current preferences to decide whether the app must restart.
     */
    private boolean initialBeefExcluded;
    private boolean initialPorkExcluded;
    /**
     * Read once in onCreate; the checkbox handlers write preferences directly and never update
     * these fields.
     */
    private boolean beefExcluded = false, porkExcluded = false;

    /**
     * Several labels just call performClick on their paired checkbox or icon, so tapping the text
     * or the control runs the same handler. This must run after every findViewById in onCreate,
     * and after the initial setChecked calls, so that restoring saved state does not fire handlers
     * that write preferences or reschedule notifications.
     */
    private void setupListeners() {
        voiceCommandsText.setOnClickListener(this::onVoiceCommandsTextClick);
        voiceCommandsCheckBox.setOnCheckedChangeListener(this::onVoiceCommandsChecked);

        changeLanguageLayout.setOnClickListener(this::onChangeLanguageLayoutClick);
        changeLanguageText.setOnClickListener(this::onChangeLanguageClick);

        changeFoodPreferencesText.setOnClickListener(this::onChangeFoodPreferencesClick);
        changeFoodPreferencesArrow.setOnClickListener(this::onChangeFoodPreferencesTextClick);

        downloadImagePackagesText.setOnClickListener(this::onDownloadTextClick);

        recipeOfDayText.setOnClickListener(this::onNotificationTextClick);
        notificationsCheckBox.setOnCheckedChangeListener(this::onNotificationChecked);
        notificationTimeText.setOnClickListener(this::onNotificationTimeClick);

        lpsText.setOnClickListener(this::onLpsTextClick);
        // The two icons act as one radio pair over the single boolean mks_system_enabled: the LPS
        // icon clears it and the MKS icon sets it.
        lpsEnabledIcon.setOnClickListener(this::disableMks);
        mksText.setOnClickListener(this::onMksTextClick);
        mksEnabledIcon.setOnClickListener(this::enableMks);

        removeAdsText.setOnClickListener(this::onRemoveAdsClick);
        upgradeToPremiumText.setOnClickListener(this::onUpgradePremiumClick);

        removePlannedMenuText.setOnClickListener(this::onRemovePlannedMenuClick);

        disclaimerText.setOnClickListener(this::onDisclaimerClick);
        termsText.setOnClickListener(this::onTermsClick);
        privacyText.setOnClickListener(this::onPrivacyClick);

        beefText.setOnClickListener(this::onBeefTextClick);
        beefCheckBox.setOnCheckedChangeListener(this::onBeefCheckedChange);

        porkText.setOnClickListener(this::onPorkTextClick);
        porkCheckBox.setOnCheckedChangeListener(this::onPorkCheckedChange);
    }

    private void onVoiceCommandsTextClick(View v) {
        voiceCommandsCheckBox.performClick();
    }

    /**
     * There are three outcomes once the network check passes. With no active download, a
     * confirmation dialog shows the size in MB; its wording depends on whether the package was
     * already downloaded. With an active download of this package, the download is cancelled. With
     * any other active download, a toast is shown. When offline, nothing here runs, including the
     * flag write at the end.
     */
    private void onDownloadImagePackagesClick() {
        if (AppUtils.isNetworkConnected(this, true, null)) {
            if (AppUtils.isDownloadNotActive(Settings.this)) {
                // This value is shown as the package size in MB; for example, 25 yields the
                // message text, then " 25 ", then the mb string.
                int serverSize = DatabaseHelper.getInstance(Settings.this).getServingSize();
                new AlertDialog.Builder(Settings.this).setMessage(getPreferences(Settings.this).getBoolean("spVarientImagePackageDownloaded", false) ? getString(R.string.variant_image_package_download_again_msg) + " " + serverSize + " " + getString(R.string.mb) : getString(R.string.variant_image_package_download_msg) + " " + serverSize + " " + getString(R.string.mb)).setPositiveButton(R.string.download_now_msg, (dialog, which) -> onDownloadConfirmed(dialog, which)).setNegativeButton(R.string.download_later_msg, (dialog, which) -> dialog.dismiss()).show();
            } else {
                // The stored url shows which download is active; only a download of this package
                // is cancelled here, and any other download is left running.
                if (getPreferences(Settings.this).getString("url", "").equalsIgnoreCase("https://storage.googleapis.com/example_asset_bucket/cc_egg_recipe.zip")) {
                    // If no download id was stored, 0 is passed.
                    AppUtils.cancelDownload(Settings.this, getPreferences(Settings.this).getLong("downLoadId", 0));
                    downloadImagePackagesText.setText(getString(R.string.start_resume) + " " + getString(R.string.image_packages_downloading));
                } else {
                    AppUtils.showToastResource(Settings.this, R.string.download_in_progress_msg);
                }
            }
            // Uses commit, which writes synchronously, unlike the apply calls elsewhere. It runs
            // whether the dialog was shown, the download was cancelled or a toast appeared.
            getEditor(Settings.this).putBoolean("sp_first_time_image_pack_alert_shown", true).commit();
        }
    }

    /**
     * Starts the package download and relabels the row with the stop prefix, matching the label
     * onCreate shows while this package is downloading.
     */
    private void onDownloadConfirmed(DialogInterface dialog, int which) {
        AppUtils.downloadImagePackage(Settings.this);
        downloadImagePackagesText.setText(getString(R.string.stop) + " " + getString(R.string.image_packages_downloading));
        dialog.dismiss();
    }

    private void onChangeLanguageLayoutClick(View v) {
        changeLanguageText.performClick();
    }

    private void onConsentClick(View view) {
        showConsentDialog();
    }

    /**
     * Shows the consent screen as a full-window light dialog without a title. Both buttons record
     * that consent was asked, along with the chosen ad personalization. The privacy link opens a
     * web page and leaves the dialog open.
     */
    private void showConsentDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_eea_consent);

        Button yesBtn = dialog.findViewById(R.id.btn_consent_yes);
        Button noBtn = dialog.findViewById(R.id.btn_consent_no);
        TextView privacyText = dialog.findViewById(R.id.tv_privacy_text);

        yesBtn.setOnClickListener(view -> onConsentAccept(dialog, view));

        noBtn.setOnClickListener(view -> onConsentDecline(dialog, view));

        privacyText.setOnClickListener(this::onConsentPrivacyClick);

        dialog.show();
    }

    private void onConsentAccept(Dialog dialog, View view) {
        // Accepting stores non-personalized as false, so personalized ads are allowed; apply
        // writes asynchronously.
        getEditor(this).putBoolean("is_ad_non_personalized", false).putBoolean("is_consent_asked", true).apply();
        dialog.dismiss();
    }

    private void onConsentDecline(Dialog dialog, View view) {
        // Declining stores non-personalized as true; both buttons set is_consent_asked so the
        // choice is recorded either way.
        getEditor(this).putBoolean("is_ad_non_personalized", true).putBoolean("is_consent_asked", true).apply();
        dialog.dismiss();
    }

    private void onConsentPrivacyClick(View v) {
        AppUtils.openWebPage(Settings.this, "http://www.publisher.example/privacy.php");
    }

    /**
     * Stores the picked time and sets rod_call_for_first_time, then reschedules. formatTime
     * receives strings, so 7:05 is passed as "7" and "5".
     */
    private void onTimeSet(TimePicker view, int hour, int minute) {
        getEditor(this).putBoolean("rod_call_for_first_time", true).putInt("notification_rod_hour", hour).putInt("notification_rod_minute", minute).apply();
        notificationTimeText.setText(AppUtils.formatTime(this, String.valueOf(hour), String.valueOf(minute)));
        NotificationScheduler scheduler = new NotificationScheduler(Settings.this);
        scheduler.scheduleOnLaunch();
    }

    /**
     * When the box is checked on Marshmallow or later without RECORD_AUDIO, enableVoiceCommand is
     * not set here. Request code 2022 defers it to onRequestPermissionsResult, which stores true
     * on grant and unchecks the box on denial.
     */
    private void onVoiceCommandsChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // firstTimeStartCooking is cleared whenever the box is checked, whether or not
            // permission is still pending.
            getEditor(Settings.this).putBoolean("firstTimeStartCooking", false);
            if (AppUtils.isMarshmallowOrLater() && !AppUtils.hasPermission(Settings.this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(Settings.this, new String[]{Manifest.permission.RECORD_AUDIO}, 2022);
            } else {
                getEditor(Settings.this).putBoolean("enableVoiceCommand", true);
            }
        } else {
            getEditor(Settings.this).putBoolean("enableVoiceCommand", false);
        }
        // One apply follows every branch, including the one that only requests permission.
        getEditor(Settings.this).apply();
    }

    private void showKnowHowDialog(View view) {
        KnowHowDialog dialog = new KnowHowDialog();
        dialog.show(getSupportFragmentManager(), "knowhowfragment");
    }

    /**
     * Shows the language dialog through the framework fragment manager, not the support one that
     * showKnowHowDialog uses.
     */
    private void onChangeLanguageClick(View v) {
        LanguageSelectionDialog dialog = new LanguageSelectionDialog();
        dialog.show(getFragmentManager(), "langSelection");
        dialog.setDismissListener(dialog1 -> {
        });
    }

    private void onChangeFoodPreferencesClick(View view) {
        Intent intent = new Intent(Settings.this, PreferenceActivity.class);
        intent.putExtra("intentFromPage", "bk_from_Settings_page");
        startActivity(intent);
    }

    private void onChangeFoodPreferencesTextClick(View v) {
        changeFoodPreferencesText.performClick();
    }

    private void onDownloadTextClick(View v) {
        onDownloadImagePackagesClick();
    }

    private void onNotificationTextClick(View v) {
        notificationsCheckBox.performClick();
    }

    /**
     * Turning notifications off shows a warning toast and hides the time row. Turning them on
     * shows the stored time, which is 08:00 if none was saved, as formatTime("8", "0"). In both
     * cases, the three notification flags are set to the new state and the scheduler runs again.
     */
    private void onNotificationChecked(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            AppUtils.showToastResource(Settings.this, R.string.all_your_notification_might_be_turned_off);
            notificationTimeText.setVisibility(View.GONE);
        } else {
            notificationTimeText.setVisibility(View.VISIBLE);
            notificationTimeText.setText(AppUtils.formatTime(this, String.valueOf(getPreferences(this).getInt("notification_rod_hour", 8)), String.valueOf(getPreferences(this).getInt("notification_rod_minute", 0))));
        }
        getEditor(Settings.this).putBoolean("internalNotification", isChecked).putBoolean("showRecipeOfTheDayNotification", isChecked).putBoolean("rod_call_for_first_time", isChecked).apply();
        NotificationScheduler scheduler = new NotificationScheduler(Settings.this);
        scheduler.scheduleOnLaunch();
    }

    /**
     * The picker always opens at 8:00, not the stored time, and uses the device's 24-hour setting.
     */
    private void onNotificationTimeClick(View v) {
        new TimePickerDialog(Settings.this, (view, hourOfDay, minute) -> onTimeSet(view, hourOfDay, minute), 8, 0, DateFormat.is24HourFormat(Settings.this)).show();
    }

    private void onLpsTextClick(View v) {
        lpsEnabledIcon.performClick();
    }

    /**
     * Acts only when MKS is currently on, so a tap on the already-selected LPS icon does nothing.
     * Otherwise it swaps the icons, stores false, sets result 1001, and restarts through Splash
     * with NEW_TASK and CLEAR_TOP before finishing.
     */
    private void disableMks(View view) {
        if (getPreferences(this).getBoolean("mks_system_enabled", false)) {
            lpsEnabledIcon.setBackgroundResource(R.drawable.radio_btn_on);
            mksEnabledIcon.setBackgroundResource(R.drawable.radio_btn_off);
            getEditor(this).putBoolean("mks_system_enabled", false).apply();
            setResult(1001);
            System.out.println("Calling splash from setting lps/mks");
            Intent intent = new Intent().setClass(this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void onMksTextClick(View v) {
        mksEnabledIcon.performClick();
    }

    /**
     * Mirror of disableMks. It acts only when MKS is off, so a repeated tap on the selected MKS
     * icon does nothing and no restart happens.
     */
    private void enableMks(View view) {
        if (!getPreferences(this).getBoolean("mks_system_enabled", false)) {
            mksEnabledIcon.setBackgroundResource(R.drawable.radio_btn_on);
            lpsEnabledIcon.setBackgroundResource(R.drawable.radio_btn_off);
            getEditor(this).putBoolean("mks_system_enabled", true).apply();
            setResult(1001);
            System.out.println("Calling splash from setting lps/mks");
            Intent intent = new Intent().setClass(this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Needs a connection. PremiumActivity receives the product id as an extra, and it shares
     * request code 3217 with the premium upgrade path, so the code alone cannot tell the two
     * results apart.
     */
    private void onRemoveAdsClick(View view) {
        if (AppUtils.isNetworkConnected(this, true, null)) {
            Intent intent = new Intent(Settings.this, PremiumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("in_app_purchase_id", "com.ma.chefchili.removeads");
            intent.putExtras(bundle);
            startActivityForResult(intent, 3217);
        }
    }

    /**
     * Same flow as removing ads, but with the premium product id.
     */
    private void onUpgradePremiumClick(View view) {
        if (AppUtils.isNetworkConnected(this, true, null)) {
            Intent intent = new Intent(Settings.this, PremiumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("in_app_purchase_id", "com.ma.chefchili.premium");
            intent.putExtras(bundle);
            startActivityForResult(intent, 3217);
        }
    }

    private void onRemovePlannedMenuClick(View view) {
        Intent intent = new Intent(this, MenuPlannerListActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the disclaimer page as inline HTML and opens it in HtmlOpener. The HTML string itself
     * travels in the url extra, and bk_has_file is false. If building throws, the trace is printed
     * and HtmlOpener still opens, with the page string left empty.
     */
    private void onDisclaimerClick(View view) {
        String pageHTML = "";
        try {
            int t = AppUtils.getThemeMode(Settings.this, getPreferences(Settings.this));
            String backgroundColour = "";
            String textColour = "";
            // Only MODE_NIGHT_NO gets the light colours; every other mode value, including any
            // follow-system mode, gets the dark colours.
            if (t == AppCompatDelegate.MODE_NIGHT_NO) {
                backgroundColour = "#F8F9F9";
                textColour = "black";
            } else {
                backgroundColour = "#1C2833";
                textColour = "white";
            }

            pageHTML = new HtmlPageBuilder().build(backgroundColour, textColour);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Settings.this, HtmlOpener.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.app_name));
        bundle.putBoolean("bk_has_file", false);
        bundle.putString("url", pageHTML);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void onTermsClick(View v) {
        AppUtils.openWebPage(Settings.this, "http://www.publisher.example/terms.php");
    }

    private void onPrivacyClick(View view) {
        AppUtils.openWebPage(Settings.this, "http://www.publisher.example/privacy.php");
    }

    private void onBeefTextClick(View v) {
        beefCheckBox.performClick();
    }

    /**
     * A checked box means beef is included, so the stored flag is the inverse: unchecking beef
     * stores beefexcluded true.
     */
    private void onBeefCheckedChange(CompoundButton buttonView, boolean isChecked) {
        getEditor(this).putBoolean("beefexcluded", !isChecked).apply();
    }

    private void onPorkTextClick(View v) {
        porkCheckBox.performClick();
    }

    /**
     * Same inversion as beef: a checked box stores porkexcluded false.
     */
    private void onPorkCheckedChange(CompoundButton buttonView, boolean isChecked) {
        getEditor(this).putBoolean("porkexcluded", !isChecked).apply();
    }

    /**
     * super runs first, then the current exclusion flags are compared with the onCreate snapshot.
     * For example, if beef started included (false) and the user unchecked it (true), the values
     * differ and Splash restarts the app. Unchecking and re-checking restores the original value,
     * so no restart happens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        boolean beefExcludedNow = getPreferences(Settings.this).getBoolean("beefexcluded", false);
        boolean porkExcludedNow = getPreferences(Settings.this).getBoolean("porkexcluded", false);
        if (initialBeefExcluded != beefExcludedNow || initialPorkExcluded != porkExcludedNow) {
            System.out.println("Calling splash from setting backpress");
            Intent intent = new Intent().setClass(Settings.this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If AppGate.status is 0, no layout is inflated and no listeners are set. The gate is
        // enforced and the activity closes.
        AppGate.check();
        if (AppGate.status != 0) {
            setContentView(R.layout.settings_layout);
            setupToolbarWithDrawer(getString(R.string.sub_title_settings), true, null, null);

            // The planned-menu row is found here and then hidden, but setupListeners still
            // attaches its click handler.
            removePlannedMenuText = findViewById(R.id.remove_planned_menu);
            removePlannedMenuLayout = findViewById(R.id.rl_remove_planned_menu);
            removePlannedMenuLayout.setVisibility(View.GONE);

            removeAdsLayout = findViewById(R.id.rl_remove_ads);
            RelativeLayout upgradeToPremiumLayout = findViewById(R.id.rl_upgrade_to_premium);
            removeAdsText = findViewById(R.id.remove_ads);
            upgradeToPremiumText = findViewById(R.id.upgrade_to_premium);
            premiumBlock = findViewById(R.id.premium_block);

            changeLanguageText = findViewById(R.id.change_language);
            changeLanguageLayout = findViewById(R.id.change_language_layout);
            // Shown here unconditionally; the language-array check further down decides its final
            // visibility.
            changeLanguageLayout.setVisibility(View.VISIBLE);
            changeLanguageSeparator = findViewById(R.id.separator_change_language);
            changeLanguageSeparator.setVisibility(View.VISIBLE);
            //read external storage permission
            storagePermissionLayout = findViewById(R.id.storage_permission_layout);
            storagePermissionLayout.setVisibility(View.GONE);

            //privacy text
            privacyText = findViewById(R.id.privacy);

            //term and condition
            termsText = findViewById(R.id.terms);

            //disclaimer
            disclaimerText = findViewById(R.id.disclaimer);

            //Download image packages
            downloadImagePackagesText = findViewById(R.id.download_image_packages);
            ImageView downloadImageIcon = findViewById(R.id.iv_download_image_packages);
            downloadCheckedIcon = findViewById(R.id.iv_download_image_packages_checked);

            //change food preferences
            changeFoodPreferencesText = findViewById(R.id.change_food_preferences);
            changeFoodPreferencesIcon = findViewById(R.id.iv_change_food_preferences);
            changeFoodPreferencesArrow = findViewById(R.id.change_food_preferences_arrow);
            // Both this field and separatorView below look up R.id.separator. The view gets zero
            // height and is later set to GONE together with the food preference row.
            separator = findViewById(R.id.separator);

            //Notification
            notificationsCheckBox = findViewById(R.id.notifications_checkbox);
            recipeOfDayText = findViewById(R.id.notification_recipe_of_day);
            notificationTimeText = findViewById(R.id.tv_time_notification);
            soundCheckBox = findViewById(R.id.sound_checkbox);
            TextView soundText = findViewById(R.id.sound);

            soundLayout = findViewById(R.id.rl_sound);
            beefPorkLayout = findViewById(R.id.beef_pork_layout);
            beefLayout = findViewById(R.id.beef_layout);
            porkLayout = findViewById(R.id.pork_layout);

            beefText = findViewById(R.id.beef);
            beefCheckBox = findViewById(R.id.beef_checkbox);
            porkText = findViewById(R.id.pork);
            porkCheckBox = findViewById(R.id.pork_checkbox);

            // App Info
            appInfoText = findViewById(R.id.app_info_in_know_how);
            appInfoLayout = findViewById(R.id.rl_app_info_in_know_how);
            appInfoSeparator = findViewById(R.id.app_info_separator);


            voiceCommandsCheckBox = findViewById(R.id.voice_commands_checkbox);
            voiceCommandsText = findViewById(R.id.voice_commands);

            //EEA Consent for personalized ads
            eeaConsentText = findViewById(R.id.eea_consent);
            eeaConsentText.setVisibility(View.GONE);
            eeaSeparator = findViewById(R.id.separator_eea);
            eeaSeparator.setVisibility(View.GONE);

            // LPS / MKS selection
            lpsEnabledIcon = findViewById(R.id.lps_enabled);
            lpsText = findViewById(R.id.lps_text);

            mksEnabledIcon = findViewById(R.id.mks_enabled);
            mksText = findViewById(R.id.mks_text);

            RelativeLayout separatorView = findViewById(R.id.separator);
            // Changing the height through getLayoutParams before the first layout pass takes
            // effect without calling requestLayout.
            separatorView.getLayoutParams().height = 0;

            // Food preference option is hidden
            changeFoodPreferencesText.setVisibility(View.GONE);
            changeFoodPreferencesIcon.setVisibility(View.GONE);
            changeFoodPreferencesArrow.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);

            appInfoText.setText(getString(R.string.setting_app_info_text_prefix) + " " + getResources().getString(R.string.app_name));

            appInfoLayout.setVisibility(View.GONE);
            appInfoText.setVisibility(View.GONE);
            appInfoSeparator.setVisibility(View.GONE);

            appInfoText.setOnClickListener(this::showKnowHowDialog);

            // Ads load only for non-premium users. Any exception from setting up the ad container
            // is printed and ignored, so the screen still opens.
            if (!getPreferences(Settings.this).getBoolean("ispremium", false)) {

                try {
                    setupAdContainer(Settings.this, R.id.adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // There are three display states. If the package was downloaded, the check icon is
            // shown. If this package is downloading, the row is labelled with the stop prefix.
            // Otherwise, the check icon stays hidden.
            if (getPreferences(Settings.this).getBoolean("spVarientImagePackageDownloaded", false)) {
                downloadCheckedIcon.setVisibility(View.VISIBLE);
            } else if (!AppUtils.isDownloadNotActive(Settings.this)) {
                if (getPreferences(Settings.this).getString("url", "").equalsIgnoreCase("https://storage.googleapis.com/example_asset_bucket/cc_egg_recipe.zip")) {
                    downloadImagePackagesText.setText(getString(R.string.stop) + " " + getString(R.string.image_packages_downloading));
                } else {
                    downloadCheckedIcon.setVisibility(View.GONE);
                }
            } else {
                downloadCheckedIcon.setVisibility(View.GONE);
            }

            String foodPrefInCapsString = "";
            //Setting current value for langauge
            String currentLocale = getPreferences(Settings.this).getString("sp_selected_app_language_locale", "");
            // A stored locale is appended in bold italic upper case; for example, fr gives the
            // change-language text, then " - FR". An empty value shows the plain label.
            if (!currentLocale.equalsIgnoreCase("")) {
                String text = getString(R.string.change_language) + " - <b><i>" + currentLocale.toUpperCase() + "</i></b>";

                changeLanguageText.setText(Html.fromHtml(text));
            } else {
                changeLanguageText.setText(getString(R.string.change_language));
            }

            String[] languageArray = getResources().getStringArray(R.array.language_list);
            // The language row appears only when the language array holds more than one entry,
            // because with one language there is nothing to switch to.
            if (languageArray != null && languageArray.length > 1) {
                changeLanguageLayout.setVisibility(View.VISIBLE);
                changeLanguageSeparator.setVisibility(View.VISIBLE);
            } else {
                changeLanguageLayout.setVisibility(View.GONE);
                changeLanguageSeparator.setVisibility(View.GONE);
            }

            if (getPreferences(Settings.this).getBoolean("enableVoiceCommand", false)) {
                voiceCommandsCheckBox.setChecked(true);
            } else {
                voiceCommandsCheckBox.setChecked(false);
            }

            // Notifications default to on when the flag has never been written, and the time row
            // then shows 08:00 by default.
            if (getPreferences(Settings.this).getBoolean("showRecipeOfTheDayNotification", true)) {
                notificationsCheckBox.setChecked(true);
                notificationTimeText.setVisibility(View.VISIBLE);
                notificationTimeText.setText(AppUtils.formatTime(Settings.this, String.valueOf(getPreferences(Settings.this).getInt("notification_rod_hour", 8)), String.valueOf(getPreferences(Settings.this).getInt("notification_rod_minute", 0))));
            } else {
                notificationsCheckBox.setChecked(false);
                notificationTimeText.setVisibility(View.GONE);
            }

            soundLayout.setVisibility(View.GONE);
            soundCheckBox.setVisibility(View.GONE);

            // The radio icons show the stored flag, and LPS is selected when the flag is absent.
            if (getPreferences(Settings.this).getBoolean("mks_system_enabled", false)) {
                mksEnabledIcon.setBackgroundResource(R.drawable.radio_btn_on);
                lpsEnabledIcon.setBackgroundResource(R.drawable.radio_btn_off);
            } else {
                lpsEnabledIcon.setBackgroundResource(R.drawable.radio_btn_on);
                mksEnabledIcon.setBackgroundResource(R.drawable.radio_btn_off);
            }

            // For premium users, the remove-ads row is hidden and seperator5 is collapsed by
            // setting both its height and its padding to zero.
            if (getPreferences(Settings.this).getBoolean("ispremium", false)) {
                removeAdsText.setHeight(0);
                removeAdsLayout.setVisibility(View.GONE);
                separatorView = findViewById(R.id.seperator5);
                separatorView.getLayoutParams().height = 0;
                findViewById(R.id.seperator5).setPadding(0, 0, 0, 0);
            }
            // A separate flag hides the whole premium block, independent of ispremium.
            if (getPreferences(Settings.this).getBoolean("no_daily_limit_premium_user", false)) {
                premiumBlock.setVisibility(View.GONE);
            }

            foodPref = getPreferences(this).getString("User_Pref_Food", "foodPrefAll");
            // An unknown stored value matches no case, so the label text stays empty and the beef
            // and pork block keeps its layout visibility.
            switch (foodPref) {
                case "foodPrefVeg":
                    foodPrefInCapsString = getResources().getString(R.string.preference_vegetarian);
                    beefPorkLayout.setVisibility(View.GONE);
                    break;
                case "foodPrefNonVeg":
                    foodPrefInCapsString = getResources().getString(R.string.preference_non_vegetarian);
                    beefPorkLayout.setVisibility(View.VISIBLE);
                    break;
                case "foodPrefVegan":
                    foodPrefInCapsString = getResources().getString(R.string.preference_vegan);
                    beefPorkLayout.setVisibility(View.GONE);
                    break;
                case "foodPrefAll":
                    foodPrefInCapsString = getResources().getString(R.string.preference_all);
                    beefPorkLayout.setVisibility(View.VISIBLE);
                    break;
            }


            // The individual beef and pork rows are hidden whatever preference was selected, and
            // their separators are collapsed.
            beefLayout.setVisibility(View.GONE);
            separatorView = findViewById(R.id.seperator10);
            separatorView.getLayoutParams().height = 0;

            porkLayout.setVisibility(View.GONE);
            separatorView = findViewById(R.id.seperator11);
            separatorView.getLayoutParams().height = 0;
            findViewById(R.id.seperator11).setVisibility(View.INVISIBLE);

            // Builds a label such as the change-preference text followed by ( All ), although this
            // row was hidden above.
            changeFoodPreferencesText.setText(getResources().getString(R.string.change_preference) + " ( " + foodPrefInCapsString + " )");

            beefExcluded = getPreferences(Settings.this).getBoolean("beefexcluded", false);
            porkExcluded = getPreferences(Settings.this).getBoolean("porkexcluded", false);

            // Snapshot taken before any handler can run, so onBackPressed compares against the
            // state on entry.
            initialBeefExcluded = beefExcluded;
            initialPorkExcluded = porkExcluded;

            // Checked means included, the inverse of the stored flags.
            beefCheckBox.setChecked(!beefExcluded);
            porkCheckBox.setChecked(!porkExcluded);

            // Attached after all setChecked calls above, so restoring state writes no preferences
            // and schedules nothing.
            setupListeners();

            // The consent item is offered only to non-premium users, and only when isRequestLocationInEeaOrUnknown() on the
            // consent instance returns true.
            if (!getPreferences(Settings.this).getBoolean("ispremium", false)) {
                if (ConsentInformation.getInstance(Settings.this).isRequestLocationInEeaOrUnknown()) {
                    eeaConsentText.setVisibility(View.VISIBLE);
                    eeaSeparator.setVisibility(View.VISIBLE);

                    eeaConsentText.setOnClickListener(this::onConsentClick);
                }
            }
        } else {
            // Blocked path: the gate's blocked notice is shown and the activity closes without
            // inflating a layout.
            AppGate.showBlocked(this);
            finish();
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the two request codes. In both, an empty grantResults array, as from an interrupted
     * request, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // On grant, the storage row is hidden and the request is marked as asked. On denial,
            // from R onward, a repeated-permission dialog appears, tracked under its own
            // deny-count key.
            case 53322: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    storagePermissionLayout.setVisibility(View.GONE);
                    getEditor(this).putBoolean("is_read_external_storage_asked", true).apply();
                } else {
                    if (AppUtils.isROrLater()) {
                        AppUtils.showRepeatedPermissionDialog(Settings.this, "storage_permission_deny_count", R.string.permission_storage_msg);
                    }
                }
                break;
            }
            case 2022:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    getEditor(Settings.this).putBoolean("enableVoiceCommand", true).apply();
                } else {
                    // setChecked(false) fires onVoiceCommandsChecked again with false, which also
                    // writes false; the explicit write that follows stores the same value.
                    voiceCommandsCheckBox.setChecked(false);
                    getEditor(this).putBoolean("enableVoiceCommand", false).apply();
                    if (AppUtils.isROrLater()) {
                        AppUtils.showRepeatedPermissionDialog(Settings.this, "record_audio_permission_deny_count", R.string.permission_record_audio_msg);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Pairs with endSession in onStop, so each visible span of the screen is one analytics
        // session.
        super.onStart();
        AnalyticsTracker.getInstance(Settings.this).startSession();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance(Settings.this).endSession();
    }
}
