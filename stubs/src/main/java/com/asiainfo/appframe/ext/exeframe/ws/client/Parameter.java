/* Stand-in for exeframe's com.asiainfo.appframe.ext.exeframe.ws.client.Parameter (not served by any registry): a named operation parameter. */
package com.asiainfo.appframe.ext.exeframe.ws.client;

public class Parameter {

    private final String name;

    public Parameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
