/* Stand-in for AppFrame's com.ai.appframe2.web.grid.GridTurnpage (not served by any registry): the grid's paging servlet. */
package com.ai.appframe2.web.grid;

import com.ai.appframe2.common.DBGridInterface;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

public class GridTurnpage extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        DBGridInterface grid = DBGridImpl.getGridFromRequest(request, response);
        if ("refresh".equals(request.getParameter("action"))) {
            grid.refresh(response.getWriter(), request);
        } else {
            grid.turnPage(response.getWriter(), Integer.parseInt(request.getParameter("pageIndex")));
        }
    }
}
