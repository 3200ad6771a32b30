/*
 * Formats a recipe quantity and unit for display, converting imperial units to metric when
 * isMetric is true and metric units to imperial when it is false. formatWithUnit matches the unit
 * against the alias arrays with matchesUnit, turns fractions into decimals and splits ranges to
 * format each end on its own. It then calls one converter, which parses the number and rounds the
 * product to two decimals. Units without a match keep the quantity and unit as given.
 */
package cc.seltavik.com.chefchili.utils;

public class UnitConverter {

    /**
     * In metric mode only the pound, gallon, fl oz, inch, ounce, pint, quart and shot aliases are
     * checked; otherwise only the kg, cl, cm, gram, liter and ml aliases are checked.
     */
    private static final String[] inchAliases = {"in."};
    private static final String[] ounceAliases = {"oz"};
    private static final String[] clAliases = {"cl"};
    private static final String[] cmAliases = {"cm"};
    private static final String[] literAliases = {"l"};
    private static final String[] mlAliases = {"ml"};
    private static final String[] pintAliases = {"pints", "pint"};
    private static final String[] quartAliases = {"quart", "quarts"};
    private static final String[] shotAliases = {"shot", "shots"};
    private static final String[] poundAliases = {"lb", "lbs", "pound", "pounds"};
    private static final String[] kgAliases = {"kg"};
    private static final String[] gramAliases = {"gm", "g"};
    private static final String[] gallonAliases = {"gal", "gals", "gallon"};
    private static final String[] flOzAliases = {"fl oz"};


