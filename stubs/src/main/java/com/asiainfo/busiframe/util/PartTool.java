/* Stand-in for busiframe's com.asiainfo.busiframe.util.PartTool (not served by any registry): null-safe map lookups. */
package com.asiainfo.busiframe.util;

import java.util.Map;

public class PartTool {

    public static String getValueFromMap(Map map, String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static Map getMapFromMap(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Map ? (Map) value : null;
    }
}
