/*
 * Describes the static cache-utility methods to instrument, using 22 method headers. It also
 * gives, for the same 22 overloads, the labels under which each argument is recorded in the trace
 * request body. Each header needs a map entry built from the same name and parameter types;
 * otherwise the generated code logs a match error instead of the arguments. Labels only name
 * values in the request body, so the Class-first overloads of remove, readObject and containsKey
 * use "class" while writeObject uses "clazz".
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.aicache;

import java.util.HashMap;
import java.util.Map;

public class CacheUtilAdapter extends AbstractAiCacheAdapter {
    @Override
    public String[] getInjectedMethodHeaders() {
        // Each header's parameter types must agree with one generateMethodKey entry below:
        // java.util.Map here corresponds to Map.class there, and Integer to Integer.class.
        return new String[]{
                "public static void writeObject(Class clazz, String key, Object obj)",
                "public static void writeObject(Class clazz, String key, Object obj, Integer expireTime)",
                "public static void writeObject(String dataType, String key, Object obj)",
                "public static void writeObject(String dataType, String key, Object obj, Integer expireTime)",
                "public static void writeMap(String dataType, String key, java.util.Map map)",
                "public static void writeMap(String dataType, String key, java.util.Map map, Integer expireTime)",
                "public static void writeString(String dataType, String key, String value)",
                "public static void writeString(String dataType, String key, String value, Integer expireTime)",
                "public static void setEx(String dataType, String key, Integer expireTime, String value)",
                "public static Long setNx(String dataType, String key, String value)",
                "public static void removeAll(String dataType)",
                "public static void remove(Class clazz, String key)",
                "public static void remove(String dataType, String key)",
                "public static java.util.Map readMap(String dataType, String key)",
                "public static Object readObject(Class clazz, String key)",
                "public static Object readObject(String dataType, String key)",
                "public static String readString(String dataType, String key)",
                "public static java.util.Set keySet(String dataType)",
                "public static Long incr(String dataType, String key)",
                "public static Long decr(String dataType, String key)",
                "public static boolean containsKey(String dataType, String key)",
                "public static boolean containsKey(Class clazz, String key)"
        };
    }

    @Override
    Map<String, String> generateMethodParamsMap() {
        Map<String, String> map = new HashMap<>();
        // This key is "writeObject#java.lang.Class#java.lang.String#java.lang.Object". Its first
        // value is Class, so it records clazz via string concatenation, e.g. "class com.x.User".
        map.put(generateMethodKey("writeObject", Class.class, String.class,
                Object.class), "clazz,key,obj");
        map.put(generateMethodKey("writeObject", Class.class, String.class,
                Object.class, Integer.class), "clazz,key,obj,expireTime");
        map.put(generateMethodKey("writeObject", String.class, String.class,
                Object.class), "dataType,key,obj");
        map.put(generateMethodKey("writeObject", String.class, String.class,
                Object.class, Integer.class), "dataType,key,obj,expireTime");
        map.put(generateMethodKey("writeMap", String.class, String.class,
                Map.class), "dataType,key,map");
        map.put(generateMethodKey("writeMap", String.class, String.class,
                Map.class, Integer.class), "dataType,key,map,expireTime");
        map.put(generateMethodKey("writeString", String.class, String.class,
                String.class), "dataType,key,value");
        map.put(generateMethodKey("writeString", String.class, String.class,
                String.class, Integer.class), "dataType,key,value,expireTime");
        // expireTime comes before value here, so the labels follow that order. Label i is always
        // paired with argument i+1, whatever the name.
        map.put(generateMethodKey("setEx", String.class, String.class,
                Integer.class, String.class), "dataType,key,expireTime,value");
        map.put(generateMethodKey("setNx", String.class, String.class,
                String.class), "dataType,key,value");
        // A single-parameter key has one separator: "removeAll#java.lang.String".
        map.put(generateMethodKey("removeAll", String.class), "dataType");
        map.put(generateMethodKey("remove", Class.class, String.class), "class,key");
        map.put(generateMethodKey("remove", String.class, String.class), "dataType,key");
        map.put(generateMethodKey("readMap", String.class, String.class), "dataType,key");
        map.put(generateMethodKey("readObject", Class.class, String.class), "class,key");
        map.put(generateMethodKey("readObject", String.class, String.class), "dataType,key");
        map.put(generateMethodKey("readString", String.class, String.class), "dataType,key");
        map.put(generateMethodKey("keySet", String.class), "dataType");
        map.put(generateMethodKey("incr", String.class, String.class), "dataType,key");
        map.put(generateMethodKey("decr", String.class, String.class), "dataType,key");
        map.put(generateMethodKey("containsKey", Class.class, String.class), "class,key");
        map.put(generateMethodKey("containsKey", String.class, String.class), "dataType,key");

        return map;
    }

}
