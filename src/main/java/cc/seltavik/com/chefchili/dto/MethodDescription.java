package cc.seltavik.com.chefchili.dto;

/**
 * One preparation step of a contributed recipe, as kept in the method_desc table.
 */
public class MethodDescription {
    private final String description;
    private final String image;

    public MethodDescription(String description, String image) {
        this.description = description;
        this.image = image;
    }

    public String getDescription() {
        return description;
    }
}
