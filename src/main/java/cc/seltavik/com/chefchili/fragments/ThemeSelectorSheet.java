/*
 * Shows a bottom sheet with three theme choices: follow the system, light, or dark. The choice is
 * stored in the "ccSharedPreference" file as the flags is_theme_system_default and sp_theme_mode.
 * On opening, sp_theme_mode is rewritten from the stored flags, with 0 for system, 1 for light and
 * 2 for dark, and the matching button is checked. Each button's click listener writes the new
 * flags, sets the application's dark-mode flag for light or dark, and calls applyTheme with the
 * preferences. The hosting context must implement ThemeListener.
 */
package cc.seltavik.com.chefchili.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;

import com.seltavik.cc.eggs.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ThemeSelectorSheet extends BottomSheetDialogFragment {
    public interface ThemeListener {
    }

    private ThemeListener listener;
    private BaseActivity themeManager;

    /**
     * The sheet can only attach to a context that implements ThemeListener; any other host gets a
     * ClassCastException with a descriptive message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ThemeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetThemeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_select_layout, container, false);

        themeManager = new BaseActivity();
        SharedPreferences preferences = getContext().getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        RadioGroup themeOptionGroup = view.findViewById(R.id.theme_radio_group);
        RadioButton systemDefaultOption = view.findViewById(R.id.theme_system_default);
        RadioButton lightOption = view.findViewById(R.id.theme_lite);
        RadioButton darkOption = view.findViewById(R.id.theme_dark);

        // With no stored value the default is true, so a first launch shows "system default"
        // checked and stores mode 0.
        boolean systemTheme = preferences.getBoolean("is_theme_system_default", true);
        if (systemTheme) {
            preferencesEditor.putInt("sp_theme_mode", 0).apply();
            systemDefaultOption.setChecked(true);
        } else {
            // is_dark_mode_enabled is only read when the system theme is off; a missing value
            // counts as light, mode 1.
            boolean isDarkModeEnabled = preferences.getBoolean("is_dark_mode_enabled", false);
            if (isDarkModeEnabled) {
                preferencesEditor.putInt("sp_theme_mode", 2).apply();
                darkOption.setChecked(true);
            } else {
                preferencesEditor.putInt("sp_theme_mode", 1).apply();
                lightOption.setChecked(true);
            }
        }

        // This listener is attached after the initial setChecked calls, so opening the sheet does
        // not reapply the theme. Later, any change of the checked button calls performClick on the
        // newly checked one, which runs that button's click listener below.
        themeOptionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton rb = group.findViewById(checkedId);
            rb.performClick();
        });

        // Choosing system default stores mode 0 but leaves the application's dark-mode flag as it
        // was.
        systemDefaultOption.setOnClickListener((v) -> {
            preferencesEditor.putBoolean("is_theme_system_default", true)
                    .putInt("sp_theme_mode", 0)
                    .apply();
            System.out.println("Call change theme on ThemeSelector: System Default");
            themeManager.applyTheme(preferences, getContext());
        });

        lightOption.setOnClickListener((v) -> {
            preferencesEditor.putBoolean("is_theme_system_default", false)
                    .putInt("sp_theme_mode", 1)
                    .apply();

            //When the theme is Lite we always turn off dark mode
            GlobalApplication.getInstance().setDarkModeEnabled(false);

            System.out.println("Call change theme on ThemeSelector: light mode");
            themeManager.applyTheme(preferences, getContext());
        });

        darkOption.setOnClickListener((v) -> {
            preferencesEditor.putBoolean("is_theme_system_default", false)
                    .putInt("sp_theme_mode", 2)
                    .apply();

            //When the theme is Dark we always turn on dark mode
            GlobalApplication.getInstance().setDarkModeEnabled(true);

            System.out.println("Call change theme on ThemeSelector: Dark mode");
            themeManager.applyTheme(preferences, getContext());
        });

        return view;
    }
}
