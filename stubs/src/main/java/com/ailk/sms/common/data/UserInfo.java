/* Stand-in for the SMS platform's com.ailk.sms.common.data.UserInfo (not served by any registry): the user a message came from. */
package com.ailk.sms.common.data;

public class UserInfo {

    private final String serialNumber;

    public UserInfo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
