package cc.seltavik.com.chefchili.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cc.seltavik.com.chefchili.fragments.LanguageSelectionDialog;

import com.seltavik.cc.eggs.R;

/**
 * The launcher. Runs DbExtractionTask (first run, new app version, interrupted extraction or a
 * language change), asks for a language on first run when the app offers more than one, then opens
 * Home for a result and finishes when Home asks the app to exit.
 */
public class Splash extends AppCompatActivity {

    private static final int REQUEST_HOME = 1;

    SharedPreferences sharedPreferences;
    boolean dbPathChanged;
    boolean dbUpdateRequired;
    int appVersionCode;
    View extractionProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        extractionProgressView = findViewById(R.id.extraction_progress);
        sharedPreferences = BaseActivity.getPreferences(this);
        try {
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A new version re-extracts, and so does an extraction that was cut off (the flag is set
        // when one starts and cleared when it ends).
        dbUpdateRequired = appVersionCode > sharedPreferences.getInt("currentAppVersion", 1)
                || sharedPreferences.getBoolean("extraction_status", false);
        // After a language change the database is set up again for the chosen language.
        boolean languageChanged = sharedPreferences.getBoolean("is_post_language_change_call", false);
        SharedPreferences.Editor editor = sharedPreferences.edit().putBoolean("destroySplash", false);
        if (languageChanged) {
            editor.putBoolean("is_post_language_change_call", false).putBoolean("is_language_preference_asked", true);
        }
        editor.apply();
        new DbExtractionTask(this, String.valueOf(appVersionCode), languageChanged).execute();
    }

    /** Called by DbExtractionTask once the files are in place. */
    void onExtractionFinished() {
        if (isFinishing()) {
            return;
        }
        extractionProgressView.setVisibility(View.GONE);
        sharedPreferences.edit().putBoolean("extraction_status", false).apply();
        if (sharedPreferences.getBoolean("show_whats_new_dialog", false)) {
            sharedPreferences.edit().putBoolean("show_whats_new_dialog", false).apply();
            Toast.makeText(this, R.string.whats_new_msg, Toast.LENGTH_LONG).show();
        }
        if (!sharedPreferences.getBoolean("is_language_preference_asked", false)
                && getResources().getStringArray(R.array.language_list).length > 1) {
            LanguageSelectionDialog dialog = new LanguageSelectionDialog();
            Bundle args = new Bundle();
            args.putBoolean("is_from_splash", true);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "langSelection");
        } else {
            startActivityForResult(new Intent(this, Home.class), REQUEST_HOME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by a screen started from here (Home, LanguageLoader) that wants the app closed.
        if (sharedPreferences.getBoolean("destroySplash", false)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HOME && resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra("is_to_app_exit", false)) {
            finish();
        }
    }
}
