/* Stand-in for CSF's SystemParamsHandleFilter (not served by any registry): a server filter that passes the request on. */
package com.ai.aif.csf.server.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;

public class SystemParamsHandleFilter {

    public void doFilter(UniformContext requestContext, IFilterChain chain) {
        chain.doFilter(requestContext);
    }
}
