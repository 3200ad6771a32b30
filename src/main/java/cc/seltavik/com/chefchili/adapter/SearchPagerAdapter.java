package cc.seltavik.com.chefchili.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cc.seltavik.com.chefchili.activity.RecipeSearchFragment;
import cc.seltavik.com.chefchili.activity.Search;
import cc.seltavik.com.chefchili.fragments.TurboSearchFragment;

import com.seltavik.cc.eggs.R;

/**
 * The two pages of Search: page 0 looks recipes up by name or ingredient, page 1 is the filter
 * ("turbo") search, which Search opens first when started from Home's search button.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {
    private final Search context;

    public SearchPagerAdapter(Search context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new RecipeSearchFragment() : new TurboSearchFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.search_tab_by_text : R.string.search_turo_text);
    }
}
