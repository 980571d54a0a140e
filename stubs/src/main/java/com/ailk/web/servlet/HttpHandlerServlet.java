/* Stand-in for Wade's com.ailk.web.servlet.HttpHandlerServlet (not served by any registry): calls the `method` of the `clazz` handler. */
package com.ailk.web.servlet;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import java.io.IOException;

public class HttpHandlerServlet extends HttpServlet {

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        try {
            Object handler = Class.forName(req.getParameter("clazz")).newInstance();
            res.getWriter().print(handler.getClass().getMethod(req.getParameter("method")).invoke(handler));
        } catch (ReflectiveOperationException e) {
            throw new ServletException(e);
        }
    }
}
