package cc.seltavik.com.chefchili.dto;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's vote (like status) on something of another user's (a review, or a photo
 * or video of one), named by its recipe (entity), the user who wrote or added it and its base time
 * stamp. Kept in Room and in the user's relation history in Firestore.
 */
public abstract class VoteRelation {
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
