/* Stand-in for AIESB's com.asiainfo.openplatform.restful.RestfulAccess (not served by any registry): runs an ability for a REST request through the log filter chain. */
package com.asiainfo.openplatform.restful;

import com.asiainfo.openplatform.abilityctl.AbilityControl;
import com.asiainfo.openplatform.abilityctl.AopContext;
import com.asiainfo.openplatform.abilityctl.AopInvokedLogFilter;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.impl.ChainBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.container.ContainerRequestContext;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class RestfulAccess {

    /** returns the response code and body */
    public static String[] service(String abilityCode, ContainerRequestContext containerRequestContext,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map sysParams = new HashMap();
        for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            sysParams.put(name, request.getParameter(name));
        }
        AopContext context = new AopContext();
        context.putAll(sysParams);
        context.put("requestContent", sysParams);
        context.put(AopContext.METHOD, abilityCode);
        context.put("requestIP", request.getRemoteAddr());
        context.put("requestURL", request.getRequestURL().toString());
        context.put("content", request.getReader().lines().collect(Collectors.joining("\n")));
        Command ability = ctx -> {
            AbilityControl.execute((AopContext) ctx);
            return false;
        };
        new ChainBase(new Command[] { new AopInvokedLogFilter(), ability }).execute(context);
        return new String[] { context.getRespCode(), context.getResponseString() };
    }
}
