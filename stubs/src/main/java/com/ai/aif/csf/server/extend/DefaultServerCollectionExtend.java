/* Stand-in for CSF's DefaultServerCollectionExtend (not served by any registry): the hook a worker thread calls before it runs a request; it collects nothing itself. */
package com.ai.aif.csf.server.extend;

import com.ai.aif.csf.api.server.request.executor.UniformContext;

import java.util.Map;

public class DefaultServerCollectionExtend {

    public void tansSubTrace(UniformContext requestContext, Map<String, Object> sysParams) {
    }
}
