package cc.seltavik.com.chefchili.dto;

import java.util.List;

/**
 * A turbo-search filter category and its values. The type is the recipe column the values are
 * matched against ("base_ingredient" stands for the base_ing column); a picked filter is a copy
 * holding a single value.
 */
public class Category {
    private final int id;
    private final String name;
    private List<IdName> items;
    private final String detail;
    private final String type;

    public Category(int id, String name, List<IdName> items, String detail, String type) {
        this.id = id;
        this.name = name;
        this.items = items;
        this.detail = detail;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<IdName> getItems() {
        return items;
    }

    public void setItems(List<IdName> items) {
        this.items = items;
    }

    public String getDetail() {
        return detail;
    }

    public String getType() {
        return type;
    }
}
