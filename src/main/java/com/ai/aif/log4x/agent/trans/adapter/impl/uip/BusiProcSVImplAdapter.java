/*
 * Reuses the parent adapter's injected code unchanged, only retargeting it to the UIP doBusi
 * method that takes and returns a Map.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.uip;

//UIP-业务请求-处理类
public class BusiProcSVImplAdapter extends com.ai.aif.log4x.agent.trans.adapter.impl.inter.BusiProcSVImplAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[] { "public java.util.Map doBusi(java.util.Map paramMap) throws java.lang.Exception, java.rmi.RemoteException" };
	}
}
