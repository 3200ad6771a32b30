package cc.seltavik.com.chefchili.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Transaction;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import cc.seltavik.com.chefchili.dto.AppInfo;
import cc.seltavik.com.chefchili.dto.BlockedUser;
import cc.seltavik.com.chefchili.dto.ContributedRecipe;
import cc.seltavik.com.chefchili.dto.CrossAppEntry;
import cc.seltavik.com.chefchili.dto.MediaRelation;
import cc.seltavik.com.chefchili.dto.MenuFeature;
import cc.seltavik.com.chefchili.dto.MenuPlanItem;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.dto.ReviewRelation;

import java.util.List;

/**
 * Access to the app's own data in the Room database (AppDatabase): recipes and their flags,
 * reviews and votes, planned meals, contributions waiting to be uploaded, the cross-app
 * promotions and the block list. Lists come back as ArrayLists, which callers cast to. Every call
 * runs off the main thread.
 */
@Dao
public abstract class LocalDatabase {

    // ---- recipes

    @Query("SELECT * FROM recipe WHERE recipe_id = :recipeId")
    public abstract Recipe getRecipe(int recipeId);

    /** Replaces the recipes with the fresh copies (favourite flags as the caller set them). */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertRecipes(List<Recipe> recipes);

    @Update
    public abstract void updateRecipe(Recipe recipe);

    /** Raw SQL built by DatabaseHelper on the recipe table. */
    @RawQuery(observedEntities = Recipe.class)
    public abstract List<Recipe> queryRecipes(SupportSQLiteQuery query);

    /** Raw SQL on the recipe table; the ids are read from its first column (recipe_id). */
    @RawQuery(observedEntities = Recipe.class)
    public abstract List<Integer> queryIds(SupportSQLiteQuery query);

    @Query("SELECT COUNT(*) FROM recipe WHERE recipe_id = :recipeId")
    public abstract int getRecipeCount(int recipeId);

    @Query("SELECT recipe_name FROM recipe WHERE recipe_id = :recipeId")
    public abstract String getRecipeName(int recipeId);

    /** Whether the recipe is locked: not open to users without premium (is_paid 0). */
    @Query("SELECT COUNT(*) > 0 FROM recipe WHERE recipe_id = :recipeId AND is_paid = 0")
    public abstract boolean isRecipeFlagged(int recipeId);

    /** Recipes opened before, the latest first. */
    @Query("SELECT recipe_id FROM recipe WHERE recent_time > 0 ORDER BY recent_time DESC")
    public abstract List<Integer> getRecentRecipeIds();

    /** Recipes whose sync with the account has begun or finished. */
    @Query("SELECT * FROM recipe WHERE synced = 1 OR syncing = 1")
    public abstract List<Recipe> getOfflineRecipes();

    // ---- favourites

    @Query("SELECT recipe_id FROM recipe WHERE favorite = 1")
    public abstract List<Integer> getFavoriteRecipeIds();

    @Query("SELECT * FROM recipe WHERE favorite = 1")
    public abstract List<Recipe> getFavouriteRecipes();

    @Query("UPDATE recipe SET favorite = 0")
    public abstract void clearFavorites();

    @Query("UPDATE recipe SET favorite = 0 WHERE recipe_id = :recipeId")
    public abstract void deleteFavorite(int recipeId);

    /**
     * Favourites synced with the signed-in account; none without an account. Only one account's
     * are kept at a time (signing out drops them, see deleteUserData).
     */
    @Query("SELECT recipe_id FROM recipe WHERE favourite_synced = 1 AND :userId IS NOT NULL")
    public abstract List<Integer> getUserFavoriteIds(String userId);

    @Query("UPDATE recipe SET favorite = 0, favourite_synced = 0 WHERE recipe_id = :recipeId")
    public abstract void deleteUserFavorite(int recipeId);

    /** Stores the fresh copy of an account favourite, keeping it a synced favourite. */
    @Transaction
    public void updateUserFavorite(int recipeId, Recipe recipe) {
        recipe.setRecipeId(recipeId);
        recipe.setFavorite(true);
        recipe.setFavouriteSynced(true);
        updateRecipe(recipe);
    }

    /** On sign-out: the account's favourites stop being favourites here. */
    @Query("UPDATE recipe SET favorite = 0, favourite_synced = 0 WHERE favourite_synced = 1")
    public abstract void deleteUserData();

