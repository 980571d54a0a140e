/* Stand-in for the SMS platform's com.ailk.sms.busi.BusiProcessThread (not served by any registry): runs the UIP call of a received command and queues the reply. */
package com.ailk.sms.busi;

import com.ailk.sms.busi.common.UIPIn;
import com.ailk.sms.busi.common.UIPOut;
import com.ailk.sms.common.data.SmsInfo;
import com.ailk.sms.common.data.UserInfo;
import com.ailk.sms.common.db.po.OrderConfig;
import com.linkage.appframework.data.DataMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BusiProcessThread implements Runnable {

    private final SmsInfo sms;

    private final Map<String, OrderConfig> orders;

    private final List outbox = new ArrayList();

    public BusiProcessThread(SmsInfo sms, Map<String, OrderConfig> orders) {
        this.sms = sms;
        this.orders = orders;
    }

    public void run() {
        processCommand(orders.get(sms.getMsg_content().trim()), new UserInfo(sms.getSerial_number()));
    }

    private void processCommand(OrderConfig order, UserInfo ui) {
        DataMap data = new DataMap();
        data.put("BIZ_CODE", order.getBizCode());
        data.put("TRANS_CODE", order.getTransCode());
        data.put("SERIAL_NUMBER", ui.getSerialNumber());
        UIPOut out = new UIPIn(data).callUIP();
        sendMessage(Collections.singletonList(ui.getSerialNumber() + " " + out.getData().getString("TRANS_CODE")));
    }

    public void sendMessage(List smsList) {
        outbox.addAll(smsList);
    }
}
