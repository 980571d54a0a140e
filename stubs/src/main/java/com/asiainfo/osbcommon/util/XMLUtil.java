/* Stand-in for OSB's com.asiainfo.osbcommon.util.XMLUtil (not served by any registry): reads the PUB_INFO of a JSON request. */
package com.asiainfo.osbcommon.util;

import net.sf.json.JSONObject;

public class XMLUtil {

    public static JSONObject getPubInfoJson(String json) {
        return JSONObject.fromObject(json).optJSONObject("PUB_INFO");
    }

    public static String getValueByJson(JSONObject json, String key) {
        return json.optString(key, null);
    }
}
