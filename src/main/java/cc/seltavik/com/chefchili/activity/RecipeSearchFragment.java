/*
 * Drives a recipe search screen with two modes, recipe name or ingredient name, chosen by two
 * toggle views that set nameSearchSelected. Each text change goes through runSearch. It cancels
 * any running SearchTask and, for two or more characters, starts a new one. That task queries
 * DatabaseHelper off the UI thread and hands its matches to showResults, which shows either the
 * list or the contribute prompt. Submitting the query instead looks up recipe ids and opens
 * RecipeListActivity with them. While the keyboard is up, the host activity's ad container is
 * collapsed to zero size; it is restored when the keyboard hides, unless the premium preference is
 * set.
 */
package cc.seltavik.com.chefchili.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.seltavik.com.chefchili.adapter.SearchResultAdapter;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.NameMatch;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.List;

public class RecipeSearchFragment extends Fragment {
    /**
     * Set at the start of a background lookup and cleared once its results are applied on the UI
     * thread.
     */
    private boolean loading;
    private ProgressBar progressBar;
    private ImageView chefBackground;

    private SearchView searchView;
    private ListView resultsList;
    private TextView contributeButton;
    private RelativeLayout contributeLayout;

    private View nameSearchView, ingredientSearchView;

    /**
     * Picks which DatabaseHelper lookup both the live search and submitSearch use. It also decides
     * whether openContribute passes the query on as recipe_name.
     */
    private boolean nameSearchSelected = true;
    /**
     * Matches behind the list on screen; setQueryFromResult indexes into it by list position, so
     * it has to stay in step with the adapter.
     */
    private List<NameMatch> results = new ArrayList<NameMatch>();
    private ArrayList<Integer> recipeIds = new ArrayList<Integer>();
    /**
     * Set in onActivityCreated by casting the activity, so the fragment must sit in a Search or
     * the cast throws. updateSearchLayout reads and writes its loadingFlag and adContainer.
     */
    private Search host;
    private long searchCount = 0;
    // The running live search: a newer text cancels it, so its matches never replace the newer ones.
    private SearchTask searchTask;

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onResume() {

        super.onResume();
    }


    /**
     * Runs the full search on the UI thread. An empty query shows a prompt toast. Otherwise the
     * ids from searchRecipeIds are wrapped in a RecipeFrom tagged fromsearch and sent to
     * RecipeListActivity under recipe_from_parcelable. A null or empty id list shows a no-results
     * toast instead. Unlike the live search, one character is enough here.
     */
    private void submitSearch() {
        String query = searchView.getQuery().toString();

        if (query.length() < 1) {
            AppUtils.showToastResource(getContext(), R.string.enter_text_msg);
            return;
        }

        recipeIds = DatabaseHelper.getInstance(getContext()).searchRecipeIds(nameSearchSelected, query);

        if (recipeIds == null || recipeIds.size() == 0) {
            AppUtils.showToastResource(getActivity(), R.string.no_recipes_found);

        } else {
            Intent recipeListIntent = new Intent(getActivity(), RecipeListActivity.class);
            Bundle extras = new Bundle();

            RecipeFrom.Builder recipeFromBuilder = new RecipeFrom.Builder("fromsearch");
            recipeFromBuilder.setRecipeIds(recipeIds);
            extras.putParcelable("recipe_from_parcelable", recipeFromBuilder.build());
            extras.putString("title", getString(R.string.search_look_up_by_text));
            recipeListIntent.putExtras(extras);
            startActivity(recipeListIntent);
        }
    }

