/*
 * Drives the Search screen through Robolectric the way a user reaches it: either from another
 * drawer screen on the name/ingredient page (page 0) or with the home extra on the filter page
 * (page 1). Each test types into or taps the real views, then reads the next started intent and
 * the RecipeFrom it carries to check which recipe ids the search produced. page() finds a fragment
 * in the activity's fragment manager by type, and type() and listOpened() build on it. The
 * database is extracted and the gate opened before every test and the gate is closed after it.
 */
package cc.seltavik.com.chefchili.search;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.BMICalculator;
import cc.seltavik.com.chefchili.activity.ContributeActivity;
import cc.seltavik.com.chefchili.activity.RecipeListActivity;
import cc.seltavik.com.chefchili.activity.RecipeSearchFragment;
import cc.seltavik.com.chefchili.activity.Search;
import cc.seltavik.com.chefchili.dto.IdName;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.fragments.TurboSearchFragment;
import cc.seltavik.com.chefchili.utils.AppGate;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search as a user uses it, behind an open licence gate: by name and by ingredient from the drawer
 * (page 0), a search that finds nothing, and the filter search from Home's search button (page 1).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * JUnit builds a new instance per test, so each test reads the application Robolectric created
     * for it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every search here queries the extracted recipe database, so it has to exist before any
        // Search opens.
        TestSupport.extractDatabase();
        // AppGate.status is static, so it is set to 1 here for the searches to run and reset to 0
        // in closeGate() so later test classes start with it at 0.
        AppGate.status = 1;
    }

    @After
    public void closeGate() {
        AppGate.status = 0;
    }

    /** Search as the drawer's search item opens it, from another drawer screen. */
    private Search fromDrawer() {
        // BMICalculator is just a drawer screen to start from; any screen with the drawer menu
        // would do.
        BMICalculator start = TestSupport.open(BMICalculator.class, new Intent(app, BMICalculator.class));
        // Lets posted startup work run before the menu is read from the navigation view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Calls the selection listener directly with the search menu item instead of opening the
        // drawer and tapping it.
        start.onNavigationItemSelected(((NavigationView) start.findViewById(R.id.nv)).getMenu().findItem(R.id.search));
        // The listener only starts Search, so the activity is built here from the intent it
        // queued.
        return open(TestSupport.nextStarted(start));
    }

    private static Search open(Intent intent) {
        Search search = TestSupport.open(Search.class, intent);
        // Gives the main looper 100 ms of posted work, so the pager's fragments can be attached
        // before page() looks them up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return search;
    }

    /**
     * Returns the first attached fragment of the given type, so a test fails with a clear message
     * rather than a null when the page is missing.
     */
    private static <T extends Fragment> T page(Search search, Class<T> type) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Types into the search field, lets the live search finish and returns the match list. */
    private static ListView type(Search search, String text) {
        RecipeSearchFragment page = page(search, RecipeSearchFragment.class);
        ((SearchView) page.getView().findViewById(R.id.search_view)).setQuery(text, false);
        // The list is read only after the queued search work has run, so its adapter holds the
        // final matches.
        TestSupport.settle(10);
        return page.getView().findViewById(R.id.listview);
    }

    /**
     * Consumes the next started intent, so each call moves one step along the queue of started
     * screens.
     */
    private static RecipeFrom listOpened(Search search) {
        Intent intent = TestSupport.nextStarted(search);
        assertEquals(RecipeListActivity.class.getName(), intent.getComponent().getClassName());
        // Returns null if the list was started without the parcelable under this key.
        return intent.getParcelableExtra("recipe_from_parcelable");
    }

    @Test
    public void nameSearchOpensTheListWithTheMatchingIds() {
        Search search = fromDrawer();
        // The drawer route opens on page 0, the name and ingredient search.
        assertEquals(0, ((ViewPager) search.findViewById(R.id.pager)).getCurrentItem());
        ListView matches = type(search, "tomato so");
        // "tomato so" is a partial name that matches exactly one recipe, id 1 per the check below.
        assertEquals(1, matches.getAdapter().getCount());

        // tapping the match submits its name
        matches.getAdapter().getView(0, null, matches).performClick();
        RecipeFrom from = listOpened(search);
        // "fromsearch" marks a text search; the filter search sends the search_turo_text string
        // instead.
        assertEquals("fromsearch", from.getSource());
        assertEquals(Collections.singletonList(1), from.getRecipeIds());
    }

    @Test
    public void ingredientSearchOpensTheRecipesUsingIt() {
        Search search = fromDrawer();
        RecipeSearchFragment page = page(search, RecipeSearchFragment.class);
        // Switches the field to ingredient mode before anything is typed, so "panee" is matched
        // against ingredient names.
        page.getView().findViewById(R.id.ingredient_name_search).performClick();
        ListView matches = type(search, "panee");
        assertEquals("paneer", ((android.widget.TextView) matches.getAdapter().getView(0, null, matches)
                .findViewById(R.id.result_name)).getText().toString());

        // A fresh row from getView with no recycled view is clicked, as a user's tap on the first
        // match would be.
        matches.getAdapter().getView(0, null, matches).performClick();
        // Paneer Tikka and Palak Paneer
        assertEquals(Arrays.asList(3, 8), listOpened(search).getRecipeIds());
    }

    @Test
    public void textCutBelowTwoLettersDropsTheRunningSearch() {
        Search search = fromDrawer();
        RecipeSearchFragment page = page(search, RecipeSearchFragment.class);
        SearchView field = page.getView().findViewById(R.id.search_view);
        // The longer text starts a search that is still pending when the shorter text replaces it
        // below.
        field.setQuery("tomato so", false);
        field.setQuery("t", false);
        // Settling only after both changes means any result of "tomato so" would arrive now and
        // must not be shown.
        TestSupport.settle(10);
        // the idle screen, not the longer text's outcome
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.search_chef_bg).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.contribute_layout).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void searchWithoutMatchOffersToContribute() {
        Search search = fromDrawer();
        RecipeSearchFragment page = page(search, RecipeSearchFragment.class);
        // "qqqq" matches no recipe, so the contribute offer appears instead of a list.
        type(search, "qqqq");
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.contribute_layout).getVisibility());

        // the queue of started screens still holds those of the start, Home among them
        while (TestSupport.nextStarted(search) != null) {
        }
        ((SearchView) page.getView().findViewById(R.id.search_view)).setQuery("qqqq", true);
        // Submitting with no match only shows the toast; nothing is started, which the null below
        // proves, since the queue was emptied just before.
        assertEquals(app.getString(R.string.no_recipes_found), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(search));

        // The contribute button starts ContributeActivity with the typed text as the suggested
        // recipe name.
        page.getView().findViewById(R.id.contribute_button).performClick();
        Intent contribute = TestSupport.nextStarted(search);
        assertEquals(ContributeActivity.class.getName(), contribute.getComponent().getClassName());
        assertEquals("qqqq", contribute.getStringExtra("recipe_name"));
    }

    /** Chooses the category at its position and taps the value of that name. */
    private static void pickFilter(TurboSearchFragment page, int category, String value) {
        ListView categories = page.getView().findViewById(R.id.wheel_category);
        categories.performItemClick(categories.getAdapter().getView(category, null, categories), category, category);
        ListView values = page.getView().findViewById(R.id.wheel_value);
        ListAdapter adapter = values.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((IdName) adapter.getItem(i)).getName().equals(value)) {
                values.performItemClick(adapter.getView(i, null, values), i, i);
                return;
            }
        }
        throw new AssertionError("no value " + value);
    }

    /** Home's search button: Search opens on the filter page. */
    private TurboSearchFragment filterPage() {
        // The bk_from_home extra makes Search open on page 1 instead of page 0.
        Search search = open(new Intent(app, Search.class).putExtra("bk_from_home", true));
        assertEquals(1, ((ViewPager) search.findViewById(R.id.pager)).getCurrentItem());
        TurboSearchFragment page = page(search, TurboSearchFragment.class);
        // categories: 0 = the base ingredients, then the sample's Course (1) ... Taste (3)
        pickFilter(page, 1, "Soup");
        pickFilter(page, 3, "Tangy");
        // Each picked value becomes one entry in the grid, so two picks give a count of 2.
        assertEquals(2, ((GridView) page.getView().findViewById(R.id.gridView)).getAdapter().getCount());
        return page;
    }

    @Test
    public void filterSearchWithTwoValuesOpensTheRecipesHavingBoth() {
        TurboSearchFragment page = filterPage();
        page.getView().findViewById(R.id.go_turbo_search).performClick();
        RecipeFrom from = listOpened((Search) page.getActivity());
        assertEquals(app.getString(R.string.search_turo_text), from.getSource());
        // Recipe 1 is the only recipe that is both Soup and Tangy.
        assertEquals(Collections.singletonList(1), from.getRecipeIds());
    }

    @Test
    public void removingAPickedValueWidensTheSearch() {
        TurboSearchFragment page = filterPage();
        GridView picked = page.getView().findViewById(R.id.gridView);
        // the second pick, Tangy
        picked.getAdapter().getView(1, null, picked).performClick();
        // Tapping a picked entry removes it, leaving only Soup.
        assertEquals(1, picked.getAdapter().getCount());

        page.getView().findViewById(R.id.go_turbo_search).performClick();
        // containsAll rather than equality, because with only Soup picked other recipes may match
        // too.
        assertTrue(listOpened((Search) page.getActivity()).getRecipeIds().containsAll(Arrays.asList(1, 2)));
    }
}
