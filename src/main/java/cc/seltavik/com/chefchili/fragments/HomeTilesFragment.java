/*
 * Shows the home screen's category tiles in a list and opens the screen each tile stands for.
 * onCreate gets the HomeViewModel, onActivityCreated wires the views and observes the tile list,
 * and showTiles swaps the progress bar for an adapter. A tile tap plays a press animation, then
 * openTile dispatches on the tile's English name. The Taste Buds and Courses tiles count openings
 * in shared preferences and may show an interstitial ad first, after which onSelectionChanged
 * finishes the opening. A floating search button opens search and hides while the list scrolls.
 */
package cc.seltavik.com.chefchili.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.activity.AppliancesList;
import cc.seltavik.com.chefchili.activity.CookWith;
import cc.seltavik.com.chefchili.activity.CourseList;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.RecipeListActivity;
import cc.seltavik.com.chefchili.activity.Search;
import cc.seltavik.com.chefchili.activity.TipsActivity;
import cc.seltavik.com.chefchili.adapter.HomeTilesAdapter;
import cc.seltavik.com.chefchili.callbacks.ItemClickCallback;
import cc.seltavik.com.chefchili.callbacks.SelectionCallback;
import cc.seltavik.com.chefchili.callbacks.TaskCallback;
import cc.seltavik.com.chefchili.dto.HomeCategory;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.ScrollingLinearLayoutManager;
import cc.seltavik.com.chefchili.viewmodel.HomeViewModel;

