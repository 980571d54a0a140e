/* Stand-in for CSF's com.ai.aif.csf.servicerouter.config.HostUtils (not served by any registry): this host's address. */
package com.ai.aif.csf.servicerouter.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostUtils {

    public static String getCsfHostIp() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostAddress();
    }
}
