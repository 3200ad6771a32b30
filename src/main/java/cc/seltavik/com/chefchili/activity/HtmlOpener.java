/*
 * Shows a page in a WebView under a title from the extras: a URL to load when bk_has_file is true,
 * or else raw HTML taken from the same "url" extra. The start is refused when AppGate.status is 0,
 * banner ads load only for non-premium users, and an analytics session wraps each visible period.
 */
package cc.seltavik.com.chefchili.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtmlOpener extends BaseActivity {

    private TextView copyrightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGate.check();
        if (AppGate.status == 0) {
            AppGate.showBlocked(this);
            finish();
            return;
        }
        setContentView(R.layout.html_opener_layout);
        AppUtils.setAppLocale(getBaseContext(), getPreferences(this).getString("sp_selected_app_language_locale", "en"));
        Bundle extras = getIntent().getExtras();
        // extras is used without a null check, so this screen needs an intent whose extras hold at
        // least title and url.
        setupToolbarWithDrawer(extras.getString("title"), true, null, null);
        if (!getPreferences(this).getBoolean("ispremium", false)) {
		try {
            setupAdContainer(this,R.id.adView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
        WebView webview = findViewById(R.id.webview);
        copyrightText = findViewById(R.id.text_copyright);
        copyrightText.setMovementMethod(LinkMovementMethod.getInstance());
        try {
            // setLayerType is looked up by reflection and switched to software rendering; if the
            // method is absent the code carries on, and other reflection errors are only printed.
            Method method = webview.getClass()
                    .getMethod("setLayerType", int.class, Paint.class);
            method.invoke(webview, View.LAYER_TYPE_SOFTWARE, null);
        } catch (NoSuchMethodException e) {
            // continue
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // A color of 0 is fully transparent, so the layout behind shows through the page.
        webview.setBackgroundColor(0);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setAllowFileAccess(true);
        boolean hasFile = extras.getBoolean("bk_has_file", false);
        String url = extras.getString("url");
        if (hasFile) {
            webview.loadUrl(url);
        } else {
            // With a null base URL the markup is shown as given, and relative links in it resolve
            // against no site.
            webview.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        }

    }

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance(this).startSession();
		AnalyticsTracker.getInstance(this).logScreenStart("FAQ/Disclaimer Page");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance(this).logScreenEnd("FAQ/Disclaimer Page");
		AnalyticsTracker.getInstance(this).endSession();
	}
}
