/* Stand-in for MsgFrame's com.ai.aif.msgframe.common.message.MsgFMessage (not served by any registry): a body with a header map and header attributes. */
package com.ai.aif.msgframe.common.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MsgFMessage implements Serializable {

    private final Serializable body;

    private final Map<String, String> headerMap = new HashMap<String, String>();

    private final Map<String, String> headerAttributes = new HashMap<String, String>();

    public MsgFMessage(Serializable body) {
        this.body = body;
    }

    public Serializable getBody() {
        return body;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public String getHeaderAttribute(String name) {
        return headerAttributes.get(name);
    }

    public void setHeaderAttribute(String name, String value) {
        headerAttributes.put(name, value);
    }
}
