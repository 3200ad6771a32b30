/*
 * Holds one row of the app_info table as a plain Room entity. Room builds it with the implicit
 * no-argument constructor, fills each private field through its setter and reads it back through
 * the getters, so every stored field needs both. Each column takes its @ColumnInfo name where one
 * is given and the field name otherwise.
 */
package cc.seltavik.com.chefchili.dto;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Another app of the same maker, promoted in the drawer ("more apps"), by a flyer dialog, or by a
 * fact file, as read from Firestore and kept in Room (table "app_info"). Featured, flyer and
 * factfile hold image urls; the intervals tell how often each promotion shows, and the in...List
 * flags whether this app takes part in it.
 */
@Entity(tableName = "app_info")
public class AppInfo {
    /**
     * The id comes from the source data and is not generated, so two objects with the same app id
     * map to the same row. An id that is never set is 0.
     */
    @PrimaryKey
    @ColumnInfo(name = "app_id")
    private int appId;
    @ColumnInfo(name = "app_name")
    private String appName;
    @ColumnInfo(name = "app_logo_url")
    private String appLogoUrl;
    private String factfile;
    private String featured;
    private String flyer;
    @ColumnInfo(name = "play_store_url")
    private String playStoreUrl;
    /**
     * The intervals are plain ints and are 0 when the source leaves them unset. No unit or range
     * is enforced here.
     */
    @ColumnInfo(name = "flyer_interval")
    private int flyerInterval;
    @ColumnInfo(name = "featured_interval")
    private int featuredInterval;
    @ColumnInfo(name = "factfile_interval")
    private int factfileInterval;
    /**
     * Room stores these booleans as INTEGER 0 or 1. A new object starts with all three false, so
     * the app takes part in no promotion until a flag is set.
     */
    @ColumnInfo(name = "in_featured_list")
    private boolean inFeaturedList;
    @ColumnInfo(name = "in_factfile_list")
    private boolean inFactfileList;
    @ColumnInfo(name = "in_flyer_list")
    private boolean inFlyerList;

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

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    public String getFactfile() {
        return factfile;
    }

    public void setFactfile(String factfile) {
        this.factfile = factfile;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public String getFlyer() {
        return flyer;
    }

    public void setFlyer(String flyer) {
        this.flyer = flyer;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public void setPlayStoreUrl(String playStoreUrl) {
        this.playStoreUrl = playStoreUrl;
    }

    public int getFlyerInterval() {
        return flyerInterval;
    }

    public void setFlyerInterval(int flyerInterval) {
        this.flyerInterval = flyerInterval;
    }

    public int getFeaturedInterval() {
        return featuredInterval;
    }

    public void setFeaturedInterval(int featuredInterval) {
        this.featuredInterval = featuredInterval;
    }

    public int getFactfileInterval() {
        return factfileInterval;
    }

    public void setFactfileInterval(int factfileInterval) {
        this.factfileInterval = factfileInterval;
    }

    public boolean isInFeaturedList() {
        return inFeaturedList;
    }

    public void setInFeaturedList(boolean inFeaturedList) {
        this.inFeaturedList = inFeaturedList;
    }

    public boolean isInFactfileList() {
        return inFactfileList;
    }

    public void setInFactfileList(boolean inFactfileList) {
        this.inFactfileList = inFactfileList;
    }

    public boolean isInFlyerList() {
        return inFlyerList;
    }

    public void setInFlyerList(boolean inFlyerList) {
        this.inFlyerList = inFlyerList;
    }
}
