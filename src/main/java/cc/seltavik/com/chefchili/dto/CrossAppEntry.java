package cc.seltavik.com.chefchili.dto;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An app whose flyer the user has opened, kept in Room (table "cross_app_entry"); the cross-app
 * sync stops offering it in flyers and fact files.
 */
@Entity(tableName = "cross_app_entry")
public class CrossAppEntry {
    @PrimaryKey
    @ColumnInfo(name = "app_id")
    private int appId;
    @ColumnInfo(name = "app_name")
    private String appName;
    @ColumnInfo(name = "app_url")
    private String appUrl;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
