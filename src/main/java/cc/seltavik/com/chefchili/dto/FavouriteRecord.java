/*
 * Collects a favourite recipe's fields through setters and hands them out as a map keyed by
 * snake_case names, the form stored in the favourite collection. Nothing is read back, so the
 * object carries data only one way.
 */
package cc.seltavik.com.chefchili.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * A favourite recipe as stored in the user's favourite collection in Firestore.
 */
public class FavouriteRecord {
    /**
     * Stays 0 until setEntityId is called, and toMap writes it as it is.
     */
    private int entityId;
    private String entityName;
    private String entityImage;
    private String tableName;
    private String locale;
    private String appId;

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityImage(String entityImage) {
        this.entityImage = entityImage;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Builds a new HashMap on each call, so changes to the map do not touch the record. entityId
     * goes in as an Integer, and unset string fields go in as null values rather than being left
     * out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("entity_id", entityId);
        map.put("entity_name", entityName);
        map.put("entity_image", entityImage);
        map.put("table_name", tableName);
        map.put("locale", locale);
        map.put("app_id", appId);
        return map;
    }
}
