/*
 * Gives typed access to another layout's views in the same way. A 23-entry id table yields a
 * 24-slot array from mapBindings, the slots are cast in the order of the base constructor's
 * parameters, and a dirty-flag cycle runs that never writes to a view. The views reached include a
 * list with a fast scroller, two radio groups and two progress bars.
 */
package cc.seltavik.com.chefchili.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.utils.FastScroller;

import com.seltavik.cc.eggs.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public class RecipeListBinding extends RecipeListBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots start at 1, because slot 0 holds the root that the constructor casts to
        // DrawerLayout. R.id.progress_bar1 takes slot 7 and R.id.progress_bar takes slot 21, so
        // swapping those two casts would mix up which bar the base class keeps.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.rewarded_video_label, 3);
        sViewsWithIds.put(R.id.marquee_text_video, 4);
        sViewsWithIds.put(R.id.watch_video_button, 5);
        sViewsWithIds.put(R.id.sync_progress_layout, 6);
        sViewsWithIds.put(R.id.progress_bar1, 7);
        sViewsWithIds.put(R.id.data_layout, 8);
        sViewsWithIds.put(R.id.recycler_view, 9);
        sViewsWithIds.put(R.id.fastscroller, 10);
        sViewsWithIds.put(R.id.transparent_layout, 11);
        sViewsWithIds.put(R.id.sorting_layout, 12);
        sViewsWithIds.put(R.id.sorting_by_group, 13);
        sViewsWithIds.put(R.id.popularity_radio_button, 14);
        sViewsWithIds.put(R.id.calorie_radio_button, 15);
        sViewsWithIds.put(R.id.alphabet_radio_button, 16);
        sViewsWithIds.put(R.id.sorting_order_group, 17);
        sViewsWithIds.put(R.id.ascending_radio_button, 18);
        sViewsWithIds.put(R.id.descending_radio_button, 19);
        sViewsWithIds.put(R.id.sorting_button, 20);
        sViewsWithIds.put(R.id.progress_bar, 21);
        sViewsWithIds.put(R.id.adView, 22);
        sViewsWithIds.put(R.id.nv, 23);
    }

    private long mDirtyFlags = -1L;

    public RecipeListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 is the root slot plus 23 ids, the highest being R.id.nv at 23.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }

    private RecipeListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the base constructor's parameters. bindings[22] (R.id.adView) comes
        // second, and bindings[11] (R.id.transparent_layout) is cast only to View, so any view
        // class fits that slot.
        super(bindingComponent, root, 0,
                (DrawerLayout) bindings[0],
                (LinearLayout) bindings[22],
                (RadioButton) bindings[16],
                (RadioButton) bindings[18],
                (RadioButton) bindings[15],
                (RelativeLayout) bindings[8],
                (RadioButton) bindings[19],
                (FastScroller) bindings[10],
                (TextView) bindings[4],
                (NavigationView) bindings[23],
                (RadioButton) bindings[14],
                (ProgressBar) bindings[21],
                (ProgressBar) bindings[7],
                (RecyclerView) bindings[9],
                (LinearLayout) bindings[3],
                (FloatingActionButton) bindings[20],
                (RadioGroup) bindings[13],
                (CardView) bindings[12],
                (RadioGroup) bindings[17],
                (RelativeLayout) bindings[6],
                (TextView) bindings[2],
                (Toolbar) bindings[1],
                (View) bindings[11],
                (TextView) bindings[5]);

        // Clears the mapping tag on the root; setRootTag then stores this binding on it.
        this.drawerLayout.setTag(null);
        setRootTag(root);

        // The last step, taken once every reference is set: it marks the binding dirty and
        // requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value means a rebind is pending; executeBindings resets it to 0.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    /**
     * Always returns false, since 0 local fields were registered in the constructor.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return false;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // With nothing bound, the pass only clears the flag, under the same lock that
        // invalidateAll and hasPendingBindings use.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
