/* Stand-in for AppFrame's method monitor service interceptor (not served by any registry): the callbacks a service proxy calls around a service method. */
package com.ai.appframe2.complex.service.interceptor;

public class MethodMonitorInterceptorImpl {

    public void beforeInterceptor(Object obj, String methodName, Object[] args) {
    }

    public void afterInterceptor(Object obj, String methodName, Object[] args) {
    }

    public void exceptionInterceptor(Object obj, String methodName, Object[] args) {
    }
}
