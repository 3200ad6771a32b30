package cc.seltavik.com.chefchili.dto;

import androidx.room.Entity;

/**
 * The signed-in user's vote on a review (Room table "review_relation").
 */
@Entity(tableName = "review_relation", primaryKeys = {"entity_id", "user_id", "time_stamp"})
public class ReviewRelation extends VoteRelation {
}
