/* Stand-in for AIESB's com.asiainfo.openplatform.abilityctl.AopAppAuthControlCommand (not served by any registry): ends the chain for a request that names no app. */
package com.asiainfo.openplatform.abilityctl;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

public class AopAppAuthControlCommand implements Command {

    public boolean execute(Context context) {
        return ((AopContext) context).getAppId() == null;
    }
}
