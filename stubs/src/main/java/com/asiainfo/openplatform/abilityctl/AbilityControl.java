/* Stand-in for AIESB's com.asiainfo.openplatform.abilityctl.AbilityControl (not served by any registry): runs the context's ability on the invoke engine and keeps the answer. */
package com.asiainfo.openplatform.abilityctl;

import com.alibaba.fastjson.JSON;
import com.asiainfo.openplatform.common.exception.AopException;
import com.asiainfo.openplatform.srvctl.InvokeEngineImpl;

import java.util.Map;

public class AbilityControl {

    public static void execute(AopContext context) {
        try {
            Map result = new InvokeEngineImpl().invokeService(context.getMethod(), context.getRequestContent(),
                    JSON.parseObject(context.getContent()), context);
            context.put("respCode", "00000");
            context.put("responseString", JSON.toJSONString(result));
        } catch (AopException e) {
            context.put("respCode", String.valueOf(e.getMsgId()));
            context.put("respDesc", e.getMessage());
        }
    }
}
