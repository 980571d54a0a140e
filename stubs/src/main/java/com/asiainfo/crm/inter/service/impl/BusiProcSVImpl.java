/* Stand-in for the CRM interface platform's com.asiainfo.crm.inter.service.impl.BusiProcSVImpl (not served by any registry): answers a flat request map. */
package com.asiainfo.crm.inter.service.impl;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class BusiProcSVImpl {

    public Map doBusi(Map paramMap) throws Exception, RemoteException {
        Object busiCode = paramMap.get("REQUEST.BUSICODE");
        Map result = new HashMap();
        result.put("RESPONSE.ERRORINFO.CODE", busiCode == null ? "-1" : "0");
        result.put("RESPONSE.ERRORINFO.MESSAGE", busiCode == null ? "no REQUEST.BUSICODE" : "accepted " + busiCode);
        return result;
    }
}
