package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Cloud Firestore stand-in (no class of the real SDK): stores values as Firestore does,
 * every whole number as a Long and every fraction as a Double, maps and lists copied, so that a read
 * gives back what the real store would, and no caller's later change reaches the store.
 */
final class Values {

    private Values() {
    }

    static Object normalise(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), normalise(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(normalise(item));
            }
            return list;
        }
        return value;
    }

    /** The app writes maps only; Firestore would also take a plain Java object's properties. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> fields(Object data) {
        return (Map<String, Object>) data;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> fields) {
        return (Map<String, Object>) normalise(fields);
    }
}
