package cc.seltavik.com.chefchili.dto;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's vote (like status) on a review, kept in Room (table "review_relation") and
 * in the user's review relation history in Firestore. The review is named by its recipe (entity),
 * the user who wrote it and its base time stamp.
 */
@Entity(tableName = "review_relation", primaryKeys = {"entity_id", "user_id", "time_stamp"})
public class ReviewRelation {
    @ColumnInfo(name = "entity_id")
    private int entityId;
    @NonNull
    @ColumnInfo(name = "user_id")
    private String userId = "";
    @ColumnInfo(name = "like_status")
    private Integer likeStatus;
    @NonNull
    @ColumnInfo(name = "time_stamp")
    private Long timeStamp = 0L;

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

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public Integer getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(Integer likeStatus) {
        this.likeStatus = likeStatus;
    }

    @NonNull
    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(@NonNull Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("entity_id", entityId);
        map.put("user_id", userId);
        map.put("like_status", likeStatus);
        map.put("time_stamp", timeStamp);
        return map;
    }
}
