/* Stand-in for CSF's server request executor (not served by any registry): runs a request on a worker thread, through the filters, then the service. */
package com.ai.aif.csf.server.request.executor;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.server.extend.DefaultServerCollectionExtend;
import com.ai.aif.csf.server.request.filter.SystemParamsHandleFilter;

import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

public class RequestExecutor {

    private final Function<UniformContext, Map<String, Object>> service;

    private final DefaultServerCollectionExtend collectionExtend = new DefaultServerCollectionExtend();

    public RequestExecutor(Function<UniformContext, Map<String, Object>> service) {
        this.service = service;
    }

    public Map<String, Object> execute(final UniformContext requestContext) throws Exception {
        FutureTask<Map<String, Object>> task = new FutureTask<Map<String, Object>>(() -> {
            collectionExtend.tansSubTrace(requestContext, requestContext.getSystemParams());
            return filterAndExecute(requestContext, false);
        });
        new Thread(task).start();
        return task.get();
    }

    Map<String, Object> filterAndExecute(UniformContext requestContext, boolean resetContext) {
        final Object[] result = new Object[1];
        new SystemParamsHandleFilter().doFilter(requestContext, ctx -> result[0] = service.apply(ctx));
        return (Map<String, Object>) result[0];
    }
}
