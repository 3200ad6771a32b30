package cc.seltavik.com.chefchili.dto;

/**
 * A value of a category table (a course, taste, food type or cooking type) with its recipe count
 * and tile image, as listed by the category screens.
 */
public class CategoryCount {
    private final int id;
    private final String name;
    private final int recipeCount;
    private final String image;

    public CategoryCount(int id, String name, int recipeCount, String image) {
        this.id = id;
        this.name = name;
        this.recipeCount = recipeCount;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
