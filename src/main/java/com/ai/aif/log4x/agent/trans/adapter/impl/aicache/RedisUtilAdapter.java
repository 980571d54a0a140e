/*
 * Traces nine static hash and key methods whose first parameter is dataType through
 * AbstractAiCacheAdapter. Each call therefore gets its own started and finished trace whose
 * request body lists the arguments under the labels below. The headers and the map keys must
 * describe the same overloads.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.aicache;

import java.util.HashMap;
import java.util.Map;

public class RedisUtilAdapter extends AbstractAiCacheAdapter {
    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[]{"public static java.util.List hmget(String dataType, String key, String[] fields)",
        "public static String hmset(String dataType, String key, java.util.Map hash)",
        "public static Long hincrBy(String dataType, String key, String field, long value)",
        "public static java.util.Map hgetAll(String dataType, String key)",
        "public static String hget(String dataType, String key, String field)",
        "public static Long hset(String dataType, String key, String field, String value)",
        "public static Long hdel(String dataType, String key, String[] field)",
        "public static Boolean exists(String dataType, String key)",
        "public static java.util.Set keys(String dataType, String pattern)"};
    }

    @Override
    Map<String, String> generateMethodParamsMap() {
        Map<String, String> map = new HashMap<>();

        // String[].class yields "java.lang.String[]", matching the header's String[]. In the
        // request body, "fields:"+$3 concatenates the array reference, not its elements.
        map.put(generateMethodKey("hmget", String.class, String.class,
                String[].class), "dataType,key,fields");
        map.put(generateMethodKey("hmset", String.class, String.class,
                Map.class), "dataType,key,hash");
        // The primitive long.class contributes "long", so the key is
        // "hincrBy#java.lang.String#java.lang.String#java.lang.String#long", matching the header's
        // long value.
        map.put(generateMethodKey("hincrBy", String.class, String.class,
                String.class, long.class), "dataType,key,field,value");
        map.put(generateMethodKey("hgetAll", String.class, String.class), "dataType,key");
        map.put(generateMethodKey("hget", String.class, String.class,
                String.class), "dataType,key,field");
        map.put(generateMethodKey("hset", String.class, String.class,
                String.class, String.class), "dataType,key,field,value");
        map.put(generateMethodKey("hdel", String.class, String.class,
                String[].class), "dataType,key,field");
        map.put(generateMethodKey("exists", String.class, String.class),
                "dataType,key");
        // The second label is "pattern", not "key", matching the header's parameter.
        map.put(generateMethodKey("keys", String.class, String.class),
                "dataType,pattern");

        return map;
    }

}
