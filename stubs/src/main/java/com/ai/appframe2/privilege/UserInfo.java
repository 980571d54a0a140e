/* Stand-in for AppFrame's logged-in user (not served by any registry): reads its attributes map. */
package com.ai.appframe2.privilege;

import java.util.Map;

public class UserInfo implements UserInfoInterface {

    private final Map attrs;

    public UserInfo(Map attrs) {
        this.attrs = attrs;
    }

    public long getID() {
        return Long.parseLong(String.valueOf(attrs.get("ID")));
    }

    public String getCode() {
        return (String) attrs.get("CODE");
    }

    public String getIP() {
        return (String) attrs.get("IP");
    }

    public long getOrgId() {
        return Long.parseLong(String.valueOf(attrs.get("ORG_ID")));
    }

    public String getSessionID() {
        return (String) attrs.get("SESSION_ID");
    }

    public Map getAttrs() {
        return attrs;
    }
}
