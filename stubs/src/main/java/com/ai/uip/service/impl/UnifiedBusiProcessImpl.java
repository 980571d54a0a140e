/* Stand-in for UIP's com.ai.uip.service.impl.UnifiedBusiProcessImpl (not served by any registry): hands back the request with the interface it was processed for. */
package com.ai.uip.service.impl;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class UnifiedBusiProcessImpl {

    public Object busiProcess(Object object, String interfaceIdExpr, String interfaceTypeExpr, Timestamp opStartDate) {
        Map result = new HashMap();
        result.put("INTERFACE_ID", interfaceIdExpr);
        result.put("INTERFACE_TYPE", interfaceTypeExpr);
        result.put("REQUEST", object);
        result.put("OP_START_DATE", opStartDate);
        return result;
    }
}
