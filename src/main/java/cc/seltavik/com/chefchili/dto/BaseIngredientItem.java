package cc.seltavik.com.chefchili.dto;

/**
 * A base ingredient found by the cook-with search. The category is its name in the ingredient's
 * language (ld_word) and the unit its other names joined with "/"; either may be null.
 */
public class BaseIngredientItem {
    private final int id;
    private final String name;
    private final String image;
    private final String category;
    private final String unit;

    public BaseIngredientItem(int id, String name, String image, String category, String unit) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.category = category;
        this.unit = unit;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }

    public String getUnit() {
        return unit;
    }
}
