/*
 * Inherits the shared producer snippets but lists no method headers to inject into.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe.v200;

public class MfProducerClientAdapter extends AbstractMfProducerClientAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {

        return new String[] {};
    }

}
