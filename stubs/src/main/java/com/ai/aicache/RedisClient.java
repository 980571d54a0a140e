/* Stand-in for AiCache's com.ai.aicache.RedisClient (not served by any registry): in-memory hashes per group. */
package com.ai.aicache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RedisClient {

    private static final Map<String, Map<String, String>> HASHES = new ConcurrentHashMap<String, Map<String, String>>();

    public static Long hset(String group, String key, String field, String value) {
        Map<String, String> hash = HASHES.computeIfAbsent(group + ":" + key, k -> new ConcurrentHashMap<String, String>());
        return hash.put(field, value) == null ? 1L : 0L;
    }

    public static String hget(String group, String key, String field) {
        Map<String, String> hash = HASHES.get(group + ":" + key);
        return hash == null ? null : hash.get(field);
    }
}
