/* Stand-in for exeframe's com.asiainfo.appframe.ext.exeframe.ws.query.impl.po.CfgWsClientMethod (not served by any registry): a configured operation. */
package com.asiainfo.appframe.ext.exeframe.ws.query.impl.po;

import com.asiainfo.appframe.ext.exeframe.ws.client.Parameter;

public class CfgWsClientMethod {

    private final String methodName;

    private final Parameter[] parameters;

    /** methodName is "namespace;localName" or a bare local name */
    public CfgWsClientMethod(String methodName, Parameter... parameters) {
        this.methodName = methodName;
        this.parameters = parameters;
    }

    public String getMethodName() {
        return methodName;
    }

    public Parameter[] getParameters() {
        return parameters;
    }
}
