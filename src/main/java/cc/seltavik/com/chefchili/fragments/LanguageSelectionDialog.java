/*
 * Lets the user pick the app language from a list built from the language_list resource and
 * LanguageRegistry, with the device's language sorted to the top. A tap disables the list while a
 * press animation plays, then compares the tapped locale with the one saved in ccSharedPreference.
 * English is written straight to preferences and the app restarts from Splash in a fresh task; any
 * other language, given a network connection, is passed as extras to LanguageLoader. Either change
 * starts a background preload unless the dialog was opened from the splash screen. The dialog then
 * dismisses and passes the dismissal to an optional DismissListener.
 */
package cc.seltavik.com.chefchili.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.os.ConfigurationCompat;

import cc.seltavik.com.chefchili.adapter.LanguageListAdapter;
import cc.seltavik.com.chefchili.activity.LanguageLoader;
import cc.seltavik.com.chefchili.activity.Splash;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.DismissListener;
import cc.seltavik.com.chefchili.callbacks.TaskCallback;
import cc.seltavik.com.chefchili.dto.LanguageItem;
import cc.seltavik.com.chefchili.registry.LanguageRegistry;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class LanguageSelectionDialog extends DialogFragment {
    /**
     * Shared Preference manager object
     */
    private SharedPreferences prefs;

    /**
     * Shared Preference editor object.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Flag to represent if called from splash screen. True if called from splash screen.
     */
    private boolean fromSplash;

    /**
     * Optional; when it is null, onDismiss only runs the framework's dismissal.
     */
    private DismissListener dismissListener;

    /**
     * Call before the dialog is dismissed, or the dismissal is not forwarded.
     */
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Runs the recipe DAO preload on an AsyncTask thread so it does not block the UI; any
     * exception is printed and dropped, so a failed preload never stops the language change.
     */
    private void warmUpInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Preload data unless opened from splash screen.
                    if (!fromSplash) {
                        GlobalApplication.getRecipeDao().preloadData();
                        GlobalApplication.getRecipeDao().preloadCache();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the dialog window supplies the container.
        return inflater.inflate(R.layout.dialog_select_language, null, false);
    }

    /**
     * Close button callback method.
     */
    private void onCloseClicked(View v) {
        // Reachable only when a language is already saved, because the close icon is hidden
        // otherwise.
        this.dismiss();
    }

    /**
     * Language selection callback. On tap of any of the language item.
     */
    private void onLanguageSelected(final ListView list, final ArrayList l, final String alreadySelectedLanguage, final AdapterView av, final View v, final int pos, final long id) {
        // The decision waits for the press animation to finish; onStart disables the list so a
        // second tap cannot begin another change meanwhile.
        AppUtils.animatePress(v, new TaskCallback() {
            @Override
            public void onStart() {
                list.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // The list is re-enabled before deciding. The check below compares locales
                // ignoring case, and a null saved locale never matches, so on a first choice every
                // tap counts as a change.
                list.setEnabled(true);

                // Only act if the tapped language differs from the saved locale.
                if (!((LanguageItem) l.get(pos)).getLocale().equalsIgnoreCase(alreadySelectedLanguage)) {
                    // Apply changes. Either restart from splash screen or start language loader.
                    System.out.println("Selected language:" + ((LanguageItem) l.get(pos)).getLanguageName() + " & locale:" + ((LanguageItem) l.get(pos)).getLocale());

                    // The English path is matched on the path part, ignoring case, and it writes
                    // every language key to preferences itself, because no loader activity runs
                    // for it.
                    if (((LanguageItem) l.get(pos)).getPathPart().equalsIgnoreCase("english")) { // If language changed to english, route main app to start from splash screen.
                        warmUpInBackground();

                        // Logged before the preferences are written; the tracker is fetched per
                        // call from the activity.
                        AnalyticsTracker.getInstance(getActivity()).trackEvent("Language selected", ((LanguageItem) l.get(pos)).getLanguageName());

                        // Save shared pref values.
                        prefsEditor.putBoolean("sp_module_extracted", false).putString("sp_selected_app_language", ((LanguageItem) l.get(pos)).getLanguageName()).putString("sp_selected_app_language_path_part", ((LanguageItem) l.get(pos)).getPathPart()).putString("sp_selected_app_language_locale", ((LanguageItem) l.get(pos)).getLocale()).putBoolean("is_post_language_change_call", true).putLong("sp_cross_app_last_check_time", -1).apply();

                        // The preferences above use apply(), which updates the in-memory values at
                        // once, so Splash reads the new language even if the disk write has not
                        // finished.
                        System.out.println("Post language selection calling Splash");
                        // Call splash screen.
                        Intent splash = new Intent().setClass(getActivity(), Splash.class);
                        // NEW_TASK with CLEAR_TOP starts Splash fresh, and finishing this activity
                        // removes the screen that showed the old language.
                        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(splash);
                        getActivity().finish();
                    } else {
                        // A non-English language needs a network. Without one, nothing is saved or
                        // started, but the dialog still dismisses below.
                        if (AppUtils.isNetworkConnected(getActivity(), true, null)) {
                            warmUpInBackground();

                            prefsEditor.putBoolean("sp_module_extracted", false).apply(); // Reset flag before starting language loader.

                            // Analytics event
                            AnalyticsTracker.getInstance(getActivity()).trackEvent("Language selected", ((LanguageItem) l.get(pos)).getLanguageName());

                            // Unlike the English path, the language keys are not saved here; they
                            // travel to LanguageLoader as extras, with the cross-app check time
                            // set to -1 as in the English branch.
                            Bundle b = new Bundle();
                            b.putString("sp_selected_app_language", ((LanguageItem) l.get(pos)).getLanguageName());
                            b.putString("sp_selected_app_language_path_part", ((LanguageItem) l.get(pos)).getPathPart());
                            b.putString("sp_selected_app_language_locale", ((LanguageItem) l.get(pos)).getLocale());
                            b.putLong("sp_cross_app_last_check_time", -1);
                            // The module key is the same path part, which identifies the language
                            // module to load.
                            b.putString("bk_language_module_key", ((LanguageItem) l.get(pos)).getPathPart());
                            // Passes the splash flag on so LanguageLoader gets the same context
                            // this dialog was opened in.
                            b.putBoolean("is_from_splash", fromSplash);

                            // For non-english language, start the language loader.
                            Intent langLoaderIntent = new Intent().setClass(getActivity(), LanguageLoader.class);
                            langLoaderIntent.putExtras(b);
                            // Started from the fragment; unlike the English path, the current
                            // activity is not finished here.
                            startActivity(langLoaderIntent);
                        }
                    }

                    // Reached after either branch, including when there is no network, so a tap on
                    // a new language always closes the dialog.
                    dismiss();
                } else {
                    // The already-saved language was tapped, so the dialog closes with no change.
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must run before super.onActivityCreated, which gives the framework dialog its content
        // view; a window feature requested after that is rejected.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        // Get flag status if fragment was called from splash screen.
        if (getArguments() != null) {
            // Defaults to false when the argument is missing.
            fromSplash = getArguments().getBoolean("is_from_splash", false);
        }

        if (fromSplash) {
            // When opened from the splash screen, back and outside taps cannot close the dialog,
            // so a language must be chosen.
            this.setCancelable(false);
        }

        // Get Shared Preference values.
        prefs = getActivity().getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
        // One editor is created here and reused for every write in onLanguageSelected.
        prefsEditor = prefs.edit();

        // Fetch previously selected app language locale.
        final String alreadySelectedLanguage = prefs.getString("sp_selected_app_language_locale", null);

        // Reads the system-wide configuration, so it gives the device's first preferred locale
        // rather than any locale the app has applied.
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

        // Only the bare language code is kept, so an item whose locale includes a region part
        // never matches the device language below.
        String deviceLanguageLocale = locale.getLanguage();

        // Starts at 2 and is incremented before use, so non-device entries get 3, 4, … while the
        // device language gets 1. Example: list en, fr, de on a French device gives en=3, fr=1,
        // de=4, sorted as fr, en, de.
        int listPosition = 2;

        final ArrayList<LanguageItem> languageArrayList = new ArrayList<>();

        String[] languageList = getResources().getStringArray(R.array.language_list);

        LanguageItem languageItem;

        for (String language : languageList) {
            // Names missing from the registry return null and are skipped.
            languageItem = LanguageRegistry.languages.get(language);

            if (languageItem != null) {
                // Device language goes first, the rest keep their list order.
                if (languageItem.getLocale().equalsIgnoreCase(deviceLanguageLocale)) {
                    // A copy with sort order 1; if several items share the device locale, they all
                    // get 1 and the stable sort keeps their list order.
                    languageArrayList.add(new LanguageItem(languageItem.getLanguageName(), languageItem.getLocale(), languageItem.getPathPart(), languageItem.getFlag(), 1));
                } else {
                    listPosition++;
                    languageArrayList.add(new LanguageItem(languageItem.getLanguageName(), languageItem.getLocale(), languageItem.getPathPart(), languageItem.getFlag(), listPosition));
                }
            }
        }

        // Sorts ascending by sort order, putting the device language first and leaving the others
        // in resource order.
        Collections.sort(languageArrayList, (lhs, rhs) -> Long.valueOf(lhs.getSortOrder()).compareTo(Long.valueOf(rhs.getSortOrder())));

        ImageView closeIconImageView = getView().findViewById(R.id.close);

        if (alreadySelectedLanguage == null) { // No language saved yet, so close icon is hidden.
            closeIconImageView.setVisibility(View.GONE);
        } else { // A language is already saved, so close icon is visible.
            closeIconImageView.setVisibility(View.VISIBLE);
        }
        closeIconImageView.setOnClickListener(v -> onCloseClicked(v));

        ListView languageListView = getView().findViewById(R.id.selection_list);
        languageListView.setAdapter(new LanguageListAdapter(getActivity(), languageArrayList, alreadySelectedLanguage, deviceLanguageLocale));
        // pos indexes the sorted list, which the adapter shows in the same order, so the tapped
        // row maps to the right item.
        languageListView.setOnItemClickListener((av, v, pos, id) -> onLanguageSelected(languageListView, languageArrayList, alreadySelectedLanguage, av, v, pos, id));

        final ImageView languageListBackgroundImageView = getView().findViewById(R.id.bg);
        // Hidden until the container has been measured, so it never shows at its unmeasured size.
        languageListBackgroundImageView.setVisibility(View.GONE);

        final RelativeLayout baseLanguageContainer = getView().findViewById(R.id.rl_select_base_language);

        ViewTreeObserver viewTreeObserver = baseLanguageContainer.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the callback runs once; later layouts do not resize the
                // background again.
                baseLanguageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                languageListBackgroundImageView.setVisibility(View.VISIBLE);

                // The container's measured height becomes the background's height, so the image
                // matches the container.
                int stackHeight = baseLanguageContainer.getMeasuredHeight();

                languageListBackgroundImageView.getLayoutParams().height = stackHeight;

                // Needed for the changed layout params to take effect.
                languageListBackgroundImageView.requestLayout();

            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework dismissal runs first, then the optional listener is told.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
