/* Stand-in for CSF's com.ai.aif.csf.hsf.HsfStub (not served by any registry): calls an HSF/EDAS provider with fresh dubbo RpcContext attachments. */
package com.ai.aif.csf.hsf;

import com.alibaba.dubbo.rpc.RpcContext;

import java.util.Map;
import java.util.function.Function;

public class HsfStub {

    private final String serviceCode;

    private final Function<Map<String, Object>, Object> provider;

    public HsfStub(String serviceCode, Function<Map<String, Object>, Object> provider) {
        this.serviceCode = serviceCode;
        this.provider = provider;
    }

    public Object service(Map<String, Object> busiParams, boolean forceNewThread, long timeoutByApi) throws Exception {
        initContext();
        return provider.apply(busiParams);
    }

    private static void initContext() {
        RpcContext.getContext().clearAttachments();
    }
}
