/* Stand-in for AppFrame's com.ai.appframe2.common.DBGridInterface (not served by any registry). */
package com.ai.appframe2.common;

import javax.servlet.ServletRequest;
import java.io.IOException;
import java.io.Writer;

public interface DBGridInterface {

    String getImplservice_name();

    String getImplservice_querymethod();

    void turnPage(Writer writer, int pageIndex) throws IOException;

    void refresh(Writer writer, ServletRequest request) throws IOException;
}
