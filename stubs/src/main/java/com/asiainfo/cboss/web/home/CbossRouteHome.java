/* Stand-in for CBOSS's CbossRouteHome (not served by any registry): routes a home request to the processor of its bipcode. */
package com.asiainfo.cboss.web.home;

import java.util.Map;

public class CbossRouteHome {

    private final Map<String, BasicHomeBusinessProcessor> processors;

    public CbossRouteHome(Map<String, BasicHomeBusinessProcessor> processors) {
        this.processors = processors;
    }

    public String doBusiness(HomeRequestContext context) {
        BasicHomeBusinessProcessor processor = processors.get(context.getBipcode());
        if (processor == null) {
            throw new IllegalArgumentException("no home processor for " + context.getBipcode());
        }
        return processor.doBusiness(context);
    }
}