import com.seltavik.cc.eggs.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class HomeTilesFragment extends Fragment implements SelectionCallback {
    private FloatingActionButton fab;
    private HomeViewModel viewModel;
    private RecyclerView recyclerView;
    /**
     * Last list delivered by the view model. openTile reads tiles from it by adapter position, so
     * it must match what the adapter shows.
     */
    private ArrayList<HomeCategory> categories;
    private ItemClickCallback itemClickListener;
    private ProgressBar progressBar;
    private int interstitialType = -1; // 1 means course list, 2 means taste bud
    /**
     * Position of the last tapped tile, kept so onSelectionChanged can open it once the
     * interstitial ends.
     */
    private int clickedPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_tile_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = getView().findViewById(R.id.home_tiles);
        progressBar = getView().findViewById(R.id.progress_bar);
        fab = getView().findViewById(R.id.fab_search);
        fab.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_search_btn_head));
        fab.setOnClickListener(this::onSearchClicked);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new ScrollingLinearLayoutManager(getContext(), getResources().getInteger(R.integer.recipe_list_grid_items_row), RecyclerView.VERTICAL, false));
        recyclerView.setMotionEventSplittingEnabled(false);
        // There is no adapter until the tiles arrive. The progress bar shows meanwhile, and
        // showTiles hides it.
        recyclerView.setAdapter(null);
        progressBar.setVisibility(View.VISIBLE);
        Observer<ArrayList<HomeCategory>> observer = this::showTiles;
        // Bound to the view, not the activity: a fragment replaced when Home is recreated (theme
        // change) must stop receiving the tiles.
        viewModel.loadHomeItems().observe(getViewLifecycleOwner(), observer);
        // The search button slides down by its own height and fades while the list is dragged or
        // flung, and returns over 1.5 seconds once scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    fab.animate().translationY(fab.getHeight()).alpha(0f).setDuration(500);
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    fab.animate().translationY(fab.getHeight()).alpha(0f).setDuration(500);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.animate().translationY(0).alpha(1.0f).setDuration(1500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        itemClickListener = this::onTileClicked;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here because onActivityCreated, which runs later, observes it. It is scoped to
        // this fragment.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
    }

    /**
     * Hides the progress bar on every delivery. A null list leaves the current adapter and
     * categories in place; otherwise a new adapter is built over the list.
     */
    private void showTiles(ArrayList<HomeCategory> homeItems) {
        progressBar.setVisibility(View.GONE);
        if (homeItems != null) {
            categories = homeItems;
            HomeTilesAdapter homeTilesAdapter = new HomeTilesAdapter(getContext(), homeItems, itemClickListener);
            recyclerView.setAdapter(homeTilesAdapter);
        }
    }

    /**
     * The list's enabled flag acts as a lock. The animation's onStart callback clears it, so taps
     * during the animation are dropped, and it is set again just before the tile opens.
     */
    private void onTileClicked(View view, int position) {
        if (recyclerView != null && recyclerView.isEnabled()) {
            clickedPosition = position;
            AppUtils.animatePress(view, new TaskCallback() {
                @Override
                public void onStart() {
                    recyclerView.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    recyclerView.setEnabled(true);
                    openTile(position);
                }
            });

        }
    }

    private void openTile(int position) {
        // Dispatch is on the English name, while the displayed title is passed on as the title
        // extra. A name matching no case opens nothing.
        String name = categories.get(position).getEnglishName();
        switch (name) {
            case "Taste Buds":
                // from the third opening on, non-premium users get an interstitial first
                if (BaseActivity.getPreferences(getContext()).getInt("taste_bud_interstitial_count", 0) >= 3
                        && AppUtils.isNetworkAvailable(getActivity()) && !BaseActivity.getPreferences(getContext()).getBoolean("ispremium", false)) {
                    // Trace: with no stored count, the check reads 0 and the else branch writes 1
                    // + 1 = 2, the next opening writes 3, and the one after shows the ad. The
                    // count is reset here and again in onSelectionChanged, whose openTile then
                    // takes the else branch and stores 1. From then on every third opening shows
                    // the ad.
                    BaseActivity.getEditor(getContext()).putInt("taste_bud_interstitial_count", 0).apply();
                    // Tells onSelectionChanged which counter to reset. This fragment goes to
                    // showInterstitialAd as the SelectionCallback, so the tile is opened from
                    // onSelectionChanged instead of here.
                    interstitialType = 2;
                    ((BaseActivity) getActivity()).showInterstitialAd(this);
                } else {
                    BaseActivity.getEditor(getContext()).putInt("taste_bud_interstitial_count", BaseActivity.getPreferences(getContext()).getInt("taste_bud_interstitial_count", 1) + 1).apply();
                    Intent intent = new Intent(getActivity(), CourseList.class);
                    intent.putExtra("title", categories.get(position).getTitle());
                    intent.putExtra("tableName", "taste_bud");
                    getActivity().startActivity(intent);
                }
                break;
            case "Cook With":
                // intent and bundle are declared in this case. By Java's switch scoping the later
                // cases reuse them, each assigning before use.
                Intent intent = new Intent(getActivity(), CookWith.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", categories.get(position).getTitle());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case "Courses":
                // Same counting scheme as Taste Buds, with its own preference key and
                // interstitialType 1.
                if (BaseActivity.getPreferences(getContext()).getInt("course_list_interstitial_count", 0) >= 3
                        && !BaseActivity.getPreferences(getContext()).getBoolean("ispremium", false) && AppUtils.isNetworkAvailable(getActivity())) {
                    BaseActivity.getEditor(getContext()).putInt("course_list_interstitial_count", 0).apply();
                    interstitialType = 1;
                    ((BaseActivity) getActivity()).showInterstitialAd(this);
                } else {
                    BaseActivity.getEditor(getContext()).putInt("course_list_interstitial_count", BaseActivity.getPreferences(getContext()).getInt("course_list_interstitial_count", 1) + 1).apply();
                    intent = new Intent(getActivity(), CourseList.class);
                    intent.putExtra("title", categories.get(position).getTitle());
                    intent.putExtra("tableName", "course");
                    getActivity().startActivity(intent);
                }
                break;
            case "Accompaniment":
                intent = new Intent(getActivity(), CourseList.class);
                intent.putExtra("title", categories.get(position).getTitle());
                intent.putExtra("tableName", "food_type");
                getActivity().startActivity(intent);
                break;
            case "Appliances":
                intent = new Intent(getActivity(), AppliancesList.class);
                intent.putExtra("title", categories.get(position).getTitle());
                getActivity().startActivity(intent);
                break;
            case "Cooking Type":
                intent = new Intent(getActivity(), CourseList.class);
                intent.putExtra("title", categories.get(position).getTitle());
                intent.putExtra("tableName", "action");
                getActivity().startActivity(intent);
                break;
            case "Tips":
                intent = new Intent(getActivity(), TipsActivity.class);
                getActivity().startActivity(intent);
                break;
            case "All Recipes":
                intent = new Intent(getActivity(), RecipeListActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("recipe_from_parcelable", new RecipeFrom.Builder("AllRecipes").build());
                bundle.putBoolean("AllRecipes", true);
                bundle.putString("title", categories.get(position).getTitle());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case "EduBank":
                intent = new Intent(getActivity(), RecipeListActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("recipe_from_parcelable", new RecipeFrom.Builder("EduBank").build());
                bundle.putString("title", categories.get(position).getTitle());
                bundle.putBoolean("fromFavorites", true);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().setResult(2);
                break;

        }
    }

    /**
     * The button is disabled for one second so a quick second tap does not open search twice. The
     * Handler posts to the looper of the thread that creates it, here the main thread.
     */
    private void onSearchClicked(View view){
        if (fab.isEnabled()){
            fab.setEnabled(false);
            new Handler().postDelayed(this::enableSearchButton, 1000);
            Intent intent = new Intent(getContext(), Search.class);
            intent.putExtra("bk_from_home", true);
            startActivity(intent);
        }
    }

    private void enableSearchButton(){
        fab.setEnabled(true);
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        // resets the counter of the pending category and opens the clicked tile
        String key = "";
        // selected is not read. interstitialType was set by openTile just before the ad. openTile
        // then looks the tile up again by clickedPosition and, with the counter at 0, takes the
        // no-ad branch, which stores 1 and opens the screen.
        if (interstitialType == 1) {
            key = "course_list_interstitial_count";
        } else if (interstitialType == 2) {
            key = "taste_bud_interstitial_count";
        }
        BaseActivity.getEditor(getContext()).putInt(key, 0).apply();
        openTile(clickedPosition);
    }
}
