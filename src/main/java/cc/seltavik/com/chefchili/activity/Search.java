/*
 * Hosts a two-page search screen: a ViewPager fed by SearchPagerAdapter, with tabs bound to it.
 * onCreate runs the gate check, reads the "bk_from_home" extra to decide whether to open on the
 * second page, sets up the ad container for non-premium users and then calls setupPager. Selecting
 * the second page hides the keyboard. onStart and onStop bracket both an analytics session and a
 * "Search Page" screen record.
 */
package cc.seltavik.com.chefchili.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cc.eggs.R;

import cc.seltavik.com.chefchili.adapter.SearchPagerAdapter;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.google.android.material.tabs.TabLayout;

public class Search extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager = null;
    public LinearLayout adContainer;
    protected boolean loadingFlag;
    private boolean openSearchTab = false;

    /**
     * This must run after setContentView because it looks up the views. openSearchTab must already
     * be set, since it is read here only once.
     */
    public void setupPager() {
        this.viewPager = findViewById(R.id.pager);
        this.tabLayout = findViewById(R.id.title2);
        // setupWithViewPager makes the tabs follow the pager's adapter, so the adapter can be
        // attached afterwards and the tabs still get filled.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        SearchPagerAdapter searchPagerAdapter = new SearchPagerAdapter(Search.this, getSupportFragmentManager());
        this.viewPager.setAdapter(searchPagerAdapter);
        if (this.openSearchTab) {
            // Index 1 is the second page. Without the extra the pager keeps its default first
            // page.
            this.viewPager.setCurrentItem(1);
        }
        // Of the three callbacks only onPageSelected acts; onPageScrolled and onPageScrollStateChanged are left empty.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // hide the keyboard when the second page is selected
            public void onPageSelected(int position) {
                if (position == 1) {
                    AppUtils.hideKeyboard(Search.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The pager is dropped after finishing. Everything below that uses it is set up in
        // setupPager.
        this.viewPager = null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppGate.check();
        if (AppGate.status == 0) {
            AppGate.showBlocked(this);
            finish();
            return;
        }
        setContentView(R.layout.search_layout);
        // The extra defaults to false, so the pager opens on its first page unless a caller asks
        // otherwise.
        this.openSearchTab = getIntent().getBooleanExtra("bk_from_home", false);
        // Ad setup is skipped for premium users, and any failure is only logged, so the screen
        // still opens.
        if (!getPreferences(this).getBoolean("ispremium", false)) {
            try {
                setupAdContainer(this, R.id.adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // adContainer is looked up in both cases, premium or not.
        this.adContainer = findViewById(R.id.adView);
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.foreground_color_common)));
        findViewById(R.id.go_premium).setVisibility(View.GONE);
        // setupToolbarWithDrawer is called before setupPager, so the toolbar is in place before
        // the pages are built.
        setupToolbarWithDrawer(getString(R.string.search_title), true, null, null);
        setupPager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance(this).startSession();
        // The screen name is logged after the session starts, and onStop ends the screen record
        // before it ends the session.
        AnalyticsTracker.getInstance(this).logScreenStart("Search Page");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance(this).logScreenEnd("Search Page");
        AnalyticsTracker.getInstance(this).endSession();
    }
}
