/* Stand-in for CBOSS's com.asiainfo.cboss.web.home.BasicHomeBusinessProcessor (not served by any registry): gives each request a done code. */
package com.asiainfo.cboss.web.home;

import java.util.concurrent.atomic.AtomicLong;

public class BasicHomeBusinessProcessor {

    private static final AtomicLong DONECODE = new AtomicLong();

    public String doBusiness(HomeRequestContext context) {
        context.setDonecode(DONECODE.incrementAndGet());
        return context.getBipcode() + "/" + context.getActivitycode() + ":" + context.getDonecode();
    }
}
