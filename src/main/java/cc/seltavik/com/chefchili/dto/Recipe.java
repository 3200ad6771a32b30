/*
 * Maps one recipe row for Room, one field per column, with getters and setters that Room and the
 * lists use to fill and read it. The beef_flag, pork_flag and is_vegan/is_veg/is_nonveg columns
 * are ints, as in chefchili.db. Favourite, paid, liqueur, synced and syncing are booleans, which
 * Room stores as 0 or 1. Because the SQL is built elsewhere by column name, a renamed field must
 * keep its ColumnInfo name.
 */
package cc.seltavik.com.chefchili.dto;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A recipe as the lists show it: the Room table "recipe", copied from chefchili.db by
 * DatabaseHelper.loadRecipes, plus the flags kept only here: favourite, favourite synced to the
 * account, synced and syncing, and when it was last opened (0 = never; the recent recipes).
 * Column names are those of chefchili.db, since DatabaseHelper builds the SQL run on this table;
 * recipe_id is the first column, as queries read ids from column 0.
 */
@Entity(tableName = "recipe")
public class Recipe {
    /**
     * Keep this field declared first so recipe_id stays the table's first column. Moving it below
     * another field would change what column 0 returns.
     */
    @PrimaryKey
    @ColumnInfo(name = "recipe_id")
    private int recipeId;
    @ColumnInfo(name = "recipe_name")
    private String recipeName;
    /**
     * Fields without ColumnInfo (image, favorite, liqueur, rank, servings, course, action, synced,
     * syncing) use the field name as the column name.
     */
    private String image;
    /**
     * Kept as text, as in chefchili.db; nothing here parses it as a number.
     */
    @ColumnInfo(name = "global_rating")
    private String globalRating;
    /**
     * The column is named favorite, unlike favourite_synced; both spellings are column names and
     * must stay as they are.
     */
    private boolean favorite;
    @ColumnInfo(name = "favourite_synced")
    private boolean favouriteSynced;
    /**
     * The column is is_paid while the field is paid; Room links them only through this ColumnInfo
     * name.
     */
    @ColumnInfo(name = "is_paid")
    private boolean paid;
    private boolean liqueur;
    /**
     * The beef and pork flags are ints, not booleans, so any value read from the table is kept as
     * it is, not just 0 or 1.
     */
    @ColumnInfo(name = "beef_flag")
    private int beefFlag;
    @ColumnInfo(name = "pork_flag")
    private int porkFlag;
    private int rank;
    @ColumnInfo(name = "type_of_diet")
    private String dietType;
    private int servings;
    /**
     * Text rather than a number, so a time is kept exactly as chefchili.db writes it.
     */
    @ColumnInfo(name = "actual_time")
    private String actualTime;
    private String course;
    @ColumnInfo(name = "food_type")
    private String foodType;
    @ColumnInfo(name = "taste_bud")
    private String tasteBud;
    @ColumnInfo(name = "base_ing")
    private String baseIng;
    private String action;
    @ColumnInfo(name = "is_vegan")
    private int isVegan;
    @ColumnInfo(name = "is_veg")
    private int isVeg;
    @ColumnInfo(name = "is_nonveg")
    private int isNonVeg;
    /**
     * Stored in the calories column despite the field name; as a float it keeps fractions, so
     * 245.5 stays 245.5.
     */
    @ColumnInfo(name = "calories")
    private float caloriesValue;
    // the address of the recipe's cooking video; null for a recipe without one
    @ColumnInfo(name = "video_url")
    private String videoUrl;
    /**
     * Synced and syncing are separate columns, and nothing here ties one value to the other.
     */
    private boolean synced;
    private boolean syncing;
    /**
     * Recipe has only the implicit constructor, so this starts at 0 and a recipe counts as opened
     * only after setRecentTime stores a non-zero value.
     */
    @ColumnInfo(name = "recent_time")
    private long recentTime;

    /** A primitive int: callers compare it with == against Integer ids. */
    public int getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGlobalRating() {
        return globalRating;
    }

    public void setGlobalRating(String globalRating) {
        this.globalRating = globalRating;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavouriteSynced() {
        return favouriteSynced;
    }

    public void setFavouriteSynced(boolean favouriteSynced) {
        this.favouriteSynced = favouriteSynced;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isLiqueur() {
        return liqueur;
    }

    public void setLiqueur(boolean liqueur) {
        this.liqueur = liqueur;
    }

    public int getBeefFlag() {
        return beefFlag;
    }

    public void setBeefFlag(int beefFlag) {
        this.beefFlag = beefFlag;
    }

    public int getPorkFlag() {
        return porkFlag;
    }

    public void setPorkFlag(int porkFlag) {
        this.porkFlag = porkFlag;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getDietType() {
        return dietType;
    }

    public void setDietType(String dietType) {
        this.dietType = dietType;
    }

    public int getServings() {
        return servings;
    }

    public void setServings(int servings) {
        this.servings = servings;
    }

    public String getActualTime() {
        return actualTime;
    }

    public void setActualTime(String actualTime) {
        this.actualTime = actualTime;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getFoodType() {
        return foodType;
    }

    public void setFoodType(String foodType) {
        this.foodType = foodType;
    }

    public String getTasteBud() {
        return tasteBud;
    }

    public void setTasteBud(String tasteBud) {
        this.tasteBud = tasteBud;
    }

    public String getBaseIng() {
        return baseIng;
    }

    public void setBaseIng(String baseIng) {
        this.baseIng = baseIng;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getIsVegan() {
        return isVegan;
    }

    public void setIsVegan(int isVegan) {
        this.isVegan = isVegan;
    }

    public int getIsVeg() {
        return isVeg;
    }

    public void setIsVeg(int isVeg) {
        this.isVeg = isVeg;
    }

    public int getIsNonVeg() {
        return isNonVeg;
    }

    public void setIsNonVeg(int isNonVeg) {
        this.isNonVeg = isNonVeg;
    }

    public float getCaloriesValue() {
        return caloriesValue;
    }

    public void setCaloriesValue(float caloriesValue) {
        this.caloriesValue = caloriesValue;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public long getRecentTime() {
        return recentTime;
    }

    /**
     * Accepts any long; storing 0 marks the recipe as never opened again.
     */
    public void setRecentTime(long recentTime) {
        this.recentTime = recentTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
