package cc.seltavik.com.chefchili.dto;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * An ingredient of a recipe put on the shopping list (Room table "shopping_item"). The id is the
 * recipe's and the name the recipe's name; source and category fields are the base ingredient's id
 * and the types the list is grouped by. Quantity type 1 marks an amount that is not a plain
 * number. The same ingredient (by id and name) is on the list once per recipe.
 */
@Entity(tableName = "shopping_item", primaryKeys = {"recipe_id", "ingredient_id", "ingredient_name"})
public class ShoppingItem {
    @ColumnInfo(name = "recipe_id")
    private int id;
    @ColumnInfo(name = "ingredient_id")
    private int ingredientId;
    @ColumnInfo(name = "recipe_name")
    private String name;
    @NonNull
    @ColumnInfo(name = "ingredient_name")
    private String ingredientName;
    private String quantity;
    @ColumnInfo(name = "quantity_type")
    private int quantityType;
    private String unit;
    @ColumnInfo(name = "base_ingredient_id")
    private int sourceId;
    @ColumnInfo(name = "ingredient_type")
    private String categoryId;
    @ColumnInfo(name = "base_ingredient_type")
    private String sourceName;

    public ShoppingItem(int id, int ingredientId, String name, @NonNull String ingredientName, String quantity,
                        int quantityType, String unit, int sourceId, String categoryId, String sourceName) {
        this.id = id;
        this.ingredientId = ingredientId;
        this.name = name;
        this.ingredientName = ingredientName;
        this.quantity = quantity;
        this.quantityType = quantityType;
        this.unit = unit;
        this.sourceId = sourceId;
        this.categoryId = categoryId;
        this.sourceName = sourceName;
    }

    /** An item of the by-recipe list, which has no base ingredient or types. */
    @Ignore
    public ShoppingItem(int id, int ingredientId, String name, @NonNull String ingredientName, String quantity,
                        int quantityType, String unit) {
        this(id, ingredientId, name, ingredientName, quantity, quantityType, unit, 0, null, null);
    }

    public int getId() {
        return id;
    }

    public int getIngredientId() {
        return ingredientId;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public String getIngredientName() {
        return ingredientName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public int getQuantityType() {
        return quantityType;
    }

    public void setQuantityType(int quantityType) {
        this.quantityType = quantityType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSourceName() {
        return sourceName;
    }
}
