/*
 * Generates a snippet run after checkAccessRule(long, String) returns that, with tracing enabled,
 * stores the returned access type on the current trace as ipType. The before and exception hooks
 * return null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp.zj;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/** 
 * 包装 checkAccessRule(long, String)，把返回的访问类型记为 ipType
 */
public class CheckAccessRuleMgrAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[]{"public static com.asiainfo.openplatform.common.Constants.ACCESS_TYPE checkAccessRule(long appId, String ip)"};
	}

	@Override
	public String addInExceptionCatch(CtMethod m, String exName, String vName) {
		return null;
	}

	@Override
	public String addBeforeInvoke(CtMethod m) {
		return null;
	}

	@Override
	public String addAfterInvoke(CtMethod m, String resultType, String resultVar) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("if (com.ai.aif.log4x.Log4xManager.isTraceEnabled()){");
		buf.appendln("    try{");
		// resultVar is the name supplied for the return value; a null result records nothing, and
		// concatenating "" turns the access type into its string form.
		buf.appendln("        if( null != " + resultVar + "){");
		buf.appendln("            com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
		buf.appendln("            trace.addData(\"ipType\"," + resultVar + "+\"\");");
		buf.appendln("        }");
		// Any failure while recording is logged and swallowed, so tracing does not throw out of
		// the wrapped method.
		buf.appendln("    }catch(Exception ex){");
		buf.appendln("        com.ai.aif.log4x.logging.tinylog.Logger.error(\"Log4x trace error in checkAccessRuleMgr,errorMessage:\"+ex.getMessage());");
		buf.appendln("    }");
		buf.appendln("}");
		return buf.toString();
	}
}
