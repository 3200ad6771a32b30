package cc.seltavik.com.chefchili.dto;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A device a user signed in on (device_collection in Firestore). The status (0 = active) is not
 * among the merge fields, so signing in never changes a status the server has set.
 */
public class DeviceInfo {
    private final String deviceId;
    private final int status;

    public DeviceInfo(String deviceId, int status) {
        this.deviceId = deviceId;
        this.status = status;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("device_id", deviceId);
        map.put("status", status);
        return map;
    }

    public List<String> getMergeFields() {
        return Collections.singletonList("device_id");
    }
}
