/* Stand-in for AIESB's com.asiainfo.openplatform.abilityctl.AopContext (not served by any registry): a commons-chain context whose getters read its own entries. */
package com.asiainfo.openplatform.abilityctl;

import org.apache.commons.chain.Context;

import java.util.HashMap;
import java.util.Map;

public class AopContext extends HashMap implements Context {

    public static final String METHOD = "method";
    public static final String APP_ID = "appId";
    public static final String OPER_ID = "opCode";
    public static final String BUSI_SERIAL = "busiSerial";
    public static final String TRANSC_SERIAL = "transcSerial";
    public static final String OPEN_ID = "openId";
    public static final String ESB_THIS_IP = "esbThisIp";
    public static final String WORKFLOW_TAG = "workflowTag";

    private String str(String key) {
        return (String) get(key);
    }

    public String getMethod() { return str(METHOD); }
    public String getAppId() { return str(APP_ID); }
    public String getOpCode() { return str(OPER_ID); }
    public String getBusiSerial() { return str(BUSI_SERIAL); }
    public String getRequestIP() { return str("requestIP"); }
    public String getRequestURL() { return str("requestURL"); }
    public Map getRequestContent() { return (Map) get("requestContent"); }
    public String getRequestStr() { return str("requestStr"); }
    public String getContent() { return str("content"); }
    public String getChannelCode() { return str("channelCode"); }
    public String getFormat() { return str("format"); }
    public String getSessionId() { return str("sessionId"); }
    public String getRetSrvCode() { return str("retSrvCode"); }
    public String getAppCreateId() { return str("appCreateId"); }
    public String getRespCode() { return str("respCode"); }
    public String getRespDesc() { return str("respDesc"); }
    public String getResponseString() { return str("responseString"); }
}
