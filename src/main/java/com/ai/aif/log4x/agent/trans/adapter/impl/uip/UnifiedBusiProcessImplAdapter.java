/*
 * Applies the parent adapter's injected code unchanged to a single method, the UIP busiProcess
 * signature taking an object, two expression strings and a start timestamp.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.uip;

// UIP-业务请求-处理类
public class UnifiedBusiProcessImplAdapter extends com.ai.aif.log4x.agent.trans.adapter.impl.inter.UnifiedBusiProcessImplAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[] { "public java.lang.Object busiProcess(java.lang.Object object, java.lang.String interfaceIdExpr, java.lang.String interfaceTypeExpr, java.sql.Timestamp opStartDate)", };
	}
}
