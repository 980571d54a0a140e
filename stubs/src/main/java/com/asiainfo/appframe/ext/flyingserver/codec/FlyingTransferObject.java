/* Stand-in for the AppFrame flying server's FlyingTransferObject (not served by any registry): a method call sent to the server. */
package com.asiainfo.appframe.ext.flyingserver.codec;

import java.io.Serializable;

public class FlyingTransferObject implements Serializable {

    private final String methodName;

    private Object[] args;

    public FlyingTransferObject(String methodName, Object[] args) {
        this.methodName = methodName;
        this.args = args;
    }

    public String getMethodName() {
        return methodName;
    }

    public Object[] getArgs() {
        return args;
    }
}
