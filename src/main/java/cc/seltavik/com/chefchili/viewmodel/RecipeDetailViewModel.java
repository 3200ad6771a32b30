/*
 * Loads one recipe through the Room DAO and its detail through DatabaseHelper, each on a
 * background task that posts into its own LiveData. loadRecipe also computes the ids of related
 * recipes into selectedIds, which a later loadRecipeByName attaches to the detail it loads. Both
 * tasks use execute(), AsyncTask's serial executor, so calling loadRecipe first means its task has
 * run before the detail task starts.
 */
package cc.seltavik.com.chefchili.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.RecipeDetail;
import cc.seltavik.com.chefchili.dto.Recipe;

import java.util.ArrayList;

public class RecipeDetailViewModel extends AndroidViewModel {
    private Context appContext;
    private LocalDatabase database;
    private MutableLiveData<Recipe> recipeDetail;
    private MutableLiveData<RecipeDetail> recipeDetailByName;
    /**
     * Written by RecipeDetailTask and read by RecipeByIdTask. It is null until a related-recipes
     * query has succeeded.
     */
    private ArrayList<Integer> selectedIds;

    public RecipeDetailViewModel(Application app) {
        super(app);
        database = GlobalApplication.getRecipeDao();
        recipeDetail = new MutableLiveData<>();
        recipeDetailByName = new MutableLiveData<>();
        appContext = app.getApplicationContext();
    }

    public MutableLiveData<Recipe> loadRecipe(int id) {
        RecipeDetailTask detailTask = new RecipeDetailTask(id);
        detailTask.execute();
        return recipeDetail;
    }

    public MutableLiveData<RecipeDetail> loadRecipeByName(int id, String name) {
        RecipeByIdTask byIdTask = new RecipeByIdTask(id, name);
        byIdTask.execute();
        return recipeDetailByName;
    }

    /**
     * The Integer parameters are unused; the id and name come through the constructor.
     */
    class RecipeByIdTask extends AsyncTask<Integer, Void, Void> {

        private int id;
        private String name;

        public RecipeByIdTask(int recipeId, String recipeName) {
            name = recipeName;
            id = recipeId;
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            RecipeDetail detail = DatabaseHelper.getInstance(appContext).getRecipeDetail(id, name);
            if (selectedIds != null)
                detail.setSelectedIds(selectedIds);
            recipeDetailByName.postValue(detail);
            return null;
        }
    }

    class RecipeDetailTask extends AsyncTask<Void, Void, Void> {
        int recipeId = 0;

        public RecipeDetailTask(int id) {
            recipeId = id;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Recipe detail = database.getRecipe(recipeId);
                // The recipe is posted before the related query so it reaches observers even if
                // that query fails. A failure is logged and leaves selectedIds as it was.
                recipeDetail.postValue(detail);
                String applianceQuery = DatabaseHelper.getInstance(appContext).getRelatedRecipesQuery(detail);
                SimpleSQLiteQuery applianceSelect = new SimpleSQLiteQuery(applianceQuery);
                selectedIds = (ArrayList<Integer>) database.queryIds(applianceSelect);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
