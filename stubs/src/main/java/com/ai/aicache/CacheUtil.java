/* Stand-in for AiCache's com.ai.aicache.CacheUtil (not served by any registry): an in-memory cache. */
package com.ai.aicache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheUtil {

    private static final Map<String, String> STORE = new ConcurrentHashMap<String, String>();

    public static void writeString(String dataType, String key, String value) {
        STORE.put(dataType + ":" + key, value);
    }

    public static String readString(String dataType, String key) {
        return STORE.get(dataType + ":" + key);
    }
}
