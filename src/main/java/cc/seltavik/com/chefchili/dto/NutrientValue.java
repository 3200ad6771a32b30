package cc.seltavik.com.chefchili.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One nutrient of an ingredient (or of a whole recipe): the name shown, its unit, the amount as
 * text ("0.00" format) and the recommended daily value.
 */
public class NutrientValue {
    private String uiName;
    private String unit;
    private String dailyValues;
    private String value;

    public String getUiName() {
        return uiName;
    }

    public void setUiName(String uiName) {
        this.uiName = uiName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDailyValues() {
        return dailyValues;
    }

    public void setDailyValues(String dailyValues) {
        this.dailyValues = dailyValues;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Adds two nutrient lists together: amounts of the nutrient with the same name are summed
     * (two decimals), a nutrient found in only one list is kept as it is. The order of the first
     * list comes first. A null list counts as empty.
     */
    public static List<NutrientValue> combine(List<NutrientValue> first, List<NutrientValue> second) {
        List<NutrientValue> combined = new ArrayList<>();
        List<NutrientValue> rest = second == null ? new ArrayList<>() : new ArrayList<>(second);
        if (first != null) {
            for (NutrientValue nutrient : first) {
                NutrientValue sum = new NutrientValue();
                sum.setUiName(nutrient.uiName);
                sum.setUnit(nutrient.unit);
                sum.setDailyValues(nutrient.dailyValues);
                float amount = amountOf(nutrient);
                for (int i = 0; i < rest.size(); i++) {
                    if (nutrient.uiName != null && nutrient.uiName.equals(rest.get(i).uiName)) {
                        amount += amountOf(rest.remove(i));
                        break;
                    }
                }
                sum.setValue(String.format(Locale.ENGLISH, "%.2f", amount));
                combined.add(sum);
            }
        }
        combined.addAll(rest);
        return combined;
    }

    private static float amountOf(NutrientValue nutrient) {
        try {
            return nutrient.value == null ? 0f : Float.parseFloat(nutrient.value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
