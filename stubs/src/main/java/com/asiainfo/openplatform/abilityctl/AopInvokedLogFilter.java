/* Stand-in for AIESB's com.asiainfo.openplatform.abilityctl.AopInvokedLogFilter (not served by any registry): after the chain, keeps the invocation log in the context. */
package com.asiainfo.openplatform.abilityctl;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.Filter;

import java.util.HashMap;
import java.util.Map;

public class AopInvokedLogFilter implements Filter {

    public boolean execute(Context context) {
        return false;
    }

    public boolean postprocess(Context context, Exception exception) {
        context.put("instanceLog", transInstanceLogValue((AopContext) context));
        return false;
    }

    private Map transInstanceLogValue(AopContext ctx) {
        Map value = new HashMap(ctx);
        value.put("RetCode", ctx.getRespCode());
        value.put("RetMsg", ctx.getRespDesc());
        return value;
    }
}
