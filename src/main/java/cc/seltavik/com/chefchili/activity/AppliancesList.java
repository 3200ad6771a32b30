/*
 * Shows the appliances from the local database in a grid and opens a recipe list for the one
 * tapped. LoadAppliancesTask reads the appliances off the main thread into the appliances field.
 * Its onPostExecute then either binds an ApplianceAdapter or shows the empty-state text. A tap
 * plays a press animation with the grid disabled, then gathers the recipe ids for each of the
 * appliance's comma-separated actions and starts RecipeListActivity with them.
 */
package cc.seltavik.com.chefchili.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.adapter.ApplianceAdapter;
import cc.seltavik.com.chefchili.callbacks.TaskCallback;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.Appliance;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * lists the appliances.
 */
public class AppliancesList extends BaseActivity {
	private Toolbar toolbar;
	private NavigationView navigationView;
	private DrawerLayout drawerLayout;
	private ArrayList<Appliance> appliances;
	private LoadAppliancesTask loadTask;
	private Bundle arguments;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private TextView noApplianceText;
	private ImageView backgroundImage;
	/**
	 * One of these drawables is picked at random and shown blurred as the background.
	 */
	private final int[] recipeImages = {R.drawable.recipe_img_1,R.drawable.recipe_img_2,R.drawable.recipe_img_3,
		R.drawable.recipe_img_4,R.drawable.recipe_img_5,R.drawable.recipe_img_6,R.drawable.recipe_img_7,R.drawable.recipe_img_8};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppGate.check();
		setContentView(R.layout.activity_applances_list);
    
		drawerLayout = findViewById(R.id.activity_main);
		toolbar = findViewById(R.id.toolbar);
		// The starting intent must carry extras, because the title is read from them here and
		// again in onResume.
		arguments = getIntent().getExtras();

		setupToolbarWithDrawer(arguments.getString("title", ""), true, drawerLayout, toolbar);

		navigationView = findViewById(R.id.nv);
		navigationView.setNavigationItemSelectedListener(this);

		progressBar = findViewById(R.id.progress_bar);

		noApplianceText = findViewById(R.id.no_appliance_text);
		noApplianceText.setVisibility(View.GONE);

		backgroundImage = findViewById(R.id.bg);
		try
		{
			// The blurred background is only set on Marshmallow or newer. A failure while decoding
			// or blurring is printed and leaves the image view as it was.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				final Bitmap b = AppUtils.blurBitmap(this,
						BitmapFactory.decodeResource(getResources(),recipeImages[AppUtils.randomInRange(0,recipeImages.length-1)]),0.7f);
				backgroundImage.setImageBitmap(b);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		recyclerView = findViewById(R.id.recyclerview);
		// The number of columns per row comes from an integer resource, so it can differ by
		// configuration.
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.recipe_list_grid_items_row));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		SharedPreferences prefs = BaseActivity.getPreferences(this);
		if (!prefs.getBoolean("ispremium", false))
		{
			try
			{
				setupAdContainer(this, R.id.adView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		loadTask = new LoadAppliancesTask();
		loadTask.execute();
	}

	private void onApplianceClicked(int position, View view)
	{
		// A tap is ignored while the grid is disabled, which it is for the length of the press
		// animation; this stops double taps.
		if (recyclerView.isEnabled()) {
			AppUtils.animatePress(view.findViewById(R.id.relative_layout_id), new TaskCallback() {
				@Override
				public void onStart() {
					recyclerView.setEnabled(false);
				}

				@Override
				public void onFinish() {
					recyclerView.setEnabled(true);
					Bundle args = new Bundle();
					ArrayList<Integer> recipeIds = new ArrayList<>();

					// The recipes of any of the appliance's actions. Null actions leave the list empty.
					if (appliances.get(position).getActions() != null) {
						// Each action is queried on its own, and ids already collected are removed
						// before adding. For example, if one action gives [3,5] and the next gives
						// [5,8], then removeAll leaves [8] and the list becomes [3,5,8] with no
						// duplicate.
						String[] stringArr = appliances.get(position).getActions().split(",");
						for (String a : stringArr) {
							ArrayList<Integer> actionIds = DatabaseHelper.getInstance(AppliancesList.this).getRecipeIdsByFilters(
									new ArrayList<>(Collections.singletonList("action")), new ArrayList<>(Collections.singletonList(a)));
							actionIds.removeAll(recipeIds);
							recipeIds.addAll(actionIds);
						}
					}
					// an empty id list would list every recipe
					if (recipeIds.isEmpty()) {
						AppUtils.showToastResource(AppliancesList.this, R.string.no_recipes_found);
						return;
					}

					RecipeFrom.Builder recipeFromBuilder = new RecipeFrom.Builder("bkFromCourseList");
					recipeFromBuilder.setRecipeIds(recipeIds);
					args.putParcelable("recipe_from_parcelable", recipeFromBuilder.build());
					args.putString("title", getString(R.string.appliance_title_prefix) + " - " + appliances.get(position).getName());
					Intent intent = new Intent(AppliancesList.this, RecipeListActivity.class);
					intent.putExtras(args);
					// Request code 2. onActivityResult only delegates, so the result is not used
					// here.
					startActivityForResult(intent, 2);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onPostExecute from touching this activity's views after it is
		// destroyed.
		if(loadTask!=null && !loadTask.isCancelled())
		{
			loadTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toolbar is set up again on every resume with the same title from the extras.
		setupToolbarWithDrawer(arguments.getString("title", ""), true, drawerLayout, toolbar);
	}

	class LoadAppliancesTask extends AsyncTask
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object[] objects)
		{
			// The shared field is written on the background thread. It is read only in
			// onPostExecute and in tap handling, which needs the adapter bound first.
			appliances = DatabaseHelper.getInstance(AppliancesList.this).getAppliances("action");
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			progressBar.setVisibility(View.INVISIBLE);

			// A null or empty result hides the grid, shows the empty text and dims the background.
			if(appliances!=null && appliances.size()>0) {
				ApplianceAdapter adapter = new ApplianceAdapter(appliances, AppliancesList.this, (view, position) -> AppliancesList.this.onApplianceClicked(position,view));

				recyclerView.setAdapter(adapter);
				noApplianceText.setVisibility(View.GONE);
			}
			else
			{
				noApplianceText.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
				backgroundImage.setAlpha(0.2f);
			}
		}
	}
}
