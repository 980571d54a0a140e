/* Stand-in for CSF's EJBAccessImpl (not served by any registry): the EJB entry that hands a call to the request executor. */
package com.ai.aif.csf.server.ejb;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.server.request.executor.RequestExecutor;

import java.util.Map;

public class EJBAccessImpl {

    private final RequestExecutor executor;

    public EJBAccessImpl(RequestExecutor executor) {
        this.executor = executor;
    }

    public Map<String, Object> service(String serviceCode, Map<String, Object> sysMap, Map<String, Object> busiMap) throws Exception {
        return executor.execute(new UniformContext(serviceCode, sysMap, busiMap));
    }
}
