/* Stand-in for CSF gateway's GateWayFilterChainImpl (not served by any registry): runs the filters, then the service caller, on another thread when the disruptor is enabled. */
package com.ai.aif.csf.gateway.http.filter;

import com.ai.aif.csf.gateway.http.caller.ServiceCaller;
import com.ai.aif.csf.gateway.http.context.HttpRequest;
import com.ai.aif.csf.gateway.http.context.HttpResponse;
import com.ai.aif.csf.gateway.http.setting.GatewaySetting;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;

public class GateWayFilterChainImpl {

    public interface GateWayFilter {
        void doFilter(HttpRequest req, HttpResponse resp, GateWayFilterChainImpl chain) throws Exception;
    }

    private final Iterator<GateWayFilter> localIterator;

    private final GatewaySetting setting;

    public GateWayFilterChainImpl(List<GateWayFilter> filters, GatewaySetting setting) {
        this.localIterator = filters.iterator();
        this.setting = setting;
    }

    public void doFilter(HttpRequest req, HttpResponse resp) throws Exception {
        if (localIterator.hasNext()) {
            localIterator.next().doFilter(req, resp, this);
        } else if (setting.disrupterEnable()) {
            FutureTask<Void> task = new FutureTask<Void>(() -> ServiceCaller.call(req, resp), null);
            new Thread(task).start();
            task.get();
        } else {
            ServiceCaller.call(req, resp);
        }
    }
}
