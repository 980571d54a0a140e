/* Stand-in for AIESB's com.asiainfo.openplatform.common.exception.AopException (not served by any registry). */
package com.asiainfo.openplatform.common.exception;

public class AopException extends Exception {

    private final int msgId;

    public AopException(int msgId, String message) {
        super(message);
        this.msgId = msgId;
    }

    public int getMsgId() {
        return msgId;
    }
}
