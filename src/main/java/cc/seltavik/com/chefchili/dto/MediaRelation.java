package cc.seltavik.com.chefchili.dto;

import androidx.room.Entity;

/**
 * The signed-in user's vote on a photo or video of a review (Room table "media_relation").
 */
@Entity(tableName = "media_relation", primaryKeys = {"entity_id", "user_id", "time_stamp"})
public class MediaRelation extends VoteRelation {
}
