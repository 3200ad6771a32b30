/*
 * Shows one recipe at a time from a list of ids and reloads three LiveData sources whenever the
 * position changes. The observers fill shared fields (recipe, ingredients, the base quantities,
 * method, steps) that the button handlers read, so most handlers do nothing until both the Recipe
 * and the RecipeDetail have arrived. Database writes and reads go through one single-thread
 * worker, and results that touch views come back through runOnUiThread. A static instance field
 * lets background code put a wait dialog over whichever page is open. The method is read aloud as
 * utterances numbered by their step index, which is how play and pause know where to resume.
 */
package cc.seltavik.com.chefchili.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.adapter.IngredientsListAdapter;
import cc.seltavik.com.chefchili.adapter.RecipeListAdapter;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.PairCallback;
import cc.seltavik.com.chefchili.callbacks.VoidCallback;
import cc.seltavik.com.chefchili.databinding.RecipeDetailBinding;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.Ingredient;
import cc.seltavik.com.chefchili.dto.MenuPlanItem;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.RecipeDetail;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.dto.ShoppingItem;
import cc.seltavik.com.chefchili.dto.TagsKeyVal;
import cc.seltavik.com.chefchili.services.MenuPlanAlarmReceiver;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.UnitConverter;
import cc.seltavik.com.chefchili.utils.UserContributionSync;
import cc.seltavik.com.chefchili.viewmodel.RecipeDetailViewModel;
import cc.seltavik.com.chefchili.viewmodel.RecipeListViewModel;

import com.seltavik.cc.eggs.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The recipe page. It is opened with the ids of the list it came from ("recipe_id_list"), their
 * number ("recipe_count") and the position of the recipe to show ("selectedRecipePos"), so the
 * previous and next buttons step through that list. The recipe row comes from Room, and its
 * ingredients, method and tags from the recipe database (RecipeDetailViewModel); the similar
 * recipes come from RecipeListViewModel.loadDetail. Opening a recipe records it as recently viewed.
 * The page also plans the recipe as a meal (Room, plus the alarm that brings the plan back as a
 * notification), adds its ingredients to the shopping list, marks it a favourite (and the cloud
 * copy when signed in), prints, shares and reads its method aloud.
 */
public class RecipeDetailActivityNew extends BaseActivity {
    /**
     * Request code for the review and photo screens; onActivityResult redraws the review block
     * when either returns, whatever its result code.
     */
    private static final int REQUEST_REVIEWS = 731;
    /**
     * The servings dialog offers the choices 1 up to this number.
     */
    private static final int MAX_SERVINGS = 12;

    // the open recipe page, for the services' static calls; null when none is open
    private static RecipeDetailActivityNew instance;
    /**
     * Static so the static helpers can reach it; it belongs to the page in instance and is
     * dismissed when that page is destroyed.
     */
    private static ProgressDialog progressDialog;

    /**
     * The data-bound layout; every view of the page is reached through its fields.
     */
    private RecipeDetailBinding binding;
    private RecipeDetailViewModel detailViewModel;
    private RecipeListViewModel listViewModel;
    // database writes, one after another in the order they were asked for
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * The ids the previous and next buttons step through; position indexes into this list.
     */
    private ArrayList<Integer> recipeIds;
    /**
     * Taken from the extras, defaulting to the list's size; showRecipeAt bounds the position
     * against it.
     */
    private int recipeCount;
    private int position;
    private Recipe recipe;
    /**
     * The method text of the shown recipe, never null once the detail has loaded.
     */
    private String method;
    private ArrayList<Ingredient> ingredients;
    // the quantities as the recipe gives them, for its own servings
    private String[] baseQuantities;
    /**
     * The numeric quantities as loaded; a value of 0 or less marks a text quantity that scaling
     * leaves alone.
     */
    private float[] baseQuantityValues;
    /**
     * The servings the ingredient list currently shows; it starts at the recipe's own servings, at
     * least 1.
     */
    private int servings;
    /**
     * Final because the similar-recipes adapter holds this same list; showSimilarRecipes refills
     * it in place.
     */
    private final ArrayList<Recipe> similarRecipes = new ArrayList<>();
    private TextToSpeech textToSpeech;
    /**
     * The method split into lines; a step's index doubles as its utterance id.
     */
    private String[] steps;
    /**
     * Where play resumes; the utterance listener moves it as each step starts and resets it after
     * the last.
     */
    private int spokenStep;
    // kept until the print job has taken the page
    private WebView printView;

    /**
     * The handlers are wrapped once here, so every showRecipeAt call observes with the same three
     * observer objects.
     */
    private final Observer<Recipe> recipeObserver = this::showRecipe;
    private final Observer<RecipeDetail> detailObserver = this::showDetail;
    private final Observer<ArrayList<Recipe>> similarObserver = this::showSimilarRecipes;

