package cc.seltavik.com.chefchili.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.a;
import androidx.lifecycle.q;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.dto.AppInfo;
import cc.seltavik.com.chefchili.dto.CrossAppEntry;
import cc.seltavik.com.chefchili.dto.MenuFeature;

import java.util.ArrayList;

/**
 * Loads list data from LocalDatabase off the main thread. Each load feeds a holder created once
 * per view model.
 */
public class CollectionViewModel extends a {
    private LocalDatabase database;
    private q<ArrayList<AppInfo>> favoriteRecipes;
    private q<ArrayList<AppInfo>> popularRecipes;
    private q<ArrayList<AppInfo>> courseRecipes;
    private q<ArrayList<CrossAppEntry>> menuItems;
    private q<ArrayList<AppInfo>> categoryRecipes;
    private q<ArrayList<MenuFeature>> itemList;

    public CollectionViewModel(@NonNull Application application) {
        super(application);
        if (database == null)
            database = GlobalApplication.getInstance();
        if (popularRecipes == null)
            popularRecipes = new q<>();
        if (favoriteRecipes == null)
            favoriteRecipes = new q<>();
        if (courseRecipes == null)
            courseRecipes = new q<>();
        if (categoryRecipes == null)
            categoryRecipes = new q<>();
        if (menuItems == null)
            menuItems = new q<>();
        if (itemList == null)
            itemList = new q<>();
    }

    public q<ArrayList<AppInfo>> loadRecipes() {
        // Runs on the thread pool, so this load can overlap other tasks instead of queueing behind
        // them.
        new RecipeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return popularRecipes;
    }

    private class RecipeLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The cast expects getAppInfoList to return an ArrayList. Any exception is printed
                // and nothing is posted, so observers keep their last value.
                ArrayList<AppInfo> recipes = (ArrayList<AppInfo>) database.getAppInfoList();
                popularRecipes.j(recipes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    public q<ArrayList<MenuFeature>> loadItems() {
        new ItemLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return itemList;
    }

    private class ItemLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // There is no catch here. An exception from getMenuFeatures leaves doInBackground and
            // nothing is posted.
            ArrayList<MenuFeature> items = (ArrayList<MenuFeature>) database.getMenuFeatures();
            itemList.j(items);
            return null;
        }
    }
}
