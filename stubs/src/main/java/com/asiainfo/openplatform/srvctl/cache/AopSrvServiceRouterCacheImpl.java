/* Stand-in for AIESB's com.asiainfo.openplatform.srvctl.cache.AopSrvServiceRouterCacheImpl (not served by any registry): names the service route cache in CacheFactory. */
package com.asiainfo.openplatform.srvctl.cache;

public class AopSrvServiceRouterCacheImpl {
}