    /** Closes the wait message that showExtractionMessage put up, if any. */
    public static void dismissProgress() {
        // Dismisses only a dialog still on screen, but clears the field either way so the next
        // message starts afresh.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Shows a wait message over the open recipe page (the image pack is being unpacked); does
     * nothing when no recipe page is open. Callers run on background threads.
     */
    public static void showExtractionMessage(String message) {
        // Read once into a local, so the finishing check and the posted dialog use the same page
        // even if instance changes meanwhile.
        final RecipeDetailActivityNew activity = instance;
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                dismissProgress();
                // Any earlier wait message is closed first, so a second message replaces it
                // instead of leaving the old dialog behind. The dialog is indeterminate and can be
                // cancelled by the user.
                progressDialog = ProgressDialog.show(activity, null, message, true, true);
            });
        }
    }

    /** The ingredient list changed its shopping-list marks (IngredientsListAdapter). */
    public void updateIngredients(ArrayList<Ingredient> ingredients) {
        // Adopts the adapter's list and recomputes whether the add-all button should offer adding
        // or removing.
        this.ingredients = ingredients;
        showAddAllState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_recipe_detail_new);
        // Registers this page for showExtractionMessage; the most recently created page takes the
        // place of any older one.
        instance = this;
        Bundle extras = getIntent().getExtras();
        // The extras and this id list are required; without them these lines throw before anything
        // is shown.
        recipeIds = extras.getIntegerArrayList("recipe_id_list");
        recipeCount = extras.getInt("recipe_count", recipeIds.size());
        // Without a position the page opens on the first id of the list.
        position = extras.getInt("selectedRecipePos", 0);

        // Starts with an empty title; showRecipe writes the recipe's name once it has loaded.
        setupDetailToolbar("", true, binding.drawerLayout, binding.toolbar);
        binding.nv.setNavigationItemSelectedListener(this);
        setupAdContainer(this, R.id.adView);
        // the ad stand-in never fills a native ad, so its two slots stay collapsed

        binding.ingredientsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.tagsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The similar recipes show as a grid with as many columns as the
        // recipe_list_grid_items_row resource gives.
        binding.similarRecipesRecyclerView.setLayoutManager(new GridLayoutManager(this,
                getResources().getInteger(R.integer.recipe_list_grid_items_row)));
        // The adapter is created once over similarRecipes, which later loads refill in place.
        binding.similarRecipesRecyclerView.setAdapter(new RecipeListAdapter(this, similarRecipes, this::openSimilarRecipe));

        // showRecipeAt ignores a position outside the list, so these taps at either end do
        // nothing.
        binding.previousRecipe.setOnClickListener(v -> showRecipeAt(position - 1));
        binding.nextRecipe.setOnClickListener(v -> showRecipeAt(position + 1));
        binding.edubank.setOnClickListener(this::toggleFavourite);
        binding.servingCount.setOnClickListener(this::chooseServings);
        binding.servingImage.setOnClickListener(this::chooseServings);
        binding.addAllIngredientToShoppingList.setOnClickListener(this::toggleAllIngredients);
        binding.textAddAllIngredient.setOnClickListener(this::toggleAllIngredients);
        binding.nutritionLayout.setOnClickListener(this::openNutrition);
        binding.menuPlannerLayout.setOnClickListener(this::planMeal);
        binding.printLayout.setOnClickListener(this::printRecipe);
        binding.shareLayout.setOnClickListener(this::shareRecipe);
        binding.handsfreeLayout.setOnClickListener(this::toggleHandsFree);
        // Play continues from the step last started, while replay always begins at the first step.
        binding.actionPlay.setOnClickListener(v -> speakFrom(spokenStep));
        binding.actionPause.setOnClickListener(v -> stopSpeaking());
        binding.actionReplay.setOnClickListener(v -> speakFrom(0));
        binding.photoVideoShareLayout.setOnClickListener(v -> openReviewScreen(RecipePhotoVideoActivity.class, false));
        binding.viewAllReviewsLayout.setOnClickListener(v -> openReviewScreen(RecipeReviewsActivity.class, false));
        binding.writeReviewInnerLayout.setOnClickListener(v -> openReviewScreen(RecipeReviewsActivity.class, false));
        // The same reviews screen, told through its edit flag to open the user's own review for
        // editing.
        binding.ivReviewEdit.setOnClickListener(v -> openReviewScreen(RecipeReviewsActivity.class, true));
        binding.loginForReviewInnerLayout.setOnClickListener(this::signInForReview);
        binding.startVideo.setOnClickListener(this::playVideo);

        // Both view models are scoped to this activity and reused by every recipe shown on the
        // page.
        detailViewModel = ViewModelProviders.of(this).get(RecipeDetailViewModel.class);
        listViewModel = ViewModelProviders.of(this).get(RecipeListViewModel.class);
        // Loads and shows the recipe at the starting position.
        showRecipeAt(position);
    }

    private void showRecipeAt(int newPosition) {
        // Example: on the first recipe, previous asks for -1 and nothing changes; on the last,
        // next asks for recipeCount and nothing changes.
        if (newPosition < 0 || newPosition >= recipeCount) {
            return;
        }
        position = newPosition;
        int recipeId = recipeIds.get(position);
        // INVISIBLE rather than GONE keeps the buttons' space, so the toolbar layout does not
        // shift at either end of the list.
        binding.previousRecipe.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        binding.nextRecipe.setVisibility(position < recipeCount - 1 ? View.VISIBLE : View.INVISIBLE);
        // Stops any reading of the previous recipe's method before the new one loads.
        stopSpeaking();
        binding.nestedScrollView.scrollTo(0, 0);
        binding.appBarLayout.setExpanded(true);
        // loadRecipe must run first: the by-name load takes the similar ids it finds
        detailViewModel.loadRecipe(recipeId).observe(this, recipeObserver);
        // Delivers the ingredients, method and tags to showDetail.
        detailViewModel.loadRecipeByName(recipeId, getString(R.string.app_name)).observe(this, detailObserver);
        // Delivers the similar recipes to showSimilarRecipes.
        listViewModel.loadDetail(recipeId).observe(this, similarObserver);
    }

    private void showRecipe(Recipe loaded) {
        // A null row changes nothing on the page.
        if (loaded == null) {
            return;
        }
        recipe = loaded;
        String name = AppUtils.capitalizeWords(recipe.getRecipeName(), " ");
        binding.title.setText(name);
        binding.recipeName.setText(name);
        try {
            // Example: a stored rating of "4.5" shows four and a half stars; a null or non-numeric
            // rating shows none.
            binding.recipeRating.setRating(Float.parseFloat(recipe.getGlobalRating()));
        } catch (NullPointerException | NumberFormatException e) {
            binding.recipeRating.setRating(0);
        }
        // Clamped to at least 1, so a recipe storing 0 servings shows 1; this also resets the
        // servings chosen for the previous recipe.
        servings = Math.max(1, recipe.getServings());
        binding.servingCount.setText(String.valueOf(servings));
        // Example: 245.6 calories shows as 246; a value of 0 or less shows "-".
        binding.caloriesCount.setText(recipe.getCaloriesValue() > 0 ? String.valueOf(Math.round(recipe.getCaloriesValue())) : "-");
        binding.totalTime.setText(recipe.getActualTime());
        showFavourite();
        // only a recipe with a cooking video offers to play it
        binding.startVideo.setVisibility(AppUtils.isNotEmptyOrNull(recipe.getVideoUrl()) ? View.VISIBLE : View.GONE);
        // The picture is a file named by the recipe in the images folder; without a name, or when
        // the file is missing, the default image shows.
        File image = recipe.getImage() == null ? null : new File(getImagesPath() + recipe.getImage());
        if (image != null && image.exists()) {
            loadFileImage(this, image, binding.recipeImage, R.drawable.default_image, false);
        } else {
            binding.recipeImage.setImageResource(R.drawable.default_image);
        }
        // recently viewed: the drawer's recent recipes are the latest opened first
        recipe.setRecentTime(System.currentTimeMillis());
        // The field is copied so the background write updates this recipe even if another recipe
        // replaces the field meanwhile.
        final Recipe viewed = recipe;
        worker.execute(() -> GlobalApplication.getRecipeDao().updateRecipe(viewed));
        // Redraws the review block for the newly shown recipe.
        showReviewBlock();
    }

    private void showDetail(RecipeDetail detail) {
        // A null detail leaves the page as it was.
        if (detail == null) {
            return;
        }
        // A null ingredient list becomes an empty one, so the later loops and size checks need no
        // null test.
        ingredients = detail.getIngredients() != null ? detail.getIngredients() : new ArrayList<>();
        // A copy of the quantities as loaded, because scaleServings overwrites the ingredient
        // objects; scaling from already scaled values would compound each change.
        baseQuantities = new String[ingredients.size()];
        baseQuantityValues = new float[ingredients.size()];
        for (int i = 0; i < ingredients.size(); i++) {
            baseQuantities[i] = ingredients.get(i).getQuantity();
            baseQuantityValues[i] = ingredients.get(i).getQuantityValue();
        }
        method = detail.getMethod() == null ? "" : detail.getMethod();
        binding.methodText.setText(method);
        // Example: "Boil.\nServe." gives two steps; an empty method gives one empty step.
        steps = method.split("\n");
        // A newly loaded method is read from its first step.
        spokenStep = 0;
        ArrayList<String> tagLines = new ArrayList<>();
        if (detail.getTags() != null) {
            for (TagsKeyVal tag : detail.getTags()) {
                // Columns without values are skipped, so the tags block hides when none has any.
                if (tag.getTags() != null && !tag.getTags().isEmpty()) {
                    // Example: the display name Course with values Soup and Starter gives "Course:
                    // Soup, Starter".
                    tagLines.add(tag.getDisplayName() + ": " + TextUtils.join(", ", tag.getTags()));
                }
            }
        }
        binding.tagsLayout.setVisibility(tagLines.isEmpty() ? View.GONE : View.VISIBLE);
        binding.tagsRecyclerView.setAdapter(new TagsAdapter(tagLines));
        // Does nothing until the recipe row has also arrived.
        showIngredients();
    }

    private void showIngredients() {
        // Both are needed: the adapter takes the recipe's name and id along with the ingredients.
        if (recipe == null || ingredients == null) {
            return;
        }
        // Shows the servings count again, since a scaling may have just changed it.
        binding.servingCount.setText(String.valueOf(servings));
        // a new adapter also takes up a unit system changed in Settings meanwhile
        binding.ingredientsRecyclerView.setAdapter(new IngredientsListAdapter(ingredients, servings, this,
                recipe.getRecipeName(), recipe.getRecipeId(), getPreferences(this)));
        // Keeps the add-all button in step with the new list.
        showAddAllState();
    }

    private void showSimilarRecipes(ArrayList<Recipe> list) {
        // Refilled in place because the adapter set in onCreate holds this same list.
        similarRecipes.clear();
        if (list != null) {
            similarRecipes.addAll(list);
        }
        // The adapter set in onCreate is always present here.
        binding.similarRecipesRecyclerView.getAdapter().notifyDataSetChanged();
        // The similar block hides when there is nothing to show.
        binding.similarRecipesLayout.setVisibility(similarRecipes.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void openSimilarRecipe(View view, int index) {
        // Ignores an index outside the list the grid was drawn from.
        if (index < 0 || index >= similarRecipes.size()) {
            return;
        }
        // The new page steps through the similar recipes, starting at the tapped one, so its
        // previous and next buttons move among them.
        ArrayList<Integer> ids = new ArrayList<>();
        for (Recipe similar : similarRecipes) {
            ids.add(similar.getRecipeId());
        }
        Intent intent = new Intent(this, RecipeDetailActivityNew.class);
        intent.putExtra("selectedRecipePos", index);
        intent.putExtra("recipe_count", ids.size());
        intent.putIntegerArrayListExtra("recipe_id_list", ids);
        startActivity(intent);
    }

    // ---- servings

    private void chooseServings(View view) {
        // Nothing to scale before the detail has loaded.
        if (ingredients == null) {
            return;
        }
        // Example: the choices are "1" to "12"; the dialog's index is zero-based, so picking "3"
        // passes which 2 and asks for 3 servings.
        String[] choices = new String[MAX_SERVINGS];
        for (int i = 0; i < MAX_SERVINGS; i++) {
            choices[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(this).setTitle(R.string.detail_servings)
                .setItems(choices, (dialog, which) -> scaleServings(which + 1)).show();
    }

    /** Scales every quantity the recipe gives as a number; "as per taste" and the like stay. */
    private void scaleServings(int newServings) {
        // The same clamp as showRecipe, so the division below never divides by zero.
        int recipeServings = Math.max(1, recipe.getServings());
        for (int i = 0; i < ingredients.size(); i++) {
            // Quantities of 0 or less are text quantities, such as "as per taste", and keep their
            // text.
            if (baseQuantityValues[i] > 0) {
                // Example: 200 for 4 servings scaled to 6 gives 200 * 6 / 4 = 300.
                float value = baseQuantityValues[i] * newServings / recipeServings;
                ingredients.get(i).setQuantityValue(value);
                // Back at the recipe's own servings the original text returns, so a quantity never
                // shows a rounded form of itself; otherwise the scaled value is formatted by
                // AppUtils.formatFloat.
                ingredients.get(i).setQuantity(newServings == recipeServings ? baseQuantities[i] : AppUtils.formatFloat(value));
            }
        }
        servings = newServings;
        // Builds a new adapter with the new servings and scaled quantities.
        showIngredients();
    }

    // ---- shopping list

    private boolean allIngredientsAdded() {
        // True only when every ingredient is marked and there is at least one; an empty list
        // counts as not all added.
        for (Ingredient ingredient : ingredients) {
            if (!ingredient.isAddedToShoppingList()) {
                return false;
            }
        }
        return !ingredients.isEmpty();
    }

    private void showAddAllState() {
        // With no ingredients loaded, the button offers adding.
        boolean allAdded = ingredients != null && allIngredientsAdded();
        binding.textAddAllIngredient.setText(allAdded ? R.string.detail_remove_all_ingredients : R.string.detail_add_all_ingredients);
        binding.addAllIngredientToShoppingList.setImageDrawable(AppCompatResources.getDrawable(this,
                allAdded ? R.drawable.icn_minus_icon : R.drawable.icn_add_icon));
    }

    /** Adds the ingredients not on the shopping list yet, or, when all are, removes them all. */
    private void toggleAllIngredients(View view) {
        // Needs the recipe for the shopping rows' id and name and at least one ingredient.
        if (recipe == null || ingredients == null || ingredients.isEmpty()) {
            return;
        }
        // Captured before the background writes, so they use this recipe even if the page moves
        // on.
        final int recipeId = recipe.getRecipeId();
        final String recipeName = recipe.getRecipeName();
        if (allIngredientsAdded()) {
            // Removes the shopping rows through the category DAO by this recipe's id, on the same
            // worker as every other write, so it runs after any earlier add.
            worker.execute(() -> GlobalApplication.getCategoryDao().deleteRecipeItems(recipeId));
            // The marks clear in memory at once, without waiting for the delete.
            for (Ingredient ingredient : ingredients) {
                ingredient.setAddedToShoppingList(false);
            }
            Snackbar.make(view, R.string.detail_all_ingredients_removed, Snackbar.LENGTH_SHORT).show();
        } else {
            // Only the unmarked ingredients are inserted, so the ones already on the list are not
            // added twice.
            final List<Ingredient> toAdd = new ArrayList<>();
            for (Ingredient ingredient : ingredients) {
                if (!ingredient.isAddedToShoppingList()) {
                    // the shopping list groups by type, so an untyped ingredient goes to the default group
                    if (ingredient.getIngredientType() == null)
                        ingredient.setIngredientType(getString(R.string.base_ingredient_default_type));
                    if (ingredient.getBaseIngredientType() == null)
                        ingredient.setBaseIngredientType(getString(R.string.base_ingredient_default_type));
                    // Marked in memory before the insert runs, so the adapter and the add-all
                    // button update at once.
                    ingredient.setAddedToShoppingList(true);
                    toAdd.add(ingredient);
                }
            }
            // The ingredient id lookup and the inserts both run on the worker, off the main
            // thread.
            worker.execute(() -> {
                DatabaseHelper db = DatabaseHelper.getInstance(this);
                for (Ingredient ing : toAdd) {
                    GlobalApplication.getCategoryDao().insertShoppingItem(new ShoppingItem(recipeId,
                            db.getIngredientId(ing.getName()), recipeName, ing.getName(), ing.getQuantity(), 0,
                            ing.getUnit(), ing.getBaseIngredientId(), ing.getIngredientType(), ing.getBaseIngredientType()));
                }
            });
            Snackbar snack = Snackbar.make(view, R.string.detail_all_ingredients_added, Snackbar.LENGTH_SHORT);
            // The snackbar's action opens the shopping list.
            snack.setAction(R.string.shopping_view_list, v -> startActivity(new Intent(this, ShoppingListActivity.class)));
            snack.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color));
            snack.show();
        }
        // Redraws every row's shopping mark.
        binding.ingredientsRecyclerView.getAdapter().notifyDataSetChanged();
        showAddAllState();
    }

    private void playVideo(View view) {
        // The play button is shown only for recipes with a video address, and the guard covers a
        // tap before the recipe loads.
        if (recipe != null) {
            startActivity(new Intent(this, VideoPlayer.class).putExtra("bk_media_url", recipe.getVideoUrl()));
        }
    }

    // ---- favourite

    private void showFavourite() {
        // Reflects the in-memory flag, which toggleFavourite changes before the database write
        // finishes.
        binding.edubank.setImageResource(recipe.isFavorite() ? R.drawable.favourite_on : R.drawable.favourite_off);
    }

    private void toggleFavourite(View view) {
        if (recipe == null) {
            return;
        }
        // Example: a favourite tapped while signed in becomes not favourite and not synced; a
        // non-favourite tapped while signed out becomes favourite but not synced.
        boolean favourite = !recipe.isFavorite();
        String userId = UserContributionSync.getCurrentUserId();
        recipe.setFavorite(favourite);
        recipe.setFavouriteSynced(favourite && userId != null);
        final Recipe changed = recipe;
        // The changed row is written on the worker, in order with the page's other writes.
        worker.execute(() -> GlobalApplication.getRecipeDao().updateRecipe(changed));
        // the cloud copy: both calls do nothing when nobody is signed in
        if (favourite) {
            // The saved favourite carries the app language chosen in the preferences, English when
            // none is set.
            UserContributionSync.saveFavourite(changed, getPreferences(this).getString("sp_selected_app_language_locale", "en"));
        } else {
            UserContributionSync.removeFavourite(changed.getRecipeId());
        }
        showFavourite();
        AppUtils.showToastResource(this, favourite ? R.string.detail_favourite_added : R.string.detail_favourite_removed);
        // the list that opened this page reloads on any result of its request
        setResult(RESULT_OK);
    }

    // ---- nutrition, premium and daily limits

    private void openNutrition(View view) {
        // Three guards: the recipe and its ingredients must have loaded, and a free user must be
        // under the daily limit.
        if (recipe == null || ingredients == null || limitReached("nutrition_view_daily_value", R.string.nutrition_view_daily_limit_over)) {
            return;
        }
        Intent intent = new Intent(this, NutritionValuesActivity.class);
        intent.putExtra("isRecipeImageClick", true);
        intent.putExtra("title", recipe.getRecipeName());
        // Passes the ingredients with their current, possibly scaled, quantities together with the
        // servings chosen.
        intent.putParcelableArrayListExtra("ingredient_list", ingredients);
        intent.putExtra("bk_recipe_serving_count", servings);
        // An empty string when the recipe has no image.
        intent.putExtra("imageNameDeepLinking", recipe.getImage() == null ? "" : recipe.getImage());
        startActivity(intent);
    }

    /** Free users get ten views a day of what the counter counts; then premium or a video. */
    private boolean limitReached(final String counterKey, int messageId) {
        // Example: with the counter at 9 the view goes ahead; at 10 the dialog shows. Premium
        // users are never limited.
        if (getPreferences(this).getBoolean("no_daily_limit_premium_user", false)
                || getPreferences(this).getInt(counterKey, 0) < 10) {
            return false;
        }
        // The dialog offers premium or a reward video; the video's reward resets this counter to
        // 0.
        new AlertDialog.Builder(this).setTitle(R.string.daily_limit_over).setMessage(messageId)
                .setPositiveButton(R.string.go_premium_alert_txt, (dialog, which) -> openPremium())
                .setNegativeButton(R.string.watch_video, (dialog, which) ->
                        watchVideo(() -> getEditor(this).putInt(counterKey, 0).apply()))
                .show();
        // Returned as soon as the dialog is shown, so the caller stops whatever the user then
        // chooses.
        return true;
    }

    private void openPremium() {
        // Premium opens only when the network is connected.
        if (AppUtils.isNetworkConnected(this, true, null)) {
            Intent intent = new Intent(this, PremiumActivity.class);
            intent.putExtra("in_app_purchase_id", "com.ma.chefchili.premium");
            // The result comes back to onActivityResult, which only acts on REQUEST_REVIEWS and
            // leaves other results to the superclass.
            startActivityForResult(intent, 3217);
        }
    }

    private void watchVideo(VoidCallback onReward) {
        // Needs a connection and the video manager kept in Home; when either is missing, nothing
        // happens.
        if (AppUtils.isNetworkConnected(this, true, getString(R.string.net_error_msg)) && Home.dailyLimitManager != null) {
            // The manager is handed the reward callback for the video it shows.
            Home.dailyLimitManager.showWhenReady(this, onReward);
        }
    }

    // ---- menu planner

    private void planMeal(View view) {
        // Planning needs the loaded recipe's id.
        if (recipe == null) {
            return;
        }
        // meal types 1 to 3, in the order MenuPlanItem numbers them
        final String[] meals = {getString(R.string.breakfast_planner_choice), getString(R.string.lunch_planner_choice),
                getString(R.string.dinner_planner_choice)};
        // The dialog's zero-based index plus one gives meal types 1 to 3.
        new AlertDialog.Builder(this).setTitle(R.string.detail_plan_meal)
                .setItems(meals, (dialog, which) -> pickDate(which + 1, meals[which])).show();
    }

    private void pickDate(int menuType, String meal) {
        Calendar now = Calendar.getInstance();
        // The picker starts on today; its month is zero-based and is passed on as it is.
        new DatePickerDialog(this, (picker, year, month, day) -> pickTime(menuType, meal, year, month, day),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(int menuType, String meal, int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        // The picker starts at the current time, in the 24-hour form when the device uses it.
        new TimePickerDialog(this, (picker, hour, minute) -> savePlan(menuType, meal, year, month, day, hour, minute),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show();
    }

    /** Stores the plan (the month zero-based, as the planner list reads it), then sets its alarm. */
    private void savePlan(int menuType, String meal, int year, int month, int day, int hour, int minute) {
        // The plan stores its recipes as text; here it holds the single id of this recipe.
        final String ids = String.valueOf(recipe.getRecipeId());
        worker.execute(() -> {
            // The plan is inserted with id 0, and the row id Room returns is narrowed to an int.
            int planId = (int) GlobalApplication.getRecipeDao().insertMenuPlan(
                    new MenuPlanItem(0, menuType, meal, ids, hour, minute, day, month, year));
            // the alarm is numbered by the plan, so it needs the id the database gave
            MenuPlanItem saved = new MenuPlanItem(planId, menuType, meal, ids, hour, minute, day, month, year);
            // Back on the main thread to set the alarm and show the toast.
            runOnUiThread(() -> {
                MenuPlanAlarmReceiver.schedule(this, saved);
                // The stored month is zero-based, so one is added for display: a plan for March,
                // stored as 2, shows as 3.
                AppUtils.showToast(this, getString(R.string.detail_meal_planned, AppUtils.formatDate(this, day, month + 1, year),
                        AppUtils.formatTime(this, String.valueOf(hour), String.valueOf(minute))));
            });
        });
    }

    // ---- print and share

    /** The recipe as plain lines: name, servings, ingredients in the chosen units, method. */
    private String recipeText(String lineBreak, boolean html) {
        // The preferences decide which unit system the quantities are written in.
        boolean metric = getPreferences(this).getBoolean("mks_system_enabled", false);
        UnitConverter converter = new UnitConverter();
        StringBuilder text = new StringBuilder();
        // The recipe name and each ingredient line are escaped when building HTML, so characters
        // such as "<" show as text.
        text.append(escape(recipe.getRecipeName(), html)).append(lineBreak)
                .append(getString(R.string.detail_servings)).append(' ').append(servings).append(lineBreak).append(lineBreak)
                .append(getString(R.string.detail_ingredients)).append(lineBreak);
        for (Ingredient ingredient : ingredients) {
            String quantity = converter.formatWithUnit(metric, ingredient.getQuantity(), ingredient.getUnit());
            // Example: "- 2 cups flour"; a null quantity leaves just "- flour".
            text.append("- ").append(escape((quantity == null ? "" : quantity + " ") + ingredient.getName(), html)).append(lineBreak);
        }
        text.append(lineBreak).append(getString(R.string.detail_method)).append(lineBreak)
                .append(escape(method, html).replace("\n", lineBreak));
        return text.toString();
    }

    private static String escape(String text, boolean html) {
        // htmlEncode escapes the characters HTML treats as markup.
        return html ? TextUtils.htmlEncode(text) : text;
    }

    private void printRecipe(View view) {
        if (recipe == null || ingredients == null) {
            return;
        }
        final String jobName = getString(R.string.app_name) + " - " + recipe.getRecipeName();
        // A new off-screen WebView for each print.
        printView = new WebView(this);
        printView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView page, String url) {
                // Printing waits for onPageFinished, so the print job takes a fully loaded page.
                PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
                printManager.print(jobName, page.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
            }
        });
        // The recipe is loaded as generated HTML with "<br/>" line breaks and no base URL.
        printView.loadDataWithBaseURL(null, "<html><body>" + recipeText("<br/>", true) + "</body></html>",
                "text/html", "UTF-8", null);
    }

    private void shareRecipe(View view) {
        if (recipe == null || ingredients == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, recipe.getRecipeName());
        // The same lines as the print, joined with plain newlines and not escaped.
        share.putExtra(Intent.EXTRA_TEXT, recipeText("\n", false));
        startActivity(Intent.createChooser(share, getString(R.string.detail_share)));
    }

    // ---- hands-free: the method read aloud step by step

    private void toggleHandsFree(View view) {
        // The hands-free button shows or hides the play, pause and replay buttons.
        boolean show = binding.actionButtonLayout.getVisibility() != View.VISIBLE;
        binding.actionButtonLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The speech engine is created on the first show and kept until onDestroy.
        if (show && textToSpeech == null) {
            textToSpeech = new TextToSpeech(this, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    // The app's language is set only once the engine reports it started
                    // successfully.
                    textToSpeech.setLanguage(AppUtils.getAppLocale(this));
                }
            });
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // pause stops here, and play goes on from this step
                    spokenStep = Integer.parseInt(utteranceId);
                }

                @Override
                public void onDone(String utteranceId) {
                    // After the last step finishes, the next play starts again from the first.
                    if (steps != null && Integer.parseInt(utteranceId) == steps.length - 1) {
                        spokenStep = 0;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                }
            });
        } else if (!show) {
            // Hiding the buttons also stops any reading.
            stopSpeaking();
        }
    }

    private void speakFrom(int step) {
        // Does nothing before the engine exists or the method has loaded.
        if (textToSpeech == null || steps == null) {
            return;
        }
        textToSpeech.stop();
        for (int i = step; i < steps.length; i++) {
            // Example: speakFrom(2) with five steps flushes the queue with step 2 and queues 3 and
            // 4, with ids "2", "3" and "4".
            textToSpeech.speak(steps[i], i == step ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
        }
    }

    private void stopSpeaking() {
        // Speech is stopped only when the engine has been created.
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    // ---- reviews, photos and videos

    private void openReviewScreen(Class<?> screen, boolean edit) {
        // The review screens need the loaded recipe's id, name and image.
        if (recipe == null) {
            return;
        }
        Intent intent = new Intent(this, screen);
        intent.putExtra("term_id", recipe.getRecipeId());
        intent.putExtra("term_name", recipe.getRecipeName());
        intent.putExtra("imageName", recipe.getImage());
        intent.putExtra("intent_for_review_edit", edit);
        // Opened for a result so the review block is redrawn on return.
        startActivityForResult(intent, REQUEST_REVIEWS);
    }

    private void signInForReview(View view) {
        showLoginDialog(true, getString(R.string.sign_in_msg_review), null, false, true, new PairCallback() {
            @Override
            public void onSuccess() {
                // After a successful sign-in the block is redrawn for the signed-in user.
                showReviewBlock();
            }

            @Override
            public void onError() {
            }
        });
    }

    /** Signed in: the user's own review, or the invitation to write one; else the sign-in link. */
    private void showReviewBlock() {
        // The preference flag decides whether this page treats the user as signed in.
        boolean signedIn = getPreferences(this).getBoolean("is_firebase_login", false);
        binding.loginForReviewLayoutMain.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        binding.writeReviewLayoutMain.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // Both parts of the user's own review stay hidden until showOwnReview finds one.
        binding.userReviewDetailLayout.setVisibility(View.GONE);
        binding.descriptionLayoutMain.setVisibility(View.GONE);
        if (signedIn && recipe != null) {
            // The id is captured so showOwnReview can tell whether the answer still belongs to the
            // shown recipe.
            final int recipeId = recipe.getRecipeId();
            worker.execute(() -> {
                Review review = GlobalApplication.getRecipeDao().getReview(recipeId);
                runOnUiThread(() -> showOwnReview(review, recipeId));
            });
        }
    }

    private void showOwnReview(Review review, int recipeId) {
        // Drops an answer that came too late: no review, a different recipe now shown (say the
        // user tapped next while it loaded), or a finishing page.
        if (review == null || recipe == null || recipe.getRecipeId() != recipeId || isFinishing()) {
            return;
        }
        binding.writeReviewLayoutMain.setVisibility(View.GONE);
        binding.userReviewDetailLayout.setVisibility(View.VISIBLE);
        binding.tvReviewUserName.setText(review.getUserName());
        // The stored timestamp in milliseconds is shown in the device's date format.
        binding.tvReviewDate.setText(DateFormat.getDateFormat(this).format(new Date(review.getTimeStamp())));
        // A missing rating shows no stars.
        binding.userReviewRating.setRating(review.getUserRate() == null ? 0 : review.getUserRate());
        if (AppUtils.isNotEmptyOrNull(review.getUserReview())) {
            // The text block shows only when the review has text.
            binding.descriptionLayoutMain.setVisibility(View.VISIBLE);
            binding.tvReviewDescription.setText(review.getUserReview());
        }
        if (review.getUserImageUrl() != null) {
            // The user's picture loads only when the review has its address, with the default user
            // image as placeholder.
            loadUrlImage(this, review.getUserImageUrl(), binding.ivReviewUserImage, R.drawable.user_default, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redrawn for any result code, since the user may have written, edited or removed a
        // review.
        if (requestCode == REQUEST_REVIEWS) {
            showReviewBlock();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the registered page clears the static reference, so destroying an older page leaves
        // a newer one, such as a similar recipe opened on top, registered.
        if (instance == this) {
            instance = null;
            dismissProgress();
        }
        if (textToSpeech != null) {
            // Releases the speech engine created by toggleHandsFree.
            textToSpeech.shutdown();
        }
        // shutdown lets queued writes finish but refuses new ones.
        worker.shutdown();
        super.onDestroy();
    }

    /** The recipe's tags, one line per column ("Course: Soup"). */
    private static class TagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> lines;

        TagsAdapter(List<String> lines) {
            this.lines = lines;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A plain TextView per line, with 4 pixels of padding above and below.
            TextView text = new TextView(parent.getContext());
            text.setPadding(0, 4, 0, 4);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(lines.get(position));
        }

        @Override
        public int getItemCount() {
            // One row per tag line built in showDetail.
            return lines.size();
        }
    }
}
