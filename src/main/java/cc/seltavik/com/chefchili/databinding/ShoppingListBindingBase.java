/*
 * Holds the shopping-list views as final fields, each set once in the constructor. Of the 16 views
 * passed in, 11 are kept. adView, navigationLayout, noItems, noItemsTextView and tvAsRequired are
 * accepted but not stored.
 */
package cc.seltavik.com.chefchili.databinding;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ShoppingListBindingBase extends ViewDataBinding {

    @NonNull
    public final ExpandableListView expandableShoppingList;

    @NonNull
    public final LinearLayout llByIngredients;

    @NonNull
    public final LinearLayout llByRecipe;

    /**
     * Comes from slot 0, the root view. The subclass clears its tag after construction.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final RelativeLayout noItemsLayout;

    /**
     * Holds R.id.pb_shopping_list, slot 1 in ShoppingListBinding.
     */
    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout rrAsRequired;

    @NonNull
    public final TextView tvByIngredients;

    @NonNull
    public final TextView tvByRecipe;

    @NonNull
    public final View viewByIngredients;

    @NonNull
    public final View viewByRecipe;

    // Some of the passed views are not kept as fields.
    protected ShoppingListBindingBase(@Nullable Object bindingComponent, @NonNull View root,
                                      int localFieldCount, LinearLayout adView, ExpandableListView expandableShoppingList,
                                      LinearLayout llByIngredients, LinearLayout llByRecipe, RelativeLayout rootLayout,
                                      LinearLayout navigationLayout, ImageView noItems, RelativeLayout noItemsLayout,
                                      TextView noItemsTextView, ProgressBar progressBar, RelativeLayout rrAsRequired,
                                      TextView tvAsRequired, TextView tvByIngredients, TextView tvByRecipe,
                                      View viewByIngredients, View viewByRecipe) {
        // localFieldCount is 0 from the subclass, so no observable fields are tracked.
        super(bindingComponent, root, localFieldCount);
        this.expandableShoppingList = expandableShoppingList;
        this.llByIngredients = llByIngredients;
        this.llByRecipe = llByRecipe;
        this.rootLayout = rootLayout;
        this.noItemsLayout = noItemsLayout;
        this.progressBar = progressBar;
        this.rrAsRequired = rrAsRequired;
        this.tvByIngredients = tvByIngredients;
        this.tvByRecipe = tvByRecipe;
        this.viewByIngredients = viewByIngredients;
        this.viewByRecipe = viewByRecipe;
    }
}
