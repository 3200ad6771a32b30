package cc.seltavik.com.chefchili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cc.seltavik.com.chefchili.dto.KnowHowItem;
import cc.seltavik.com.chefchili.fragments.KnowHowDialog;
import cc.seltavik.com.chefchili.utils.TouchImageView;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;

/**
 * Pages of the know-how dialog. The next button on the last page closes the dialog instead of
 * paging.
 */
public class KnowHowPagerAdapter extends PagerAdapter {
    // arraylist for loading pages
    private ArrayList<KnowHowItem> pages;
    // dialog
    private KnowHowDialog parentFragment;

    public KnowHowPagerAdapter(ArrayList<KnowHowItem> pages, KnowHowDialog parentFragment) {
        this.pages = pages;
        this.parentFragment = parentFragment;
    }
    // go to previous page of the dialogue pager
    private void goPrevious(int position, View view) {
        // Does nothing on the first page, where prev is hidden anyway.
        if (position > 0) {
            parentFragment.viewPager.setCurrentItem(position - 1);
        }
    }
    // go to next page of the dialogue pager
    private void goNext(int position, View view) {
        // if the page position is not the last page then just increment the current page
        // else dismiss the dialog
        if (position < (pages.size() - 1)) {
            parentFragment.viewPager.setCurrentItem(position + 1);
        } else if (position == (pages.size() - 1)) {
            parentFragment.dismiss();
        }

    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the view from view group specified position
        container.removeView((View) object);
    }
    // return the total count of pages
    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.know_how_page_layout, null);

        TextView title = view.findViewById(R.id.title);
        TextView descriptionTxt = view.findViewById(R.id.description);
        TouchImageView image = view.findViewById(R.id.image);
        ImageView prev = view.findViewById(R.id.prev);
        ImageView next = view.findViewById(R.id.next);
        // PagerAdapter does not recycle pages and each one is freshly inflated, so hiding prev
        // needs no else branch.
        if (position == 0) {
            prev.setVisibility(View.INVISIBLE);
        }

        prev.setOnClickListener(v -> goPrevious(position, v));
        next.setOnClickListener(v -> goNext(position, v));

        title.setText(pages.get(position).getTitle());
        // INVISIBLE rather than GONE keeps the title's space, so an untitled page lays out like
        // the others.
        if (pages.get(position).getTitle().equalsIgnoreCase("")) {
            title.setVisibility(View.INVISIBLE);
        }
        descriptionTxt.setText(pages.get(position).getDescription());
        image.setImageBitmap(pages.get(position).getImage());

        // Add current view to the view group
        container.addView(view, 0);
        // Return current view
        return view;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

}
