/*
 * Gives typed access to a second shopping-list layout, using a 7-entry id table and an 8-slot
 * array. Every slot goes to the base class, which stores only the root. The rebind cycle matches
 * the other bindings: invalidateAll marks work as pending, and executeBindings clears it without
 * touching any view.
 */
package cc.seltavik.com.chefchili.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cc.eggs.R;

public class ShoppingListEmptyBinding extends ShoppingListEmptyBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These indexes do not depend on ShoppingListBinding's, even where the ids match;
        // expandable_shopping_list is slot 2 here.
        sViewsWithIds.put(R.id.pb_shopping_list, 1);
        sViewsWithIds.put(R.id.expandable_shopping_list, 2);
        sViewsWithIds.put(R.id.no_items_layout, 3);
        sViewsWithIds.put(R.id.no_items, 4);
        sViewsWithIds.put(R.id.no_items_text_view, 5);
        sViewsWithIds.put(R.id.rr_as_required, 6);
        sViewsWithIds.put(R.id.tv_as_required, 7);
    }

    private long mDirtyFlags = -1L;

    public ShoppingListEmptyBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root at 0 and the 7 ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ShoppingListEmptyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[0] is cast to RelativeLayout and becomes rootLayout. The other seven casts only
        // have to match the types of the base parameters.
        super(bindingComponent, root, 0,
                (ExpandableListView) bindings[2],
                (RelativeLayout) bindings[0],
                (ImageView) bindings[4],
                (RelativeLayout) bindings[3],
                (TextView) bindings[5],
                (ProgressBar) bindings[1],
                (RelativeLayout) bindings[6],
                (TextView) bindings[7]);
        // rootLayout is the root view: its mapping tag is cleared, and this binding is stored on
        // it instead.
        this.rootLayout.setTag(null);
        setRootTag(root);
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
        // Only resets the flag, since nothing is bound.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
