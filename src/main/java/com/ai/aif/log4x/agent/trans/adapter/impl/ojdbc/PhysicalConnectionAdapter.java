/*
 * Hooks each listed prepareStatement overload of an Oracle PhysicalConnection. Before the call, it
 * injects a snippet that clears the SQL parameters held by the Log4x client, so setters recorded
 * on the resulting statement start from an empty list. No code is supplied for the exception path
 * or after the call.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.ojdbc;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 *
 * PhysicalConnection 在调用prepareStatement时进行拦截
 * 
 */
public class PhysicalConnectionAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[] {
			"java.sql.PreparedStatement prepareStatement(String var1)",
			"java.sql.PreparedStatement prepareStatement(String var1, int var2)",
			"java.sql.PreparedStatement prepareStatement(String var1, int var2, int var3)",
			"java.sql.PreparedStatement prepareStatement(String var1, int[] var2)",
			"java.sql.PreparedStatement prepareStatement(String var1, String[] var2)"
		};
	}
	
	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName){
		return null;
	}
	
	@Override
	public String addBeforeInvoke(CtMethod method){
		WrappedStringBuilder buf = new WrappedStringBuilder();
		// Clearing runs before the statement is created, whereas the MySQL ConnectionImplAdapter
		// clears after prepareStatement returns.
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().clearSqlParam();");
		return buf.toString();
	}
	
	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName){
		return null;
	}
}
