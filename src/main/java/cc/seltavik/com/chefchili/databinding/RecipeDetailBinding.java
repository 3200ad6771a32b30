/*
 * Gives typed access to the views of one inflated layout and binds no data to them. A static table
 * gives 83 view ids the slots 1 through 83. The public constructor has ViewDataBinding.mapBindings
 * fill an 84-slot array from the root. The private constructor casts each slot to its widget type
 * and passes them all to the base class in one call. After that the dirty-flag methods run the
 * usual rebind cycle: invalidateAll marks work as pending, requestRebind schedules it, and
 * executeBindings clears the flag without writing to any view.
 */
package cc.seltavik.com.chefchili.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.widget.CircleImageView;

import com.seltavik.cc.eggs.R;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

/**
 * Holds no bound variables and tracks no observable fields, so mDirtyFlags is its only state of
 * its own. All the view references come from the base-class constructor.
 */
public class RecipeDetailBinding extends RecipeDetailBindingBase {

    /**
     * Set to null below, so mapBindings resolves no included layouts for this binding.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Keys are resource ids and values are slot indexes in the array that mapBindings returns.
        // Slot 0 is not listed because the constructor reads the root view from bindings[0]. Each
        // index must agree with the cast used for that slot in the private constructor:
        // R.id.action_play maps to 44, and bindings[44] is cast to Button.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_layout, 1);
        sViewsWithIds.put(R.id.coordinate_layout, 2);
        sViewsWithIds.put(R.id.app_bar_layout, 3);
        sViewsWithIds.put(R.id.collapsing_toolbar_layout, 4);
        sViewsWithIds.put(R.id.recipe_image, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.title, 7);
        sViewsWithIds.put(R.id.print_layout, 8);
        sViewsWithIds.put(R.id.print_image_view, 9);
        sViewsWithIds.put(R.id.print_text, 10);
        sViewsWithIds.put(R.id.share_layout, 11);
        sViewsWithIds.put(R.id.share_image_view, 12);
        sViewsWithIds.put(R.id.share_text, 13);
        sViewsWithIds.put(R.id.recipe_name_layout, 14);
        sViewsWithIds.put(R.id.recipe_name, 15);
        sViewsWithIds.put(R.id.recipe_rating, 16);
        sViewsWithIds.put(R.id.edubank, 17);
        sViewsWithIds.put(R.id.nested_scroll_view, 18);
        sViewsWithIds.put(R.id.serving_image, 19);
        sViewsWithIds.put(R.id.title_serving, 20);
        sViewsWithIds.put(R.id.serving_count, 21);
        sViewsWithIds.put(R.id.calories_image, 22);
        sViewsWithIds.put(R.id.title_calorie, 23);
        sViewsWithIds.put(R.id.calories_count, 24);
        sViewsWithIds.put(R.id.time_image, 25);
        sViewsWithIds.put(R.id.title_time, 26);
        sViewsWithIds.put(R.id.total_time, 27);
        sViewsWithIds.put(R.id.time_unit, 28);
        sViewsWithIds.put(R.id.nutrition_layout, 29);
        sViewsWithIds.put(R.id.text_nutrition, 30);
        sViewsWithIds.put(R.id.menu_planner_layout, 31);
        sViewsWithIds.put(R.id.text_menu_planner, 32);
        sViewsWithIds.put(R.id.add_all_ingredient_to_shopping_list, 33);
        sViewsWithIds.put(R.id.text_add_all_ingredient, 34);
        sViewsWithIds.put(R.id.ingredients_recycler_view, 35);
        sViewsWithIds.put(R.id.native_layout1, 36);
        sViewsWithIds.put(R.id.native_template1, 37);
        sViewsWithIds.put(R.id.native_promo_image, 38);
        sViewsWithIds.put(R.id.method_title, 39);
        sViewsWithIds.put(R.id.method_text, 40);
        sViewsWithIds.put(R.id.handsfree_layout, 41);
        sViewsWithIds.put(R.id.text_handsfree, 42);
        sViewsWithIds.put(R.id.action_button_layout, 43);
        sViewsWithIds.put(R.id.action_play, 44);
        sViewsWithIds.put(R.id.action_replay, 45);
        sViewsWithIds.put(R.id.action_pause, 46);
        sViewsWithIds.put(R.id.photo_video_share_layout, 47);
        sViewsWithIds.put(R.id.text_video, 48);
        sViewsWithIds.put(R.id.tv_review_heading, 49);
        sViewsWithIds.put(R.id.user_review_detail_layout, 50);
        sViewsWithIds.put(R.id.review_user_image_layout, 51);
        sViewsWithIds.put(R.id.iv_review_user_image, 52);
        sViewsWithIds.put(R.id.review_detail_user_layout, 53);
        sViewsWithIds.put(R.id.tv_review_user_name, 54);
        sViewsWithIds.put(R.id.tv_review_date, 55);
        sViewsWithIds.put(R.id.user_review_rating, 56);
        sViewsWithIds.put(R.id.iv_review_edit, 57);
        sViewsWithIds.put(R.id.description_layout_main, 58);
        sViewsWithIds.put(R.id.review_description_layout, 59);
        sViewsWithIds.put(R.id.tv_review_description, 60);
        sViewsWithIds.put(R.id.view_all_reviews_layout, 61);
        sViewsWithIds.put(R.id.tv_view_all_reviews, 62);
        sViewsWithIds.put(R.id.write_review_layout_main, 63);
        sViewsWithIds.put(R.id.write_review_inner_layout, 64);
        sViewsWithIds.put(R.id.tv_write_review, 65);
        sViewsWithIds.put(R.id.login_for_review_layout_main, 66);
        sViewsWithIds.put(R.id.login_for_review_inner_layout, 67);
        sViewsWithIds.put(R.id.tv_login_for_review, 68);
        sViewsWithIds.put(R.id.native_layout2, 69);
        sViewsWithIds.put(R.id.native_template2, 70);
        sViewsWithIds.put(R.id.tags_layout, 71);
        sViewsWithIds.put(R.id.tags_title, 72);
        sViewsWithIds.put(R.id.tags_recycler_view, 73);
        sViewsWithIds.put(R.id.start_video, 74);
        sViewsWithIds.put(R.id.similar_recipes_layout, 75);
        sViewsWithIds.put(R.id.similar_recipes, 76);
        sViewsWithIds.put(R.id.similar_recipes_recycler_view, 77);
        sViewsWithIds.put(R.id.recipe_next_previous_layout, 78);
        sViewsWithIds.put(R.id.previous_recipe, 79);
        sViewsWithIds.put(R.id.next_recipe, 80);
        sViewsWithIds.put(R.id.detailAdViewLL, 81);
        sViewsWithIds.put(R.id.adView, 82);
        // R.id.nv takes 83, the highest index here, which is why the array length passed to
        // mapBindings is 84.
        sViewsWithIds.put(R.id.nv, 83);
    }

    /**
     * Starts at -1L, with all 64 bits set, so the binding counts as having pending work even
     * before the constructor's invalidateAll sets it to 1L. Only zero versus nonzero is ever
     * tested.
     */
    private long mDirtyFlags = -1L;

