/* Stand-in for CSF's com.ai.aif.csf.client.extend.pubinfo.ClientSysPubInfoExtend (not served by any registry): the caller's public info for the thread's next call. */
package com.ai.aif.csf.client.extend.pubinfo;

import java.util.Map;

public class ClientSysPubInfoExtend {

    public static final ThreadLocal<Map<String, Object>> pubInfoLocal = new ThreadLocal<Map<String, Object>>();
}
