/* Stand-in for AppFrame's DAO data source service interceptor (not served by any registry): knows the data source of each DAO class. */
package com.ai.appframe2.complex.service.interceptor;

import java.util.Map;

public class DAODataSourceInterceptorImpl {

    private final Map<String, String> dataSources;

    /** dataSources: DAO class name to data source name */
    public DAODataSourceInterceptorImpl(Map<String, String> dataSources) {
        this.dataSources = dataSources;
    }

    protected String getDataSourceByClass(Class clazz) {
        return dataSources.get(clazz.getName());
    }

    public void beforeInterceptor(Object obj, String methodName, Object[] args) {
    }

    public void afterInterceptor(Object obj, String methodName, Object[] args) {
    }

    public void exceptionInterceptor(Object obj, String methodName, Object[] args) {
    }
}