    /**
     * Binds views and listeners once the layout inflated in onCreateView exists, so getView()
     * returns it here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        searchView = getView().findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.enter_search_term_hint));

        host = (Search) this.getActivity();
        chefBackground = getView().findViewById(R.id.search_chef_bg);
        chefBackground.setVisibility(View.VISIBLE);
        contributeLayout = getView().findViewById(R.id.contribute_layout);
        contributeLayout.setVisibility(View.GONE);

        // Runs on every global layout pass of the view tree, which is how a keyboard appearing or
        // disappearing is noticed.
        searchView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateSearchLayout());


        resultsList = getView().findViewById(R.id.listview);

        progressBar = getView().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        resultsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch-scrolling the list takes focus off the search box.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    searchView.clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        contributeButton = getView().findViewById(R.id.contribute_button);
        contributeButton.setOnClickListener(view -> openContribute(view));
        nameSearchView = getView().findViewById(R.id.name_search);
        ingredientSearchView = getView().findViewById(R.id.ingredient_name_search);

        nameSearchView.setOnClickListener(view -> selectNameSearch(view));
        ingredientSearchView.setOnClickListener(view -> selectIngredientSearch(view));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                submitSearch();
                // Returning false leaves the SearchView's own submit handling in place after
                // submitSearch.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any typing hides the background; runSearch shows it again when the text is
                // shorter than two characters.
                chefBackground.setVisibility(View.GONE);
                System.out.println("Searched:" + searchCount);
                runSearch(newText);
                return false;
            }
        });
    }

    /**
     * One live lookup for a fixed query. onPreExecute shows the spinner on the UI thread,
     * doInBackground fills found from the name or ingredient lookup, and onPostExecute publishes
     * found as results. A task cancelled through AsyncTask.cancel gets onCancelled instead of
     * onPostExecute.
     */
    private class SearchTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private String query;
        // This task's matches: results backs the list on screen, so it changes only on the UI thread.
        private List<NameMatch> found = new ArrayList<NameMatch>();


