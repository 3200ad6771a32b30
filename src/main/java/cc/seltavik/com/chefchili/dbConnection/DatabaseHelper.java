/*
 * Reads and updates a recipe catalogue kept in a SQLite database, and copies parts of it into
 * local stores reached through GlobalApplication. A single instance comes from getInstance, which
 * must run before any other method because it sets the shared static preferences, context and
 * database handle that every query uses. Most methods build SQL by string concatenation, doubling
 * single quotes in user text, then map cursor rows into DTOs. The user's food preference and
 * beef/pork exclusions in SharedPreferences turn into clauses through buildFoodPrefFilter or
 * getFoodPrefExclusion, and whereOrAnd decides whether a clause starts a where or extends one.
 * refreshAllData chains the sync steps in a fixed order, because later steps read what earlier
 * ones wrote.
 */
package cc.seltavik.com.chefchili.dbConnection;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.content.ContextCompat;

import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.localdb.CategoryDao;
import cc.seltavik.com.chefchili.database.LocalDatabase;
import cc.seltavik.com.chefchili.dto.Appliance;
import cc.seltavik.com.chefchili.dto.BaseIngredientItem;
import cc.seltavik.com.chefchili.dto.BenefitItem;
import cc.seltavik.com.chefchili.dto.Category;
import cc.seltavik.com.chefchili.dto.CategoryCount;
import cc.seltavik.com.chefchili.dto.DailyRecipe;
import cc.seltavik.com.chefchili.dto.DietType;
import cc.seltavik.com.chefchili.dto.DishItem;
import cc.seltavik.com.chefchili.dto.HomeCategory;
import cc.seltavik.com.chefchili.dto.Ingredient;
import cc.seltavik.com.chefchili.dto.IdName;
import cc.seltavik.com.chefchili.dto.MethodDescription;
import cc.seltavik.com.chefchili.dto.NameMatch;
import cc.seltavik.com.chefchili.dto.NutrientValue;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.RecipeDetail;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.dto.ShoppingItem;
import cc.seltavik.com.chefchili.dto.TagsKeyVal;
import cc.seltavik.com.chefchili.registry.AppConfig;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.Soundex;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class DatabaseHelper {

	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	public static DatabaseHelper instance = null;
	/**
	 * Holds the food preference, beef/pork exclusion flags, premium flag and tip paging positions
	 * read by many queries; set once on the first getInstance call.
	 */
	private static SharedPreferences sharedPref;
	/**
	 * Replaced on every getInstance call, so getTips colours and refreshAllData resources come
	 * from the most recent caller's context.
	 */
	private static Context context;
	/**
	 * Main catalogue connection, with user.db attached as user_db; opened once and never closed
	 * here.
	 */
	private static SQLiteDatabase chefchiliDatabase;
	
	/**
	 * Updates the context on every call but opens preferences and the database only when the
	 * instance is first created. If opening throws an SQLException, the trace is printed and the
	 * instance is still returned, so the database field keeps whatever it held before.
	 */
	public static synchronized DatabaseHelper getInstance(Context ctx){
		context = ctx;
		if(instance == null){
			instance = new DatabaseHelper();
			if (sharedPref == null) {
				sharedPref = context.getSharedPreferences("ccSharedPreference", context.MODE_PRIVATE);
			}
			try {
				openDatabases(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	/**
	 * With useExternalDb the stored "dbPath" value is joined directly to the file name, so it must
	 * already end with a separator: "dir/" gives "dir/chefchili.db". The database opens read-write
	 * because several methods update and delete rows.
	 */
	private static void openDatabases(Context ctx) throws SQLException {
		String dbPath;
		if (AppConfig.useExternalDb) {
			dbPath = sharedPref.getString("dbPath", "") + "chefchili.db";
		} else {
			dbPath = ctx.getFilesDir() + "/chefchili.db";
		}
		chefchiliDatabase = SQLiteDatabase.openDatabase(dbPath, null,
				SQLiteDatabase.OPEN_READWRITE);
		
		// Attaching the user database lets loadRecipes join user_db.user_favourite_recipes against
		// recipes in one query.
		chefchiliDatabase.execSQL("ATTACH" + " '" + ctx.getFilesDir()
				+ "/user.db' AS user_db");
	}

	/**
	 * Maps the stored preference key to the per-preference recipe count column used by
	 * getCategoryCounts and getAppliances; any unrecognised key falls back to recipe_count.
	 */
	private String getRecipeCountColumn(String selectedFoodPref) {
		switch (selectedFoodPref) {
			case "foodPrefVeg":
				return "recipe_count_veg";
			case "foodPrefVegan":
				return "recipe_count_vegan";
			case "foodPrefNonVeg":
				return "recipe_count_non_veg";
			case "foodPrefAll":
			default:
				return "recipe_count";
		}
	}

	/**
	 * Builds the filter screen's category list. With isFavorite true, a first entry labelled
	 * favLabel holds every active base ingredient and carries the table name "base_ingredient".
	 * Then each active row of the category table adds one Category whose options come from the
	 * table named in its table_name column. An exception while reading categories is printed and
	 * the categories gathered so far are returned.
	 */
	public List<Category> getFilterCategories(Boolean isFavorite, String favLabel, ArrayList<String> excludedDietTypes) {
		List<Category> categories = new ArrayList<>();
		Cursor cursor = null;
		int id = 0;

		// base ingredients as a special category
		if(isFavorite) {
			// The list is still empty here, so this entry always gets id 1.
			id = categories.size() + 1;
			List<IdName> idNamesList = new ArrayList<>();

			String sql = "select id, base_ing_name from " + "base_ingredient" + " where item_status=1 ";
			sql = sql + getFoodPrefExclusion();
			// Grouping case-insensitively keeps one row per name, so "Rice" and "rice" show once,
			// with the id of whichever row SQLite picks for the group.
			sql = sql + " group by base_ing_name collate nocase order by base_ing_name collate nocase ";
			cursor = chefchiliDatabase.rawQuery(sql, null);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							int baseIngId = cursor.getInt(0);
							String idNamesStr = AppUtils.capitalizeWords(cursor.getString(1), " ");

							idNamesList.add(new IdName(baseIngId, idNamesStr));

						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			cursor = null;
			categories.add(new Category(id, favLabel, idNamesList, "", "base_ingredient"));
		}
		cursor = null;
		String sql="select cat_id, category_name,table_name from category where status=1 order by [order]";
		cursor = chefchiliDatabase.rawQuery(sql, null);
		id = 0;
		String categoryName=null;
		String tableName=null;

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Cursor c = null;
						id = cursor.getInt(0);
						categoryName=cursor.getString(1);
						tableName=cursor.getString(2);
						
						List<IdName> idNamesList = new ArrayList<>();
						// Relies on each category table following the naming rule <table>_id and
						// <table>_name; a table without those columns fails the query and ends the
						// loop through the catch below.
						sql="select "+tableName+"_id,"+tableName+"_name  from "+tableName+" where status = 1";
						if (tableName != null && tableName.equalsIgnoreCase("type_of_diet")) {
							// Each excluded value adds a substring test, so excluding "Keto" also
							// removes any diet type whose name merely contains "Keto".
							if(excludedDietTypes != null && excludedDietTypes.size() > 0) {
								StringBuilder dietTypeExclusion = new StringBuilder("");
								for (String excluded: excludedDietTypes) {
									dietTypeExclusion.append(" and type_of_diet_name not like '%");
									dietTypeExclusion.append(excluded);
									dietTypeExclusion.append("%' ");
								}
								sql = sql + dietTypeExclusion.toString();
							}
						}
						sql = sql+" order by "+tableName+"_name";
						c = chefchiliDatabase.rawQuery(sql, null);

						if (c != null) {
							if (c.moveToFirst()) {
								do {
									int idSd = c.getInt(0);
									String idNameSd=c.getString(1);
									idNamesList.add(new IdName(idSd,idNameSd));
								} while (c.moveToNext());
							}
							// The per-category cursor is closed inside the loop so only one option
							// cursor is open at a time.
							c.close();
						}
						categories.add(new Category(id, categoryName, idNamesList, "", tableName));

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return categories;
	}

	/**
	 * Returns active home categories in their configured [order], reading columns by name; an
	 * exception is printed and the items read so far are returned.
	 */
	public  ArrayList<HomeCategory> getHomeCategories(){
		ArrayList<HomeCategory> homeCatItems=new ArrayList<HomeCategory>();
		try{
			Cursor cursor=null;

			String sql = "select * from home_category where Status = 1 order by [order]";
			cursor = chefchiliDatabase.rawQuery(sql, null);
			if(cursor!=null){
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// body never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()){
					HomeCategory item=new HomeCategory();
					item.setCatId(cursor.getInt(cursor.getColumnIndex("cat_id")));
					item.setTitle(cursor.getString(cursor.getColumnIndex("home_category_name")));
					item.setTableName(cursor.getString(cursor.getColumnIndex("table_name")));
					item.setEnglishName(cursor.getString(cursor.getColumnIndex("home_category_name_english")));
					homeCatItems.add(item);
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return homeCatItems;
	}

	/**
	 * Adds an id list when RecipeFrom carries ids, then a name search. The first whereOrAnd call
	 * checks only the constant base text and so yields " where "; the second sees the whole query
	 * and yields " and " when ids were added.
	 */
	public String buildRecipeQuery(RecipeFrom recipeFrom, String searchString ){
		String sql = "select * from recipe ";

		if(recipeFrom.getRecipeIds() != null && recipeFrom.getRecipeIds().size() > 0) {
			sql = sql + whereOrAnd("select * from recipe ");
			sql += " recipe_id in (";
			for(int i = 0; i < recipeFrom.getRecipeIds().size(); i++) {
				if(i > 0) {
					sql += ", ";
				}
				sql += String.valueOf(recipeFrom.getRecipeIds().get(i));
			}
			sql += ")";
		}

		if (searchString != null && !searchString.trim().equalsIgnoreCase("")) {
			sql += whereOrAnd(sql);
			// Prefixing a space to recipe_name and searching for "% text" matches the text at the
			// start of any word: "rice" matches "Fried Rice" but not "Licorice". SQLite LIKE
			// ignores ASCII case.
			sql+=" ' ' || recipe_name like '% "+searchString.replaceAll("'", "''")+"%' ";
		}

		return sql;
	}

	/**
	 * With isForCount the select list becomes count(*) but the filters are the same, so the count
	 * matches the listed rows. The base query already has a where, which is why the preference
	 * clause and search are joined with " and ".
	 */
	public String getFavoriteRecipesQuery(String searchString, boolean isForCount) {
		String sql = "select * from recipe where favorite = 1 ";
		if(isForCount) {
			sql = "select count(*) from recipe where favorite = 1 ";
		}
		String foodPrefClause = buildFoodPrefFilter();
		if (foodPrefClause != null)
		{
			sql = sql + " and " + foodPrefClause;
		}

		if (searchString != null && !searchString.equalsIgnoreCase("")) {
			sql+= " and ' '||recipe_name like '% "+searchString.replaceAll("'", "''")+"%' ";
		}
		sql=sql+" order by recipe_name";
		return sql;
	}

	/**
	 * Starts from buildRecipeFilterQuery and adds the four token filters, each list's conditions
	 * joined by and; every list must be non-null since size() is called on each. Ids are read from
	 * column 0 of a select *, so this relies on recipe_id being the first column of the recipe
	 * table.
	 */
	public ArrayList<Integer> getFilteredRecipeIds(ArrayList<String> baseIngredientInclusions,
												   ArrayList<String> baseIngredientExclusions,
												   ArrayList<String> dietTypeInclusions,
												   ArrayList<String> dietTypeExclusions,
												   RecipeFrom recipeFrom) {
		ArrayList<Integer> recipeIds = new ArrayList<>();
		String sql = buildRecipeFilterQuery(recipeFrom, null, null);
		if(dietTypeInclusions.size() > 0) {
			sql += whereOrAnd(sql);
			for(int i = 0; i < dietTypeInclusions.size(); i++) {
				if(i > 0) {
					sql += " and ";
				}
				// type_of_diet holds comma-wrapped tokens, so the value is wrapped in commas to
				// match whole tokens only: "Keto" becomes '%,keto,%', which matches ",keto,low
				// carb," but not ",ketogenic,".
				sql += " [type_of_diet] like '%," + dietTypeInclusions.get(i).trim().toLowerCase().replaceAll("'", "''") + ",%' ";
			}
		}
		if(dietTypeExclusions.size() > 0) {
			sql += whereOrAnd(sql);
			for(int i = 0; i < dietTypeExclusions.size(); i++) {
				if(i > 0) {
					sql += " and ";
				}
				sql += " [type_of_diet] not like '%," + dietTypeExclusions.get(i).trim().toLowerCase().replaceAll("'", "''") + ",%' ";
			}
		}
		if(baseIngredientInclusions.size() > 0) {
			sql += whereOrAnd(sql);
			for(int i = 0; i < baseIngredientInclusions.size(); i++) {
				if(i > 0) {
					sql += " and ";
				}
				// base_ing uses pipes as token separators, so inclusions and exclusions wrap the
				// name in pipes, e.g. '%|onion|%'.
				sql += " [base_ing] like '%|" + baseIngredientInclusions.get(i).trim().replaceAll("'", "''") + "|%' ";
			}
		}
		if(baseIngredientExclusions.size() > 0) {
			sql += whereOrAnd(sql);
			for(int i = 0; i < baseIngredientExclusions.size(); i++) {
				if(i > 0) {
					sql += " and ";
				}
				sql += " [base_ing] not like '%|" + baseIngredientExclusions.get(i).trim().replaceAll("'", "''") + "|%' ";
			}
		}
		System.out.println("filter query: " + sql);
		Cursor cursor = chefchiliDatabase.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				recipeIds.add(cursor.getInt(0));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return recipeIds;
	}

	/**
	 * Returns the first non-zero gram_equivalent whose unit name contains the given text, as a
	 * string. When no row matches, moveToFirst fails, getString throws, the catch prints it, and
	 * the default "0" is returned. A short unit such as "g" matches any unit name containing that
	 * letter.
	 */
	public String  getGramEquivalent(String unit){
		String queryText="SELECT gram_equivalent from `tbl_units`  where units LIKE ? and gram_equivalent != 0 limit 1";
		String result="0";
		Cursor cursor=null;
		try{
			cursor=chefchiliDatabase.rawQuery(queryText, new String[]{"%" + unit + "%"});
			if(cursor!=null){
				cursor.moveToFirst();
				result=cursor.getString(0);
			}
		}catch(Exception e){
			System.out.println("Output getGramEquivalent"+unit);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads zip_size from the first row of size; an empty table throws inside the try and 0 is
	 * returned.
	 */
	public int getServingSize(){
		Cursor cursor = null;
		int zipSize = 0;
		try {
			String sql = "select zip_size from size ";

			cursor = chefchiliDatabase.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				zipSize = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zipSize;
	}

	/**
	 * Looks among the top count recipes by rank whose filterColumn contains the comma-wrapped
	 * filterValue. When at least two rows exist and a downloaded list is given, the first image
	 * not yet downloaded is chosen; otherwise, or when all are already downloaded, the
	 * highest-ranked image is used. No rows gives null.
	 */
	public String getRecipeImage(String filterValue, ArrayList<String> alreadydownloadedImages, String filterColumn, int count){
		String imageName = null;
		String columnName = filterColumn.trim();
		String sql = "select image from recipe where " + columnName + " like '%," + filterValue.replaceAll("'", "''").trim() + ",%' ";

		String foodPrefClause = buildFoodPrefFilter();
		if (foodPrefClause != null) {
			sql = sql + " and " + foodPrefClause;
		}

		// count goes straight into LIMIT, so a count of 0 returns no rows and the method returns
		// null.
		sql = sql + " order by rank desc limit " + count;

		Cursor cursor = chefchiliDatabase.rawQuery(sql, null);
		if (cursor != null) {

			if(cursor.getCount() >= 2){
				// pick the first image that has not been downloaded yet
				if (alreadydownloadedImages != null && alreadydownloadedImages.size() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						if(!alreadydownloadedImages.contains(cursor.getString(0))){
							imageName = cursor.getString(0);
							break;
						}
						cursor.moveToNext();
					}
				}
			}

			if (imageName == null) {
				if(cursor.moveToFirst()) {
					imageName = cursor.getString(0);
				}
			}
			cursor.close();
		}
		return imageName;
	}

	/**
	 * Compares trimmed names with LIKE and no wildcards, which is a case-insensitive equality for
	 * ASCII; if several rows match, the last one's id wins. No match, or a null name throwing
	 * inside the try, gives 0.
	 */
	public int getIngredientId(String ingName){
		int ingredientId=0;
		Cursor cursor=null;
		try{
			String ingredientSql="select ingredient_id from ingredient where trim(ingredient_name) like '"+ingName.trim().replace("'", "''")+"' and status=1";
			cursor=chefchiliDatabase.rawQuery(ingredientSql, null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					do{
						ingredientId=cursor.getInt(0);
					}while(cursor.moveToNext());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return ingredientId;
	}

	/**
	 * Returns the last matching name, or null when the id is unknown; localizeShoppingIngredients
	 * treats that null as "ingredient no longer exists".
	 */
	public String getIngredientName(int ingId){
		String ingName = null;
		Cursor cursor=null;
		String sql="select ingredient_name from ingredient where ingredient_id = '"+ingId+"'";
		cursor=chefchiliDatabase.rawQuery(sql, null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				do{
					ingName =cursor.getString(0);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return ingName;
	}

	/**
	 * Case-insensitive linear scan used by getAppliances to avoid adding the same appliance twice;
	 * null entries are skipped.
	 */
	public static boolean containsAppliance(ArrayList<Appliance> list, String name) {
		for (Appliance item : list) {
			if (item != null && item.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses case-sensitive equals, unlike the other contains helpers; searchBaseIngredients passes
	 * names already run through capitalizeWords, so both sides share one casing.
	 */
	public static boolean containsBaseIngredient(ArrayList<BaseIngredientItem> list, String name) {
		for (BaseIngredientItem item : list) {
			if (item != null && item.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a clause with no leading "and" or "where", or null when nothing applies, so callers
	 * add their own joiner. All with no exclusions gives null; All with both flags gives "
	 * beef_flag = 0  and  pork_flag = 0 "; NonVeg always gives is_nonveg = 1 plus any exclusions;
	 * Veg and Vegan ignore the beef and pork flags. An unrecognised preference also gives null.
	 */
	private String buildFoodPrefFilter() {
		StringBuilder sb = new StringBuilder();
		boolean exclusionApplied = false;

		boolean isBeefExcluded = sharedPref.getBoolean("beefexcluded", false);
		boolean isPorkExcluded = sharedPref.getBoolean("porkexcluded", false);

		// food pref
		String selectedFoodPref = sharedPref.getString("User_Pref_Food", "foodPrefAll");
		switch (selectedFoodPref) {
			case "foodPrefAll":

				// exclusions
				if (isBeefExcluded) {
					sb.append(" beef_flag = 0 ");
					exclusionApplied = true;
				}
				if (isPorkExcluded) {
					// The ternary avoids a leading " and " when beef was not excluded, so pork
					// alone gives just " pork_flag = 0 ".
					sb.append(exclusionApplied ? " and " : "").append(" pork_flag = 0 ");
				}
				break;

			case "foodPrefNonVeg":
				sb.append(" is_nonveg = 1 ");

				// exclusions
				if (isBeefExcluded) {
					sb.append(" and beef_flag = 0 ");
				}
				if (isPorkExcluded) {
					sb.append(" and pork_flag = 0 ");
				}
				break;

			case "foodPrefVeg":
				sb.append(" is_veg = 1 ");
				break;

			case "foodPrefVegan":
				sb.append(" is_vegan = 1 ");
				break;
		}
		String filterClause = sb.toString();
		// An empty builder becomes null so callers can test for null rather than blank text.
		return (filterClause == null || filterClause.trim().equals("")) ? null : filterClause;
	}

	/**
	 * Case-insensitive name check; any exception, such as a null list, is printed and reported as
	 * false.
	 */
	public static boolean containsName(ArrayList<NameMatch> list, String name) {
		try{
			for (NameMatch item : list) {
				if (item != null && item.getName().equalsIgnoreCase(name)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// continues an existing where clause with "and", otherwise starts one
	private String whereOrAnd(String sql) {
		// The test is a lower-cased substring search anywhere in the text; a null argument gives "
		// where ".
		return sql != null && sql.toLowerCase().contains(" where ") ? " and " : " where ";
	}

	/**
	 * searchString holds comma-separated entries of up to five pipe-separated fields: display
	 * name, unit, ingredient name, type flag, quantity. For example "Onion|cup|onion|Veg|2" gives
	 * name "Onion", unit "cup", lookup name "onion", flag "veg" and quantity 2.0. Entries without
	 * a fifth field are skipped, and a quantity of the literal "null" becomes 0.
	 */
	public ArrayList<Ingredient> parseIngredients(int recipeId, String searchString) {
		ArrayList<Ingredient> ingArr=new ArrayList<Ingredient>();
		StringTokenizer st = new StringTokenizer(searchString, ",");
		// Checks once whether the recipe has any saved shopping ingredients, so the per-ingredient
		// lookup below runs only when it can find something.
		int isIngFav = GlobalApplication.getCategoryDao().getRecipeIngredientCount(recipeId) > 0 ? 1 : 0;
		Ingredient ingredient = null;

		while (st.hasMoreElements()) {
			// StringTokenizer drops empty tokens, so "a||b" yields two fields and every later
			// field shifts one place left.
			StringTokenizer st1 = new StringTokenizer(st.nextElement().toString(), "|");
			String nameString=null;
			String unitString=null;
			String ingUnitString = null;
			String quantity=null;
			String ingredTypeFlag=null;
			// An entry with more than five fields repeats this loop, and the later values
			// overwrite the earlier ones.
			while(st1.hasMoreElements())
			{
				nameString=st1.nextElement().toString();
				if(st1.hasMoreElements())
					unitString=st1.nextElement().toString();
				if(st1.hasMoreElements())
					ingUnitString=st1.nextElement().toString().trim();
				if(st1.hasMoreElements())
					ingredTypeFlag=st1.nextElement().toString().trim().toLowerCase();
				if(st1.hasMoreElements())
					quantity=st1.nextElement().toString().trim();
			}

			// The lookup name, not the display name, resolves the ingredient id; a null lookup
			// name makes getIngredientId return 0.
			boolean isFavourite = isIngFav != 0
					&& GlobalApplication.getCategoryDao().getIngredientCount(recipeId, getIngredientId(ingUnitString)) > 0;
			String ingName = nameString.replaceAll("\n", "").replaceAll("\r","").trim();
			if (quantity != null) {
				// A non-numeric quantity throws NumberFormatException out of this method;
				// getRecipeDetail catches that type.
				ingredient = new Ingredient(0, ingUnitString, ingredTypeFlag, ingName, unitString, null, 0, quantity.equalsIgnoreCase("null") ? 0 : Float.parseFloat(quantity));
				ingredient.setAddedToShoppingList(isFavourite);
				ingArr.add(ingredient);

			}
		}
		return ingArr;
	}

	/**
	 * Active ingredient names sorted by name and trimmed; an exception is printed and the names
	 * read so far are returned.
	 */
	public List<String> getIngredientNames(){
		List<String> ingredientList = new ArrayList<>();
		Cursor cursor = null;

		try {
			String query="select ingredient_name from ingredient where status = 1 order by ingredient_name ";

			cursor =  chefchiliDatabase.rawQuery(query, null);
			if(cursor  != null && cursor.moveToFirst())
			{
				do
				{
					ingredientList.add(cursor.getString(cursor.getColumnIndex("ingredient_name")).trim());
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor  != null) {
				cursor.close();
			}
		}
		return ingredientList;
	}

	/**
	 * First looks for an ingredient_name_exceptions row whose pipe list has a token starting with
	 * the search text; its tokens plus the text become alternative search terms. Ingredients match
	 * when tag_name starts with any term or has a word starting with it, or when aka matches.
	 * Beef/pork exclusions are then added, and a Soundex search runs only when nothing matched.
	 */
	public ArrayList<NameMatch> searchIngredientNames(String searchText)
	{
		ArrayList<NameMatch> searchResults=new ArrayList<NameMatch>();
		StringBuilder searchQuerys=new StringBuilder();

		String ing_Excptns = "select Exceptions from ingredient_name_exceptions  where Exceptions like '%|"+searchText.replaceAll("'", "''").trim()+"%'";
		Cursor ingredientExceptionCursor = chefchiliDatabase.rawQuery(ing_Excptns,
				null);
		String exceptions = null;
		// The loop breaks after one row, so only the first matching exceptions row is used.
		ingredientExceptionCursor.moveToFirst();
		while (!ingredientExceptionCursor.isAfterLast()) {
			exceptions = ingredientExceptionCursor.getString(0);
			break;
		}
		ingredientExceptionCursor.close();
		if (exceptions != null && exceptions != "") {
			// split takes a regular expression, so the pipe is escaped; empty pieces, such as one
			// before a leading pipe, are skipped by the blank checks below.
			String[] word = exceptions.split("\\|");
			String[] temp = new String[word.length + 1];
			for (int i = 0; i < word.length; i++) {
				temp[i] = word[i];
			}
			temp[word.length] = searchText.replaceAll("'", "''");
			searchQuerys.append("select distinct tag_name , aka from ingredient where status = 1 and ");
			boolean first=true;
			for(int i=0;i<temp.length;i++)
			{
				// Only the first non-blank term opens the parenthesis; later terms extend it with
				// or, and the aka clause below closes it.
				if(first && temp[i]!=null && !temp[i].equalsIgnoreCase(" ") && !temp[i].equalsIgnoreCase(""))
				{
					searchQuerys.append(" ( tag_name like '"
							+ temp[i].replace("'", "''")
							+ "%' or tag_name like '% "
							+ temp[i].replace("'", "''") + "%'");
					first=false;
				}
				else if (temp[i]!=null && !temp[i].equalsIgnoreCase(" ") && !temp[i].equalsIgnoreCase(""))
					searchQuerys.append(" or tag_name like '" + temp[i].replace("'", "''")+ "%' " +
											"or tag_name like '% " + temp[i].replace("'", "''")+ "%' ");
			}
		} else {
			searchQuerys.append("select distinct tag_name, aka from ingredient  where status = 1  and ( tag_name like  '% "
					+ searchText.replace("'", "''")
					+ "%'  or tag_name like '"
					+ searchText.replace("'", "''") + "%' ");
		}
		// The first aka pattern has no leading wildcard, so it matches only when the search text
		// equals the first comma-separated alias after ", " is collapsed to ",". The second
		// matches the text anywhere in aka after the ":hindi" and ":french" suffixes are removed.
		searchQuerys.append(" or ','||replace(aka, ', ' , ',')||',' like '" +
				","+searchText.trim().replaceAll("'", "''")+",%'  " +
				"or replace(replace(lower(aka), ':hindi', ''), ':french', '') like '%"+searchText.trim().replaceAll("'", "''")+"%' " +
				")");
		// getFoodPrefExclusion starts with " and", so it can follow the closing parenthesis
		// directly.
		String searchQuery = searchQuerys.toString() + getFoodPrefExclusion();

		try {
			Cursor cursor = chefchiliDatabase.rawQuery(searchQuery, null);
			cursor.moveToFirst();
			String ingName;
			while (!cursor.isAfterLast()) {
				ingName = cursor.getString(0);
				String akaIngName=cursor.getString(1);
				if (ingName != null) {
					searchResults.add(new NameMatch(ingName,akaIngName));
				}
				cursor.moveToNext();
			}
			cursor.close();
			// Soundex gives similar-sounding words the same code, so a misspelled name can still
			// find ingredients; these results carry an empty aka.
			if(searchResults.size()==0){
				String searchQuerySoundx ="select distinct tag_name from ingredient ,actual_xref_base_ingredient  where actual_xref_base_ingredient.[actual_ing_id]=ingredient.ingredient_id and [soundx] like '"+Soundex.soundex(searchText).replace("'", "''").trim() + "%' and ingredient.status = 1";
				searchQuerySoundx = searchQuerySoundx + getFoodPrefExclusion();

				Cursor sqsc=chefchiliDatabase.rawQuery(searchQuerySoundx, null);
				if(sqsc!=null) {
					sqsc.moveToFirst();
					String tempName=null;
					while (!sqsc.isAfterLast()) {
						tempName = sqsc.getString(0);
						searchResults.add(new NameMatch(tempName,""));
						sqsc.moveToNext();
					}
				}
				sqsc.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchResults;
	}

	/**
	 * Returns an open cursor already on its first row; the caller owns it and must close it. The
	 * _id column name is the one Android's CursorAdapter expects.
	 */
	public Cursor getMethodDescriptionCursor() {
		String sql = null;
		Cursor cursor = null;
		try {
			sql = "select _id, description"
					+ " from method_desc";
			cursor = chefchiliDatabase.rawQuery(sql, null);
			if (cursor != null)
				cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Maps a list position to its _id by walking rows in the table's natural order, the same order
	 * getMethodDescriptionList uses; index 2 gives the third row's _id. An index past the end
	 * gives 0.
	 */
	public int getMethodDescriptionId(int index) {

		int id = 0;
		String  query = "select * from method_desc";
		Cursor cursor = chefchiliDatabase.rawQuery(query, null);
		if(cursor != null)
		{
			try {
				cursor.moveToFirst();
				int i = 0;
				while(!cursor.isAfterLast())
				{
					if(i == index)
					{
						return cursor.getInt(0);
					}
					i++;
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * Same positional walk as getMethodDescriptionId but returns column 1, the description; an
	 * index past the end gives "".
	 */
	public String getMethodDescription(int index) {
		String methodDescription = "";
		String  query = "select * from method_desc";
		Cursor cursor = chefchiliDatabase.rawQuery(query, null);
		if(cursor != null)
		{
			try {
				cursor.moveToFirst();
				int i = 0;
				while(!cursor.isAfterLast())
				{
					if(i == index)
					{
						return cursor.getString(1);
					}
					i++;
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return methodDescription;
	}

	/**
	 * Reads one nutrition row for the base ingredient and turns each column with a ui_name into an
	 * item with unit, daily value and an amount formatted to two decimals, e.g. "3.1" becomes
	 * "3.10". Each column costs two extra lookups. Blank or unparsable values stay "0.00", and any
	 * item whose amount is "0.00" is left out.
	 */
	public List<NutrientValue> getNutritionList(int baseIngId) {
		List<NutrientValue> nutritionList = new ArrayList<>();
		Cursor cursor = getBaseIngredientNutrition(baseIngId);
		if (cursor != null) {
			cursor.moveToFirst();
			// The getCount check stops the loop at once when the base ingredient has no nutrition
			// row.
			for (int i = 0; i < cursor.getColumnCount() && cursor.getCount() > 0; i++) {
				NutrientValue nutritionItem = getNutritionUnit(cursor.getColumnName(i));
				if(nutritionItem != null && nutritionItem.getUiName() != null) {
					String dailyValues = getNutritionDailyValues(cursor.getColumnName(i));
					nutritionItem.setDailyValues(dailyValues);
					String amount = "0.00";
					try {
						if(cursor.getString(i) != null && !cursor.getString(i).equalsIgnoreCase("")) {
							float nutritionVal = Float.parseFloat(cursor.getString(i));
							amount = String.format(Locale.ENGLISH, "%.2f", nutritionVal);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					nutritionItem.setValue(amount);
					// Values that round to zero, such as "0.001", are dropped along with true
					// zeros.
					if(amount != null && !amount.equalsIgnoreCase("0.00")) {
						nutritionList.add(nutritionItem);
					}
				}
			}
		}
		return nutritionList;
	}

	/**
	 * Scales stored values, which are per 100 units, as value × qty ÷ (baseQty × 100): 52 calories
	 * with qty 150 and baseQty 1 gives 78.00. With isInstFood only the calories column is read.
	 * Unlike getNutritionList, blank or zero values are kept as "0.0". A baseQty of 0 makes float
	 * division give Infinity or NaN instead of throwing.
	 */
	public List<NutrientValue> getScaledNutrition(int baseIngid, float qty, int baseQty, boolean isInstFood) {
		List<NutrientValue> nutritionList = new ArrayList<>();
		Cursor cursor;
		if (isInstFood)
			cursor = getBaseIngredientCalories(baseIngid);
		else
			cursor = getBaseIngredientNutrition(baseIngid);

		if (cursor != null) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getColumnCount() && cursor.getCount() > 0; i++) {
				NutrientValue nutritionItem = getNutritionUnit(cursor.getColumnName(i));
				if (nutritionItem != null && nutritionItem.getUiName() != null) {
					String dailyValues = getNutritionDailyValues(cursor.getColumnName(i));
					nutritionItem.setDailyValues(dailyValues);

					String amount = "0.0";
					if (cursor.getString(i) != null
							&& !cursor.getString(i).trim().equalsIgnoreCase("") && !cursor.getString(i).trim().equalsIgnoreCase("0")) {
						try {
							float nutritionVal = Float.parseFloat(cursor.getString(i));
							float ingQty;
							ingQty = qty;
							nutritionVal = nutritionVal * ingQty;
							nutritionVal = nutritionVal / (baseQty * 100);

							amount = String.format(Locale.ENGLISH, "%.2f", nutritionVal);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					nutritionItem.setValue(amount);
					nutritionList.add(nutritionItem);
				}
			}
		}
		return nutritionList;
	}

	/**
	 * Substring match on nutrition_name, so one column name can match several rows; the last
	 * matching row wins. A blank value becomes "-", and no match gives null.
	 */
	private String getNutritionDailyValues(String column) {
		Cursor cursor = null;
		String dailyValue = null;
		try {
			column=column.replace("'", "''");
			String sql = "select daily_values from nutrition where nutrition_name like '%"+column+"%'";
			cursor = chefchiliDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					dailyValue = cursor.getString(0);
					if (dailyValue == null || dailyValue.equalsIgnoreCase("")) {
						dailyValue = "-";
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}

		return dailyValue;
	}

	/**
	 * Always returns an item; when no row has this exact column name, ui_name stays null and the
	 * nutrition methods skip that column, so only columns listed in nutrition_unit are shown.
	 */
	public NutrientValue getNutritionUnit(String column) {
		Cursor cursor=null;
		NutrientValue nutritionItem = new NutrientValue();
		try {
			String sql = "select ui_name,unit from nutrition_unit where nutrition_name='"+column+"'";
			cursor = chefchiliDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					nutritionItem.setUiName(cursor.getString(cursor.getColumnIndex("ui_name")));
					nutritionItem.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return nutritionItem;
	}

	/**
	 * Single-column cursor owned and closed by the caller.
	 */
	public Cursor getBaseIngredientCalories(int ingId) {
		Cursor cursor = null;
		try {
			String sql = "select [calories] from base_ingredient_nutritional_value  where base_ing_id='"+ingId+"'";
			cursor = chefchiliDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * The selected column names are the keys getNutritionUnit and getNutritionDailyValues look up,
	 * and their order sets the display order of the nutrition lists. The aliases keep the fat
	 * column names unchanged in the cursor.
	 */
	public Cursor getBaseIngredientNutrition(int ingId) {
		Cursor cursor = null;
		try {
			String sql = "select [calories],[carbohydrate_g] ,[fiber_g] ,[sugars_g] ,[starch_g] ,[saturated_fat_g] ,[fat_g] ," +
					"[monounsaturated_fat] monounsaturated_fat ," +
					"[polyunsaturated_fat] polyunsaturated_fat," +
					"[protein_g] ,[vitamin_A_mcg] ,[vitamin_C_mg] ,[vitamin_D_iu] ,[vitamin_E_mg] ,[vitamin_K_mcg] ,[alanine_g] ,[vitamin_B1] ,[riboflavin_mg] ,[niacin_mg] ,[vitamin_B6_mg] ,[folate_mcg] ,[vitamin_B12_mcg] ,[vitamin_D2_D3_mcg] ,[pantothenic_acid_mg] ,[choline_mg] ,[betaine_mg] ,[calcium_mg] ,[iron_mg] ,[magnesium_mg] ,[phosphorus_mg] ,[potassium_mg] ,[sodium_mg] ,[zinc_mg] ,[copper_mg] ,[manganese_mg] ,[selenium_mcg] ,[fluoride_mcg] ,[carotene_alpha_mcg] ,[carotene_beta_mcg] ,[cryptoxanthin_beta_mcg] ,[folic_acid_mcg] ,[lutein_zeaxanthin_mcg] ,[lycopene_mcg] ,[retinol_mcg] ,[tocopherol_beta_mg] ,[tocopherol_delta_mg] ,[tocopherol_gamma_mg] ,[arginine_g] ,[aspartic_acid_g] ,[cystine_g] ,[glutamic_acid_g] ,[glycine_g] ,[histidine_g] ,[isoleucine_g] ,[leucine_g] ,[lysine_g] ,[methionine_g] ,[phenylalanine_g] ,[proline_g] ,[serine_g] ,[threonine_g] ,[tryptophan_g] ,[tyrosine_g] ,[valine_g] ,[fructose_g] ,[galactose_g] ,[glucose_dextrose_g] ,[lactose_g] ,[maltose_g] ,[sucrose_g] ,[saturated_fatty_acids_g] ,[butanoic_acid_g] ,[decanoic_acid_g] ,[docosanoic_acid_g] ,[pentadecanoic_acid_g] ,[dodecanoic_acid_g] ,[eicosanoic_acid_g] ,[heptadecanoic_acid_g] ,[hexadecanoic_acid_g] ,[hexanoic_acid_g] ,[octadecanoic_acid_g] ,[octanoic_acid_g] ,[tetracosanoic_acid_g] ,[tetradecanoic_acid_g] ,[docosenoic_acid_g] ,[eicosenoic_acid_g] ,[heptadecenoic_acid_g] ,[hexadecenoic_acid_g] ,[octadecenoic_acid_g] ,[pentadecenoic_acid_g] ,[tetradecenoic_acid_g] ,[cisciseicosadienoicn6_acid_g] ,[docosahexaenoicn_acid_g] ,[docosapentaenoicn_acid_g] ,[eicosadienoic_acid_g] ,[eicosapentaenoicn_acid_g] ,[eicosatetraenoic_acid_g] ,[octadecadienoic_acid_g] ,[octadecatetraenoic_acid_g] ,[octadecatrienoic_acid_g] ,[cholesterol_mg] ,[caffeine_mg] ,[water_g] ,[phytosterols_mg] ,[alcoholethyl_g] ,[ash_g] ,[dihydrophylloquinone_mcg] ,[theobromine_mg]" +
					"from base_ingredient_nutritional_value where base_ing_id='"+ingId+"'";
			cursor = chefchiliDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Works in three passes: read the active categories, whose table_name doubles as a recipe
	 * column name; read the recipe row and fill ingredients, method text and base ingredient
	 * details; then turn each category column's comma list into a tag group. An "Also Known As"
	 * group is added last even when empty. Only NumberFormatException is caught in the second
	 * pass.
	 */
	public RecipeDetail getRecipeDetail(int recipeId, String appName) {

		RecipeDetail recipeDetail = new RecipeDetail();
		ArrayList<Ingredient> ingredients = null;
		ArrayList<TagsKeyVal> keyValueObjArray = new ArrayList<TagsKeyVal>();
		Cursor cursor = null;
		String recipeAttrib;
		List<String> columnNames = new ArrayList<String>();
		List<String> columnDisplayNames = new ArrayList<String>();
		List<String> tagsArr = null;
		List<String> tagsAlsoKnownAsArr = new ArrayList<String>();
		try {
			cursor = chefchiliDatabase.rawQuery(
					"select category_name,table_name from category where Status = 1",
					null);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					columnNames.add(cursor.getString(1));
					columnDisplayNames.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		cursor = null;
		try {
			cursor = chefchiliDatabase.rawQuery(
					"select ingredients, method, food_type, taste_bud, country, continent, " +
							"ethnicity, eating_time, course, occasion, flavor, theme, festival, season, base_ing, action, type_of_diet, also_known_as  from recipe where recipe_id = "
							+ recipeId, null);

			if (cursor != null) {

				if (cursor.moveToFirst()) {
					do {

						recipeDetail.setRecipeId(recipeId);

						if (cursor.getString(cursor
								.getColumnIndex("ingredients")) != null) {
							ingredients = parseIngredients(recipeId, cursor.getString(
									cursor.getColumnIndex("ingredients")));
							recipeDetail.setIngredients(ingredients);
						}

						if (cursor.getString(cursor.getColumnIndex("method")) != null) {
							String methodString = cursor.getString(cursor.getColumnIndex("method"));
							// Replaces three spellings of the product name in the method text with
							// appName; other casings stay unchanged.
							methodString = methodString.replace("ChefChili", appName);
							methodString = methodString.replace("Chefchili", appName);
							methodString = methodString.replace("chefchili", appName);
							recipeDetail.setMethod(methodString);
						}

						// adding base ingredient details (id, type, sub type, rich fact)
						String baseIngredient = cursor.getString(cursor.getColumnIndex("base_ing"));
						if (baseIngredient != null) {
							baseIngredient=baseIngredient.replaceAll("\n", "").replaceAll("\r", "");
							// The k-th pipe token belongs to the k-th parsed ingredient, so
							// base_ing and ingredients must list items in the same order. More
							// tokens than ingredients throws an index error, which is not caught
							// here.
							StringTokenizer st = new StringTokenizer(baseIngredient, "|");
							int ingCount = 0;

							while (st.hasMoreElements()) {
								String baseIngName = st.nextElement().toString();
								if (!AppUtils.isNotEmptyOrNull(baseIngName)) {
									recipeDetail.getIngredients().get(ingCount).setBaseIngredientName(null);
									recipeDetail.getIngredients().get(ingCount).setRichLevel("");
								} else {
									recipeDetail.getIngredients().get(ingCount).setBaseIngredientName(baseIngName);
									// When no base ingredient has this name, the returned
									// Ingredient is empty, so the id stays 0 and the types stay
									// unset.
									Ingredient baseIngDetails = getBaseIngredientByName(baseIngName.toLowerCase().trim());
									recipeDetail.getIngredients().get(ingCount).setBaseIngredientId(baseIngDetails.getBaseIngredientId());
									recipeDetail.getIngredients().get(ingCount).setIngredientType(baseIngDetails.getIngredientType());
									recipeDetail.getIngredients().get(ingCount).setBaseIngredientType(baseIngDetails.getBaseIngredientType());

									// the base ingredient's picture is the ingredient's
									Cursor image = chefchiliDatabase.rawQuery("select base_ing_image from base_ingredient where base_ing_name = ? collate nocase",
											new String[]{baseIngName.trim()});
									if (image.moveToFirst()) {
										recipeDetail.getIngredients().get(ingCount).setImageName(image.getString(0));
									}
									image.close();

									String sql = "select rich_value from base_ingredient where base_ing_name = '"+baseIngName.replaceAll("'", "''")+"' collate nocase";
									Cursor c = chefchiliDatabase.rawQuery(sql, null);
									if (c != null) {
										try {
											c.moveToFirst();
											if (!c.isAfterLast() && c.getString(0) != null) {
												String richFact = c.getString(0).trim();
												recipeDetail.getIngredients().get(ingCount).setRichLevel(richFact);
											}
										} catch (Exception e ) {
											e.printStackTrace();
										}
									}
								}
								ingCount++;
							}
						}

						// Each active category's table_name must be one of the columns selected
						// above; otherwise getColumnIndex gives -1 and reading that column throws.
						for (int i = 0; i < columnNames.size(); i++) {
							tagsArr = new ArrayList<String>();
							recipeAttrib = columnNames.get(i);

							if (cursor.getString(cursor.getColumnIndex(recipeAttrib)) != null) {
								StringTokenizer values = new StringTokenizer(
										cursor.getString(cursor
												.getColumnIndex(recipeAttrib)),
										",");

								while (values.hasMoreElements()) {
									tagsArr.add(values.nextElement()
											.toString().trim());
								}
								if (tagsArr.size() != 0) {
									TagsKeyVal keyValObj = new TagsKeyVal(
											tagsArr, columnNames.get(i),columnDisplayNames.get(i));

									keyValueObjArray.add(keyValObj);
								}
							}
						}

						// Aliases are pipe-separated; each non-empty one is capitalized word by
						// word.
						if(cursor.getString(cursor.getColumnIndex("also_known_as")) != null) {
							StringTokenizer values = new StringTokenizer(
									cursor.getString(cursor
											.getColumnIndex("also_known_as")),
									"|");

							while (values.hasMoreElements()) {
								String value = values.nextElement().toString();
								if(AppUtils.isNotEmptyOrNull(value)) {
									tagsAlsoKnownAsArr.add(AppUtils.capitalizeWords(value, " "));
								}
							}
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		TagsKeyVal keyValObj;
		keyValObj=new TagsKeyVal();
		keyValObj.setTableName("also_known_as");
		keyValObj.setTags(tagsAlsoKnownAsArr);
		keyValObj.setDisplayName("Also Known As");
		keyValueObjArray.add(keyValObj);

		recipeDetail.setTags(keyValueObjArray);

		return recipeDetail;
	}

	/**
	 * All recipe ids in table order; an exception is printed and the ids read so far are returned.
	 * Used by the stale-data cleanups to tell which ids still exist.
	 */
	public ArrayList<Integer> getAllRecipeIds(){
		ArrayList<Integer> recipeIds=new ArrayList<>();
		Cursor cursor=null;
		try{
			String sql="SELECT recipe_id from recipe ";
			cursor=chefchiliDatabase.rawQuery(sql, null);
			if(cursor!=null){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					recipeIds.add(cursor.getInt(0));
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return recipeIds;
	}

	/**
	 * Sets the active flags of ingredient and base_ingredient to match the preference. Veg and
	 * Vegan first clear every flag, then re-enable items whose base ingredient type is not Meat,
	 * Poultry or Seafood, and for Vegan not Dairy. All and NonVeg enable everything. Android's
	 * rawQuery runs a statement only when the cursor is stepped, which is why each UPDATE is
	 * followed by moveToFirst.
	 */
	public void updateIngredientStatus(String selectedValue) {
		String query_update_en_in_ingredient="";
		String query_update_en_in_base_ingredient="";
		Cursor cursor=null;

		if(selectedValue.equalsIgnoreCase("foodPrefVeg") || selectedValue.equalsIgnoreCase("foodPrefVegan"))
		{
			String sql="UPDATE ingredient SET status='0'";
			cursor=chefchiliDatabase.rawQuery(sql, null);
			try{
				if(cursor!=null){
					cursor.moveToFirst();
				}

			}catch(Exception e){
				System.out.println(e);
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}

			sql="UPDATE base_ingredient SET item_status='0'";
			cursor=chefchiliDatabase.rawQuery(sql, null);
			try{
				if(cursor!=null){
					cursor.moveToFirst();
				}
			}catch(Exception e){
				System.out.println(e);
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}

		}


		if(selectedValue.equals("foodPrefAll"))
		{
			query_update_en_in_ingredient="UPDATE ingredient SET status='1'";
			query_update_en_in_base_ingredient="UPDATE base_ingredient SET item_status='1'";
		}

		else if(selectedValue.equals("foodPrefVeg"))
		{
			// The IN subquery enables an ingredient when any of its base ingredient links passes,
			// so one plant link is enough; ingredients with no link stay disabled after the reset
			// above.
			query_update_en_in_ingredient="UPDATE ingredient SET status='1' WHERE ingredient_id IN (SELECT c.ingredient_id FROM base_ingredient_nutritional_value a, actual_xref_base_ingredient b, ingredient c WHERE a.base_ing_id=b.base_ing_id AND b.actual_ing_id=c.ingredient_id AND (a.ingredient_type NOT LIKE 'Meat' AND a.ingredient_type NOT LIKE 'Poultry' AND a.ingredient_type NOT LIKE 'Seafood'))";
			query_update_en_in_base_ingredient = "UPDATE base_ingredient SET item_status='1' WHERE id IN (SELECT a.base_ing_id from base_ingredient_nutritional_value as a WHERE (a.ingredient_type NOT LIKE 'Meat' AND a.ingredient_type NOT LIKE 'Poultry' AND a.ingredient_type NOT LIKE 'Seafood'))";
		}

		else if(selectedValue.equals("foodPrefVegan"))
		{
			// Same as Veg with Dairy also excluded.
			query_update_en_in_ingredient = "UPDATE ingredient SET status='1' WHERE ingredient_id IN (SELECT c.ingredient_id FROM base_ingredient_nutritional_value a, actual_xref_base_ingredient b, ingredient c WHERE a.base_ing_id=b.base_ing_id AND b.actual_ing_id=c.ingredient_id AND (a.ingredient_type NOT LIKE 'Meat' AND a.ingredient_type NOT LIKE 'Poultry' AND a.ingredient_type NOT LIKE 'Seafood' AND a.ingredient_type NOT LIKE 'Dairy'))";
			query_update_en_in_base_ingredient = "UPDATE base_ingredient SET item_status='1' WHERE id IN (SELECT a.base_ing_id from base_ingredient_nutritional_value as a WHERE (a.ingredient_type NOT LIKE 'Meat' AND a.ingredient_type NOT LIKE 'Poultry' AND a.ingredient_type NOT LIKE 'Seafood' AND a.ingredient_type NOT LIKE 'Dairy'))";
		}

		else if(selectedValue.equals("foodPrefNonVeg"))
		{
			// An unrecognised value leaves both update strings empty.
			query_update_en_in_ingredient="UPDATE ingredient SET status='1' ";
			query_update_en_in_base_ingredient="UPDATE base_ingredient SET item_status='1'";
		}


		Cursor cursor_update_en_in_ingredient=chefchiliDatabase.rawQuery(query_update_en_in_ingredient, null);
		try{
			if(cursor_update_en_in_ingredient!=null){
				cursor_update_en_in_ingredient.moveToFirst();
			}
		}catch(Exception e){
			System.out.println(e);
		}finally{
			if(cursor_update_en_in_ingredient!=null){
				cursor_update_en_in_ingredient.close();
			}
		}

		Cursor cursor_update_en_in_base_ingredient=chefchiliDatabase.rawQuery(query_update_en_in_base_ingredient, null);
		try{
			if(cursor_update_en_in_base_ingredient!=null){
				cursor_update_en_in_base_ingredient.moveToFirst();
			}
		}catch(Exception e){
			System.out.println(e);
		}finally{
			if(cursor_update_en_in_base_ingredient!=null){
				cursor_update_en_in_base_ingredient.close();
			}
		}

	}

	/**
	 * Returns each recipe that uses at least one of the given base ingredients, once per recipe,
	 * narrowed by the food preference. An empty list gives "in ()", which SQLite accepts and which
	 * matches nothing.
	 */
	public ArrayList<Integer> getRecipeIdsByBaseIngredients(ArrayList<BaseIngredientItem> baseIngredients) {
		ArrayList<Integer> recipeIds = new ArrayList<>();

		String foodPrefClause = buildFoodPrefFilter();
		String query = "SELECT recipe.recipe_id from  recipe, recipe_base_ing rbi  " +
				" where recipe.recipe_id = rbi.recipe_id ";
		if (foodPrefClause != null) {
			query = "SELECT recipe.recipe_id from  recipe, recipe_base_ing rbi   where recipe.recipe_id = rbi.recipe_id  and " + foodPrefClause;
		}

		StringBuilder baseIngredientClause = new StringBuilder("");
		// The collation on the column makes the IN comparison ignore case, so "Onion" matches
		// "onion".
		baseIngredientClause.append(" and rbi.base_ing_name collate nocase in (");
		for (int i = 0; i < baseIngredients.size(); i++) {
			if (i > 0) {
				baseIngredientClause.append(", ");
			}
			String baseIngredient = baseIngredients.get(i).getName();
			baseIngredientClause.append("'" + baseIngredient.trim().replaceAll("'", "''") + "'");
		}
		baseIngredientClause.append(") ");
		query = query + baseIngredientClause.toString() + " group by recipe.recipe_id having count(recipe.recipe_id) >= 1 ";


		Cursor cursor = chefchiliDatabase.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					recipeIds.add(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
		}
		return recipeIds;
	}

	/**
	 * Marks every recipe the user has favourited as paid; moveToFirst makes rawQuery run the
	 * UPDATE.
	 */
	public void markPaidRecipes() {
		String query="UPDATE recipe SET is_paid='1' WHERE recipe_id IN (select recipeid from user_favourite_recipes)";
		Cursor cursor = chefchiliDatabase.rawQuery(query, null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
			} catch (Exception e) {
				System.out.println(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * With isSearching the text is matched at word starts in recipe names; otherwise the same
	 * word-start match runs over the raw ingredients text. The food preference clause is then
	 * joined with and.
	 */
	public ArrayList<Integer> searchRecipeIds(boolean isSearching, String searchText) {
		ArrayList<Integer> recipeIds=new ArrayList<>();
		Cursor cursor=null;
		String sql="";
		if(isSearching)
			sql="SELECT recipe_id FROM recipe " +
					" where ' '|| recipe_name like '% "+searchText.trim().replace("'", "''")+"%'";
		else
			sql="SELECT recipe_id FROM recipe " +
					" where ' '|| ingredients like '% "+searchText.trim().replace("'", "''")+"%'";
		String foodPrefClause = buildFoodPrefFilter();
		if (foodPrefClause != null) {
			sql = sql + " and " + foodPrefClause;
		}

		cursor = chefchiliDatabase.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				recipeIds.add(cursor.getInt(0));
				cursor.moveToNext();
			}
		}
		return recipeIds;
	}

	/**
	 * Marks every recipe paid; refreshAllData runs it before markPaidRecipes and loadRecipes.
	 */
	public void markAllPaid() {
		String query="UPDATE recipe SET is_paid='1' ";
		Cursor cursor = null;
		try {
			cursor = chefchiliDatabase.rawQuery(query, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * dbColumns and columnValues are read in pairs by index, so dbColumns needs at least as many
	 * entries as columnValues. "base_ingredient" matches a pipe-wrapped token in base_ing; any
	 * other column matches a comma-wrapped token. With no pairs, whereOrAnd starts the where for
	 * the preference clause, and with no clause either, every recipe id is returned.
	 */
	public ArrayList<Integer> getRecipeIdsByFilters(ArrayList<String> dbColumns,ArrayList<String> columnValues) {
		ArrayList<Integer> recipeIds = new ArrayList<>();
		Cursor cursor = null;
		String query = "SELECT recipe_id FROM recipe ";
		for (int i = 0; i < columnValues.size(); i++) {
			if (i == 0)
				query = query + " where ";
			else
				query = query + " and ";

			if (dbColumns.get(i).equalsIgnoreCase("base_ingredient"))
				query = query + " recipe" + ".[base_ing] like '%|"+ columnValues.get(i).trim().replaceAll("'", "''") + "|%'";
			else
				query = query + " recipe" + "." + dbColumns.get(i) + " like '%,"
						+ columnValues.get(i).trim().replaceAll("'", "''") + ",%' ";

		}

		String foodPrefClause = buildFoodPrefFilter();
		if (foodPrefClause != null) {
			query = query + whereOrAnd(query) + foodPrefClause;
		}

		cursor = chefchiliDatabase.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				recipeIds.add(cursor.getInt(0));
				cursor.moveToNext();
			}
		}
		return recipeIds;
	}

	/**
	 * For each shopping item, finds its base ingredient and types by id, or by name when the id is
	 * 0, and writes them back only when a base ingredient was found. A failure on one item is
	 * printed and the loop goes on. The default-type pass runs after the per-item pass, even if
	 * that pass failed.
	 */
	public void checkShoppingIngredientTypes(String defaultType) {
		CategoryDao db = GlobalApplication.getCategoryDao();
		try {
			ArrayList<ShoppingItem> shoppingItems = (ArrayList<ShoppingItem>) db.getShoppingItems();
			if (shoppingItems != null && shoppingItems.size() > 0) {
				for (ShoppingItem item : shoppingItems) {
					if (item.getIngredientId() > 0) {
						try {
							// Blank or "null" types come back as defaultType, so updated items
							// never store an empty type.
							Ingredient ingredient = getIngredientByActualId(item.getIngredientId(), defaultType);
							if (ingredient != null && ingredient.getBaseIngredientId() != 0) {
								db.updateIngredientType(item.getIngredientId(), ingredient.getBaseIngredientId(), ingredient.getIngredientType(), ingredient.getBaseIngredientType());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (item.getIngredientName() != null && !item.getIngredientName().trim().equalsIgnoreCase("")){
						System.out.println("checkUpdateShoppingListIngType: ingID is zero for ing: "+item.getIngredientName());
						// In case ingredient id is zero, search for the actual ing in ingredient table
						try {
							Ingredient ingredient = getActualIngredientByName(item.getIngredientName(), defaultType);
							if (ingredient != null && ingredient.getBaseIngredientId() != 0) {
								db.updateIngredientTypeByName(item.getIngredientName(), item.getIngredientId(), ingredient.getBaseIngredientId(),
										ingredient.getIngredientType(), ingredient.getBaseIngredientType());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("baseIng null type on splash: error:" + e);
		}
		try {
			// update default value with default type
			db.updateDefaultIngredientType(defaultType, defaultType);
		} catch (Exception e) {
			System.out.println("baseIng null default type on splash: error:" + e);
		}
	}

	/**
	 * Returns "" when no recipe has that id.
	 */
	public String getRecipeName(int recipeId) {
		String name="";
		String sql="SELECT recipe_name from recipe where recipe_id="+recipeId;
		Cursor cursor = chefchiliDatabase.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				name = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		return name;
	}

	/**
	 * Picks a random active word_of_day row, whose column_name names a recipe column, then a
	 * random recipe with a non-blank value in that column. Users without the premium flag only get
	 * recipes with is_paid = 1. If no word row exists, columnName stays "", the second query
	 * cannot be parsed, the exception is printed and null is returned.
	 */
	public DailyRecipe getWordOfDay() {
		String foodPrefClause = buildFoodPrefFilter();

		// get word of day
		String wordOfDay = "";
		String columnName = "";
		String separator = "";

		try {
			String sqlWordOfDay = "select message,column_name,separator from word_of_day where status =1 order by random() limit 1";
			Cursor c = chefchiliDatabase.rawQuery(sqlWordOfDay, null);

			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					wordOfDay = c.getString(0);
					columnName = c.getString(1);
					separator = c.getString(2);
					break;
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		DailyRecipe dailyObj = null;
		String sql = "SELECT recipe_id, recipe_name, image, "
				+ columnName
				+ " from recipe  where "
				+ columnName
				+ " is not null and trim("
				+ columnName + ") !='' ";
		if (!sharedPref.getBoolean("no_daily_limit_premium_user", false)) {
			sql = sql + " and is_paid = 1 ";
		}

		if (foodPrefClause != null) {
			sql = sql + " and " + foodPrefClause;
		}

		sql = sql + " ORDER BY RANDOM() LIMIT 1 ";

		try {
			Cursor cursor = chefchiliDatabase.rawQuery(sql, null);
			// no recipe for the day's column gives no daily recipe, not a blank one
			if (cursor != null && cursor.moveToFirst()) {
				dailyObj = new DailyRecipe();
				dailyObj.setRecipeId(cursor.getInt(0));
				dailyObj.setRecipeName(cursor.getString(1));
				dailyObj.setImage(cursor.getString(2));
				dailyObj.setColumnValue(cursor.getString(3));
				dailyObj.setColumnName(columnName);
				dailyObj.setMessage(wordOfDay);
				dailyObj.setSeparator(separator);
			}
			if (cursor != null) cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dailyObj;
	}

	/**
	 * With a base ingredient id, the tips must carry it as a comma token and the caller's window
	 * is used. Otherwise users without the premium flag get ten tips starting at the saved
	 * position for the sub-category. Each tip has the search term wrapped in bold colour tags.
	 * SQLite reads LIMIT a,b as offset a and row count b, so btnEndIndex is a count of rows, not
	 * an end position.
	 */
	public DishItem getTips(String subCat, String searchText,
							String baseIngId, Integer btnStartIndex, Integer btnEndIndex) {

		DishItem dishItem=new DishItem();
		Cursor cursor=null;

		try {
			String sql = "";
			String escapedSearchText = searchText == null ? null : searchText.replace("'", "''");
			if(baseIngId!=null && !baseIngId.trim().equalsIgnoreCase("")){
				sql="select tips_msg from tips where status=1 and base_ingredient like '%,"+baseIngId+",%'" +
						" and sub_cat=\""+subCat+"\" and ' '||tips_msg like '% "+escapedSearchText+"%' limit "+btnStartIndex+","+btnEndIndex;
			} else{
				if (!sharedPref.getBoolean("no_daily_limit_premium_user", false)) {
					btnStartIndex=sharedPref.getInt("subcat_tips_current_start_position_"+subCat, 0);
					btnEndIndex=10;
				}
				sql = "select tips_msg from tips where status=1 and sub_cat=\""+subCat+"\" and ' '||tips_msg like '% "+escapedSearchText+"%' limit "+btnStartIndex+","+btnEndIndex;
			}

			cursor=chefchiliDatabase.rawQuery(sql, null);

			dishItem.setSubCategory(subCat);
			List<String> tipsMsgs = new ArrayList<>();

			if(cursor!=null && cursor.moveToFirst()){
				do{
					String data = cursor.getString(0);
					String replaceAll = searchText;
					String upperCase="";

					//Tips results should show the search term highlighted in bold within the tip message
					if(!searchText.equalsIgnoreCase("")){
						// Builds the capitalized form, "rice" to "Rice", so a sentence-initial
						// occurrence is highlighted too.
						upperCase = replaceAll.toUpperCase().charAt(0)+replaceAll.substring(1);
					}

					// When a tip starts with the term followed by a space, its first characters
					// are wrapped, keeping the tip's own casing.
					if(data.toLowerCase().startsWith(searchText.toLowerCase()+" "))
						data=data.replaceFirst("" + data.substring(0,searchText.length()), "<b><font color="
								+ ContextCompat.getColor(context,R.color.text_color_common_dark) + ">" + data.substring(0,searchText.length()) + " </font></b>");
					if(!searchText.equalsIgnoreCase("")){
						// Wraps each " term" and "Term " occurrence; the colour is the integer
						// ARGB value from the colour resource.
						data =  data.replace(" " + searchText, "<b><font color=" + ContextCompat.getColor(context,R.color.text_color_common_dark) + "> " + searchText + "</font></b>")
								.replace(upperCase+" ", "<b><font color=" + ContextCompat.getColor(context,R.color.text_color_common_dark) + ">"+upperCase+" </font></b>");
					}
					tipsMsgs.add(data);

				} while(cursor.moveToNext());
				dishItem.setItems(tipsMsgs);
			}
			// Where tips load page by page (a base ingredient or no daily limit), the total is all
			// matching tips, so the list can ask for the next page; a free user's ten are all there is.
			if ((baseIngId != null && !baseIngId.trim().equalsIgnoreCase("")) || sharedPref.getBoolean("no_daily_limit_premium_user", false)) {
				dishItem.setTotalCount(countTips(subCat, searchText, baseIngId));
			} else {
				dishItem.setTotalCount(dishItem.getItems().size());
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			if(cursor!=null)
				cursor.close();
		}

		return dishItem;
	}

	/** How many active tips of the sub-category contain the search text (and name the base ingredient, if given). */
	private int countTips(String subCat, String searchText, String baseIngId) {
		boolean byIngredient = baseIngId != null && !baseIngId.trim().equalsIgnoreCase("");
		// Uses the same conditions as getTips without LIMIT, so the total covers every page;
		// values are bound as arguments instead of concatenated.
		String sql = "select count(*) from tips where status=1 and sub_cat=? and ' '||tips_msg like ?"
				+ (byIngredient ? " and base_ingredient like ?" : "");
		String[] args = byIngredient
				? new String[]{subCat, "% " + searchText + "%", "%," + baseIngId + ",%"}
				: new String[]{subCat, "% " + searchText + "%"};
		Cursor cursor = chefchiliDatabase.rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Removes every method step; later index-based calls then find nothing and return their
	 * defaults.
	 */
	public void clearMethodDescriptions() {
		String deleteQuery = "delete from method_desc";
		try {
			chefchiliDatabase.execSQL(deleteQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a base ingredient, returns the distinct sub-categories of matching tips. Without one,
	 * it also computes count/10 per sub-category, the number of full pages of ten, and stores it
	 * once under "tips_subcat_count_<sub_cat>". For example 25 matching tips give 2.
	 */
	public ArrayList<String> getTipSubCategories(String baseIngredient, String searchText) {
		ArrayList<String> subCategories=new ArrayList<String>();
		String sql="";
		try{
			String escapedSearchText = searchText == null ? null : searchText.replace("'", "''");
			if(baseIngredient != null && !baseIngredient.equalsIgnoreCase("")){
				sql="select distinct sub_cat from tips "+
						" where status=1 and base_ingredient like'%,"+baseIngredient+",%'" +
						"  and ' '||tips_msg like '% "+escapedSearchText+"%'";
			} else{
				sql = "select distinct sub_cat , count(sub_cat)/10 max_iterations from tips \n" +
						" where status=1 and ' '||tips_msg like '% "+escapedSearchText + "%'  group by sub_cat ";
			}
		} catch(Exception e){
			e.printStackTrace();
		}

		Cursor cursor=null;
		try{
			cursor=chefchiliDatabase.rawQuery(sql, null);
			if(cursor!=null){
				// The cursor starts before the first row, so moveToNext alone visits every row.
				while(cursor.moveToNext()){
					subCategories.add(cursor.getString(cursor.getColumnIndex("sub_cat")));
					if(baseIngredient == null || baseIngredient.equalsIgnoreCase("")) {
						int iterationCount = cursor.getInt(cursor.getColumnIndex("max_iterations"));
						// The count is written only while the stored value is 0, so the first
						// non-zero count sticks; a sub-category with fewer than ten matches keeps
						// writing 0.
						if(sharedPref.getInt("tips_subcat_count_"+cursor.getString(cursor.getColumnIndex("sub_cat")),0) == 0){
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putInt("tips_subcat_count_"+cursor.getString(cursor.getColumnIndex("sub_cat")),iterationCount);
							editor.commit();
						}
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return subCategories;
	}

	/**
	 * Deletes stored favorites whose recipe ids no longer exist in the catalogue; nothing is
	 * deleted when the catalogue returns no ids, so an empty or unreadable recipe table cannot
	 * wipe all favorites.
	 */
	public void removeStaleFavorites(){
		ArrayList<Integer> recipeIds = getAllRecipeIds();
		if(recipeIds!=null && recipeIds.size()>0) {
			try {
				LocalDatabase db = GlobalApplication.getRecipeDao();
				List<Integer> oldFavorites = db.getFavoriteRecipeIds();
				if(oldFavorites != null) {
					// removeAll changes the list the DAO returned, leaving only ids missing from
					// the catalogue.
					oldFavorites.removeAll(recipeIds);
					if(oldFavorites != null && oldFavorites.size() > 0) {
						for(int ind = 0; ind < oldFavorites.size(); ++ind) {
							db.deleteFavorite(oldFavorites.get(ind));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public ArrayList<DietType> getDietTypes(ArrayList<String> excludedDietTypes, String orderBy){	// excludedDietTypes are left out; orderBy is the count column used to filter and to sort descending
		DietType item=null;
		ArrayList<DietType> objArray=new ArrayList<DietType>();

		Cursor cursor=null;
		try{
			StringBuilder dietTypeExclusion = new StringBuilder("");
			if(excludedDietTypes != null && excludedDietTypes.size() > 0) {
				for (String excluded: excludedDietTypes) {
					dietTypeExclusion.append(" and type_of_diet_name not like '%");
					dietTypeExclusion.append(excluded);
					dietTypeExclusion.append("%' ");
				}
			}
			// orderBy is spliced in as a column name; the "> 0" test hides diet types with no
			// recipes under that count, and each exclusion removes names containing the excluded
			// text.
			String sql="select type_of_diet_id, type_of_diet_name from type_of_diet a where status = 1 "
					+ dietTypeExclusion.toString()
					+ " and " + orderBy + " > 0 ";
			sql = sql + " order by " + orderBy + " desc ";

			cursor=chefchiliDatabase.rawQuery(sql, null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					do{
						item = new DietType(cursor.getString(cursor.getColumnIndex("type_of_diet_name")), cursor.getInt(cursor.getColumnIndex("type_of_diet_id")));
						objArray.add(item);
					}while(cursor.moveToNext());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			return objArray;
		}
	}


	/**
	 * The index is turned into an _id first; an index past the end gives 0, so the delete targets
	 * _id 0.
	 */
	public void deleteMethodDescription(int index) {
		int id = getMethodDescriptionId(index);
		String deleteQuery = "delete from method_desc" + " where _id = "
				+ id;
		try {
			System.out.println("Method delete deleteQuery:" + deleteQuery);
			chefchiliDatabase.execSQL(deleteQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Distinct unit names, ignoring case; only NumberFormatException is caught, so other errors
	 * reach the caller after the cursor is closed.
	 */
	public List<String> getUnits(){
		List<String> units=new ArrayList<>();
		String sql = "select distinct(units) collate nocase from tbl_units";
		Cursor cursor=null;
		try{
			cursor=chefchiliDatabase.rawQuery(sql, null);
			if(cursor!=null){
				if(cursor.moveToFirst()) {
					do {
						units.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return units;
	}

	/**
	 * Deletes shopping-list entries of recipes that no longer exist, with the same empty-catalogue
	 * guard as removeStaleFavorites.
	 */
	public void removeStaleShoppingItems()
	{
		ArrayList<Integer> recipeIds = getAllRecipeIds();
		if(recipeIds!=null && recipeIds.size()>0) {
			try {
				CategoryDao db = GlobalApplication.getCategoryDao();
				List<Integer> oldItemIds = db.getRecipeIds();
				if(oldItemIds != null) {
					oldItemIds.removeAll(recipeIds);
					if(oldItemIds != null && oldItemIds.size() > 0) {
						for(int ind = 0; ind < oldItemIds.size(); ++ind) {
							db.deleteRecipeItems(oldItemIds.get(ind));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts only when the table is "recipe"; recipeId is spliced into the where clause as given.
	 */
	public void deleteRecipe(String tableName, String recipeId) {
		if (tableName != null) {
			if (tableName.equalsIgnoreCase("recipe")) {
				chefchiliDatabase.delete(tableName, "recipe_id = " + recipeId, null);
			}
		}
	}

	/**
	 * Copies every recipe into the local recipe store, with favourite flags from user_db and from
	 * the store's own favourites. Local favourites are cleared before the insert, so the flags on
	 * the inserted recipes become the only favourite record. If no recipes are read, favourites
	 * are still cleared and nothing is inserted.
	 */
	public void loadRecipes() {
		List<Recipe> recipes = new ArrayList<Recipe>();
		Cursor cursor = chefchiliDatabase.rawQuery("SELECT recipe.recipe_id, recipe.is_paid, recipe.recipe_name, recipe.image, " +
				"recipe.rating globalrate, beef_flag, pork_flag, type_of_diet, rank, " +
				"actual_time, servings, course, " +
				"food_type, taste_bud, " +
				"base_ing, `action`, user_fav.recipeid isfav, recipe.Liqueur, " +
				"recipe.is_vegan, recipe.is_veg, recipe.is_nonveg, recipe.calories_value " +
				" from recipe " +
				" left join  user_db.user_favourite_recipes as user_fav" +
				" on user_fav.recipeid=recipe.recipe_id", null);

		// the few recipes with a video, by id, read once for the whole list
		HashMap<Integer, String> videoUrls = new HashMap<>();
		// A separate query keeps video_url out of the main select; recipes without a video get
		// null from the map lookup.
		Cursor videos = chefchiliDatabase.rawQuery("select recipe_id, video_url from recipe where video_url is not null", null);
		while (videos.moveToNext()) {
			videoUrls.put(videos.getInt(0), videos.getString(1));
		}
		videos.close();

		List<Integer> recipesIdFav = new ArrayList<Integer>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Recipe recipe = new Recipe();

				// favorite
				int isFav = cursor.getInt(cursor.getColumnIndex("isfav"));
				if (isFav > 0) {
					recipe.setFavorite(true);
					recipesIdFav.add(cursor.getInt(cursor
							.getColumnIndex("recipe_id")));
				}

				// is paid
				int isPaid = cursor.getInt(cursor.getColumnIndex("is_paid"));
				if (isPaid > 0) {
					recipe.setPaid(true);
				}

				// recipe id
				recipe.setRecipeId(cursor.getInt(cursor
						.getColumnIndex("recipe_id")));

				// recipe name
				recipe.setRecipeName(cursor.getString(cursor
						.getColumnIndex("recipe_name")));

				// image
				recipe.setImage(cursor.getString(cursor.getColumnIndex("image")));

				// global rating
				recipe.setGlobalRating(cursor.getString(cursor
						.getColumnIndex("globalrate")));

				// liqueur
				int liqueur = cursor.getInt(cursor.getColumnIndex("Liqueur"));
				if (liqueur > 0) {
					recipe.setLiqueur(true);
				}

				// beef flag
				recipe.setBeefFlag(cursor.getInt(cursor
						.getColumnIndex("beef_flag")));
				// pork flag
				recipe.setPorkFlag(cursor.getInt(cursor
						.getColumnIndex("pork_flag")));

				// rank
				recipe.setRank(cursor.getInt(cursor.getColumnIndex("rank")));

				// dietType
				recipe.setDietType(cursor.getString(cursor.getColumnIndex("type_of_diet")));

				// servings
				recipe.setServings(cursor.getInt(cursor
						.getColumnIndex("servings")));

				// actualTime
				recipe.setActualTime(cursor.getString(cursor.getColumnIndex("actual_time")));

				// course
				recipe.setCourse(cursor.getString(cursor.getColumnIndex("course")));

				// foodType
				recipe.setFoodType(cursor.getString(cursor.getColumnIndex("food_type")));

				// taste
				recipe.setTasteBud(cursor.getString(cursor.getColumnIndex("taste_bud")));

				// baseIng
				recipe.setBaseIng(cursor.getString(cursor.getColumnIndex("base_ing")));

				// action
				recipe.setAction(cursor.getString(cursor.getColumnIndex("action")));

				// Vegan, Veg, NonVeg and Calories
				recipe.setIsVegan(cursor.getInt(cursor.getColumnIndex("is_vegan")));
				recipe.setIsVeg(cursor.getInt(cursor.getColumnIndex("is_veg")));
				recipe.setIsNonVeg(cursor.getInt(cursor.getColumnIndex("is_nonveg")));
				recipe.setCaloriesValue(cursor.getFloat(cursor.getColumnIndex("calories_value")));

				// video address
				recipe.setVideoUrl(videoUrls.get(recipe.getRecipeId()));

				recipes.add(recipe);
				cursor.moveToNext();
			}
		}
		LocalDatabase db = GlobalApplication.getRecipeDao();

		// get ids of favorite recipes from local db and include it in the favorites fetched from chefchili db
		List<Integer> localFavoriteIds = db.getFavoriteRecipeIds();
		// removeAll then addAll forms a union without repeating the user_db ids: local [3, 5] and
		// user_db [5, 7] give [3, 7, 5].
		localFavoriteIds.removeAll(recipesIdFav);
		localFavoriteIds.addAll(recipesIdFav);

		// invalidate old favorites stored in local
		try {
			db.clearFavorites();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (localFavoriteIds != null && localFavoriteIds.size() > 0) {
			for (int favInd = 0; favInd < localFavoriteIds.size(); ++favInd) {
				for (int recipeInd = 0; recipeInd < recipes.size(); ++recipeInd) {
					// Each favourite id flags at most the first recipe with that id and stops its
					// inner scan there.
					if (localFavoriteIds.get(favInd) == recipes.get(recipeInd).getRecipeId()) {
						recipes.get(recipeInd).setFavorite(true);
						break;
					}
				}
			}
		}
		if (recipes.size() > 0) {
			try {
				db.insertRecipes(recipes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the image of a recipe by id, or null when the table is not "recipe", the id is
	 * unknown, or the query throws.
	 */
	public String getImage(String tableName, String id) {
		Cursor cursor = null;
		String image = null;
		try {
			String sql = "";
			if (tableName != null) {
				if (tableName.equalsIgnoreCase("recipe")) {
					sql = "select image from " + tableName
							+ " where recipe_id = " + id;
				}
			}

			cursor = chefchiliDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				image = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Returns the new row id from insert, -1 when the insert fails without throwing, or 0 when an
	 * exception is caught.
	 */
	public long insertMethodDescription(String methodDesc)
	{
		long inserted = 0;

		try {
			ContentValues methodDescValues=new ContentValues();
			methodDescValues.put("description", methodDesc);
			inserted = chefchiliDatabase.insert("method_desc", null, methodDescValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inserted;
	}

	/**
	 * Sets one column of one recipe, stored as text; other table names are ignored.
	 */
	public void updateRecipeField(String tableName, String recipeId, String fieldName, String fieldValue) {
		try {
			ContentValues newValue = new ContentValues();
			newValue.put(fieldName, fieldValue);
			if (tableName != null && tableName.equalsIgnoreCase("recipe")) {
				chefchiliDatabase.update(tableName, newValue, "recipe_id = "
						+ recipeId, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when an active home category names tbl_base_appliances, ignoring case;
	 * hasActionCategory, hasCourseCategory, hasFoodTypeCategory and hasTasteBudCategory apply the
	 * same test to their own tables.
	 */
	public boolean hasBaseAppliancesCategory() {
		boolean hasCategory = false;
		try {
			Cursor cursor = chefchiliDatabase.rawQuery("select status from home_category where status = 1 and table_name = 'tbl_base_appliances' collate nocase ", null);
			if (cursor != null && cursor.getCount() > 0) {
				hasCategory = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasCategory;
	}

	/**
	 * All action names in table order; an exception is printed and the names read so far are
	 * returned.
	 */
	public ArrayList<String> getActions() {
		ArrayList<String> actions_xref_Lis = new ArrayList<String>();
		Cursor actionCursor = chefchiliDatabase.rawQuery("select action_name from [action] ", null);
		if (actionCursor != null) {
			try {
				actionCursor.moveToFirst();
				while (!actionCursor.isAfterLast()) {
					actions_xref_Lis.add(actionCursor.getString(0));
					actionCursor.moveToNext();
				}
			} catch (Exception e1) {
				System.out.println(e1);
			}
		}
		return actions_xref_Lis;
	}

	public boolean hasActionCategory() {
		boolean hasCategory = false;
		try {
			Cursor cursor = chefchiliDatabase.rawQuery("select status from home_category where status = 1 and table_name = 'action' collate nocase ", null);
			if (cursor != null && cursor.getCount() > 0) {
				hasCategory = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasCategory;
	}

	/**
	 * categoryTable names a table that follows the <table>_id and <table>_name rule. Rows are kept
	 * when the preference's count column is at least 2 and sorted by it descending, for example
	 * recipe_count_veg under Veg. The count put into each item is still the overall recipe_count
	 * column.
	 */
	public ArrayList<CategoryCount> getCategoryCounts(String categoryTable) {
		ArrayList<CategoryCount> categoryCountsList=new ArrayList<>();
		Cursor cursor = null;
		try {
			String selectedFoodPref = sharedPref.getString("User_Pref_Food", "foodPrefAll");
			String countColumn = getRecipeCountColumn(selectedFoodPref);

			String sql = "select [" + categoryTable + "_id], " + categoryTable + "_name, recipe_count, image from "+ categoryTable + " where status = 1 "
					+ " and " + countColumn + " >= 2 "
					+ " order by " + countColumn + " desc";
			cursor = chefchiliDatabase.rawQuery(sql, null);
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					do{
						CategoryCount item = new CategoryCount(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
						categoryCountsList.add(item);
					}while(cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return categoryCountsList;
	}

	public boolean hasCourseCategory() {
		boolean hasCategory = false;
		try {
			Cursor cursor = chefchiliDatabase.rawQuery("select status from home_category where status = 1 and table_name = 'course' collate nocase ", null);
			if (cursor != null && cursor.getCount() > 0) {
				hasCategory = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasCategory;
	}

	/**
	 * One item per row in table order, which is the order the index-based methods rely on; the
	 * second value is left null.
	 */
	public List<MethodDescription> getMethodDescriptionList()
	{
		List<MethodDescription> results = new ArrayList<>();

		String sql  = "select * from method_desc";
		Cursor cursor = chefchiliDatabase.rawQuery(sql, null);
		if(cursor != null)
		{
			try {
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					results.add(new MethodDescription(cursor.getString(1), null));
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return results;
	}

	public boolean hasFoodTypeCategory() {
		boolean hasCategory = false;
		try {
			Cursor cursor = chefchiliDatabase.rawQuery("select status from home_category where status = 1 and table_name = 'food_type' collate nocase ", null);
			if (cursor != null && cursor.getCount() > 0) {
				hasCategory = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasCategory;
	}

	/**
	 * Matches the text at word starts in recipe names or in aliases, after the language suffixes
	 * are stripped and pipes are turned into spaces so each alias starts a word. Names are
	 * de-duplicated ignoring case, and alias pipes are shown as "/". A Soundex search on recipe
	 * names runs only when nothing matched.
	 */
	public ArrayList<NameMatch> searchRecipesByName(String searchText)
	{
		ArrayList<NameMatch > nameMatches=new ArrayList<NameMatch>();
		Cursor cursor=null;
		String sql="";
		String filterClause;
		try{
			sql="select recipe_name , also_known_as from recipe  where " +
					"( ' ' || recipe_name like '% "+searchText.trim().replaceAll("'", "''")+"%'  or " +
					"' ' ||replace(replace(replace(lower(also_known_as), ':hindi', ''), ':french', ''), '|', ' ') like '% "+searchText.trim().replaceAll("'", "''")+"%' )";

			 filterClause = buildFoodPrefFilter();
			if (filterClause != null) {
				sql = sql + " and " + filterClause;
			}
			cursor=chefchiliDatabase.rawQuery(sql, null);
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String akaNameString = cursor.getString(cursor
								.getColumnIndex("also_known_as"));
						String nameString = cursor.getString(cursor
								.getColumnIndex("recipe_name"));

						if (!containsName(nameMatches, nameString))
						{
							NameMatch recipeMatch = new NameMatch(nameString, akaNameString !=null?akaNameString.replaceAll("\\|", "/"):"");
							nameMatches.add(recipeMatch);
						}
					} while (cursor.moveToNext());
				}}
			if(nameMatches.size() == 0){

				// Soundex is applied to the quote-escaped text, and the code is matched as a
				// prefix of the stored soundx value.
				sql="select recipe_name from recipe  where soundx like '"+ Soundex.soundex(searchText.trim().replaceAll("'", "''"))+"%'";

				filterClause = buildFoodPrefFilter();
				if (filterClause != null) {
					sql = sql + " and " + filterClause;
				}

				cursor=chefchiliDatabase.rawQuery(sql, null);
				if(cursor!=null) {
					if (cursor.moveToFirst()) {
						do {
							String nameString = cursor.getString(cursor
									.getColumnIndex("recipe_name"));
							NameMatch recipeMatch = new NameMatch(nameString, "");
							nameMatches.add(recipeMatch);
						} while (cursor.moveToNext());
					}
				}
			}
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return nameMatches;

	}

	public boolean hasTasteBudCategory() {
		boolean hasCategory = false;
		try {
			Cursor cursor = chefchiliDatabase.rawQuery("select status from home_category where status = 1 and table_name = 'taste_bud' collate nocase ", null);
			if (cursor != null && cursor.getCount() > 0) {
				hasCategory = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasCategory;
	}

	/**
	 * Lists appliances linked through the action cross-reference to active actions in
	 * baseAppliancesTable that have at least 2 recipes under the current preference. group_concat
	 * joins the linked action names with commas into one field, and grouping by the lower-cased
	 * name gives one row per appliance.
	 */
	public ArrayList<Appliance> getAppliances(String baseAppliancesTable) {

		ArrayList<Appliance> app_Lis = new ArrayList<Appliance>();
		String cuisine_query = "select a.appliance_name,a.appliance_image, group_concat(b.[action_name]) as action_name " +
				" from tbl_base_appliances a, " +
				"tbl_base_appliances_xref_action b, " +
				baseAppliancesTable + " c where LOWER(b.[appliances_name])= LOWER(a.[appliance_name]) " +
				" and lower(b.[action_name]) = lower(c.action_name) " +
				" and c.status = 1 " +
				" and c." + getRecipeCountColumn(sharedPref.getString("User_Pref_Food", "foodPrefAll")) + " >= 2 " +
				" group by lower(a.appliance_name)" + " ORDER BY UPPER(a.appliance_name)";
		Cursor cuisineCursor = null;

		try {
			cuisineCursor = chefchiliDatabase.rawQuery(cuisine_query, null);

			if (cuisineCursor != null) {
				while (cuisineCursor.moveToNext()) {

					if (!containsAppliance(app_Lis, cuisineCursor.getString(0))) {
						Appliance appliance_item = new Appliance();
						appliance_item.setName(cuisineCursor.getString(0));
						appliance_item.setImage(cuisineCursor.getString(1));
						appliance_item.setActions(cuisineCursor.getString(2));
						app_Lis.add(appliance_item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cuisineCursor != null) {
				cuisineCursor.close();
			}
		}
		return app_Lis;
	}

	/**
	 * Renames each shopping ingredient to its current catalogue name and deletes those whose id no
	 * longer resolves; id 0 is skipped because it cannot be looked up. A failure on one id is
	 * printed and the loop goes on.
	 */
	public void localizeShoppingIngredients() {
		CategoryDao db = GlobalApplication.getCategoryDao();
		ArrayList<Integer> ids = (ArrayList<Integer>) db.getIngredientIds();
		if (ids != null && ids.size() > 0) {
			for (int id : ids) {
				if (id == 0) {
					System.out.println("localizeShoppingIngredinetsName ingredientId 0");
					continue;
				}
				try {
					String ingName = getIngredientName(id);
					if (ingName != null) {
						db.updateIngredientName(id, ingName);
					} else {
						db.deleteIngredient(id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Returns an empty Ingredient when the id is 0 or unlinked; when an ingredient links to
	 * several base ingredients, the last row read wins. Blank or "null" types fall back to
	 * defaultIngType.
	 */
	public Ingredient getIngredientByActualId(int actualId, String defaultIngType) {
		Ingredient ingItem = new Ingredient();
		if (actualId != 0) {
			String actual_ingredient_query = "select b.[id], b.ing_type, b.ing_sub_type, a.[actual_ing_id] "
					+ " from actual_xref_base_ingredient a, base_ingredient b"
					+ " where a.[base_ing_id]=b.[id] and a.[actual_ing_id] = "
					+ actualId;
			Cursor cursor = null;

			try {
				cursor = chefchiliDatabase.rawQuery(actual_ingredient_query, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						ingItem.setBaseIngredientId(cursor.getInt(cursor
								.getColumnIndex("id")));
						String ingType = cursor.getString(cursor
								.getColumnIndex("ing_type"));
						if (ingType == null
								|| ingType.trim().equalsIgnoreCase("")
								|| ingType.trim().equalsIgnoreCase("null"))
							ingType = defaultIngType;
						ingItem.setIngredientType(ingType);
						String ingSubType = cursor.getString(cursor
								.getColumnIndex("ing_sub_type"));
						if (ingSubType == null
								|| ingSubType.trim().equalsIgnoreCase("")
								|| ingSubType.trim().equalsIgnoreCase("null"))
							ingSubType = defaultIngType;
						ingItem.setBaseIngredientType(ingSubType);
						ingItem.setActualIngId(cursor.getInt(cursor
								.getColumnIndex("actual_ing_id")));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ingItem;
	}

	/**
	 * Replaces each shopping-list recipe with its copy from the local recipe store, which
	 * loadRecipes has just refreshed when called from refreshAllData.
	 */
	public void refreshShoppingItems() {
		CategoryDao catDb = GlobalApplication.getCategoryDao();
		ArrayList<Integer> recipeIds = (ArrayList<Integer>) catDb.getRecipeIds();
		if(recipeIds != null && recipeIds.size() > 0) {
			LocalDatabase recipeDb = GlobalApplication.getRecipeDao();
			for (int id : recipeIds) {
				try {
					Recipe recipe = recipeDb.getRecipe(id);
					catDb.updateRecipe(id, recipe);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Exact name match ignoring case; unlike the lookups by actual id or name, missing types are
	 * not replaced by a default, and no match returns an empty Ingredient.
	 */
	public Ingredient getBaseIngredientByName(String baseIngName) {
		Ingredient ingImageLanguage = new Ingredient();
		Cursor cursor = null;
		if (baseIngName != null) {
			String sql = "select id, ing_type, ing_sub_type from base_ingredient where base_ing_name = '" + baseIngName.replaceAll("'", "''") + "' collate nocase";
			cursor = chefchiliDatabase.rawQuery(sql, null);
			try {
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						ingImageLanguage.setBaseIngredientId(cursor.getInt(cursor
								.getColumnIndex("id")));
						ingImageLanguage.setIngredientType(cursor.getString(cursor.getColumnIndex("ing_type")));
						ingImageLanguage.setBaseIngredientType(cursor.getString(cursor.getColumnIndex("ing_sub_type")));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ingImageLanguage;
	}

	/**
	 * Joins the ingredient's exact name, ignoring case, to its base ingredient; the last linked
	 * row wins and blank types take the default. A null or empty name returns an empty Ingredient.
	 */
	public Ingredient getActualIngredientByName(String ingName, String defaultIngType) {
		Ingredient ingItem = new Ingredient();
		if (ingName != null && !ingName.equalsIgnoreCase("")) {
			String actual_ingredient_query = "select b.[id],b.ing_type, b.ing_sub_type, c.ingredient_id "
					+ " from actual_xref_base_ingredient a, base_ingredient b, ingredient c "
					+ " where a.[base_ing_id]=b.[id] "
					+ " and a.[actual_ing_id]= c.ingredient_id "
					+ " and c.[ingredient_name] = '" + ingName.trim().replaceAll("'", "''") + "' collate nocase ";
			Cursor cursor = null;

			try {
				cursor = chefchiliDatabase.rawQuery(actual_ingredient_query, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						ingItem.setBaseIngredientId(cursor.getInt(cursor
								.getColumnIndex("id")));
						String ingType = cursor.getString(cursor
								.getColumnIndex("ing_type"));
						if (ingType == null
								|| ingType.trim().equalsIgnoreCase("")
								|| ingType.trim().equalsIgnoreCase("null"))
							ingType = defaultIngType;
						ingItem.setIngredientType(ingType);
						String ingSubType = cursor.getString(cursor
								.getColumnIndex("ing_sub_type"));
						if (ingSubType == null
								|| ingSubType.trim().equalsIgnoreCase("")
								|| ingSubType.trim().equalsIgnoreCase("null"))
							ingSubType = defaultIngType;
						ingItem.setBaseIngredientType(ingSubType);
						ingItem.setActualIngId(cursor.getInt(cursor
								.getColumnIndex("ingredient_id")));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ingItem;
	}

	/**
	 * Source "AllRecipes" skips the inclusion, exclusion and id filters. Inclusions and exclusions
	 * are substring tests keyed by column name. The name search, the sortColumn fragment and the
	 * preference clause are then joined through whereOrAnd. For example inclusions {course:
	 * "Dessert"}, name "cake" and Veg give, roughly, where course like '%Dessert%' and ' ' ||
	 * recipe_name like '% cake%' and is_veg = 1.
	 */
	public String buildRecipeFilterQuery(RecipeFrom recipeFrom, String recipeName, String sortColumn) {
		String sql = "select * from recipe ";
		// the 'AllRecipes' group skips the category filters
		if (!recipeFrom.getSource().equalsIgnoreCase("AllRecipes")) {
			// inclusions from the cat map
			if (recipeFrom.getInclusions() != null && recipeFrom.getInclusions().size() > 0) {
				sql = "select * from recipe ";
				sql += " where ";
				Iterator<Map.Entry<String, String>> it = recipeFrom.getInclusions().entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> pair = it.next();
					// Adding " and " only when another entry follows keeps the last condition from
					// ending with a dangling and.
					if (it.hasNext()) {
						sql += " " + pair.getKey() + " like '%" + pair.getValue().toString().replaceAll("'", "''") + "%' and ";
					} else {
						sql += " " + pair.getKey() + " like '%" + pair.getValue().toString().replaceAll("'", "''")  + "%'";
					}
				}
			}
			// exclusions from the cat map
			if (recipeFrom.getExclusions() != null && recipeFrom.getExclusions().size() > 0) {
				sql = sql + whereOrAnd(sql);
				Iterator<Map.Entry<String, String>> it = recipeFrom.getExclusions().entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> pair = it.next();
					if (it.hasNext()) {
						sql += " " + pair.getKey() + " not like '%" + pair.getValue().toString().replaceAll("'", "''") + "%' and ";
					} else {
						sql += " " + pair.getKey() + " not like '%" + pair.getValue().toString().replaceAll("'", "''") + "%'";
					}
				}
			}

			// recipe ids
			if (recipeFrom.getRecipeIds() != null && recipeFrom.getRecipeIds().size() > 0) {
				sql = sql + whereOrAnd(sql);
				sql += " recipe_id in (";
				for(int i = 0; i < recipeFrom.getRecipeIds().size(); i++) {
					if(i > 0) {
						sql += ", ";
					}
					sql += String.valueOf(recipeFrom.getRecipeIds().get(i));
				}
				sql += ")";
			}
		}

		if (recipeName != null && !recipeName.trim().equalsIgnoreCase("")) {
			sql += whereOrAnd(sql);
			sql = sql + " ' ' || recipe_name like '% " + recipeName.replaceAll("'", "''") + "%' ";
		}

		if(sortColumn != null && !sortColumn.trim().equalsIgnoreCase("")) {
			// sortColumn is appended as a condition after where or and, so it must be a complete
			// predicate fragment.
			sql = sql + whereOrAnd(sql) + sortColumn;
		}
		String foodPrefClause = buildFoodPrefFilter();
		if (foodPrefClause != null) {
			sql = sql + whereOrAnd(sql) + foodPrefClause;
		}

		return sql;
	}

	/**
	 * Returns "" for ids of 0 or below, or when no base ingredient has that id.
	 */
	public String getBaseIngredientName(int baseIngId) {
		String baseIngName = "";
		if (baseIngId > 0) {
			Cursor cursor = chefchiliDatabase.rawQuery("select base_ingredient.[base_ing_name] from base_ingredient where base_ingredient.[id]='"
					+ baseIngId + "'", null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							baseIngName = cursor.getString(cursor.getColumnIndex("base_ing_name"));
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
		}
		return baseIngName;
	}

	/**
	 * Selects up to ten other recipes, by rank, whose course or taste_bud contains the given
	 * recipe's value. A null course or taste throws before sql is assigned, so the catch leaves ""
	 * as the result.
	 */
	public String getRelatedRecipesQuery(Recipe recipe) {
		String sql="";
		if(recipe != null) {
			try{
				sql = "select * from recipe where " +
						"( ( course like '%"+recipe.getCourse().replaceAll("'", "''")+"%' and taste_bud like '%"+recipe.getTasteBud().replaceAll("'", "''")+"%' )" +
						"or ( course like '%"+recipe.getCourse().replaceAll("'", "''")+"%' ) or ( taste_bud like '%"+recipe.getTasteBud().replaceAll("'", "''")+"%')"
						+ " ) and recipe_id !=" + recipe.getRecipeId();
				String foodPrefClause = buildFoodPrefFilter();
				if (foodPrefClause != null) {
					sql = sql + whereOrAnd(sql) + foodPrefClause;
				}
				sql = sql + " order by rank desc limit 10";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sql;
	}

	/**
	 * SQL finds word-start matches in names or language-stripped aliases, minus excluded ids and
	 * beef/pork exclusions; excluded must not be null. Each row is then checked in Java: a name
	 * containing the text adds an item without aliases, and otherwise an alias containing it adds
	 * one whose aliases are joined with "/". Names are de-duplicated after capitalization.
	 */
	public ArrayList<BaseIngredientItem> searchBaseIngredients(String searchText, ArrayList<BaseIngredientItem> excluded ) {// base ingredients in excluded are left out of the results
		ArrayList<BaseIngredientItem> baseIngredientNames=new
				ArrayList<BaseIngredientItem>();
		Cursor cursor=null;
		String language=null;
		Cursor languageCursor=null;
		try {
			String sqlcommand = "select base_ing_image, id, base_ing_name, also_known_as, language_id " +
					" from base_ingredient " +
					" where ( ' ' || base_ing_name like '% " + searchText.trim().replaceAll("'", "''")+"%' " +
					"or ' ' || replace(replace(lower(also_known_as), ':hindi', ''), ':french', '') like '% "+searchText.trim().replaceAll("'", "''")+"%' )  and [item_status] = 1 ";

			// exclusions
			for(BaseIngredientItem eachBaseIng: excluded)
			{
				sqlcommand=sqlcommand+" and base_ingredient.id !="+eachBaseIng.getId();
			}
			sqlcommand = sqlcommand + getFoodPrefExclusion();
			sqlcommand = sqlcommand+" order by base_ing_name";
			cursor=chefchiliDatabase.rawQuery(sqlcommand, null );
			if(cursor!=null) {
				if (cursor.moveToFirst()) {
					do {
						if (cursor.getString(cursor.getColumnIndex("language_id")) != null) {
							String languageQuery = "select meaning from ld_word where language_id = " +cursor.getString(cursor.getColumnIndex("language_id"));
							languageCursor = chefchiliDatabase.rawQuery(languageQuery, null );
							if(languageCursor!=null){
								// a language id with no word gives no language, not an end to the search
								language = languageCursor.moveToFirst() ? languageCursor.getString(0) : null;
								languageCursor.close();
							} else {
								language = null;
							}
						} else {
							language = null;
						}

						// This is a case-folded substring test, so a row the SQL matched only
						// through an alias fails here and is handled by the alias loop below.
						if (cursor.getString(cursor.getColumnIndex("base_ing_name")).toLowerCase().contains(searchText.toLowerCase())
								&& !containsBaseIngredient(baseIngredientNames, AppUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("base_ing_name")), " ").trim())) {
							BaseIngredientItem item =
									new BaseIngredientItem(
								cursor.getInt(cursor
										.getColumnIndex("id")),
												AppUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("base_ing_name")), " ").trim(),
										cursor
										.getString(cursor
												.getColumnIndex("base_ing_image")), language, null);
							baseIngredientNames.add(item);
						}

						String akaNames=cursor.getString(cursor.getColumnIndex("also_known_as"));
						if(akaNames!=null){
							StringTokenizer st1 = new StringTokenizer(cursor.getString(cursor.getColumnIndex("also_known_as")), ",");
							while (st1.hasMoreElements())
							{
								String temp=st1.nextElement().toString();

								if(temp.toLowerCase().contains(searchText.toLowerCase())){
									if(!containsBaseIngredient(baseIngredientNames, AppUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("base_ing_name")), " ").trim())) {
										BaseIngredientItem item = new BaseIngredientItem(cursor.getInt(cursor.getColumnIndex("id")),
												AppUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("base_ing_name")), " ").trim(),
												cursor.getString(cursor.getColumnIndex("base_ing_image")),
												language,
												AppUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("also_known_as")).replaceAll(",", "/"), " ").trim());
										baseIngredientNames.add(item);
									}
								}

							}
						}
					}while(cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null) {
				cursor.close();
			}
		}
		return baseIngredientNames;
	}

	/**
	 * Deletes the user's stored favourites whose recipes no longer exist, then re-reads the list
	 * and replaces each entry with the current recipe from the local store. Any exception is
	 * printed and ends the sync.
	 */
	public void syncFavorites(String email) {
		List<Integer> favorites = null;
		try {
			LocalDatabase db = GlobalApplication.getRecipeDao();
			favorites = db.getUserFavoriteIds(email);

			// get all-local recipe ids in memory and remove stale favorites
			if (favorites != null && favorites.size() > 0) {
				List<Integer> allRecipeIds = new ArrayList<>();
				try {
					String sql="SELECT recipe_id from recipe ";
					Cursor mcursor=chefchiliDatabase.rawQuery(sql, null);
					if(mcursor!=null){
						mcursor.moveToFirst();
						while(!mcursor.isAfterLast()){
							allRecipeIds.add(mcursor.getInt(0));
							mcursor.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				favorites.removeAll(allRecipeIds);

				if(favorites != null && favorites.size() > 0) {
					for(int fInd = 0; fInd < favorites.size(); ++fInd) {
						db.deleteUserFavorite(favorites.get(fInd));
					}
				}
			}

			favorites = db.getUserFavoriteIds(email);
			if(favorites != null && favorites.size() > 0) {
				for(int ind = 0; ind < favorites.size(); ++ind) {
					db.updateUserFavorite(favorites.get(ind), db.getRecipe(favorites.get(ind)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike buildFoodPrefFilter, this returns "" instead of null and starts with " and", so it
	 * can follow any where clause. Only the beef and pork flags count, and only under All or
	 * NonVeg.
	 */
	public String getFoodPrefExclusion() {
		String foodPrefClause = "";
		String selectedFoodPref = sharedPref.getString("User_Pref_Food", "foodPrefAll");
		if (selectedFoodPref.equalsIgnoreCase("foodPrefNonVeg") || selectedFoodPref.equalsIgnoreCase("foodPrefAll")) {
			boolean isBeefExcluded = sharedPref.getBoolean("beefexcluded", false);
			boolean isPorkExcluded = sharedPref.getBoolean("porkexcluded", false);
			if (isBeefExcluded) {
				foodPrefClause += " and beef_flag = 0 ";
			}
			if (isPorkExcluded) {
				foodPrefClause += " and pork_flag = 0 ";
			}
		}
		return foodPrefClause;
	}

	/**
	 * The order matters: paid flags are set before loadRecipes copies is_paid into the local
	 * store, and refreshShoppingItems reads recipes that loadRecipes has just written. Favourites
	 * are synced only when the login flag is set.
	 */
	public void refreshAllData(boolean markPaid) {
		markAllPaid();
		markPaidRecipes();
		loadRecipes();

		removeStaleFavorites();

		// sync favorites of the signed-in user
		if(sharedPref.getBoolean("is_firebase_login", false)) {
			syncFavorites(UserContributionSync.getCurrentUserId());
		}

		removeStaleShoppingItems();
		refreshShoppingItems();
		localizeShoppingIngredients();
		checkShoppingIngredientTypes(context.getResources().getString(R.string.base_ingredient_default_type));
	}

	/**
	 * One item per benefits row, with the text capitalized; null columns leave that field unset.
	 */
	public ArrayList<BenefitItem> getBenefitsTips(int baseIngId) {
		Cursor cursor = null;
		ArrayList<BenefitItem> dataMap = new ArrayList<BenefitItem>();

		cursor = chefchiliDatabase.rawQuery("select benefits,image from benefits_tips where base_ing_id = " +baseIngId, null);

		if (cursor != null) {
			try {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					BenefitItem item = new BenefitItem();
					if (cursor.getString(0) != null) {
						item.setBenefit(AppUtils.capitalizeFirst(cursor.getString(0)));

					}
					if (cursor.getString(1) != null) {
						item.setImage(cursor.getString(1));
					}
					dataMap.add(item);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return dataMap;
	}

	/**
	 * The index is turned into an _id first; an index past the end gives 0, so the update matches
	 * no row unless one has _id 0.
	 */
	public void updateMethodDescription(int index, String methodDesc) {
		int id = getMethodDescriptionId(index);

		try {
			ContentValues methodDescValues=new ContentValues();
			methodDescValues.put("description", methodDesc);
			chefchiliDatabase.update("method_desc", methodDescValues,"_id = "
					+ id, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
