package cc.seltavik.com.chefchili.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import cc.seltavik.com.chefchili.utils.AppUtils;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.cc.eggs.R;

/**
 * The drawer's body-mass index calculator: weight in kilograms and height in centimetres in, the
 * index (kg / m²) out.
 */
public class BMICalculator extends BaseActivity {
	private EditText weightText;
	private EditText heightText;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmi_calculator);

		DrawerLayout drawerLayout = findViewById(R.id.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setupToolbarWithDrawer(getString(R.string.drawer_bmi_calc), true, drawerLayout, toolbar);
		((NavigationView) findViewById(R.id.nv)).setNavigationItemSelectedListener(this);

		weightText = findViewById(R.id.bmi_weight);
		heightText = findViewById(R.id.bmi_height);
		resultText = findViewById(R.id.bmi_result);
		findViewById(R.id.bmi_calculate).setOnClickListener(v -> calculate());
	}

	/**
	 * An empty field (or one holding no usable number, such as a lone ".") asks for both values
	 * instead of showing a result. 70 kg at 175 cm gives 22.9.
	 */
	private void calculate() {
		double kilograms = readNumber(weightText);
		double metres = readNumber(heightText) / 100;
		if (kilograms <= 0 || metres <= 0) {
			AppUtils.showToastResource(this, R.string.bmi_enter_weight_and_height);
			return;
		}
		resultText.setText(getString(R.string.bmi_result, kilograms / (metres * metres)));
	}

	/** The field's number, or 0 when it is empty or not a number. */
	private static double readNumber(EditText field) {
		try {
			return Double.parseDouble(field.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
