/* Stand-in for AIESB's com.asiainfo.openplatform.srvctl.access.CheckAccessRuleMgr (not served by any registry): local and site addresses are inner, others outer. */
package com.asiainfo.openplatform.srvctl.access;

import com.asiainfo.openplatform.common.Constants;

import java.net.InetAddress;

public class CheckAccessRuleMgr {

    public static Constants.ACCESS_TYPE checkAccessRule(long appId, String ip) throws Exception {
        InetAddress address = InetAddress.getByName(ip);
        return address.isLoopbackAddress() || address.isSiteLocalAddress() ? Constants.ACCESS_TYPE.INNER : Constants.ACCESS_TYPE.OUTER;
    }
}
