/*
 * Drives one planned meal through the menu planner screen under Robolectric: the test stores a
 * plan through the recipe DAO on a worker thread and schedules its alarm. It then checks the row's
 * text, that tapping the row starts the recipe list with the plan's recipe ids, and that the
 * delete button clears the row, the stored plan and the alarm together. It leans on helpers from
 * the sibling tests: freshStart and waitFor from TipsActivityTest, offMain from
 * ShoppingListActivityTest and mealAlarms from NotificationsTest.
 */
package cc.seltavik.com.chefchili.shopping;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.tips.TipsActivityTest;
import cc.seltavik.com.chefchili.activity.MenuPlannerListActivity;
import cc.seltavik.com.chefchili.activity.RecipeListActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.MenuPlanItem;
import cc.seltavik.com.chefchili.dto.RecipeFrom;
import cc.seltavik.com.chefchili.services.MenuPlanAlarmReceiver;

import com.seltavik.cc.eggs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A planned meal (with its alarm) listed, opened as its recipe list, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MenuPlannerListActivityTest {

    @Test
    public void plannedMealIsListedOpenedAndDeleted() throws Exception {
        TipsActivityTest.freshStart();
        Context app = RuntimeEnvironment.getApplication();
        // offMain blocks until the worker thread returns; the boxed id is unboxed to long and then
        // narrowed to int for the schedule call below.
        int id = (int) (long) ShoppingListActivityTest.offMain(() -> GlobalApplication.getRecipeDao()
                .insertMenuPlan(new MenuPlanItem(0, 2, null, "1|5", 13, 30, 5, 5, 2031)));
        // The alarm is set for the id the insert returned, so the single alarm counted here
        // belongs to the same plan the delete at the end must remove.
        MenuPlanAlarmReceiver.schedule(app, new MenuPlanItem(id, 2, null, "1|5", 13, 30, 5, 5, 2031));
        assertEquals(1, NotificationsTest.mealAlarms().size());

        MenuPlannerListActivity activity = TestSupport.open(MenuPlannerListActivity.class,
                new Intent(app, MenuPlannerListActivity.class));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows load asynchronously, so the test polls until the first child is laid out before
        // reading it.
        TipsActivityTest.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Lunch:- Time to prepare Tomato Soup, Greek Salad",
                ((TextView) row.findViewById(R.id.description)).getText().toString());

        row.performClick();
        Intent opened = TestSupport.nextStarted(activity);
        assertEquals(RecipeListActivity.class.getName(), opened.getComponent().getClassName());
        RecipeFrom from = opened.getParcelableExtra("recipe_from_parcelable");
        assertEquals("fromMenuPlammerAlarm", from.getSource());
        // The plan's recipe string "1|5" comes back split into the ids 1 and 5.
        assertEquals(Arrays.asList(1, 5), from.getRecipeIds());

        row.findViewById(R.id.delete_item).performClick();
        // The adapter count is polled first because deletion finishes asynchronously; only then
        // are the stored plans, the empty text and the alarms checked.
        TipsActivityTest.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(ShoppingListActivityTest.offMain(() -> GlobalApplication.getRecipeDao().getMenuPlans()).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        assertTrue(NotificationsTest.mealAlarms().isEmpty());
    }
}
