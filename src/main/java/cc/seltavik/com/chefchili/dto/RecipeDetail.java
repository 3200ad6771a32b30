package cc.seltavik.com.chefchili.dto;

import java.util.ArrayList;

/**
 * What the recipe page shows beyond the list row: the ingredients, the method, the tags of each
 * recipe column, and the ids of similar recipes.
 */
public class RecipeDetail {
    private int recipeId;
    private ArrayList<Ingredient> ingredients;
    private String method;
    private ArrayList<TagsKeyVal> tags;
    private ArrayList<Integer> selectedIds;

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public ArrayList<Ingredient> getIngredients() {
        return ingredients;
    }

    public void setIngredients(ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public ArrayList<TagsKeyVal> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagsKeyVal> tags) {
        this.tags = tags;
    }

    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }
}
