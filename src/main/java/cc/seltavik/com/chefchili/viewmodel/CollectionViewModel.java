/*
 * Loads app-info and menu-feature lists from the local database off the main thread and hands them
 * out as LiveData. loadRecipes and loadItems each start a new task on AsyncTask's thread pool and
 * return at once. The task posts its result to the matching LiveData, so observers receive it on
 * the main thread. Repeated calls run in parallel, and the last one to post sets the value.
 */
package cc.seltavik.com.chefchili.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.dto.AppInfo;
import cc.seltavik.com.chefchili.dto.CrossAppEntry;
import cc.seltavik.com.chefchili.dto.MenuFeature;

import java.util.ArrayList;

public class CollectionViewModel extends AndroidViewModel {
    private LocalDatabase database;
    private MutableLiveData<ArrayList<AppInfo>> favoriteRecipes;
    private MutableLiveData<ArrayList<AppInfo>> popularRecipes;
    private MutableLiveData<ArrayList<AppInfo>> courseRecipes;
    private MutableLiveData<ArrayList<CrossAppEntry>> menuItems;
    private MutableLiveData<ArrayList<AppInfo>> categoryRecipes;
    private MutableLiveData<ArrayList<MenuFeature>> itemList;

    public CollectionViewModel(@NonNull Application application) {
        super(application);
        // All six LiveData holders are created here, so each load method returns a non-null holder
        // even before the first result.
        if (database == null)
            database = GlobalApplication.getRecipeDao();
        if (popularRecipes == null)
            popularRecipes = new MutableLiveData<>();
        if (favoriteRecipes == null)
            favoriteRecipes = new MutableLiveData<>();
        if (courseRecipes == null)
            courseRecipes = new MutableLiveData<>();
        if (categoryRecipes == null)
            categoryRecipes = new MutableLiveData<>();
        if (menuItems == null)
            menuItems = new MutableLiveData<>();
        if (itemList == null)
            itemList = new MutableLiveData<>();
    }

    /**
     * Returns the holder immediately; it stays empty until the task posts.
     */
    public MutableLiveData<ArrayList<AppInfo>> loadRecipes() {
        new RecipeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return popularRecipes;
    }

    private class RecipeLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The cast works only when the DAO returns an ArrayList. Any failure, cast
                // included, is logged and nothing is posted, so observers keep the previous value.
                ArrayList<AppInfo> recipes = (ArrayList<AppInfo>) database.getAppInfoList();
                popularRecipes.postValue(recipes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    public MutableLiveData<ArrayList<MenuFeature>> loadItems() {
        new ItemLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return itemList;
    }

    private class ItemLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            ArrayList<MenuFeature> items = (ArrayList<MenuFeature>) database.getMenuFeatures();
            itemList.postValue(items);
            return null;
        }
    }
}
