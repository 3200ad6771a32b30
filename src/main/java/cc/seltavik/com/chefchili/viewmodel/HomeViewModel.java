/*
 * Loads the home categories from DatabaseHelper in the background and publishes them through a
 * static LiveData. Every HomeViewModel instance, and every fragment observing one, therefore
 * shares the same holder and its last value.
 */
package cc.seltavik.com.chefchili.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.HomeCategory;

import java.util.ArrayList;

public class HomeViewModel extends AndroidViewModel {
    static Context appContext;
    private static MutableLiveData<ArrayList<HomeCategory>> homeItems;

    public HomeViewModel(@NonNull Application application) {
        super(application);
        appContext = application.getApplicationContext();
    }

    private static void postHomeItems(ArrayList<HomeCategory> items) {
        homeItems.postValue(items);
    }

    public MutableLiveData<ArrayList<HomeCategory>> loadHomeItems() {
        if (homeItems == null)
            homeItems = new MutableLiveData<>();
        // execute() runs on AsyncTask's serial executor, so overlapping loads finish in call
        // order.
        new HomeLoadTask().execute();
        return homeItems;
    }

    static class HomeLoadTask extends AsyncTask<Object, Object, ArrayList<HomeCategory>> {
        private ArrayList<HomeCategory> items = null;

        @Override
        protected ArrayList<HomeCategory> doInBackground(Object... objects) {
            try {
                items = DatabaseHelper.getInstance(appContext).getHomeCategories();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<HomeCategory> homeItems) {
            super.onPostExecute(homeItems);
            // onPostExecute runs on the main thread. A failed query yields null, which is not
            // posted, leaving observers with the previous list or none.
            if (homeItems != null)
                postHomeItems(homeItems);
        }
    }
}
