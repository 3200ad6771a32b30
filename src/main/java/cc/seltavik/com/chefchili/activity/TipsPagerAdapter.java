/*
 * Supplies the pages of a ViewPager, one per title, each a RecyclerView of tips from
 * DatabaseHelper for the given category and sub-category. Tip groups are loaded lazily in title
 * order and kept in tipGroups, which the caller may pass in so that earlier loads are reused.
 * Scrolling a page to its end fetches up to PAGE_SIZE more rows, appends them to that page's group
 * and hands everything to the hosting activity's reloadTips. The container's context must be a
 * TipsActivity, since its progress bar and reloadTips are reached by casting to it.
 */
package cc.seltavik.com.chefchili.activity;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cc.seltavik.com.chefchili.adapter.TipsAdapter;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.DishItem;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.List;

public class TipsPagerAdapter extends PagerAdapter {
    private final ArrayList<String> titles;
    /**
     * Index i holds the group for titles.get(i); instantiateItem fills any gap below a requested
     * page, so the list has no holes.
     */
    public List<DishItem> tipGroups = new ArrayList<>();
    /**
     * Rows fetched per query, both for a page's first load and for each later chunk.
     */
    private static final Integer PAGE_SIZE = 100;
    /**
     * A scroll target applied only to the page at expandedPosition; see instantiateItem.
     */
    private int scrollPosition, expandedPosition;
    private TipsAdapter tipsAdapter;
    private RecyclerView recyclerView;
    /**
     * Shared by every page's scroll listener. It is cleared while a fetch runs and set again after
     * reloadTips returns, so scroll callbacks during a fetch start no second one.
     */
    private boolean loading = true;
    /**
     * Last values read by the scroll listener, kept as fields shared across pages.
     */
    int visibleCount, totalCount, firstVisible;
    private String category, subCategory;
    private Context context;


    /**
     * A null tipGroups keeps the empty list, so every group is then loaded on demand.
     */
    public TipsPagerAdapter(String category, String subCategory, ArrayList<String> titles, List<DishItem> tipGroups, int scrollPosition, int expandedPosition) {
        this.category = category;
        this.titles = titles;
        this.subCategory = subCategory;
        this.scrollPosition = scrollPosition;
        this.expandedPosition = expandedPosition;
        if (tipGroups != null) {
            this.tipGroups = tipGroups;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Pages follow titles, so tipGroups can hold fewer entries than there are pages until
        // later pages are built.
        return titles.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // An out-of-range position gives null rather than throwing.
        try {
            return titles.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = container.getContext();
        // Groups are appended in title order, so the groups of skipped titles up to position are
        // loaded first. An existing group is reused without a new query.
        while (tipGroups.size() < position + 1) {
            tipGroups.add(DatabaseHelper.getInstance(context).getTips(titles.get(tipGroups.size()), category, subCategory, 0, PAGE_SIZE));
        }
        View view = inflater.inflate(R.layout.tips_fragment_layout, null);
        container.addView(view);

        recyclerView = view.findViewById(R.id.list_gplaycard_cab);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                // Load the next page of tips once the end of the list is reached
                if (loading && (tipGroups.get(position).getItems().size() < tipGroups.get(position).getTotalCount())) {
                    // The end is reached when the first visible index plus the visible children
                    // equals the item count, for example 10 + 5 == 15. The next query starts at
                    // offset totalCount, the rows already listed, so with 100 loaded it asks for
                    // rows from 100 on.
                    if ((visibleCount + firstVisible) == totalCount) {
                        loading = false;
                        ((TipsActivity) context).progressBar.setVisibility(View.VISIBLE);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The fetched rows are appended to this page's group. The activity then
                        // gets visibleCount + firstVisible as the position to return to.
                        DishItem moreTips = DatabaseHelper.getInstance(context).getTips(titles.get(position), category, subCategory, totalCount, PAGE_SIZE);
                        tipGroups.get(position).addItems(moreTips);

                        ((TipsActivity) context).reloadTips(titles, tipGroups, category, position, visibleCount + firstVisible);

                        loading = true;
                    }
                }
            }
        });
        tipsAdapter = new TipsAdapter(view.getContext(), tipGroups.get(position));
        recyclerView.setAdapter(tipsAdapter);

        // A scrollPosition of 0 means there is nothing to restore. Only the page at
        // expandedPosition gets it.
        if (expandedPosition == position && scrollPosition != 0) {
            layoutManager.scrollToPositionWithOffset(scrollPosition, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // An empty group shows the placeholder text view instead of rows.
        if (tipGroups.get(position).getItems().size() == 0) {
            view.findViewById(R.id.textview).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.textview).setVisibility(View.GONE);
        }
        // Hides the activity's progress bar once a late enough page is built. With more than five
        // titles, that is any page from index 5 on. Otherwise it is the last page, but only when
        // category or subCategory is non-empty. Example: with 3 titles and a category, page 2
        // hides it.
        if (titles.size() > 5) {
            if (position >= 5) {
                ((TipsActivity) context).progressBar.setVisibility(View.GONE);
            }
        } else {
            if (category != null && !category.equalsIgnoreCase("")) {
                if (position == (titles.size() - 1)) {
                    ((TipsActivity) context).progressBar.setVisibility(View.GONE);
                }
            } else if (subCategory != null && !subCategory.equalsIgnoreCase("")) {
                if (position == (titles.size() - 1)) {
                    ((TipsActivity) context).progressBar.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * No adapter state is saved for the ViewPager to restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
