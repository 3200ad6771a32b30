/*
 * Holds one planned meal as a row with no setters: every value is set once through the
 * constructor, which Room can use because its parameter names match the fields, and is read back
 * through getters.
 */
package cc.seltavik.com.chefchili.dto;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A planned meal (Room table "menu_plan"): the meal type (1 breakfast, 2 lunch, 3 dinner; 0 means
 * the type is told by the description), the recipes to prepare ("12|45") and when, with a
 * zero-based month.
 */
@Entity(tableName = "menu_plan")
public class MenuPlanItem {
    /**
     * Room treats an id of 0 as unset and generates one on insert, so a new plan is built with id
     * 0.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = "menu_type")
    private int menuType;
    @ColumnInfo(name = "menu_type_description")
    private String menuTypeDescription;
    @ColumnInfo(name = "recipe_ids")
    private String recipeIds;
    private int hour;
    private int minute;
    private int day;
    /**
     * Zero-based, as in java.util.Calendar: 0 is January, so 12 May is stored as day 12, month 4.
     */
    private int month;
    private int year;

    /**
     * The date parts come after hour and minute, in the order day, month, year, and the month is
     * zero-based.
     */
    public MenuPlanItem(int id, int menuType, String menuTypeDescription, String recipeIds,
                        int hour, int minute, int day, int month, int year) {
        this.id = id;
        this.menuType = menuType;
        this.menuTypeDescription = menuTypeDescription;
        this.recipeIds = recipeIds;
        this.hour = hour;
        this.minute = minute;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public int getId() {
        return id;
    }

    public int getMenuType() {
        return menuType;
    }

    public String getMenuTypeDescription() {
        return menuTypeDescription;
    }

    public String getRecipeIds() {
        return recipeIds;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
