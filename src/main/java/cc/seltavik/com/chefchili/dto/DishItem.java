package cc.seltavik.com.chefchili.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The tips of one tips sub-category: the loaded tip texts (which may hold HTML highlighting) and
 * how many there are in all, so a list can ask for more.
 */
public class DishItem {
    private String subCategory;
    /** Empty until tips are loaded, so a sub-category without tips shows an empty list. */
    private List<String> items = new ArrayList<>();
    private int totalCount;

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /** Appends the tips of a further page of the same sub-category. */
    public void addItems(DishItem more) {
        items.addAll(more.getItems());
    }
}
