package cc.seltavik.com.chefchili.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * The vote counts of one review media (named by recipe, author and base time stamp), written to
 * the recipe's media relation counts in Firestore.
 */
public class MediaCount {
    private int entityId;
    private String userId;
    private long baseTimeStamp;
    private int voteUp;
    private int voteDown;

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBaseTimeStamp(long baseTimeStamp) {
        this.baseTimeStamp = baseTimeStamp;
    }

    public void setVoteUp(int voteUp) {
        this.voteUp = voteUp;
    }

    public void setVoteDown(int voteDown) {
        this.voteDown = voteDown;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("entity_id", entityId);
        map.put("user_id", userId);
        map.put("base_time_stamp", baseTimeStamp);
        map.put("user_media_vote_up", voteUp);
        map.put("user_media_vote_down", voteDown);
        return map;
    }
}
