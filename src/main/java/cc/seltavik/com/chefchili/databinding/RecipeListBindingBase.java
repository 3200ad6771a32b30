/*
 * Declares the typed view fields for the list binding and fills them in the constructor. The
 * constructor takes all 24 mapped views but stores only 20. The subclass owns the table from id to
 * slot and does the casts; this class fixes the parameter order those casts must follow. Every
 * field is final and set exactly once, during construction.
 */
package cc.seltavik.com.chefchili.databinding;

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
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.utils.FastScroller;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * Abstract, so an instance exists only through a subclass that does the view mapping and
 * implements the rebind methods.
 */
public abstract class RecipeListBindingBase extends ViewDataBinding {

    /**
     * Filled from slot 0 of the mapped array. RecipeListBinding clears this view's tag right after
     * construction.
     */
    @NonNull
    public final DrawerLayout drawerLayout; // aka root

    @NonNull
    public final RadioButton alphabetRadioButton;

    @NonNull
    public final RadioButton ascendingRadioButton;

    @NonNull
    public final RadioButton calorieRadioButton;

    @NonNull
    public final RelativeLayout dataLayout;

    @NonNull
    public final RadioButton descendingRadioButton;

    /**
     * A project class rather than a platform widget, cast from slot 10 (R.id.fastscroller).
     */
    @NonNull
    public final FastScroller fastScroller;

    @NonNull
    public final TextView marqueeTextVideo;

    @NonNull
    public final NavigationView navigationView;

    @NonNull
    public final RadioButton popularityRadioButton;

    /**
     * Receives R.id.progress_bar from slot 21. The other bar, R.id.progress_bar1 in slot 7,
     * arrives as progressBar1 and is not stored.
     */
    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout rewardedVideoLabel;

    @NonNull
    public final FloatingActionButton sortingButton;

    @NonNull
    public final RadioGroup sortingByGroup;

    /**
     * Typed as CardView, to match the cast of slot 12 (R.id.sorting_layout).
     */
    @NonNull
    public final CardView sortingLayout;

    @NonNull
    public final RadioGroup sortingOrderGroup;

    @NonNull
    public final RelativeLayout syncProgressLayout;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Typed as plain View, so any view class works for R.id.transparent_layout.
     */
    @NonNull
    public final View transparentLayout;

    // Some of the passed views are not kept as fields.
    protected RecipeListBindingBase(@Nullable Object bindingComponent, @NonNull View root,
                                    int localFieldCount, DrawerLayout drawerLayout, LinearLayout adView,
                                    RadioButton alphabetRadioButton, RadioButton ascendingRadioButton,
                                    RadioButton calorieRadioButton, RelativeLayout dataLayout,
                                    RadioButton descendingRadioButton, FastScroller fastScroller,
                                    TextView marqueeTextVideo, NavigationView navigationView,
                                    RadioButton popularityRadioButton, ProgressBar progressBar,
                                    ProgressBar progressBar1, RecyclerView recyclerView,
                                    LinearLayout rewardedVideoLabel, FloatingActionButton sortingButton,
                                    RadioGroup sortingByGroup, CardView sortingLayout,
                                    RadioGroup sortingOrderGroup, RelativeLayout syncProgressLayout, TextView title,
                                    Toolbar toolbar, View transparentLayout, TextView watchVideoButton) {

        // Passes localFieldCount (0 from RecipeListBinding) to ViewDataBinding before any field is
        // set. adView, progressBar1, title and watchVideoButton are accepted but never assigned,
        // so no field of this binding exposes them.
        super(bindingComponent, root, localFieldCount);
        this.drawerLayout = drawerLayout;
        this.alphabetRadioButton = alphabetRadioButton;
        this.ascendingRadioButton = ascendingRadioButton;
        this.calorieRadioButton = calorieRadioButton;
        this.dataLayout = dataLayout;
        this.descendingRadioButton = descendingRadioButton;
        this.fastScroller = fastScroller;
        this.marqueeTextVideo = marqueeTextVideo;
        this.navigationView = navigationView;
        this.popularityRadioButton = popularityRadioButton;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.rewardedVideoLabel = rewardedVideoLabel;
        this.sortingButton = sortingButton;
        this.sortingByGroup = sortingByGroup;
        this.sortingLayout = sortingLayout;
        this.sortingOrderGroup = sortingOrderGroup;
        this.syncProgressLayout = syncProgressLayout;
        this.toolbar = toolbar;
        this.transparentLayout = transparentLayout;
    }
}
