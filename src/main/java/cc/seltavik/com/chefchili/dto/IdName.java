package cc.seltavik.com.chefchili.dto;

/**
 * One selectable value of a filter category: the row id and name from the category's lookup table
 * (or a base ingredient for the base-ingredient pseudo-category).
 */
public class IdName {
    private final int id;
    private final String name;

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
