/* Stand-in for AppFrame's com.ai.appframe2.common.SessionManager (not served by any registry): the thread's user. */
package com.ai.appframe2.common;

import com.ai.appframe2.privilege.UserInfoInterface;

public class SessionManager {

    private static final ThreadLocal<UserInfoInterface> USER = new ThreadLocal<UserInfoInterface>();

    public static void setUser(UserInfoInterface user) {
        USER.set(user);
    }

    public static UserInfoInterface getUser() {
        return USER.get();
    }

    public static UserInfoInterface __getUserWithOutLog() {
        return USER.get();
    }
}
