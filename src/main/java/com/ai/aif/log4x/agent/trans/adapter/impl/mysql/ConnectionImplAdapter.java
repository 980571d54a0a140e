/*
 * Hooks the three-argument prepareStatement and, after it returns, injects a call that clears the
 * SQL parameters held by the Log4x client, so the statement just prepared starts with an empty
 * parameter list.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.mysql;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class ConnectionImplAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[] {
			"java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)"
		};
	}
	
	/**
	 * The exception and before-call hooks return null instead of a snippet; only the after-call
	 * hook adds code.
	 */
	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName){
		return null;
	}
	
	@Override
	public String addBeforeInvoke(CtMethod method){

		return null;
	}
	
	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName){
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().clearSqlParam();");
		return buf.toString();
	}
}
