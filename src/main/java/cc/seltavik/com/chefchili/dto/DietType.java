package cc.seltavik.com.chefchili.dto;

/**
 * A type of diet (e.g. gluten free) from the type_of_diet table.
 */
public class DietType {
    private final String name;
    private final int id;

    public DietType(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
