/*
 * Hands AbstactAopProxyAdapter the invoke method of a JDK dynamic proxy as the method to
 * instrument, with SpringJdkProxy as the call type.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf.zjwg;

public class JdkDynamicAopProxyAdapter extends AbstactAopProxyAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {

        return new String[]{
                "public Object invoke(java.lang.Object proxy, java.lang.reflect.Method method, java.lang.Object[] args)"
        };
    }

    @Override
    protected String getCallType() {
        return "SpringJdkProxy";
    }
}
