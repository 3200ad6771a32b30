package cc.seltavik.com.chefchili;

/**
 * Binding variable ids, as the data-binding compiler would generate them. None of the app's four
 * binding layouts declares a variable, so only the catch-all id exists.
 */
public class BR {
    public static final int _all = 0;
}
