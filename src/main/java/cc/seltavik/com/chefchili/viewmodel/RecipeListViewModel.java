/*
 * Builds SQL for recipe lists and runs it through the Room DAO on AsyncTask's thread pool, posting
 * the rows to one shared LiveData. loadRecipes chooses a query builder by source and, for filtered
 * lists, appends an ORDER BY. loadDetail instead posts the recipes related to one recipe. Both
 * publish to the same holder, so an observer sees whichever posts last. onCleared cancels the
 * latest task of each kind.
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
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.RecipeFrom;

import java.util.ArrayList;

public class RecipeListViewModel extends AndroidViewModel {
    private MutableLiveData<ArrayList<Recipe>> recipes;
    private RecipeListTask listTask;
    private RecipeDetailLoadTask detailTask;
    private Context appContext;
    private LocalDatabase database;

    public RecipeListViewModel(Application app) {
        super(app);
        appContext = app.getApplicationContext();
        recipes = new MutableLiveData<>();
        database = GlobalApplication.getRecipeDao();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (listTask != null && !listTask.isCancelled()) {
            listTask.cancel(true);
        }
        if (detailTask != null && !detailTask.isCancelled()) {
            detailTask.cancel(true);
        }
    }

    /**
     * Its result goes to the same holder that loadRecipes fills, replacing any list shown.
     */
    public MutableLiveData<ArrayList<Recipe>> loadDetail(int recipeId) {
        detailTask = new RecipeDetailLoadTask(recipeId);
        detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return recipes;
    }

    public MutableLiveData<ArrayList<Recipe>> loadRecipes(RecipeFrom from, int groupbBy, int sortBy, String searchString, String keywords) {
        String statement = null;
        try {
            // EduBank and Cook With queries come back as built; only other sources get the
            // ordering below.
            if (from.getSource().equalsIgnoreCase("EduBank")) {
                statement = DatabaseHelper.getInstance(appContext).getFavoriteRecipesQuery(searchString, false);
            } else if (from.getSource().equalsIgnoreCase("Cook With")) {
                statement = DatabaseHelper.getInstance(appContext).buildRecipeQuery(from, searchString);
            } else {
                statement = DatabaseHelper.getInstance(appContext).buildRecipeFilterQuery(from, searchString, keywords);
                String direction = "";
                boolean isAsc = false;
                // groupbBy 0 sorts ascending and 1 descending. Any other value adds no direction,
                // so SQL's default ascending order applies and the calories rule below is off.
                if (groupbBy == 0) {
                    isAsc = true;
                } else if (groupbBy == 1) {
                    direction = " desc ";
                }
                switch (sortBy) {
                    case 0:
                    default:
                        // Every sort breaks ties by name, ignoring case. sortBy values other than
                        // 1 and 2 sort by rank.
                        statement += " order by  rank " + direction + ",  recipe_name collate nocase";
                        break;
                    case 1:
                        // In ascending order a calorie count of 0 sorts as 99999, so recipes
                        // without calories go last: 0, 120, 300 come out as 120, 300, 0.
                        statement += " order by " + ((isAsc) ? " case when calories = 0 then 99999 else calories end " : " calories ") + direction + ",  recipe_name collate nocase";
                        break;
                    case 2:
                        statement += " order by  recipe_name collate nocase" + direction;
                        break;
                }
            }
            // Only the newest task is kept. A task from an earlier call is cancelled, so its
            // results never replace the newer ones.
            if (listTask != null) listTask.cancel(false);
            listTask = new RecipeListTask(statement);
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return recipes;
    }

    private class RecipeDetailLoadTask extends AsyncTask {
        int recipeId;
        Recipe detail;

        public RecipeDetailLoadTask(int id) {
            recipeId = id;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            detail = GlobalApplication.getRecipeDao().getRecipe(recipeId);
            String applianceQuery = DatabaseHelper.getInstance(appContext).getRelatedRecipesQuery(detail);
            SimpleSQLiteQuery applianceSelect = new SimpleSQLiteQuery(applianceQuery);
            recipes.postValue((ArrayList<Recipe>) database.queryRecipes(applianceSelect));
            return null;
        }
    }

    class RecipeListTask extends AsyncTask {
        String sql;

        RecipeListTask(String query) {
            sql = query;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // A null statement posts nothing.
            if (sql != null) {
                ArrayList<Recipe> list;
                SimpleSQLiteQuery statement = new SimpleSQLiteQuery(sql);
                try {
                    list = ((ArrayList<Recipe>) database.queryRecipes(statement));
                    // Checked after the query, so a task cancelled by a newer call drops its rows
                    // even if its query ran to the end.
                    if (!isCancelled()) recipes.postValue(list);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            return null;
        }
    }
}
