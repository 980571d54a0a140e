/* Stand-in for CSF's com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean (not served by any registry): only the type the invoke methods take. */
package com.ai.aif.csf.api.client.service.protocol.invoker;

public class RequestControlBean {
}
