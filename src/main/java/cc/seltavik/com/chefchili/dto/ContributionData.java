/*
 * Collects one contribution through setters and turns it into the field map written to Firestore
 * by toMap. Callers fill the fields they have and then call toMap. Strings and lists that were
 * never set go into the map as null, and ints as 0. Part of the state is not sent: the local image
 * and video paths and the string recipe id stay on the object, and the map carries the media file
 * names instead.
 */
package cc.seltavik.com.chefchili.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A recipe contribution as uploaded to Firestore: the recipe (name, servings, cooking time,
 * ingredients as "name|qty|unit[|note]", preparation steps joined with "|"), who sent it from
 * which app, and the names of its uploaded photo and video.
 */
public class ContributionData {
    /**
     * The numeric contribution id, sent as contribution_id; it is 0 when never set.
     */
    private int contributionId;
    private String recipeStringId;
    private String type;
    private String category;
    /**
     * The raw timestamp and its formatted form are kept apart and both sent, as timestamp and
     * formatted_date. Nothing here derives one from the other.
     */
    private String timestamp;
    private String formattedDate;
    private String appName;
    private String appId;
    private String userName;
    /**
     * Sent as status; it is 0 unless set.
     */
    private int status;
    private String recipeName;
    private String description;
    private String title;
    private String comment;
    private int servings;
    private int cookingTime;
    /**
     * Ingredients and tags are lists, and toMap puts the same List objects into the map rather
     * than copies. Changing a list after toMap therefore also changes what the map holds.
     */
    private List<String> ingredients;
    private String preparation;
    private List<String> tags;
    private String language;
    /**
     * The paths can be read through their getters but are left out of toMap. Only image_file_name
     * and video_file_name reach the map.
     */
    private String imagePath;
    private String videoPath;
    private String imageFileName;
    private String videoFileName;

    public int getContributionId() {
        return contributionId;
    }

    public void setContributionId(int contributionId) {
        this.contributionId = contributionId;
    }

    public String getRecipeStringId() {
        return recipeStringId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public void setServings(int servings) {
        this.servings = servings;
    }

    public int getCookingTime() {
        return cookingTime;
    }

    public void setCookingTime(int cookingTime) {
        this.cookingTime = cookingTime;
    }

    public List<String> getIngredients() {
        return ingredients;
    }

    public void setIngredients(List<String> ingredients) {
        this.ingredients = ingredients;
    }

    public String getPreparation() {
        return preparation;
    }

    public void setPreparation(String preparation) {
        this.preparation = preparation;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    /**
     * Builds a new HashMap on each call with one snake_case key per sent field. HashMap accepts
     * null values, so an unset field still appears as a key mapped to null. For example, a
     * contribution with no video has video_file_name mapped to null rather than missing.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("contribution_id", contributionId);
        map.put("type", type);
        map.put("category", category);
        map.put("timestamp", timestamp);
        map.put("formatted_date", formattedDate);
        map.put("app_name", appName);
        map.put("app_id", appId);
        map.put("user_name", userName);
        map.put("status", status);
        map.put("recipe_name", recipeName);
        map.put("description", description);
        map.put("title", title);
        map.put("comment", comment);
        map.put("servings", servings);
        map.put("cooking_time", cookingTime);
        map.put("ingredients", ingredients);
        map.put("preparation", preparation);
        map.put("tags", tags);
        map.put("language", language);
        map.put("image_file_name", imageFileName);
        map.put("video_file_name", videoFileName);
        return map;
    }
}
