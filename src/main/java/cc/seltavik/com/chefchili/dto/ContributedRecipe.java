/*
 * Defines the Room row that holds an unsent contribution. Every field is private and has a getter
 * and a setter, which Room uses together with the implicit no-argument constructor to read and
 * write the columns. The table and the snake_case column names come from the annotations, and
 * fields without @ColumnInfo keep their own names as columns. pendingUpload is the only status
 * field; the rest is the recipe content as the caller set it.
 */
package cc.seltavik.com.chefchili.dto;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A recipe contribution saved while offline (Room table "contributed_recipe"), uploaded from Home
 * when the network is back. Ingredients and tags are lists joined with "#@#"
 * (AppUtils.joinList).
 */
@Entity(tableName = "contributed_recipe")
public class ContributedRecipe {
    /**
     * With autoGenerate, Room treats an id of 0 as unset on insert and assigns the next rowid, so
     * a new object should leave the id at 0. A nonzero id that is inserted again names a row that
     * already exists.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = "user_id")
    private String userId;
    @ColumnInfo(name = "recipe_name")
    private String recipeName;
    private String description;
    /**
     * imagePath and localImagePath are separate columns, and nothing in this class keeps them in
     * step. Either one may be null.
     */
    @ColumnInfo(name = "image_path")
    private String imagePath;
    @ColumnInfo(name = "local_image_path")
    private String localImagePath;
    @ColumnInfo(name = "video_path")
    private String videoPath;
    private String title;
    private String category;
    private String tags;
    private String comment;
    private String ingredients;
    private String steps;
    /**
     * Cooking time is an int column and is 0 when not set. The timestamp below is stored as text,
     * so its format is whatever the caller writes.
     */
    @ColumnInfo(name = "cooking_time")
    private int cookingTime;
    private String language;
    private String timestamp;
    /**
     * Room maps this boolean to an INTEGER column holding 0 or 1. It is false on a new object, so
     * a caller must set it true for the row to count as pending.
     */
    @ColumnInfo(name = "pending_upload")
    private boolean pendingUpload;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public int getCookingTime() {
        return cookingTime;
    }

    public void setCookingTime(int cookingTime) {
        this.cookingTime = cookingTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isPendingUpload() {
        return pendingUpload;
    }

    public void setPendingUpload(boolean pendingUpload) {
        this.pendingUpload = pendingUpload;
    }
}
