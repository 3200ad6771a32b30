/*
 * Stores one public final reference to each view of the recipe detail layout, so screen code
 * reaches a view through a field instead of looking it up by id. The constructor hands the binding
 * component, root view and local field count to ViewDataBinding, then copies each view parameter
 * into the field of the same name. The class is abstract, so a subclass supplies the actual views
 * through this constructor.
 */
package cc.seltavik.com.chefchili.databinding;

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
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.widget.CircleImageView;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

/**
 * Holds the recipe detail views: the collapsing image header with print and share, name, rating and
 * favourite mark, servings, calories and time, the ingredient list with its actions, the method with
 * the hands-free controls, the review block, tags, similar recipes, previous/next, the ad slots and
 * the navigation drawer. What the data-binding compiler generates as the base of RecipeDetailBinding:
 * one final field per mapped view, in the order of the constructor's parameters (by field name).
 */
public abstract class RecipeDetailBindingBase extends ViewDataBinding {

    @NonNull
    public final LinearLayout actionButtonLayout;

    /**
     * Declared as Buttons, so callers reach Button methods on actionPause, actionPlay and
     * actionReplay without a cast.
     */
    @NonNull
    public final Button actionPause;

    @NonNull
    public final Button actionPlay;

    @NonNull
    public final Button actionReplay;

    /**
     * Declared as a LinearLayout, not an ad view type, so any ad view shown here has to be added
     * into it as a child.
     */
    @NonNull
    public final LinearLayout adView;

    @NonNull
    public final ImageView addAllIngredientToShoppingList;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final TextView caloriesCount;

    @NonNull
    public final ImageView caloriesImage;

    /**
     * The CollapsingToolbarLayout, AppBarLayout and CoordinatorLayout fields are held separately,
     * so each can be changed on its own.
     */
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbarLayout;

    @NonNull
    public final CoordinatorLayout coordinateLayout;

    @NonNull
    public final LinearLayout descriptionLayoutMain;

    @NonNull
    public final LinearLayout detailAdViewLL;

    @NonNull
    public final DrawerLayout drawerLayout; // aka root

    /**
     * Uses the app's own CircleImageView widget rather than a platform ImageView.
     */
    @NonNull
    public final CircleImageView edubank;

    @NonNull
    public final LinearLayout handsfreeLayout;

    /**
     * One of three RecyclerViews here, with similarRecipesRecyclerView and tagsRecyclerView; each
     * shows rows only once it has its own adapter and layout manager.
     */
    @NonNull
    public final RecyclerView ingredientsRecyclerView;

    @NonNull
    public final ImageView ivReviewEdit;

    @NonNull
    public final ImageView ivReviewUserImage;

    @NonNull
    public final LinearLayout loginForReviewInnerLayout;

    @NonNull
    public final LinearLayout loginForReviewLayoutMain;

    @NonNull
    public final RelativeLayout mainLayout;

    @NonNull
    public final LinearLayout menuPlannerLayout;

    @NonNull
    public final TextView methodText;

    @NonNull
    public final TextView methodTitle;

    /**
     * Numbered like nativeTemplate1 and nativeTemplate2; code working on the first ad slot uses
     * the fields ending in 1, and the second slot those ending in 2.
     */
    @NonNull
    public final RelativeLayout nativeLayout1;

    @NonNull
    public final RelativeLayout nativeLayout2;

    @NonNull
    public final ImageView nativePromoImage;

    /**
     * TemplateView comes from the Google native ad templates library, so these two fields are the
     * views that show native ads.
     */
    @NonNull
    public final TemplateView nativeTemplate1;

    @NonNull
    public final TemplateView nativeTemplate2;

    /**
     * A NestedScrollView, the kind of scroll view that takes part in nested scrolling with the
     * CoordinatorLayout and AppBarLayout.
     */
    @NonNull
    public final NestedScrollView nestedScrollView;

    @NonNull
    public final ImageView nextRecipe;

    @NonNull
    public final LinearLayout nutritionLayout;

    @NonNull
    public final NavigationView nv;

    @NonNull
    public final LinearLayout photoVideoShareLayout;

    @NonNull
    public final ImageView previousRecipe;

    @NonNull
    public final ImageView printImageView;

    @NonNull
    public final LinearLayout printLayout;

    @NonNull
    public final TextView printText;

    @NonNull
    public final ImageView recipeImage;

    @NonNull
    public final TextView recipeName;

    @NonNull
    public final LinearLayout recipeNameLayout;

    @NonNull
    public final RelativeLayout recipeNextPreviousLayout;

    /**
     * A RatingBar separate from userReviewRating, so setting one leaves the other's stars as they
     * were.
     */
    @NonNull
    public final RatingBar recipeRating;

    @NonNull
    public final LinearLayout reviewDescriptionLayout;

    @NonNull
    public final LinearLayout reviewDetailUserLayout;

    @NonNull
    public final RelativeLayout reviewUserImageLayout;

    @NonNull
    public final TextView servingCount;

    @NonNull
    public final ImageView servingImage;

