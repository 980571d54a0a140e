/* Stand-in for Wade's com.ailk.web.service.AjaxService (not served by any registry): the Tapestry service of ajax requests. */
package com.ailk.web.service;

import org.apache.tapestry.IComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.AbstractService;
import org.apache.tapestry.engine.IEngineServiceView;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.request.RequestContext;
import org.apache.tapestry.request.ResponseOutputStream;

import javax.servlet.ServletException;
import java.io.IOException;

public class AjaxService extends AbstractService {

    public String getName() {
        return "ajax";
    }

    public ILink getLink(IRequestCycle cycle, IComponent component, Object[] parameters) {
        return constructLink(cycle, getName(), new String[] { component.getPage().getPageName() }, parameters, true);
    }

    public void service(IEngineServiceView engine, IRequestCycle cycle, ResponseOutputStream output) throws ServletException, IOException {
        RequestContext context = cycle.getRequestContext();
        cycle.activate(cycle.getPage(context.getParameter("page")));
        engine.renderResponse(cycle, output);
    }
}
