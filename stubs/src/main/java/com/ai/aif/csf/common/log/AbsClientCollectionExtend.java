/* Stand-in for CSF's com.ai.aif.csf.common.log.AbsClientCollectionExtend (not served by any registry): the client's log collection hooks, which collect nothing themselves. */
package com.ai.aif.csf.common.log;

import java.util.Map;

public abstract class AbsClientCollectionExtend {

    public static class RtnMsg {
        public String resultCode;
        public String resultMsg;
    }

    public void startCollect(String serviceCode, Map<String, Object> sysMap) {
    }

    public void setUniformLog(Map<String, Object> sysMap) {
    }

    public void finishCollect(boolean isSuccess, Map<String, Object> rtn) {
    }

    protected RtnMsg getRtnMsg(boolean isSuccess, Map<String, Object> rtn) {
        RtnMsg msg = new RtnMsg();
        msg.resultCode = String.valueOf(rtn.get("RESULT_CODE"));
        msg.resultMsg = String.valueOf(rtn.get("RESULT_MSG"));
        return msg;
    }
}
