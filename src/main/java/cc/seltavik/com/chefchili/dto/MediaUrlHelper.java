package cc.seltavik.com.chefchili.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a review's photos or videos between the list kept in Firestore (one map per media:
 * url, mediaTimestamp, appLang, upVote, downVote) and the text kept locally: entries joined with
 * "#@@#", each entry its five values joined with "|". A plain string in the Firestore list is
 * taken as a url. Photo and video entries have the same form.
 */
public class MediaUrlHelper {
    private static final String ENTRY_SEPARATOR = "#@@#";
    private static final String FIELD_SEPARATOR = "|";

    private MediaUrlHelper() {
    }

    /** Joins the Firestore media list into the local text; null for an empty list. */
    public static String joinUrls(ArrayList<?> mediaList, boolean isPhoto) {
        StringBuilder joined = new StringBuilder();
        for (Object media : mediaList) {
            Map<String, Object> map;
            if (media instanceof Map) {
                map = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) media).entrySet()) {
                    map.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                map = parse(String.valueOf(media));
            }
            if (joined.length() > 0) {
                joined.append(ENTRY_SEPARATOR);
            }
            joined.append(serialize(map, isPhoto));
        }
        return joined.length() == 0 ? null : joined.toString();
    }

    /** The Firestore list for the local text; empty for null or empty text. */
    public static ArrayList<Map<String, Object>> toMediaList(String joined) {
        ArrayList<Map<String, Object>> mediaList = new ArrayList<>();
        if (joined != null && !joined.trim().isEmpty()) {
            for (String entry : joined.split(ENTRY_SEPARATOR)) {
                mediaList.add(parse(entry));
            }
        }
        return mediaList;
    }

    /**
     * The values of one entry. Missing values read as an empty url and language, timestamp "0"
     * and no votes, so every key is present; votes are Integers.
     */
    public static Map<String, Object> parse(String entry) {
        String[] fields = entry == null ? new String[0] : entry.split("\\" + FIELD_SEPARATOR, -1);
        Map<String, Object> map = new HashMap<>();
        map.put("url", fields.length > 0 ? fields[0] : "");
        map.put("mediaTimestamp", fields.length > 1 && !fields[1].isEmpty() ? fields[1] : "0");
        map.put("appLang", fields.length > 2 ? fields[2] : "");
        map.put("upVote", fields.length > 3 ? toInt(fields[3]) : 0);
        map.put("downVote", fields.length > 4 ? toInt(fields[4]) : 0);
        return map;
    }

    /** One entry of the local text for the values of a media. */
    public static String serialize(Map<String, Object> media, boolean isPhoto) {
        return valueOf(media.get("url"), "") + FIELD_SEPARATOR
                + valueOf(media.get("mediaTimestamp"), "0") + FIELD_SEPARATOR
                + valueOf(media.get("appLang"), "") + FIELD_SEPARATOR
                + valueOf(media.get("upVote"), "0") + FIELD_SEPARATOR
                + valueOf(media.get("downVote"), "0");
    }

    private static String valueOf(Object value, String absent) {
        return value == null ? absent : String.valueOf(value);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
