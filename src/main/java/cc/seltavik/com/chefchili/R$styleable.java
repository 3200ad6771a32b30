/*
 * Holds two constant int arrays in a holder class whose private constructor prevents instances.
 */
package cc.seltavik.com.chefchili;

public final class R$styleable {
    public static final int[] styleableIdsPair = new int[]{2130968707, 2130968708};
    public static final int[] styleableIdsList = new int[]{2130968622, 2130968742, 2130968743, 2130968861, 2130968862, 2130968992, 2130968993, 2130969009, 2130969108, 2130969109, 2130969470};

    private R$styleable() {
    }
}
