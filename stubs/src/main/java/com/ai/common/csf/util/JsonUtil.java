/* Stand-in for CSF's com.ai.common.csf.util.JsonUtil (not served by any registry): JSON through fastjson. */
package com.ai.common.csf.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
