/*
 * Renders one row per LanguageItem for a language picker, matching locales without regard to case.
 * The row whose locale equals the device locale shows the device-language text with the language
 * name, and every other row shows the upper-cased locale code, a dash and the name. The row
 * matching the app locale gets the selected background and bold text, and all others get the
 * unselected background and normal text.
 */
package cc.seltavik.com.chefchili.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.seltavik.com.chefchili.dto.LanguageItem;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;

public class LanguageListAdapter extends BaseAdapter {
    private Context context; // context of the activity where the adapter is used
    private ArrayList<LanguageItem> languages;  // list of items to be shown
    private String appLocale; // app locale use for check the selected one
    private String deviceLocale;

    public LanguageListAdapter(Context context, ArrayList<LanguageItem> languages, String appLocale, String deviceLocale) {
        this.context = context;
        this.languages = languages;
        this.appLocale = appLocale;
        this.deviceLocale = deviceLocale;
        System.out.println("Current deviceCurrentLocale:" + deviceLocale + ":appCurrentLocale:" + appLocale);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, which is why both branches below set the background and
        // the typeface.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.one_item_select_language, parent, false);
        }
        TextView text = convertView.findViewById(R.id.text);
        RelativeLayout mainLayout = convertView.findViewById(R.id.main_layout);
        // With locale "de", name "Deutsch" and device locale "en", this gives "DE - Deutsch"; if
        // the device locale were "de", it would give the device-language text followed by "
        // (Deutsch)".
        text.setText(
                languages.get(position).getLocale().equalsIgnoreCase(deviceLocale) ? (context.getString(R.string.device_pref_language_text) + " (" + languages.get(position).getLanguageName() + ")") : (languages.get(position).getLocale().toUpperCase() + " - " + languages.get(position).getLanguageName()));
        if (languages.get(position).getLocale().equalsIgnoreCase(appLocale)) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.language_selected));
            text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.language_unselected));
            text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        return convertView;
    }
}
