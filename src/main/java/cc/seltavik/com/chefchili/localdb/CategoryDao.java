package cc.seltavik.com.chefchili.localdb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.ShoppingItem;

import java.util.List;

/**
 * The shopping list in the Room database (AppDatabase): ingredients of recipes, grouped by
 * ingredient type or by recipe. Lists come back as ArrayLists. Every call runs off the main
 * thread.
 */
@Dao
public abstract class CategoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertShoppingItem(ShoppingItem item);

    @Query("DELETE FROM shopping_item WHERE recipe_id = :recipeId AND ingredient_id = :ingredientId")
    public abstract void deleteShoppingItem(int recipeId, int ingredientId);

    @Query("SELECT * FROM shopping_item")
    public abstract List<ShoppingItem> getShoppingItems();

    /** One item per ingredient type; its category id is the type. */
    @Query("SELECT * FROM shopping_item GROUP BY ingredient_type ORDER BY ingredient_type COLLATE NOCASE")
    public abstract List<ShoppingItem> getShoppingGroups();

    @Query("SELECT * FROM shopping_item WHERE ingredient_type = :categoryId ORDER BY ingredient_name COLLATE NOCASE")
    public abstract List<ShoppingItem> getShoppingGroupItems(String categoryId);

    /** One item per recipe; its id is the recipe id. */
    @Query("SELECT * FROM shopping_item GROUP BY recipe_id ORDER BY recipe_name COLLATE NOCASE")
    public abstract List<ShoppingItem> getSecondaryGroups();

    @Query("SELECT * FROM shopping_item WHERE recipe_id = :recipeId ORDER BY ingredient_name COLLATE NOCASE")
    public abstract List<ShoppingItem> getSecondaryGroupItems(int recipeId);

    @Query("SELECT COUNT(*) FROM shopping_item WHERE recipe_id = :recipeId")
    public abstract int getRecipeIngredientCount(int recipeId);

    @Query("SELECT COUNT(*) FROM shopping_item WHERE recipe_id = :recipeId AND ingredient_id = :ingredientId")
    public abstract int getIngredientCount(int recipeId, int ingredientId);

    @Query("SELECT DISTINCT recipe_id FROM shopping_item")
    public abstract List<Integer> getRecipeIds();

    @Query("DELETE FROM shopping_item WHERE recipe_id = :recipeId")
    public abstract void deleteRecipeItems(int recipeId);

    @Query("SELECT DISTINCT ingredient_id FROM shopping_item")
    public abstract List<Integer> getIngredientIds();

    /** Renames an ingredient everywhere on the list, e.g. after the language changed. */
    @Query("UPDATE OR REPLACE shopping_item SET ingredient_name = :name WHERE ingredient_id = :ingredientId")
    public abstract void updateIngredientName(int ingredientId, String name);

    @Query("DELETE FROM shopping_item WHERE ingredient_id = :ingredientId")
    public abstract void deleteIngredient(int ingredientId);

    @Query("UPDATE shopping_item SET base_ingredient_id = :baseIngredientId, ingredient_type = :type, "
            + "base_ingredient_type = :subType WHERE ingredient_id = :ingredientId")
    public abstract void updateIngredientType(int ingredientId, int baseIngredientId, String type, String subType);

    /** The same for items known only by name (ingredient id 0). */
    @Query("UPDATE shopping_item SET base_ingredient_id = :baseIngredientId, ingredient_type = :type, "
            + "base_ingredient_type = :subType WHERE ingredient_name = :name COLLATE NOCASE AND ingredient_id = :ingredientId")
    public abstract void updateIngredientTypeByName(String name, int ingredientId, int baseIngredientId, String type, String subType);

    /** Gives items that have no type yet the default type and sub-type. */
    @Query("UPDATE shopping_item SET ingredient_type = COALESCE(NULLIF(ingredient_type, ''), :type), "
            + "base_ingredient_type = COALESCE(NULLIF(base_ingredient_type, ''), :subType)")
    public abstract void updateDefaultIngredientType(String type, String subType);

    /** Takes the recipe's current name onto its items. */
    public void updateRecipe(int recipeId, Recipe recipe) {
        updateRecipeName(recipeId, recipe.getRecipeName());
    }

    @Query("UPDATE shopping_item SET recipe_name = :recipeName WHERE recipe_id = :recipeId")
    abstract void updateRecipeName(int recipeId, String recipeName);
}
