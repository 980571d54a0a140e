/* Stand-in for JX's com.asiainfo.jx.web.AppRestfullRouter (not served by any registry): calls the `method` of the `service` class. */
package com.asiainfo.jx.web;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.Map;

public class AppRestfullRouter extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doService(request, response);
    }

    public void doService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Map<String, String[]> paramMap = request.getParameterMap();
        try {
            Object service = Class.forName(getMapVal(paramMap, "service")).newInstance();
            response.getWriter().print(service.getClass().getMethod(getMapVal(paramMap, "method")).invoke(service));
        } catch (ReflectiveOperationException e) {
            throw new ServletException(e);
        }
    }

    protected String getMapVal(Map paramMap, String key) {
        String[] values = (String[]) paramMap.get(key);
        return values == null || values.length == 0 ? null : values[0];
    }
}
