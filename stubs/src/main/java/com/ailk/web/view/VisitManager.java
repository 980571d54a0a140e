/* Stand-in for Wade's com.ailk.web.view.VisitManager (not served by any registry): the visit bound to the request's thread. */
package com.ailk.web.view;

import com.ailk.common.data.IVisit;

public class VisitManager {

    private static final ThreadLocal<IVisit> VISIT = new ThreadLocal<IVisit>();

    public static IVisit getVisit() {
        return VISIT.get();
    }

    public static void setVisit(IVisit visit) {
        VISIT.set(visit);
    }
}
