package cc.seltavik.com.chefchili.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ingredient line of a recipe: its name, the quantity as written (e.g. "1/2") and as a number,
 * the unit, a note, and the base ingredient it is made of, with the base ingredient's type and
 * sub-type (which group it in the shopping list) and how rich a source it is ("Green" or "Amber").
 * Parcelable, so the nutrition screen can get the recipe's ingredients.
 */
public class Ingredient implements Parcelable {
    private int id;
    private String name;
    private String note;
    private String quantity;
    private String unit;
    private String baseIngredientName;
    private int baseIngredientId;
    private float quantityValue;
    private String ingredientType;
    private String baseIngredientType;
    /** Empty, not null, until a base ingredient's rich value is known: the list colours by it. */
    private String richLevel = "";
    private String imageName;
    private int actualIngId;
    private boolean addedToShoppingList;

    public Ingredient() {
    }

    public Ingredient(int id, String name, String note, String quantity, String unit,
                      String baseIngredientName, int baseIngredientId, float quantityValue) {
        this.id = id;
        this.name = name;
        this.note = note;
        this.quantity = quantity;
        this.unit = unit;
        this.baseIngredientName = baseIngredientName;
        this.baseIngredientId = baseIngredientId;
        this.quantityValue = quantityValue;
    }

    protected Ingredient(Parcel in) {
        id = in.readInt();
        name = in.readString();
        note = in.readString();
        quantity = in.readString();
        unit = in.readString();
        baseIngredientName = in.readString();
        baseIngredientId = in.readInt();
        quantityValue = in.readFloat();
        ingredientType = in.readString();
        baseIngredientType = in.readString();
        richLevel = in.readString();
        imageName = in.readString();
        actualIngId = in.readInt();
        addedToShoppingList = in.readByte() != 0;
    }

    public static final Creator<Ingredient> CREATOR = new Creator<Ingredient>() {
        @Override
        public Ingredient createFromParcel(Parcel in) {
            return new Ingredient(in);
        }

        @Override
        public Ingredient[] newArray(int size) {
            return new Ingredient[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(note);
        dest.writeString(quantity);
        dest.writeString(unit);
        dest.writeString(baseIngredientName);
        dest.writeInt(baseIngredientId);
        dest.writeFloat(quantityValue);
        dest.writeString(ingredientType);
        dest.writeString(baseIngredientType);
        dest.writeString(richLevel);
        dest.writeString(imageName);
        dest.writeInt(actualIngId);
        dest.writeByte((byte) (addedToShoppingList ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    /** The quantity as written in the recipe, shown with the unit. */
    public String getQuantity() {
        return quantity;
    }

    /** Set when the recipe page scales the recipe to other servings. */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /** The quantity as a number, 0 when the recipe gives none; nutrition is scaled by it. */
    public float getQuantityValue() {
        return quantityValue;
    }

    public void setQuantityValue(float quantityValue) {
        this.quantityValue = quantityValue;
    }

    public String getUnit() {
        return unit;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getBaseIngredientName() {
        return baseIngredientName;
    }

    public void setBaseIngredientName(String baseIngredientName) {
        this.baseIngredientName = baseIngredientName;
    }

    public int getBaseIngredientId() {
        return baseIngredientId;
    }

    public void setBaseIngredientId(int baseIngredientId) {
        this.baseIngredientId = baseIngredientId;
    }

    public String getIngredientType() {
        return ingredientType;
    }

    public void setIngredientType(String ingredientType) {
        this.ingredientType = ingredientType;
    }

    public String getBaseIngredientType() {
        return baseIngredientType;
    }

    public void setBaseIngredientType(String baseIngredientType) {
        this.baseIngredientType = baseIngredientType;
    }

    public String getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(String richLevel) {
        this.richLevel = richLevel;
    }

    public void setActualIngId(int actualIngId) {
        this.actualIngId = actualIngId;
    }

    public boolean isAddedToShoppingList() {
        return addedToShoppingList;
    }

    public void setAddedToShoppingList(boolean addedToShoppingList) {
        this.addedToShoppingList = addedToShoppingList;
    }
}