    // ---- menu plans

    /** Plans a meal; returns the new plan's id, which also numbers its reminder. */
    @Insert
    public abstract long insertMenuPlan(MenuPlanItem plan);

    /** The planned meals, the latest planned first. */
    @Query("SELECT * FROM menu_plan ORDER BY id DESC")
    public abstract List<MenuPlanItem> getMenuPlans();

    @Query("DELETE FROM menu_plan WHERE id = :id")
    public abstract void deleteMenuPlan(int id);

    // ---- reviews

    /** Adds or replaces the review (one per recipe and user). */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertReview(Review review);

    @Query("SELECT COUNT(*) > 0 FROM review WHERE entity_id = :recipeId")
    public abstract boolean hasReview(int recipeId);

    /** The signed-in user's review of the recipe, shown on the recipe page; null when none. */
    @Query("SELECT * FROM review WHERE entity_id = :recipeId LIMIT 1")
    public abstract Review getReview(int recipeId);

    /** The user's reviews, the latest first. */
    @Query("SELECT * FROM review WHERE user_id = :userId ORDER BY time_stamp DESC")
    public abstract List<Review> getUserReviews(String userId);

    /** The user's review of the recipe, or null. */
    @Query("SELECT * FROM review WHERE entity_id = :recipeId AND user_id = :userId")
    public abstract Review getUserReview(int recipeId, String userId);

    @Query("DELETE FROM review WHERE entity_id = :recipeId")
    public abstract void deleteReview(int recipeId);

    /**
     * Removes the review of a term (recipe). A review is named by its recipe, so both ids name
     * the same review.
     */
    @Query("DELETE FROM review WHERE entity_id IN (:termId, :reviewId)")
    public abstract void deleteTermReview(int termId, int reviewId);

    @Query("DELETE FROM review WHERE user_id = :userId")
    public abstract void clearUserReviews(String userId);

    /** On sign-out: the reviews kept here are the account's. */
    @Query("DELETE FROM review")
    public abstract void deleteSyncedReviews();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertReviewRelation(ReviewRelation relation);

    @Query("DELETE FROM review_relation")
    public abstract void deleteReviewRelations();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertMediaRelation(MediaRelation relation);

    @Query("DELETE FROM media_relation")
    public abstract void deleteMediaRelations();

    /** The user's votes on the photos and videos of a recipe. */
    @Query("SELECT * FROM media_relation WHERE entity_id = :recipeId")
    public abstract List<MediaRelation> getMediaRelations(int recipeId);

    // ---- contributions

    @Insert
    public abstract void insertContributedRecipe(ContributedRecipe recipe);

    @Query("SELECT * FROM contributed_recipe WHERE pending_upload = 1")
    public abstract List<ContributedRecipe> getPendingContributions();

    @Query("DELETE FROM contributed_recipe WHERE id = :id")
    public abstract void deleteContribution(int id);

    // ---- cross-app promotions and menu features

    @Query("SELECT * FROM app_info")
    public abstract List<AppInfo> getAppInfoList();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAppInfo(AppInfo appInfo);

    @Query("DELETE FROM app_info")
    public abstract void deleteCrossApps();

    @Query("SELECT * FROM menu_feature")
    public abstract List<MenuFeature> getMenuFeatures();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertMenuFeature(MenuFeature menuFeature);

    @Query("DELETE FROM menu_feature")
    public abstract void deleteMenuFeatures();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertCrossAppEntry(CrossAppEntry entry);

    @Query("DELETE FROM cross_app_entry WHERE app_id = :appId")
    public abstract void deleteCrossAppEntry(int appId);

    /** The apps whose flyer the user opened; the cross-app sync offers them no flyer again. */
    @Query("SELECT * FROM cross_app_entry")
    public abstract List<CrossAppEntry> getCrossAppEntries();

    // ---- block list

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertBlockedUser(BlockedUser blockedUser);

    @Query("DELETE FROM blocked_user")
    public abstract void deleteBlockedUsers();

    // ---- warm-up

    /** Reads the recipe table once, so the database is open and warm for the screens. */
    @Query("SELECT COUNT(*) FROM recipe")
    public abstract int preloadData();

    /** Reads the cached promotions once, for the drawer. */
    @Query("SELECT COUNT(*) FROM app_info")
    public abstract int preloadCache();
}
