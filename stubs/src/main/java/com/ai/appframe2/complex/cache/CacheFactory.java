/* Stand-in for AppFrame's com.ai.appframe2.complex.cache.CacheFactory (not served by any registry): in-memory caches keyed by cache class. */
package com.ai.appframe2.complex.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final Map<Class, Map<Object, Object>> CACHES = new ConcurrentHashMap<Class, Map<Object, Object>>();

    public static void put(Class cacheClass, Object key, Object value) {
        CACHES.computeIfAbsent(cacheClass, c -> new ConcurrentHashMap<Object, Object>()).put(key, value);
    }

    public static Object get(Class cacheClass, Object key) throws Exception {
        Map<Object, Object> cache = CACHES.get(cacheClass);
        return cache == null ? null : cache.get(key);
    }
}
