/*
 * Looks up category counts for a search query on a background task and publishes them through a
 * static LiveData, so every instance shares the holder and its last result.
 */
package cc.seltavik.com.chefchili.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.CategoryCount;

import java.util.ArrayList;

public class RecipeSearchViewModel extends AndroidViewModel {
    private static Context appContext;
    private static MutableLiveData<ArrayList<CategoryCount>> searchResults;

    public RecipeSearchViewModel(@NonNull Application application) {
        super(application);
        appContext = application.getApplicationContext();
    }

    public MutableLiveData<ArrayList<CategoryCount>> search(String query) {
        if (searchResults == null)
            searchResults = new MutableLiveData<>();
        // Tasks run one at a time in call order on AsyncTask's serial executor, so the last
        // query's counts are posted last.
        new SearchTask(query).execute();
        return searchResults;
    }

    static class SearchTask extends AsyncTask {
        private final String query;
        private ArrayList<CategoryCount> results;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // A null query posts nothing and leaves the previous counts in place.
            if (query != null && RecipeSearchViewModel.searchResults != null) {
                results = DatabaseHelper.getInstance(appContext).getCategoryCounts(query);
                searchResults.postValue(results);
            }
            return null;
        }
    }
}
