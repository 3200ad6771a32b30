package cc.seltavik.com.chefchili.dto;

import java.util.List;

/**
 * The tags of one recipe column (e.g. course) shown on the recipe page, with the column's table
 * name and display name.
 */
public class TagsKeyVal {
    private List<String> tags;
    private String tableName;
    private String displayName;

    public TagsKeyVal() {
    }

    public TagsKeyVal(List<String> tags, String tableName, String displayName) {
        this.tags = tags;
        this.tableName = tableName;
        this.displayName = displayName;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
