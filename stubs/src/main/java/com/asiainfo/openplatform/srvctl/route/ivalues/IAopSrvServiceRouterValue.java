/* Stand-in for AIESB's com.asiainfo.openplatform.srvctl.route.ivalues.IAopSrvServiceRouterValue (not served by any registry). */
package com.asiainfo.openplatform.srvctl.route.ivalues;

public interface IAopSrvServiceRouterValue {

    String getRoutePath();
}
