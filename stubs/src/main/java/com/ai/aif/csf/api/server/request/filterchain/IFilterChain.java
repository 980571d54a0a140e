/* Stand-in for CSF's com.ai.aif.csf.api.server.request.filterchain.IFilterChain (not served by any registry): the rest of the server's filters. */
package com.ai.aif.csf.api.server.request.filterchain;

import com.ai.aif.csf.api.server.request.executor.UniformContext;

public interface IFilterChain {

    void doFilter(UniformContext requestContext);
}
