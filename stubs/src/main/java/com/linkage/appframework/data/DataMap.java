/* Stand-in for Linkage appframework's com.linkage.appframework.data.DataMap (not served by any registry): a map read as strings. */
package com.linkage.appframework.data;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> {

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }
}
