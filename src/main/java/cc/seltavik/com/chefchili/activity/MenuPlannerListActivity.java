package cc.seltavik.com.chefchili.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.adapter.MenuPlannerAdapter;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.dto.MenuPlanItem;
import cc.seltavik.com.chefchili.services.MenuPlanAlarmReceiver;

import com.seltavik.cc.eggs.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The planned meals (from the drawer and from Settings' "remove planned menu"), the latest planned
 * first. A row opens its recipes (MenuPlannerAdapter); its delete button comes back to
 * {@link #deleteMenuPlan(int)}.
 */
public class MenuPlannerListActivity extends BaseActivity {
    /** One thread, so a delete and the reload after it run in order. Room refuses the main thread. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private RecyclerView recyclerView;
    private View emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_planner_list);
        setupToolbarWithDrawer(getString(R.string.sub_title_remove_planned_menu), true, null,
                (Toolbar) findViewById(R.id.toolbar));
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyText = findViewById(R.id.empty_text);
        loadPlans();
    }

    private void loadPlans() {
        executor.execute(() -> {
            List<MenuPlanItem> plans = GlobalApplication.getRecipeDao().getMenuPlans();
            runOnUiThread(() -> showPlans(plans));
        });
    }

    private void showPlans(List<MenuPlanItem> plans) {
        emptyText.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new MenuPlannerAdapter(this, plans));
    }

    /** Removes the plan and its pending reminder, then shows the list without it. */
    public void deleteMenuPlan(int id) {
        MenuPlanAlarmReceiver.cancel(this, id);
        executor.execute(() -> GlobalApplication.getRecipeDao().deleteMenuPlan(id));
        loadPlans();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }
}