    @NonNull
    public final ImageView shareImageView;

    @NonNull
    public final LinearLayout shareLayout;

    @NonNull
    public final TextView shareText;

    @NonNull
    public final TextView similarRecipes;

    @NonNull
    public final LinearLayout similarRecipesLayout;

    @NonNull
    public final RecyclerView similarRecipesRecyclerView;

    @NonNull
    public final TextView startVideo;

    @NonNull
    public final LinearLayout tagsLayout;

    @NonNull
    public final RecyclerView tagsRecyclerView;

    @NonNull
    public final TextView tagsTitle;

    @NonNull
    public final TextView textAddAllIngredient;

    @NonNull
    public final TextView textHandsfree;

    @NonNull
    public final TextView textMenuPlanner;

    @NonNull
    public final TextView textNutrition;

    @NonNull
    public final TextView textVideo;

    @NonNull
    public final ImageView timeImage;

    @NonNull
    public final TextView timeUnit;

    /**
     * Separate from recipeName; both are TextViews, so the two can be swapped when the views are
     * passed in without a compile error.
     */
    @NonNull
    public final TextView title;

    @NonNull
    public final TextView titleCalorie;

    @NonNull
    public final TextView titleServing;

    @NonNull
    public final TextView titleTime;

    /**
     * The androidx Toolbar, not the platform one, so it is the type to pass to AppCompat's
     * setSupportActionBar.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView totalTime;

    @NonNull
    public final TextView tvLoginForReview;

    @NonNull
    public final TextView tvReviewDate;

    @NonNull
    public final TextView tvReviewDescription;

    @NonNull
    public final TextView tvReviewHeading;

    @NonNull
    public final TextView tvReviewUserName;

    @NonNull
    public final TextView tvViewAllReviews;

    @NonNull
    public final TextView tvWriteReview;

    @NonNull
    public final LinearLayout userReviewDetailLayout;

    @NonNull
    public final RatingBar userReviewRating;

    @NonNull
    public final LinearLayout viewAllReviewsLayout;

    @NonNull
    public final LinearLayout writeReviewInnerLayout;

    @NonNull
    public final LinearLayout writeReviewLayoutMain;

    /**
     * Takes the binding component, the root view and the local field count for ViewDataBinding,
     * then one view per field in the same order as the fields are declared. Adding a view means
     * adding a field, a parameter and an assignment, and the subclass has to pass the new view in
     * the same position. Many parameters share a type (TextView, LinearLayout, ImageView), so
     * views passed in the wrong order still compile but fill the wrong fields.
     */
    protected RecipeDetailBindingBase(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount,
            LinearLayout actionButtonLayout, Button actionPause, Button actionPlay, Button actionReplay,
            LinearLayout adView, ImageView addAllIngredientToShoppingList, AppBarLayout appBarLayout,
            TextView caloriesCount, ImageView caloriesImage, CollapsingToolbarLayout collapsingToolbarLayout,
            CoordinatorLayout coordinateLayout, LinearLayout descriptionLayoutMain,
            LinearLayout detailAdViewLL, DrawerLayout drawerLayout, CircleImageView edubank,
            LinearLayout handsfreeLayout, RecyclerView ingredientsRecyclerView, ImageView ivReviewEdit,
            ImageView ivReviewUserImage, LinearLayout loginForReviewInnerLayout,
            LinearLayout loginForReviewLayoutMain, RelativeLayout mainLayout, LinearLayout menuPlannerLayout,
            TextView methodText, TextView methodTitle, RelativeLayout nativeLayout1,
            RelativeLayout nativeLayout2, ImageView nativePromoImage, TemplateView nativeTemplate1,
            TemplateView nativeTemplate2, NestedScrollView nestedScrollView, ImageView nextRecipe,
            LinearLayout nutritionLayout, NavigationView nv, LinearLayout photoVideoShareLayout,
            ImageView previousRecipe, ImageView printImageView, LinearLayout printLayout, TextView printText,
            ImageView recipeImage, TextView recipeName, LinearLayout recipeNameLayout,
            RelativeLayout recipeNextPreviousLayout, RatingBar recipeRating,
            LinearLayout reviewDescriptionLayout, LinearLayout reviewDetailUserLayout,
            RelativeLayout reviewUserImageLayout, TextView servingCount, ImageView servingImage,
            ImageView shareImageView, LinearLayout shareLayout, TextView shareText, TextView similarRecipes,
            LinearLayout similarRecipesLayout, RecyclerView similarRecipesRecyclerView, TextView startVideo,
            LinearLayout tagsLayout, RecyclerView tagsRecyclerView, TextView tagsTitle,
            TextView textAddAllIngredient, TextView textHandsfree, TextView textMenuPlanner,
            TextView textNutrition, TextView textVideo, ImageView timeImage, TextView timeUnit,
            TextView title, TextView titleCalorie, TextView titleServing, TextView titleTime, Toolbar toolbar,
            TextView totalTime, TextView tvLoginForReview, TextView tvReviewDate,
            TextView tvReviewDescription, TextView tvReviewHeading, TextView tvReviewUserName,
            TextView tvViewAllReviews, TextView tvWriteReview, LinearLayout userReviewDetailLayout,
            RatingBar userReviewRating, LinearLayout viewAllReviewsLayout,
            LinearLayout writeReviewInnerLayout, LinearLayout writeReviewLayoutMain) {
        // The ViewDataBinding constructor has to run before any field is set; localFieldCount is
        // passed through unchanged and sets how many observed local fields the base class makes
        // room for.
        super(bindingComponent, root, localFieldCount);
        // Each field is final, so the compiler rejects a constructor that leaves one unset or sets
        // one twice; it cannot tell whether the right view went into each field.
        this.actionButtonLayout = actionButtonLayout;
        this.actionPause = actionPause;
        this.actionPlay = actionPlay;
        this.actionReplay = actionReplay;
        this.adView = adView;
        this.addAllIngredientToShoppingList = addAllIngredientToShoppingList;
        this.appBarLayout = appBarLayout;
        this.caloriesCount = caloriesCount;
        this.caloriesImage = caloriesImage;
        this.collapsingToolbarLayout = collapsingToolbarLayout;
        this.coordinateLayout = coordinateLayout;
        this.descriptionLayoutMain = descriptionLayoutMain;
        this.detailAdViewLL = detailAdViewLL;
        this.drawerLayout = drawerLayout;
        this.edubank = edubank;
        this.handsfreeLayout = handsfreeLayout;
        this.ingredientsRecyclerView = ingredientsRecyclerView;
        this.ivReviewEdit = ivReviewEdit;
        this.ivReviewUserImage = ivReviewUserImage;
        this.loginForReviewInnerLayout = loginForReviewInnerLayout;
        this.loginForReviewLayoutMain = loginForReviewLayoutMain;
        this.mainLayout = mainLayout;
        this.menuPlannerLayout = menuPlannerLayout;
        this.methodText = methodText;
        this.methodTitle = methodTitle;
        this.nativeLayout1 = nativeLayout1;
        this.nativeLayout2 = nativeLayout2;
        this.nativePromoImage = nativePromoImage;
        this.nativeTemplate1 = nativeTemplate1;
        this.nativeTemplate2 = nativeTemplate2;
        this.nestedScrollView = nestedScrollView;
        this.nextRecipe = nextRecipe;
        this.nutritionLayout = nutritionLayout;
        // The parameter is kept under its short name as it stands, like every other field here.
        this.nv = nv;
        this.photoVideoShareLayout = photoVideoShareLayout;
        this.previousRecipe = previousRecipe;
        this.printImageView = printImageView;
        this.printLayout = printLayout;
        this.printText = printText;
        this.recipeImage = recipeImage;
        this.recipeName = recipeName;
        this.recipeNameLayout = recipeNameLayout;
        this.recipeNextPreviousLayout = recipeNextPreviousLayout;
        this.recipeRating = recipeRating;
        this.reviewDescriptionLayout = reviewDescriptionLayout;
        this.reviewDetailUserLayout = reviewDetailUserLayout;
        this.reviewUserImageLayout = reviewUserImageLayout;
        this.servingCount = servingCount;
        this.servingImage = servingImage;
        this.shareImageView = shareImageView;
        this.shareLayout = shareLayout;
        this.shareText = shareText;
        this.similarRecipes = similarRecipes;
        this.similarRecipesLayout = similarRecipesLayout;
        this.similarRecipesRecyclerView = similarRecipesRecyclerView;
        this.startVideo = startVideo;
        this.tagsLayout = tagsLayout;
        this.tagsRecyclerView = tagsRecyclerView;
        this.tagsTitle = tagsTitle;
        this.textAddAllIngredient = textAddAllIngredient;
        this.textHandsfree = textHandsfree;
        this.textMenuPlanner = textMenuPlanner;
        this.textNutrition = textNutrition;
        this.textVideo = textVideo;
        this.timeImage = timeImage;
        this.timeUnit = timeUnit;
        this.title = title;
        this.titleCalorie = titleCalorie;
        this.titleServing = titleServing;
        this.titleTime = titleTime;
        this.toolbar = toolbar;
        this.totalTime = totalTime;
        this.tvLoginForReview = tvLoginForReview;
        this.tvReviewDate = tvReviewDate;
        this.tvReviewDescription = tvReviewDescription;
        this.tvReviewHeading = tvReviewHeading;
        this.tvReviewUserName = tvReviewUserName;
        this.tvViewAllReviews = tvViewAllReviews;
        this.tvWriteReview = tvWriteReview;
        this.userReviewDetailLayout = userReviewDetailLayout;
        this.userReviewRating = userReviewRating;
        this.viewAllReviewsLayout = viewAllReviewsLayout;
        this.writeReviewInnerLayout = writeReviewInnerLayout;
        // The last of the assignments; after this every field holds the view the subclass passed
        // in, and none of them is set again.
        this.writeReviewLayoutMain = writeReviewLayoutMain;
    }
}
