/* Stand-in for AppFrame's com.ai.appframe2.web.grid.DBGridImpl (not served by any registry): pages through the rows it is given. */
package com.ai.appframe2.web.grid;

import com.ai.appframe2.common.DBGridInterface;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class DBGridImpl implements DBGridInterface {

    private final String implserviceName;

    private final String implserviceQuerymethod;

    private final List<String> rows;

    private final int pageSize;

    public DBGridImpl(String implserviceName, String implserviceQuerymethod, List<String> rows, int pageSize) {
        this.implserviceName = implserviceName;
        this.implserviceQuerymethod = implserviceQuerymethod;
        this.rows = rows;
        this.pageSize = pageSize;
    }

    /** the grid kept in the session under the request's gridid */
    public static DBGridInterface getGridFromRequest(HttpServletRequest request, HttpServletResponse response) {
        return (DBGridInterface) request.getSession().getAttribute(request.getParameter("gridid"));
    }

    public String getImplservice_name() {
        return implserviceName;
    }

    public String getImplservice_querymethod() {
        return implserviceQuerymethod;
    }

    public void turnPage(Writer writer, int pageIndex) throws IOException {
        for (String row : rows.subList((pageIndex - 1) * pageSize, Math.min(pageIndex * pageSize, rows.size()))) {
            writer.write(row + "\n");
        }
    }

    public void refresh(Writer writer, ServletRequest request) throws IOException {
        turnPage(writer, 1);
    }
}
