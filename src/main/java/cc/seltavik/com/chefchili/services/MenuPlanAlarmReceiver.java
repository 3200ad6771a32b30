package cc.seltavik.com.chefchili.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reminder of a planned meal, which the recipe page sets with the extras
 * "recipeids" (the planned recipe ids, "12|45"), "notification_id_menu_planner" (the plan's id) and
 * "menu_type_description" (the meal). It is to post the notification whose tap opens Home with
 * "fromMenuPlammerAlarm" and those ids, which Home turns into the planned recipes' list; that part
 * belongs to the menu-planner work and is not here yet.
 */
public class MenuPlanAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
