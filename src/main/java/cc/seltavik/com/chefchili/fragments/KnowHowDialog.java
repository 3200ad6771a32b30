/*
 * Shows a full-screen, swipeable walkthrough built from bundled assets. Once the activity exists,
 * onActivityCreated decodes each image in the know_how_images asset folder, pairs image i with
 * title i and description i, and hands the list to setupViewPager, which wires the pager, its tab
 * indicator and a skip control. A page listener keeps the current page and the previous scroll
 * state; when a drag comes to rest without settling, the skip control hides on the next-to-last
 * page and the dialog closes on the last. An empty folder or a read failure closes the dialog
 * instead.
 */
package cc.seltavik.com.chefchili.fragments;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import cc.seltavik.com.chefchili.adapter.KnowHowPagerAdapter;
import cc.seltavik.com.chefchili.dto.KnowHowItem;

import com.seltavik.cc.eggs.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class KnowHowDialog extends DialogFragment {
    public ViewPager viewPager;

    private TextView skipView;

    /**
     * Page descriptions, indexed like the images, so there must be an entry for every image that
     * is loaded.
     */
    String[] descriptions = {"", "", "", "", "", "", "", ""};

    /**
     * Index of the selected page, written by onPageSelected and read to detect the last two pages.
     */
    public int currentPage = 0;

    String[] titles;

    /**
     * Scroll state from the previous callback; it is read before being overwritten, so the
     * listener can tell how a scroll ended.
     */
    private int pageState;

    private void closeDialog(View view) {
        dismiss();
    }

    private void setupViewPager(ArrayList<KnowHowItem> arrayList) {
        // Uses getView(), so this must run after onCreateView has returned, as it does when called
        // from onActivityCreated.
        skipView = getView().findViewById(R.id.textview_skip);

        skipView.setOnClickListener(v -> closeDialog(v));

        // Returning true for the back key consumes it, so back cannot close the walkthrough; other
        // keys return false and pass through.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        titles = getResources().getStringArray(R.array.know_how_title_array);

        getDialog().setTitle("Intro Text");
        // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
        getDialog().getWindow().setLayout(-1, -1);
        viewPager = getView().findViewById(R.id.viewpager);
        viewPager.setAdapter(new KnowHowPagerAdapter(arrayList, this));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The check runs before pageState is updated, so it sees the previous state. A
                // swipe to a new page goes dragging, settling, idle and is skipped; a drag
                // released straight to idle runs the last-page check.
                handlePageSelected(state);
                pageState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            private void handlePageSelected(int state) {
                // 0 is ViewPager.SCROLL_STATE_IDLE, so the check waits until scrolling has
                // stopped.
                if (state == 0) {
                    maybeDismissOnLastPage();
                }
            }

            private void maybeDismissOnLastPage() {
                if (!isPageStateSettling()) {
                    dismissIfLastPage();
                }
            }

            private boolean isPageStateSettling() {
                return pageState == ViewPager.SCROLL_STATE_SETTLING;
            }

            private void dismissIfLastPage() {
                // Example: with 5 pages lastPageIndex is 4, so resting on page 3 hides the skip
                // control and resting on page 4 dismisses the dialog.
                int lastPageIndex = viewPager.getAdapter().getCount() - 1;

                if (currentPage == lastPageIndex - 1) {
                    skipView.setVisibility(View.GONE);
                }

                if (currentPage == lastPageIndex) {
                    dismiss();
                }
            }
        });

        ((TabLayout) getView().findViewById(R.id.tab_layout)).setupWithViewPager(viewPager, true);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // 1 is Window.FEATURE_NO_TITLE. It must be requested before the dialog gets its content
        // view, which this fragment version sets as soon as the view exists.
        dialog.getWindow().requestFeature(1);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        AssetManager assetManager;
        InputStream inputStream;

        try {
            assetManager = getActivity().getAssets();

            ArrayList<KnowHowItem> knowHowItemArrayList = new ArrayList<>();

            String[] images = assetManager.list("know_how_images");

            // AssetManager.list returns an empty array for a missing or empty folder, so either
            // case closes the dialog before any view is set up.
            if (images == null || images.length <= 0) {
                dismiss();
            } else {
                titles = getResources().getStringArray(R.array.know_how_title_array);

                for (int i = 0; i < images.length; i++) {
                    inputStream = assetManager.open("know_how_images" + File.separator + images[i]);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    // Image i takes titles[i] and descriptions[i], so both arrays must hold at
                    // least as many entries as the folder has images.
                    KnowHowItem knowHowItem = new KnowHowItem(titles[i], descriptions[i], bitmap);

                    knowHowItemArrayList.add(knowHowItem);
                }

                if (knowHowItemArrayList.size() > 0) {
                    setupViewPager(knowHowItemArrayList);
                } else {
                    dismiss();
                }
            }

        } catch (IOException e) {
            // An IOException while listing or opening any image abandons the whole walkthrough and
            // closes the dialog.
            e.printStackTrace();
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent; the dialog window supplies the container.
        return layoutInflater.inflate(R.layout.know_how_fragment, null, false);
    }
}
