/*
 * Gives typed access to a shopping-list layout. A 15-entry id table fills a 16-slot array through
 * mapBindings. The private constructor casts each slot and passes it to the base class, and the
 * dirty-flag methods run an empty rebind pass. The root in slot 0 is a RelativeLayout that the
 * base stores as rootLayout.
 */
package cc.seltavik.com.chefchili.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cc.eggs.R;

public class ShoppingListBinding extends ShoppingListBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // R.id.pb_shopping_list takes slot 1, and bindings[1] becomes the base class's progressBar
        // argument.
        sViewsWithIds.put(R.id.pb_shopping_list, 1);
        sViewsWithIds.put(R.id.navigation_layout, 2);
        sViewsWithIds.put(R.id.ll_by_recipe, 3);
        sViewsWithIds.put(R.id.tv_by_recipe, 4);
        sViewsWithIds.put(R.id.view_by_recipe, 5);
        sViewsWithIds.put(R.id.ll_by_ingredients, 6);
        sViewsWithIds.put(R.id.tv_by_ingredients, 7);
        sViewsWithIds.put(R.id.view_by_ingredients, 8);
        // The empty-list binding's table uses some of the same ids at different slots; there
        // expandable_shopping_list is 2, here it is 9. Each class's indexes are valid only against
        // its own table.
        sViewsWithIds.put(R.id.expandable_shopping_list, 9);
        sViewsWithIds.put(R.id.no_items_layout, 10);
        sViewsWithIds.put(R.id.no_items, 11);
        sViewsWithIds.put(R.id.no_items_text_view, 12);
        sViewsWithIds.put(R.id.rr_as_required, 13);
        sViewsWithIds.put(R.id.tv_as_required, 14);
        sViewsWithIds.put(R.id.adView, 15);
    }

    private long mDirtyFlags = -1L;

    public ShoppingListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 slots: index 0 for the root plus the 15 ids, the last being R.id.adView at 15.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ShoppingListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow ShoppingListBindingBase's parameter order. bindings[8] and bindings[5]
        // are cast only to View.
        super(bindingComponent, root, 0,
                (LinearLayout) bindings[15],
                (ExpandableListView) bindings[9],
                (LinearLayout) bindings[6],
                (LinearLayout) bindings[3],
                (RelativeLayout) bindings[0],
                (LinearLayout) bindings[2],
                (ImageView) bindings[11],
                (RelativeLayout) bindings[10],
                (TextView) bindings[12],
                (ProgressBar) bindings[1],
                (RelativeLayout) bindings[13],
                (TextView) bindings[14],
                (TextView) bindings[7],
                (TextView) bindings[4],
                (View) bindings[8],
                (View) bindings[5]);
        // Clears the root's mapping tag and then stores this binding on the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty only once all the references are set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero from construction until the first executeBindings, and again after each
            // invalidateAll.
            return mDirtyFlags != 0L;
        }
    }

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
        // Only clears the flag; no view is written.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
