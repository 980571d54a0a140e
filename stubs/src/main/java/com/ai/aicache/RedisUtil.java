/* Stand-in for AiCache's com.ai.aicache.RedisUtil (not served by any registry): in-memory hashes. */
package com.ai.aicache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RedisUtil {

    private static final Map<String, Map<String, String>> HASHES = new ConcurrentHashMap<String, Map<String, String>>();

    public static Long hset(String dataType, String key, String field, String value) {
        Map<String, String> hash = HASHES.computeIfAbsent(dataType + ":" + key, k -> new ConcurrentHashMap<String, String>());
        return hash.put(field, value) == null ? 1L : 0L;
    }

    public static String hget(String dataType, String key, String field) {
        Map<String, String> hash = HASHES.get(dataType + ":" + key);
        return hash == null ? null : hash.get(field);
    }
}
