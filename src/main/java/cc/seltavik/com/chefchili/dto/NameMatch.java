package cc.seltavik.com.chefchili.dto;

/**
 * A search suggestion: a recipe or ingredient name with its other names ("also known as").
 */
public class NameMatch {
    private final String name;
    private final String aka;

    public NameMatch(String name, String aka) {
        this.name = name;
        this.aka = aka;
    }

    public String getName() {
        return name;
    }

    public String getAka() {
        return aka;
    }
}
