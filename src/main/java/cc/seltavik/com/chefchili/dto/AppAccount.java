package cc.seltavik.com.chefchili.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * The app a user signed in from (app_collection in Firestore): its id, package (code), name and
 * version.
 */
public class AppAccount {
    private final String appId;
    private final String appCode;
    private final String appName;
    private final String appVersion;

    public AppAccount(String appId, String appCode, String appName, String appVersion) {
        this.appId = appId;
        this.appCode = appCode;
        this.appName = appName;
        this.appVersion = appVersion;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_code", appCode);
        map.put("app_name", appName);
        map.put("app_version", appVersion);
        return map;
    }
}
