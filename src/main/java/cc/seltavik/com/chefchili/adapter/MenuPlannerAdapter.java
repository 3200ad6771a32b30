/*
 * Shows saved menu plans as rows, each with a meal label, recipe names read from the database and
 * a formatted date and time. Recipe ids are stored as one pipe-separated string: binding resolves
 * them to names, and tapping a row parses them into integers and opens RecipeListActivity with
 * them. The delete button asks the host, which must be MenuPlannerListActivity, to delete the plan
 * by its id.
 */
package cc.seltavik.com.chefchili.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.activity.MenuPlannerListActivity;
import cc.seltavik.com.chefchili.activity.RecipeListActivity;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.MenuPlanItem;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.List;

public class MenuPlannerAdapter extends RecyclerView.Adapter<MenuPlanViewHolder> {
    private Context context;
    private List<MenuPlanItem> menuPlans;

    public MenuPlannerAdapter(Context context, List<MenuPlanItem> menuPlans) {
        this.context = context;
        this.menuPlans = menuPlans;
    }

    @Override
    public MenuPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.one_item_menu_plan_layout, parent, false);
        return new MenuPlanViewHolder(itemView);
    }

    /**
     * A null id string gives an empty list, and "3|12|7" gives [3, 12, 7]; a part that is not a
     * number throws NumberFormatException.
     */
    private void openRecipeList(String recipeIds) {
        Intent intent = new Intent(context, RecipeListActivity.class);
        Bundle unit = new Bundle();
        ArrayList<Integer> toOpenRecipeIds = new ArrayList<>();
        if (recipeIds != null) {
            // split takes a regex, so the pipe is escaped; a bare "|" would split between every
            // character.
            String[] splitRecipeIds = recipeIds.split("\\|");
            for (String tempId : splitRecipeIds) {
                toOpenRecipeIds.add(Integer.parseInt(tempId));
            }
        }
        // The source tag goes to the builder exactly as written.
        RecipeFrom.Builder builder = new RecipeFrom.Builder("fromMenuPlammerAlarm");
        builder.setRecipeIds(toOpenRecipeIds);
        unit.putParcelable("recipe_from_parcelable", builder.build());
        unit.putString("title", context.getString(R.string.sub_title_remove_planned_menu));
        intent.putExtras(unit);
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(MenuPlanViewHolder holder, final int position) {
        // The label defaults to lunch: menuType 1 gives breakfast, 2 and any other nonzero value
        // give lunch, and 3 gives dinner.
        String hint = context.getString(R.string.lunch_planner_choice);
        int menuType = menuPlans.get(position).getMenuType();
        if (menuType != 0) {
            switch (menuType) {
                case 1:
                    hint = context.getString(R.string.breakfast_planner_choice);
                    break;
                case 2:
                    hint = context.getString(R.string.lunch_planner_choice);
                    break;
                case 3:
                    hint = context.getString(R.string.dinner_planner_choice);
                    break;
                default:
                    hint = context.getString(R.string.lunch_planner_choice);
                    break;
            }
        } else {
            // For type 0, the description is searched for the localized meal names in the order
            // lunch, breakfast, dinner, and the first match wins; a null description or no match
            // keeps lunch.
            String menuTypeDescription = menuPlans.get(position).getMenuTypeDescription();
            if (menuTypeDescription != null) {
                if (menuTypeDescription.contains(context.getString(R.string.lunch_planner_choice)))
                    hint = context.getString(R.string.lunch_planner_choice);
                else if (menuTypeDescription.contains(context.getString(R.string.breakfast_planner_choice)))
                    hint = context.getString(R.string.breakfast_planner_choice);
                else if (menuTypeDescription.contains(context.getString(R.string.dinner_planner_choice)))
                    hint = context.getString(R.string.dinner_planner_choice);
            }
        }
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        StringBuilder recipeName = new StringBuilder("");
        if (menuPlans.get(position).getRecipeIds() != null) {
            // Names are joined with ", ", so "4|9" becomes the name of recipe 4, a comma, and the
            // name of recipe 9.
            String[] ids = menuPlans.get(position).getRecipeIds().split("\\|");
            for (int i = 0; i < ids.length; i++) {
                if (i > 0)
                    recipeName.append(", ");
                recipeName.append(db.getRecipeName(Integer.parseInt(ids[i])));
            }
        }
        // For example, the lunch label, ":- ", the prepare prefix, a space, then the joined recipe
        // names.
        String msg = hint + ":- " + context.getString(R.string.menu_alarm_prepare_prefix) + " " + recipeName;
        holder.descriptionText.setText(msg);
        String time = AppUtils.formatTime(context, String.valueOf(menuPlans.get(position).getHour()),
                String.valueOf(menuPlans.get(position).getMinute()));
        // The stored month is raised by one before formatting, so a stored 0 is formatted as month
        // 1.
        String date = AppUtils.formatDate(context, menuPlans.get(position)
                .getDay(), menuPlans.get(position).getMonth() + 1, menuPlans.get(position).getYear());
        holder.dateTimeText.setText(date + "   " + time);
        holder.deleteButton.setOnClickListener(view -> openPlannerEditor(position, view));
        holder.itemView.setOnClickListener(view -> onPlanItemClick(position, view));
    }

    /**
     * The cast requires the adapter's context to be MenuPlannerListActivity; any other context
     * throws ClassCastException.
     */
    private void openPlannerEditor(int position, View view) {
        ((MenuPlannerListActivity) context).deleteMenuPlan(menuPlans.get(position).getId());
    }

    private void onPlanItemClick(int position, View view) {
        openRecipeList(menuPlans.get(position).getRecipeIds());
    }

    @Override
    public int getItemCount() {
        return menuPlans.size();
    }
}
