/* Stand-in for the SMS platform's received message, com.ailk.sms.common.data.SmsInfo (not served by any registry). */
package com.ailk.sms.common.data;

public class SmsInfo {

    private final String serial_number;

    private final String source_number;

    private final String msg_content;

    public SmsInfo(String serial_number, String source_number, String msg_content) {
        this.serial_number = serial_number;
        this.source_number = source_number;
        this.msg_content = msg_content;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getSource_number() {
        return source_number;
    }

    public String getMsg_content() {
        return msg_content;
    }
}