    /**
     * Every converter follows one pattern: parse with Float.parseFloat, fall back to 0 on a
     * NumberFormatException, multiply, and round to two decimals with Math.round(x * 100) / 100F.
     * Example: 5 cl gives 1.690675, which rounds to 169 hundredths, so "1.69"; text that is not a
     * number yields "0.0".
     */
    private String clToFlOz(String cl) {
        //1 cl = 0.338135 fl oz
        double val;
        try {
            val = Float.parseFloat(cl.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            val = 0;
        }
        return "" + Math.round((float) (val * 0.338135) * 100.0F) / 100.0F;
    }

    private String cmToInches(String cm) {
        double val;
        try {
            val = Float.parseFloat(cm.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            val = 0;
        }
        //1 cm = 0.393701 in.c
        return "" + Math.round((float) (val * 0.393701) * 100.0F) / 100.0F;
    }

    /**
     * Example: 2 fl oz gives 59.148, rounded to "59.15".
     */
    private String flOzToMl(String flOz) {
        double val;
        try {
            val = Float.parseFloat(flOz.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            val = 0;
        }
        return "" + Math.round((float) (val * 29.574) * 100.0F) / 100.0F;
    }

    private String gallonsToLiters(String gallons) {
        double val;
        try {
            val = Float.parseFloat(gallons.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            val = 0;
        }
        return "" + Math.round((float) (val * 3.78541) * 100.0F) / 100.0F;
    }

    /**
     * The '*' marker is stripped before parsing, so "100*" converts as 100: 3.5274 rounds to
     * "3.53".
     */
    private String gramsToOunces(String grams) {
        double val;
        try {
            val = Float.parseFloat(grams.trim().replace("*", ""));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            val = 0;
        }
        //1 grams = 0.035274 ounces
        return "" + Math.round((float) (val * 0.035274) * 100.0F) / 100.0F;
    }

    private String inchesToCm(String inches) {
        double inc;
        try {
            inc = Float.parseFloat(inches.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            inc = 0;
        }
        //1 inch = 2.54 centimeters
        return "" + Math.round((float) (inc * 2.54) * 100.0F) / 100.0F;
    }

    private String kgToPounds(String kg) {
        double val;
        try {
            val = Float.parseFloat(kg.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            val = 0;
        }
        //1 kg = 2.20462 lb(s)
        return "" + Math.round((float) (val * 2.20462) * 100.0F) / 100.0F;
    }

    private String litersToGallons(String liters) {
        // 1 L = 0.264172 gallons
        double val;
        try {
            val = Float.parseFloat(liters.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            val = 0;
        }

        return "" + Math.round((float) (val * 0.264172) * 100.0F) / 100.0F;
    }

    private String mlToFlOz(String ml) {
        double val;
        try {
            val = Float.parseFloat(ml.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            val = 0;
        }
        //1 ml = 0.0338135 fl oz
        return "" + Math.round((float) (val * 0.0338135) * 100.0F) / 100.0F;
    }

    private String ouncesToGrams(String oz) {
        double ounces;
        try {
            ounces = Float.parseFloat(oz.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            ounces = 0;
        }
        //1 ounce = 28.3495 gramsk
        return "" + Math.round((float) (ounces * 28.3495) * 100.0F) / 100.0F;
    }

    private String pintsToLiters(String pints) {
        double pnt;
        try {
            pnt = Float.parseFloat(pints.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            pnt = 0;
        }
        //1 pint = 0.473176 liters
        return "" + Math.round((float) (pnt * 0.473176) * 100.0F) / 100.0F;
    }

    /**
     * Example: 2 lb gives 0.907184, rounded to "0.91"; whole results print with a trailing ".0",
     * such as "1.0".
     */
    private String poundsToKg(String pounds) {
        double pnds;
        try {
            pnds = Float.parseFloat(pounds.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            pnds = 0;
        }
        return "" + Math.round((float) (pnds * 0.453592) * 100.0F) / 100.0F;
    }

    private String quartsToLiters(String quarts) {
        double quart;
        try {
            quart = Float.parseFloat(quarts.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            quart = 0;
        }
        //1 quart = 0.946353 liters
        return "" + Math.round((float) (quart * 0.946353) * 100.0F) / 100.0F;
    }

    /**
     * Works in float throughout; 2 shots give 88.0, printed "88.0".
     */
    private String shotsToMl(String shots) {
        float shot;
        try {
            shot = Float.parseFloat(shots.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            shot = 0;
        }
        //1 shot = 44 ml
        return "" + Math.round(shot * 44.0F * 100.0F) / 100.0F;
    }


    /**
     * Only the aliases are trimmed, so " lb" does not match "lb" while "LB" does; a null unit
     * matches nothing.
     */
    private boolean matchesUnit(String thisUnitString, String[] units){

        boolean isMatched = false;

        for (String unit: units)
            if (unit.trim().equalsIgnoreCase(thisUnitString)) {
                isMatched = true;
                break;
            }

        return isMatched;
    }


    /** "1/2" gives "0.5" and "1 1/2" gives "1.5"; any other text is returned as it is. */
    private String fractionToDecimal(String quantity) {
        // Only the last word is read as the fraction, and only a two-word text adds the first word
        // as a whole number. A text without a slash throws on fraction[1] and comes back
        // unchanged, as does any text with three or more words.
        try {
            String[] parts = quantity.trim().split("\\s+");
            String[] fraction = parts[parts.length - 1].split("/");
            double value = Double.parseDouble(fraction[0]) / Double.parseDouble(fraction[1]);
            if (parts.length == 2) value += Double.parseDouble(parts[0]);
            return parts.length <= 2 ? String.valueOf(value) : quantity;
        } catch (RuntimeException e) {
            return quantity;
        }
    }

    /**
     * Returns the converted text with its new label, or quantity and unit joined by a space when
     * no alias matches. A null quantity, "0" or "0.0" returns the unit alone, and so does an
     * exception thrown before a result is set.
     */
    public String formatWithUnit(boolean isMetric, String quantity, String unit) {

        String convertedUnit = null;

        try {
            if (quantity != null && !quantity.trim().equalsIgnoreCase("0") && !quantity.trim().equalsIgnoreCase("0.0")) {
                // a range such as "2-3" or "1/2-1" converts each end, where the unit converts
                int dash = quantity.indexOf('-', 1);
                // indexOf starts at 1 so a leading minus is not read as a range, and a trailing
                // dash is ignored. Example: metric "2-3" lb formats as "0.91 Kg(s)" and "1.36
                // Kg(s)"; the label "Kg(s)" ends both, so the result is "0.91-1.36 Kg(s)".
                if (dash > 0 && dash < quantity.length() - 1) {
                    String low = formatWithUnit(isMetric, quantity.substring(0, dash).trim(), unit);
                    String high = formatWithUnit(isMetric, quantity.substring(dash + 1).trim(), unit);
                    String label = high.substring(high.indexOf(' ') + 1);
                    // The label equals the unit when the high end was not converted, so a range
                    // with an unmatched unit falls through and is printed whole, as "2-3 cup".
                    if (low.endsWith(" " + label) && !label.equals(unit))
                        return low.substring(0, low.length() - label.length() - 1) + "-" + high;
                }
                // a fraction such as "1/2" or "1 1/2" converts as its decimal value
                String amount = quantity.contains("/") ? fractionToDecimal(quantity) : quantity;
                // A lone "-" is printed with its unit and not converted.
                if (AppUtils.isNotEmptyOrNull(quantity) && !quantity.equalsIgnoreCase("-")) {
                    // Unmatched units print the original quantity, not the decimal form, so "1/2
                    // cup" stays "1/2 cup".
                    if (isMetric) {
                        if (matchesUnit(unit, poundAliases))
                            convertedUnit = poundsToKg(amount) + " Kg(s)";
                        else if (matchesUnit(unit, gallonAliases)) {
                            convertedUnit = gallonsToLiters(amount) + " L";
                        } else if (matchesUnit(unit, flOzAliases)) {
                            convertedUnit = flOzToMl(amount) + " ml";
                        } else if (matchesUnit(unit, inchAliases)) {
                            convertedUnit = inchesToCm(amount) + " cm(s)";
                        } else if (matchesUnit(unit, ounceAliases)) {
                            convertedUnit = ouncesToGrams(amount) + " gm(s)";
                        } else if (matchesUnit(unit, pintAliases)) {
                            convertedUnit = pintsToLiters(amount) + " L";
                        } else if (matchesUnit(unit, quartAliases)) {
                            convertedUnit = quartsToLiters(amount) + " L";
                        } else if (matchesUnit(unit, shotAliases)) {
                            convertedUnit = shotsToMl(amount) + " ml";
                        } else convertedUnit = quantity + " " + unit;
                    } else {
                        if (matchesUnit(unit, kgAliases))
                            convertedUnit = kgToPounds(amount) + " lb(s)";
                        else if (matchesUnit(unit, clAliases))
                            convertedUnit = clToFlOz(amount) + " fl oz";
                        else if (matchesUnit(unit, cmAliases))
                            convertedUnit = cmToInches(amount) + " in.(s)";
                        else if (matchesUnit(unit, gramAliases)) {
                            // The '*' marker in a gram quantity is carried over to the ounce
                            // label, as "3.53* oz".
                            if (quantity.contains("*"))
                                convertedUnit = gramsToOunces(amount) + "* oz";
                            else
                                convertedUnit = gramsToOunces(amount) + " oz";
                        } else if (matchesUnit(unit, literAliases)) {
                            convertedUnit = litersToGallons(amount) + " gal";
                        } else if (matchesUnit(unit, mlAliases)) {
                            convertedUnit = mlToFlOz(amount) + " fl oz";
                        } else convertedUnit = quantity + " " + unit;
                    }
                } else convertedUnit = quantity + " " + unit;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (convertedUnit == null) return unit;
        else return convertedUnit;
    }



}
