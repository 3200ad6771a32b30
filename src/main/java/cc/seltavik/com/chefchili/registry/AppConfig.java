package cc.seltavik.com.chefchili.registry;

/**
 * Build-wide settings.
 */
public class AppConfig {
    /**
     * Where chefchili.db lives: true puts it in the folder saved under the preference "dbPath"
     * (external files when there is one), false in the app's internal files folder. The
     * extraction (DbExtractionTask) and the reader (DatabaseHelper) both follow this one flag, so
     * the file opened is the file extracted.
     */
    public static final boolean useExternalDb = false;

    private AppConfig() {
    }
}
