/*
 * Keeps one review as a plain Room row, with a getter and setter per column, and builds two
 * Firestore maps from it. toEntityUserMap writes the review and author fields, and toMap starts
 * from that map and adds the recipe fields on top. The fields left out of both maps are never sent
 * to Firestore by this class.
 */
package cc.seltavik.com.chefchili.dto;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's review of a recipe (the entity): rating, text, photos and videos (kept as text, see
 * MediaUrlHelper) and votes, with who wrote it. Stored in Room (table "review", one per recipe and
 * user) and in Firestore under the user (toMap) and under the recipe's user list
 * (toEntityUserMap). The base user and base time stamp are where and when the review began, so it
 * keeps its id when it moves to another account. Local only: flagged (the recipe is locked),
 * sync time, whether it already existed, and the reader's vote on its media (-1, 0, 1).
 */
@Entity(tableName = "review", primaryKeys = {"entity_id", "user_id"})
public class Review {
    // With user_id this forms the composite primary key, so Room holds at most one row for each
    // recipe and user pair.
    @ColumnInfo(name = "entity_id")
    private int entityId;
    // Room needs primary key columns to be non-null. The empty default keeps a new Review valid
    // before setUserId is called.
    @NonNull
    @ColumnInfo(name = "user_id")
    private String userId = "";
    @ColumnInfo(name = "base_user_id")
    private String baseUserId;
    @ColumnInfo(name = "app_id")
    private String appId;
    @ColumnInfo(name = "app_name")
    private String appName;
    @ColumnInfo(name = "time_stamp")
    private long timeStamp;
    @ColumnInfo(name = "base_time_stamp")
    private long baseTimeStamp;
    @ColumnInfo(name = "user_image_url")
    private String userImageUrl;
    @ColumnInfo(name = "user_name")
    private String userName;
    // Kept as an int and written to Firestore as that same int, not as a boolean.
    @ColumnInfo(name = "is_anonymous")
    private int isAnonymous;
    /** Null when the review has text but no rating. */
    @ColumnInfo(name = "user_rate")
    private Float userRate;
    @ColumnInfo(name = "user_review")
    private String userReview;
    @ColumnInfo(name = "entity_image")
    private String entityImage;
    @ColumnInfo(name = "entity_name")
    private String entityName;
    @ColumnInfo(name = "table_name")
    private String tableName;
    // Text form of the photo list. toEntityUserMap turns it into a list before writing, so Room
    // and Firestore hold different shapes of the same data.
    @ColumnInfo(name = "user_photo")
    private String userPhoto;
    @ColumnInfo(name = "user_video")
    private String userVideo;
    // Written to Firestore under user_review_vote_up rather than vote_up, so the Room column and
    // the cloud key differ; voteDown works the same way.
    @ColumnInfo(name = "vote_up")
    private int voteUp;
    @ColumnInfo(name = "vote_down")
    private int voteDown;
    // Has no ColumnInfo, so Room names its column after the field itself.
    private boolean flagged;
    @ColumnInfo(name = "sync_time")
    private long syncTime;
    // The column is review_exists while the accessor is isExists. Room maps it by this field, so
    // the annotation alone sets the column name.
    @ColumnInfo(name = "review_exists")
    private boolean exists;
    @ColumnInfo(name = "vote_state")
    private int voteState;

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    // Changing the user id changes the primary key. Saving the object afterwards addresses a row
    // under the new key, not the row it was loaded from.
    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public String getBaseUserId() {
        return baseUserId;
    }

    public void setBaseUserId(String baseUserId) {
        this.baseUserId = baseUserId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getBaseTimeStamp() {
        return baseTimeStamp;
    }

    public void setBaseTimeStamp(long baseTimeStamp) {
        this.baseTimeStamp = baseTimeStamp;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public Float getUserRate() {
        return userRate;
    }

    public void setUserRate(Float userRate) {
        this.userRate = userRate;
    }

    public String getUserReview() {
        return userReview;
    }

    public void setUserReview(String userReview) {
        this.userReview = userReview;
    }

    public String getEntityImage() {
        return entityImage;
    }

    public void setEntityImage(String entityImage) {
        this.entityImage = entityImage;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getUserVideo() {
        return userVideo;
    }

    public void setUserVideo(String userVideo) {
        this.userVideo = userVideo;
    }

    public int getVoteUp() {
        return voteUp;
    }

    public void setVoteUp(int voteUp) {
        this.voteUp = voteUp;
    }

    public int getVoteDown() {
        return voteDown;
    }

    public void setVoteDown(int voteDown) {
        this.voteDown = voteDown;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public int getVoteState() {
        return voteState;
    }

    public void setVoteState(int voteState) {
        this.voteState = voteState;
    }

    /** The document under the user's review collection: the review and the recipe it is on. */
    public Map<String, Object> toMap() {
        // Starts from a fresh map built by toEntityUserMap, so each call returns a new HashMap the
        // caller may change. Its four recipe keys do not clash with the fifteen already there, so
        // nothing is overwritten and the result holds 19 entries.
        Map<String, Object> map = toEntityUserMap();
        map.put("entity_id", entityId);
        map.put("entity_name", entityName);
        map.put("entity_image", entityImage);
        map.put("table_name", tableName);
        return map;
    }

    /** The document under the recipe's user list: the review and who wrote it. */
    public Map<String, Object> toEntityUserMap() {
        // A HashMap accepts null values, so a null userRate, baseUserId or name goes out as an
        // explicit null field rather than being left out.
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("base_user_id", baseUserId);
        map.put("user_name", userName);
        map.put("user_image_url", userImageUrl);
        map.put("is_anonymous", isAnonymous);
        map.put("app_id", appId);
        map.put("app_name", appName);
        map.put("user_rate", userRate);
        map.put("user_review", userReview);
        // The two media fields are the only values converted here, through
        // MediaUrlHelper.toMediaList. Every other field goes out exactly as it is stored.
        map.put("user_photo", MediaUrlHelper.toMediaList(userPhoto));
        map.put("user_video", MediaUrlHelper.toMediaList(userVideo));
        // The keys carry a user_review_ prefix that the Room columns lack, so readers of this
        // document must use these names.
        map.put("user_review_vote_up", voteUp);
        map.put("user_review_vote_down", voteDown);
        // Both stamps are written, so the document keeps the review's starting stamp alongside the
        // latest one.
        map.put("time_stamp", timeStamp);
        map.put("base_time_stamp", baseTimeStamp);
        return map;
    }
}
