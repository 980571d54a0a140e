/* Stand-in for AppFrame's com.ai.appframe2.privilege.UserInfoInterface (not served by any registry). */
package com.ai.appframe2.privilege;

import java.util.Map;

public interface UserInfoInterface {

    long getID();

    String getCode();

    String getIP();

    long getOrgId();

    String getSessionID();

    /** the user's attributes: ID, CODE, IP, ORG_ID, SESSION_ID, … */
    Map getAttrs();
}
