package cc.seltavik.com.chefchili.dto;

/**
 * The recipe of the day: a random recipe with the value of the column the day's message is about,
 * and the message and separator that present it.
 */
public class DailyRecipe {
    private int recipeId;
    private String recipeName;
    private String image;
    private String columnValue;
    private String columnName;
    private String message;
    private String separator;

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setColumnValue(String columnValue) {
        this.columnValue = columnValue;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public String getColumnValue() {
        return columnValue;
    }

    public String getMessage() {
        return message;
    }

    public String getSeparator() {
        return separator;
    }
}