    /**
     * The public entry point. Java requires the this(...) call to come first, so the mapping runs
     * inline as an argument, and the slot array exists before the private constructor calls super.
     */
    public RecipeDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 84 is the array length: one slot for the root plus the 83 ids in sViewsWithIds. An index
        // added to the table above 83 would not fit unless this number grows with it.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 84, sIncludes, sViewsWithIds));
    }

    private RecipeDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument is bindings[i] cast to the type the base constructor expects, in the order
        // of its parameters, not in index order. For example, the fifth view argument is
        // bindings[82], the slot of R.id.adView. A view whose real class differs from its cast
        // throws ClassCastException here. The 0 is the local field count, so no observable fields
        // are registered.
        super(bindingComponent, root, 0,
                (LinearLayout) bindings[43],
                (Button) bindings[46],
                (Button) bindings[44],
                (Button) bindings[45],
                (LinearLayout) bindings[82],
                (ImageView) bindings[33],
                (AppBarLayout) bindings[3],
                (TextView) bindings[24],
                (ImageView) bindings[22],
                (CollapsingToolbarLayout) bindings[4],
                (CoordinatorLayout) bindings[2],
                (LinearLayout) bindings[58],
                (LinearLayout) bindings[81],
                (DrawerLayout) bindings[0],
                (CircleImageView) bindings[17],
                (LinearLayout) bindings[41],
                (RecyclerView) bindings[35],
                (ImageView) bindings[57],
                (ImageView) bindings[52],
                (LinearLayout) bindings[67],
                (LinearLayout) bindings[66],
                (RelativeLayout) bindings[1],
                (LinearLayout) bindings[31],
                (TextView) bindings[40],
                (TextView) bindings[39],
                (RelativeLayout) bindings[36],
                (RelativeLayout) bindings[69],
                (ImageView) bindings[38],
                (TemplateView) bindings[37],
                (TemplateView) bindings[70],
                (NestedScrollView) bindings[18],
                (ImageView) bindings[80],
                (LinearLayout) bindings[29],
                (NavigationView) bindings[83],
                (LinearLayout) bindings[47],
                (ImageView) bindings[79],
                (ImageView) bindings[9],
                (LinearLayout) bindings[8],
                (TextView) bindings[10],
                (ImageView) bindings[5],
                (TextView) bindings[15],
                (LinearLayout) bindings[14],
                (RelativeLayout) bindings[78],
                (RatingBar) bindings[16],
                (LinearLayout) bindings[59],
                (LinearLayout) bindings[53],
                (RelativeLayout) bindings[51],
                (TextView) bindings[21],
                (ImageView) bindings[19],
                (ImageView) bindings[12],
                (LinearLayout) bindings[11],
                (TextView) bindings[13],
                (TextView) bindings[76],
                (LinearLayout) bindings[75],
                (RecyclerView) bindings[77],
                (TextView) bindings[74],
                (LinearLayout) bindings[71],
                (RecyclerView) bindings[73],
                (TextView) bindings[72],
                (TextView) bindings[34],
                (TextView) bindings[42],
                (TextView) bindings[32],
                (TextView) bindings[30],
                (TextView) bindings[48],
                (ImageView) bindings[25],
                (TextView) bindings[28],
                (TextView) bindings[7],
                (TextView) bindings[23],
                (TextView) bindings[20],
                (TextView) bindings[26],
                (Toolbar) bindings[6],
                (TextView) bindings[27],
                (TextView) bindings[68],
                (TextView) bindings[55],
                (TextView) bindings[60],
                (TextView) bindings[49],
                (TextView) bindings[54],
                (TextView) bindings[62],
                (TextView) bindings[65],
                (LinearLayout) bindings[50],
                (RatingBar) bindings[56],
                (LinearLayout) bindings[61],
                (LinearLayout) bindings[64],
                (LinearLayout) bindings[63]);
        // Clears the root view's tag after mapping has read it. setRootTag on the next line then
        // stores this binding on the root so it can be found from the view later.
        this.drawerLayout.setTag(null);
        setRootTag(root);
        // Comes last so the binding is marked dirty and a rebind is requested only after every
        // view reference has been assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Locking on the binding makes this write visible to hasPendingBindings and
        // executeBindings if they run on another thread.
        synchronized (this) {
            // Uses 1L rather than -1L. With no expressions to track, any nonzero value just means
            // a rebind is pending.
            mDirtyFlags = 1L;
        }
        // Leaves scheduling to the library instead of calling executeBindings directly.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings runs, and true again after each
            // invalidateAll.
            return mDirtyFlags != 0L;
        }
    }

    /**
     * Returns false for every id, so a change notification never triggers a rebind. The
     * constructor passed 0 local fields to super, so none are registered anyway.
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

    /**
     * The rebind pass has no expressions to evaluate, so it only resets the flag to 0.
     * hasPendingBindings then reports false until the next invalidateAll.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
