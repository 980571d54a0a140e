/*
 * Applies the inherited producer snippets to the same send and sendOrderMsg signatures; this class
 * defines only which methods are selected.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe.v175;

public class MfProducerTxClientAdapter extends AbstractMfProducerClientAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {

        return new String[] {
            "void send(String subject, com.ai.aif.msgframe.common.message.MsgFMessage message)",
            "void sendOrderMsg(String subject, com.ai.aif.msgframe.common.message.MsgFMessage message, String key)"
        };
    }

}
