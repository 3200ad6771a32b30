/*
 * The base for the empty shopping-list binding. It takes eight typed views from the subclass and
 * keeps only rootLayout as a final field.
 */
package cc.seltavik.com.chefchili.databinding;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ShoppingListEmptyBindingBase extends ViewDataBinding {

    /**
     * Filled from slot 0 of the mapped array, which is the layout root.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    // Only the root layout is kept as a field.
    protected ShoppingListEmptyBindingBase(@Nullable Object bindingComponent, @NonNull View root,
                                           int localFieldCount, ExpandableListView expandableShoppingList,
                                           RelativeLayout rootLayout, ImageView noItems, RelativeLayout noItemsLayout,
                                           TextView noItemsTextView, ProgressBar progressBar,
                                           RelativeLayout rrAsRequired, TextView tvAsRequired) {
        // Receives localFieldCount 0 from the subclass, so no observable fields are tracked.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
    }
}
