package cc.seltavik.com.chefchili.registry;

import cc.seltavik.com.chefchili.dto.LanguageItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The languages the app offers (the entries of R.array.language_list), keyed by their path part,
 * English first. English data ships with the app; another language's data comes as a module
 * whose name languageResourceKeys gives.
 */
public class LanguageRegistry {
    public static final Map<String, LanguageItem> languages;
    public static final Map<String, String> languageResourceKeys;

    static {
        Map<String, LanguageItem> items = new LinkedHashMap<>();
        items.put("english", new LanguageItem("English", "en", "english",
                LanguageItem.FLAG_KNOW_HOW | LanguageItem.FLAG_TIPS, 1));
        items.put("hindi", new LanguageItem("हिन्दी", "hi", "hindi", LanguageItem.FLAG_KNOW_HOW, 2));
        languages = Collections.unmodifiableMap(items);

        Map<String, String> modules = new HashMap<>();
        modules.put("hindi", "hindi_resources");
        languageResourceKeys = Collections.unmodifiableMap(modules);
    }

    private LanguageRegistry() {
    }
}
