package cc.seltavik.com.chefchili.dto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's profile (login_info in Firestore). The status (0 = active) is not among the
 * merge fields, so signing in never changes a status the server has set.
 */
public class UserLoginInfo {
    private final String userId;
    private final String displayName;
    private final String email;
    private final String phoneNumber;
    private final String photoUrl;
    private final int status;

    public UserLoginInfo(String userId, String displayName, String email, String phoneNumber, String photoUrl, int status) {
        this.userId = userId;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.photoUrl = photoUrl;
        this.status = status;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("display_name", displayName);
        map.put("email", email);
        map.put("phone_number", phoneNumber);
        map.put("photo_url", photoUrl);
        map.put("status", status);
        return map;
    }

    /** The profile fields a sign-in updates. */
    public List<String> getMergeFields() {
        return Arrays.asList("user_id", "display_name", "email", "phone_number", "photo_url");
    }
}
