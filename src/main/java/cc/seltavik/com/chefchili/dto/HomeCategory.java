package cc.seltavik.com.chefchili.dto;

import java.util.Locale;

/**
 * One Home tile from the home_category table. The title is the name shown (it may be translated);
 * the English name is the key the tile is opened by and names its icon.
 */
public class HomeCategory {
    private int catId;
    private String title;
    private String tableName;
    private String englishName;

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    /**
     * Name of the tile's icon under assets home_tile_icons/, made from the English name:
     * "Taste Buds" gives "taste_buds".
     */
    public String getIconName() {
        return englishName == null ? null : englishName.trim().toLowerCase(Locale.ENGLISH).replace(' ', '_');
    }
}
