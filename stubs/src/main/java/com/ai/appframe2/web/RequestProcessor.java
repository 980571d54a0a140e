/* Stand-in for AppFrame's com.ai.appframe2.web.RequestProcessor (not served by any registry): calls the named action method. */
package com.ai.appframe2.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestProcessor {

    public Object exeMethod(Object action, String methodName, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        return action.getClass().getMethod(methodName, HttpServletRequest.class, HttpServletResponse.class)
                .invoke(action, request, response);
    }
}
