package cc.seltavik.com.chefchili.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import cc.seltavik.com.chefchili.dto.AppInfo;
import cc.seltavik.com.chefchili.dto.BlockedUser;
import cc.seltavik.com.chefchili.dto.ContributedRecipe;
import cc.seltavik.com.chefchili.dto.CrossAppEntry;
import cc.seltavik.com.chefchili.dto.MediaRelation;
import cc.seltavik.com.chefchili.dto.MenuFeature;
import cc.seltavik.com.chefchili.dto.MenuPlanItem;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.dto.ReviewRelation;
import cc.seltavik.com.chefchili.dto.ShoppingItem;
import cc.seltavik.com.chefchili.localdb.CategoryDao;

/**
 * The app's one Room database (file local.db), holding what the user does with the recipes:
 * recipe flags, shopping list, menu plans, reviews and votes, contributions, cross-app data and
 * the block list. The recipes themselves come from chefchili.db (DatabaseHelper.refreshAllData).
 * GlobalApplication hands out its DAOs.
 */
@Database(entities = {Recipe.class, ShoppingItem.class, MenuPlanItem.class, Review.class, ReviewRelation.class,
        MediaRelation.class, ContributedRecipe.class, CrossAppEntry.class, AppInfo.class, MenuFeature.class,
        BlockedUser.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public static final String NAME = "local.db";

    public abstract LocalDatabase recipeDao();

    public abstract CategoryDao categoryDao();
}
