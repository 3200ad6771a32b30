package cc.seltavik.com.chefchili.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.adapter.BenefitsAdapter;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.BenefitItem;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * The benefits of a base ingredient, opened from the tips icon of an ingredient row with
 * baseIngredientName (the name) and baseingredientid. Each view with benefits counts towards the
 * free user's daily tips views (view_tips_daily_use_value), which the ingredient row checks. When
 * there are tips about the ingredient, a link opens them in TipsActivity.
 */
public class BenefitsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView emptyText;
    private TextView moreTips;
    private int baseIngredientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefits);
        Bundle extras = getIntent().getExtras();
        String name = extras == null ? "" : extras.getString("baseIngredientName", "");
        baseIngredientId = extras == null ? 0 : extras.getInt("baseingredientid");
        setupToolbarWithDrawer(getString(R.string.benefits_title) + " - " + AppUtils.capitalizeWords(name, " "),
                true, null, (Toolbar) findViewById(R.id.toolbar));
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // BenefitsAdapter inflates its rows without a parent; they take the list's full
                // width so the left and right halves of the zig-zag split it.
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        emptyText = findViewById(R.id.empty_text);
        moreTips = findViewById(R.id.more_tips);
        moreTips.setText(getString(R.string.more_tips_text, AppUtils.capitalizeWords(name, " ")));
        moreTips.setOnClickListener(this::openTips);

        Executors.newSingleThreadExecutor().execute(() -> {
            DatabaseHelper db = DatabaseHelper.getInstance(this);
            ArrayList<BenefitItem> benefits = db.getBenefitsTips(baseIngredientId);
            boolean hasTips = !db.getTipSubCategories(String.valueOf(baseIngredientId), "").isEmpty();
            runOnUiThread(() -> showBenefits(benefits, hasTips));
        });
    }

    private void showBenefits(ArrayList<BenefitItem> benefits, boolean hasTips) {
        emptyText.setVisibility(benefits.isEmpty() ? View.VISIBLE : View.GONE);
        moreTips.setVisibility(hasTips ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new BenefitsAdapter(benefits, this));
        if (!benefits.isEmpty() && !getPreferences(this).getBoolean("no_daily_limit_premium_user", false)) {
            getEditor(this).putInt("view_tips_daily_use_value",
                    getPreferences(this).getInt("view_tips_daily_use_value", 0) + 1).apply();
        }
    }

    /** TipsActivity takes the base ingredient by its id, as text. */
    private void openTips(View view) {
        Intent intent = new Intent(this, TipsActivity.class);
        intent.putExtra("baseIngredientName", String.valueOf(baseIngredientId));
        startActivity(intent);
    }
}
