package cc.seltavik.com.chefchili.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Recipe quantities shown in the other unit system: true converts US units to metric, false metric to US. */
public class UnitConverterTest {

    private final UnitConverter converter = new UnitConverter();

    @Test
    public void usUnitsConvertToMetric() {
        assertEquals("0.91 Kg(s)", converter.formatWithUnit(true, "2", "lb"));
        assertEquals("340.19 gm(s)", converter.formatWithUnit(true, "12", "oz"));
        assertEquals("236.59 ml", converter.formatWithUnit(true, "8", "fl oz"));
        assertEquals("2.54 cm(s)", converter.formatWithUnit(true, "1", "in."));
        assertEquals("3.79 L", converter.formatWithUnit(true, "1", "Gallon"));
        assertEquals("0.47 L", converter.formatWithUnit(true, "1", "pint"));
        assertEquals("66.0 ml", converter.formatWithUnit(true, "1.5", "shots"));
        // units with no metric form, and metric units, are left as they are
        assertEquals("2 cup", converter.formatWithUnit(true, "2", "cup"));
        assertEquals("250 g", converter.formatWithUnit(true, "250", "g"));
    }

    @Test
    public void metricUnitsConvertToUs() {
        assertEquals("2.2 lb(s)", converter.formatWithUnit(false, "1", "KG"));
        assertEquals("3.53 oz", converter.formatWithUnit(false, "100", "g"));
        assertEquals("16.91 fl oz", converter.formatWithUnit(false, "500", "ml"));
        assertEquals("3.38 fl oz", converter.formatWithUnit(false, "10", "cl"));
        assertEquals("0.26 gal", converter.formatWithUnit(false, "1", "l"));
        assertEquals("11.81 in.(s)", converter.formatWithUnit(false, "30", "cm"));
        assertEquals("1 tbsp", converter.formatWithUnit(false, "1", "tbsp"));
    }

    @Test
    public void unknownZeroAndDashQuantities() {
        assertEquals("cup", converter.formatWithUnit(true, "0", "cup"));
        assertEquals("g", converter.formatWithUnit(false, "0.0", "g"));
        assertEquals("tsp", converter.formatWithUnit(true, null, "tsp"));
        assertEquals("- as per taste", converter.formatWithUnit(true, "-", "as per taste"));
        // a unit is matched whole, untrimmed; a quantity that is no number counts as 0
        assertEquals("1  kg", converter.formatWithUnit(false, "1", " kg"));
        assertEquals("0.0 Kg(s)", converter.formatWithUnit(true, "a few", "lb"));
        // a fraction converts as its value, and shows as it is where nothing converts
        assertEquals("0.23 Kg(s)", converter.formatWithUnit(true, "1/2", "lb"));
        assertEquals("1 1/2 cup", converter.formatWithUnit(true, "1 1/2", "cup"));
        // a range converts each end
        assertEquals("0.91-1.36 Kg(s)", converter.formatWithUnit(true, "2-3", "lb"));
        assertEquals("0.23-0.45 Kg(s)", converter.formatWithUnit(true, "1/2-1", "lb"));
        assertEquals("2-3 cup", converter.formatWithUnit(true, "2-3", "cup"));
    }

    @Test
    public void starMarkerStaysAfterTheNumber() {
        assertEquals("3.53* oz", converter.formatWithUnit(false, "100*", "g"));
        assertEquals("130* g", converter.formatWithUnit(true, "130*", "g"));
    }
}
