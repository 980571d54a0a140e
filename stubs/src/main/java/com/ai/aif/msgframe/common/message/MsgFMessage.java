/* Stand-in for MsgFrame's com.ai.aif.msgframe.common.message.MsgFMessage (not served by any registry): a body with a header map and header attributes. */
package com.ai.aif.msgframe.common.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MsgFMessage implements Serializable {

    private final Serializable body;

    /** the header map; its get(String) gives the String value, as the consumers read it */
    public static class HeaderMap extends HashMap<String, String> {
        public String get(String name) {
            return super.get(name);
        }
    }

    private final HeaderMap headerMap = new HeaderMap();

    private final Map<String, String> headerAttributes = new HashMap<String, String>();

    public MsgFMessage(Serializable body) {
        this.body = body;
    }

    public Serializable getBody() {
        return body;
    }

    public HeaderMap getHeaderMap() {
        return headerMap;
    }

    public String getHeaderAttribute(String name) {
        return headerAttributes.get(name);
    }

    public void setHeaderAttribute(String name, String value) {
        headerAttributes.put(name, value);
    }
}
