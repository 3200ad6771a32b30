package cc.seltavik.com.chefchili.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.adapter.CoursesAdapter;
import cc.seltavik.com.chefchili.dto.CategoryCount;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.viewmodel.RecipeSearchViewModel;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The categories of one recipe tag table as a picture grid: courses, food types, taste buds or
 * cooking types, chosen by the "tableName" extra (the column of the same name in recipe). A tap
 * opens the recipe list filtered on that category, the way AppliancesList filters on an action.
 */
public class CourseList extends BaseActivity {
	private DrawerLayout drawerLayout;
	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private TextView emptyText;
	private String tableName;
	private String title;
	private ArrayList<CategoryCount> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);

		drawerLayout = findViewById(R.id.activity_main);
		toolbar = findViewById(R.id.toolbar);
		// The drawer and the Home tiles always pass both. tableName must not be null: CoursesAdapter
		// uses it as a column name when it looks up a picture.
		tableName = getIntent().getStringExtra("tableName");
		title = getIntent().getStringExtra("title");
		setupToolbarWithDrawer(title, true, drawerLayout, toolbar);
		((NavigationView) findViewById(R.id.nv)).setNavigationItemSelectedListener(this);

		progressBar = findViewById(R.id.progress_bar);
		emptyText = findViewById(R.id.no_items_text_view);
		emptyText.setVisibility(View.GONE);
		recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.recipe_list_grid_items_row)));

		if (!getPreferences(this).getBoolean("ispremium", false)) {
			try {
				setupAdContainer(this, R.id.adView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The view model's result holder is shared by all its searches, so a list left by an
		// earlier CourseList may show first; this table's list replaces it once loaded.
		ViewModelProviders.of(this).get(RecipeSearchViewModel.class).search(tableName).observe(this, this::showCategories);
	}

	private void showCategories(ArrayList<CategoryCount> list) {
		progressBar.setVisibility(View.GONE);
		categories = list;
		recyclerView.setAdapter(new CoursesAdapter(list, this, tableName, (view, position) -> openCategory(position)));
		emptyText.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the recipes whose tableName column holds the tapped category, e.g. course "Soup".
	 */
	private void openCategory(int position) {
		String name = categories.get(position).getName();
		HashMap<String, String> filterMap = new HashMap<>();
		filterMap.put(tableName, name);
		RecipeFrom.Builder recipeFromBuilder = new RecipeFrom.Builder("bkFromCourseList");
		recipeFromBuilder.setInclusions(filterMap);

		Bundle args = new Bundle();
		args.putParcelable("recipe_from_parcelable", recipeFromBuilder.build());
		args.putString("title", title + " - " + name);
		Intent intent = new Intent(this, RecipeListActivity.class);
		intent.putExtras(args);
		startActivity(intent);
	}
}
