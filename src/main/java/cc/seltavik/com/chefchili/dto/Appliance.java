package cc.seltavik.com.chefchili.dto;

/**
 * A kitchen appliance and the cooking types (actions) it is used for, as a comma-separated list.
 */
public class Appliance {
    private String name;
    private String image;
    private String actions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }
}
