package cc.seltavik.com.chefchili.dto;

/**
 * A language the app can be used in: its name, locale code, the path part naming its data (the
 * R.array.language_list entry), a flag of what its data offers, and its place in the picker.
 */
public class LanguageItem {
    /** Flag bit: the intro ("know how") pager is shown on the first Home load. */
    public static final int FLAG_KNOW_HOW = 1;
    /** Flag bit: the language's data has ingredient tips. */
    public static final int FLAG_TIPS = 2;

    private final String languageName;
    private final String locale;
    private final String pathPart;
    private final int flag;
    private final int sortOrder;

    public LanguageItem(String languageName, String locale, String pathPart, int flag, int sortOrder) {
        this.languageName = languageName;
        this.locale = locale;
        this.pathPart = pathPart;
        this.flag = flag;
        this.sortOrder = sortOrder;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLocale() {
        return locale;
    }

    public String getPathPart() {
        return pathPart;
    }

    public int getFlag() {
        return flag;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean needsKnowHow() {
        return (flag & FLAG_KNOW_HOW) != 0;
    }

    public boolean isTipsAvailable() {
        return (flag & FLAG_TIPS) != 0;
    }
}