        public SearchTask(Context context, String query) {
            this.context = context;
            this.query = query;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... v) {
            // nameSearchSelected is read when the background work starts, not when the task is
            // created.
            loading = true;
            System.out.println("Search Async called");
            try {
                if (nameSearchSelected) {
                    // If the lookup throws, found stays empty. showResults then treats it as no
                    // matches and offers to contribute.
                    found = DatabaseHelper.getInstance(getActivity()).searchRecipesByName(query);
                } else {
                    found = DatabaseHelper.getInstance(context).searchIngredientNames(query);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String v) {
            super.onPostExecute(v);
            System.out.println("Search Async completed");

            try {
                // Skips the UI update once the fragment is detached, since getActivity() is then
                // null.
                if (getActivity() != null) {
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    results = found;
                    showResults(results);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on each global layout. With the keyboard up it collapses the host's ad container to 0
     * by 0 and hides the background. With it down and no premium flag it restores the container to
     * full width and wrapped height. It then shows the background again only if the query is
     * empty.
     */
    private void updateSearchLayout() {
        if (AppUtils.isKeyboardShown(searchView.getRootView())) {
            host.loadingFlag = true;
            ViewGroup.LayoutParams params = host.adContainer.getLayoutParams();
            // Only a change of size is applied: a layout request from here ends in another global
            // layout, so requesting one on every pass would lay the screen out on every frame.
            boolean resize = params.height != 0 || params.width != 0;
            params.height = 0;
            params.width = 0;
            if (resize) host.adContainer.setLayoutParams(params);
            chefBackground.setVisibility(View.INVISIBLE);
        } else {
             host.loadingFlag = false;

            // With ispremium set, the container's size is left as it is.
            boolean isPremium = BaseActivity.getPreferences(getContext()).getBoolean("ispremium", false);
            if (!isPremium) {
                ViewGroup.LayoutParams params = host.adContainer.getLayoutParams();
                boolean resize = params.height != ViewGroup.LayoutParams.WRAP_CONTENT || params.width != ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (resize) host.adContainer.setLayoutParams(params);
                if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                    chefBackground.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Opens ContributeActivity when no user id is set or checkUserNotBlocked passes; in name mode
     * the current query goes along as recipe_name. The result comes back under request code 713.
     */
    private void openContribute(View btn) {
        if (UserContributionSync.getCurrentUserId() == null || AppUtils.checkUserNotBlocked(getContext(), null)) {
            Intent addIntent = new Intent(getActivity(), ContributeActivity.class);

            if (nameSearchSelected) {
                Bundle extras = new Bundle();
                String recipeName = searchView.getQuery().toString();
                extras.putString("recipe_name", recipeName);
                addIntent.putExtras(extras);
            }

            startActivityForResult(addIntent, 713);
        }
    }

    /**
     * Marks the name toggle on and the ingredient toggle off by background drawable, then switches
     * mode. It reruns the live search on the current text so the list matches the new mode.
     */
    private void selectNameSearch(View btn) {
        View nameSearchView = getView().findViewById(R.id.name);
        nameSearchView.setBackgroundResource(R.drawable.radio_btn_on);

        View ingredientSearchView = getView().findViewById(R.id.ingredient_textview);
        ingredientSearchView.setBackgroundResource(R.drawable.radio_btn_off);

        nameSearchSelected = true;
        runSearch(searchView.getQuery().toString());
    }

    /**
     * Mirror of selectNameSearch for ingredient mode.
     */
    private void selectIngredientSearch(View btn) {
        View ingredientSearchView = getView().findViewById(R.id.ingredient_textview);
        ingredientSearchView.setBackgroundResource(R.drawable.radio_btn_on);

        View nameSearchView = getView().findViewById(R.id.name);
        nameSearchView.setBackgroundResource(R.drawable.radio_btn_off);

        nameSearchSelected = false;
        runSearch(searchView.getQuery().toString());
    }


    /**
     * Entry point for every live search. Text under two characters, including null and empty,
     * resets the screen to the background with no list, prompt or spinner. Longer text starts a
     * new SearchTask with the activity as context. Example: typing e clears results, and typing eg
     * then queries.
     */
    private void runSearch(String searchFor) {
        System.out.println("Search Text:" + searchFor);
        if (searchTask != null) {
            // With false, a query already running may finish, but its onPostExecute does not run.
            searchTask.cancel(false);
        }

        if (searchFor == null || searchFor.equalsIgnoreCase("") || searchFor.length() < 2) {
            chefBackground.setVisibility(View.VISIBLE);
            contributeLayout.setVisibility(View.GONE);
            resultsList.setVisibility(View.GONE);
            // the cancelled search no longer hides its progress bar
            progressBar.setVisibility(View.GONE);
            results.clear();
            return;
        }

        chefBackground.setVisibility(View.GONE);
        searchTask = new SearchTask(getActivity(), searchFor);
        searchTask.execute();
    }

    /**
     * A fresh adapter is built on each call. A non-empty list is shown with the prompt hidden; a
     * null or empty one hides the list and shows the contribute prompt instead.
     */
    private void showResults(List<NameMatch> results) {
        progressBar.setVisibility(View.GONE);

        SearchResultAdapter adapter = new SearchResultAdapter(
                results, getActivity(), this);
        resultsList.setAdapter(adapter);

        if (results != null && results.size() > 0) {
            System.out.println("Adapter called- list size:" + results.size());
            resultsList.setVisibility(View.VISIBLE);
            chefBackground.setVisibility(View.GONE);
            contributeLayout.setVisibility(View.GONE);
        } else {
            System.out.println("Adapter called- list size:0");
            resultsList.setVisibility(View.GONE);
            contributeLayout.setVisibility(View.VISIBLE);
            chefBackground.setVisibility(View.GONE);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_search, container, false);
    }

    /**
     * Puts the name of the match at position into the search box, which fires onQueryTextChange
     * and so a new live search. With isSelected true the SearchView also submits it, reaching
     * submitSearch through the listener. position must lie within results and isSelected must be
     * non-null, since it is unboxed.
     */
    public void setQueryFromResult(int position, Boolean isSelected) {
        String name = results.get(position).getName();
        searchView.setQuery(name, isSelected);
    }
}
