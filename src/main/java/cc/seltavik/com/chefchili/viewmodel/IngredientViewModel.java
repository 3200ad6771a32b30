/*
 * Runs two kinds of nutrient lookups through DatabaseHelper on background tasks and publishes the
 * results in LiveData. loadByCategory posts the nutrition list for one category id.
 * searchByIngredients queries each ingredient in turn and merges the per-ingredient lists with
 * NutrientValue.combine. It then drops zero values and posts the matches and, separately, the
 * names of ingredients that found nothing.
 */
package cc.seltavik.com.chefchili.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.Ingredient;
import cc.seltavik.com.chefchili.dto.NutrientValue;

import java.util.ArrayList;
import java.util.List;

public class IngredientViewModel extends AndroidViewModel {
    private Context appContext;
    private MutableLiveData<List<NutrientValue>> matchedRecipes;
    private MutableLiveData<List<NutrientValue>> categoryRecipes;
    /**
     * Public so screens can observe it. Only searchByIngredients fills it, and it is null until
     * that method is first called.
     */
    public MutableLiveData<List<String>> missingIngredients;

    public IngredientViewModel(@NonNull Application application) {
        super(application);
        appContext = application.getApplicationContext();
    }

    public MutableLiveData<List<NutrientValue>> loadByCategory(int categoryId) {
        // Created on first use; later calls post into the same holder.
        if (categoryRecipes == null) {
            categoryRecipes = new MutableLiveData<>();
        }
        CategoryTask categoryTask = new CategoryTask(categoryId);
        categoryTask.execute();
        return categoryRecipes;
    }

    /**
     * sortBy and isEquals go straight to getScaledNutrition. Names of unmatched ingredients
     * are published separately through missingIngredients.
     */
    public MutableLiveData<List<NutrientValue>> searchByIngredients(List<Ingredient> ingredients, int sortBy, boolean isEquals) {
        if (matchedRecipes == null)
            this.matchedRecipes = new MutableLiveData<>();
        if (missingIngredients == null)
            missingIngredients = new MutableLiveData<>();
        IngredientSearchTask searchTask = new IngredientSearchTask(ingredients, sortBy, isEquals);
        searchTask.execute();
        return matchedRecipes;
    }

    /**
     * Its own missingIngredients field shadows the view model's LiveData of the same name, so
     * IngredientViewModel.this is needed to reach the outer one.
     */
    class IngredientSearchTask extends AsyncTask<Void, Void, Void> {
        int sortBy = 0;
        boolean isEquals;
        List<String> missingIngredients;
        List<NutrientValue> ingredientMatchedRecipes = new ArrayList<>();
        List<Ingredient> ingredientList;

        IngredientSearchTask(List<Ingredient> inputIngredients, int sortType, boolean ingredientEquals) {
            sortBy = sortType;
            ingredientList = inputIngredients;
            missingIngredients = new ArrayList<>();
            isEquals = ingredientEquals;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < ingredientList.size(); i++) {
                int ingredientId = ingredientList.get(i).getBaseIngredientId();
                float quantity = ingredientList.get(i).getQuantityValue();
                // The query runs even for a zero quantity. Such an ingredient is still reported
                // missing, but its rows are merged like any other.
                List<NutrientValue> ingredientRecipes = DatabaseHelper.getInstance(appContext).getScaledNutrition(ingredientId, quantity, sortBy, isEquals);
                if (ingredientList.get(i).getQuantityValue() == 0 || (ingredientRecipes == null || ingredientRecipes.size() == 0))
                    missingIngredients.add(ingredientList.get(i).getName());
                // An empty running list is replaced, not combined. If the first ingredient finds
                // nothing and the second finds 4 rows, those 4 rows carry on to the third
                // ingredient.
                if (i == 0 || ingredientMatchedRecipes.size() == 0)
                    ingredientMatchedRecipes = ingredientRecipes;
                else
                    ingredientMatchedRecipes = NutrientValue.combine(ingredientMatchedRecipes, ingredientRecipes);
            }
            List<NutrientValue> filteredRecipes = new ArrayList<>();
            // Keeps a row only when its value is non-null and is neither "0.0" nor "0.00",
            // ignoring case.
            for (int i = 0; i < ingredientMatchedRecipes.size(); i++) {
                if (ingredientMatchedRecipes.get(i).getValue() != null) {
                    if (!ingredientMatchedRecipes.get(i).getValue().equalsIgnoreCase("0.0") && !ingredientMatchedRecipes.get(i).getValue().equalsIgnoreCase("0.00"))
                        filteredRecipes.add(ingredientMatchedRecipes.get(i));
                }
            }
            ingredientMatchedRecipes = filteredRecipes;
            matchedRecipes.postValue(ingredientMatchedRecipes);
            IngredientViewModel.this.missingIngredients.postValue(missingIngredients);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    class CategoryTask extends AsyncTask<Void, Void, Void> {
        int categoryId;

        CategoryTask(int parentCategoryId) {
            categoryId = parentCategoryId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Whatever DatabaseHelper returns, including null, is posted as is.
            List<NutrientValue> ingredientRecipes = DatabaseHelper.getInstance(appContext).getNutritionList(categoryId);
            categoryRecipes.postValue(ingredientRecipes);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
