package cc.seltavik.com.chefchili.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import cc.seltavik.com.chefchili.adapter.CookWithAdapter;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.BaseIngredientItem;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.cc.eggs.R;

import java.util.ArrayList;

/**
 * Cook with what is at hand: typing shows the matching base ingredients (CookWithAdapter), a tap
 * picks one (IngredientAdapter2, whose delete area removes it again) and Go opens the recipes that
 * use any of the picked ingredients. It lives in this package because IngredientAdapter2's
 * listener interface is package-private.
 */
public class CookWith extends BaseActivity implements IngredientAdapter2.ItemClickListener {
	private EditText searchText;
	private ListView suggestionList;
	private IngredientAdapter2 selectedAdapter;
	private final ArrayList<BaseIngredientItem> selected = new ArrayList<>();
	private ArrayList<BaseIngredientItem> suggestions = new ArrayList<>();
	private SuggestionTask suggestionTask;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cook_with);

		DrawerLayout drawerLayout = findViewById(R.id.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		title = getIntent().getStringExtra("title");
		setupToolbarWithDrawer(title, true, drawerLayout, toolbar);
		((NavigationView) findViewById(R.id.nv)).setNavigationItemSelectedListener(this);

		searchText = findViewById(R.id.cook_with_search);
		suggestionList = findViewById(R.id.listview);
		suggestionList.setVisibility(View.GONE);
		suggestionList.setOnItemClickListener((list, view, position, id) -> pick(position));
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				loadSuggestions(s.toString());
			}
		});

		selectedAdapter = new IngredientAdapter2(this, selected, this);
		((GridView) findViewById(R.id.gridView)).setAdapter(selectedAdapter);
		findViewById(R.id.go_cook_with).setOnClickListener(v -> openRecipes());

		if (!getPreferences(this).getBoolean("ispremium", false)) {
			try {
				setupAdContainer(this, R.id.adView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks the text up off the main thread. Only the newest lookup may show its result, so an
	 * older one still running is cancelled. Empty text clears the suggestions.
	 */
	private void loadSuggestions(String text) {
		if (suggestionTask != null) {
			suggestionTask.cancel(true);
		}
		if (text.trim().isEmpty()) {
			showSuggestions(new ArrayList<>());
			return;
		}
		// The picked ones are passed as a copy: the user may remove one while the lookup runs.
		suggestionTask = new SuggestionTask(text, new ArrayList<>(selected));
		suggestionTask.execute();
	}

	private void showSuggestions(ArrayList<BaseIngredientItem> items) {
		suggestions = items;
		suggestionList.setAdapter(new CookWithAdapter(suggestions, this));
		suggestionList.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Adds the tapped suggestion to the picks, unless an ingredient with its id is already there,
	 * and empties the text for the next one.
	 */
	private void pick(int position) {
		BaseIngredientItem item = suggestions.get(position);
		for (BaseIngredientItem each : selected) {
			if (each.getId() == item.getId()) {
				AppUtils.showToastResource(this, R.string.can_t_add_duplicate_ingredients);
				return;
			}
		}
		selected.add(item);
		selectedAdapter.notifyDataSetChanged();
		searchText.setText("");
	}

	/**
	 * The delete area of a picked ingredient. The text is looked up again, so the removed
	 * ingredient is offered once more.
	 */
	@Override
	public void onItemClick(int pos) {
		selected.remove(pos);
		selectedAdapter.notifyDataSetChanged();
		loadSuggestions(searchText.getText().toString());
	}

	private void openRecipes() {
		if (selected.isEmpty()) {
			AppUtils.showToastResource(this, R.string.add_atleast_one_ingredient_msg);
			return;
		}
		ArrayList<Integer> recipeIds = DatabaseHelper.getInstance(this).getRecipeIdsByBaseIngredients(selected);
		if (recipeIds.isEmpty()) {
			AppUtils.showToastResource(this, R.string.no_recipes_found);
			return;
		}

		ArrayList<String> names = new ArrayList<>();
		for (BaseIngredientItem each : selected) {
			names.add(each.getName());
		}
		// "Cook With" makes the recipe list show exactly these ids.
		RecipeFrom.Builder recipeFromBuilder = new RecipeFrom.Builder("Cook With");
		recipeFromBuilder.setRecipeIds(recipeIds);
		Bundle args = new Bundle();
		args.putParcelable("recipe_from_parcelable", recipeFromBuilder.build());
		args.putString("title", title + " - " + TextUtils.join(", ", names));
		Intent intent = new Intent(this, RecipeListActivity.class);
		intent.putExtras(args);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps a late result from touching the views of a finished screen.
		if (suggestionTask != null) {
			suggestionTask.cancel(true);
		}
	}

	/**
	 * Base ingredients whose name or other names match the text, leaving out the picked ones.
	 */
	private class SuggestionTask extends AsyncTask<Void, Void, ArrayList<BaseIngredientItem>> {
		private final String text;
		private final ArrayList<BaseIngredientItem> excluded;

		SuggestionTask(String text, ArrayList<BaseIngredientItem> excluded) {
			this.text = text;
			this.excluded = excluded;
		}

		@Override
		protected ArrayList<BaseIngredientItem> doInBackground(Void... voids) {
			return DatabaseHelper.getInstance(CookWith.this).searchBaseIngredients(text, excluded);
		}

		@Override
		protected void onPostExecute(ArrayList<BaseIngredientItem> items) {
			showSuggestions(items);
		}
	}
}
