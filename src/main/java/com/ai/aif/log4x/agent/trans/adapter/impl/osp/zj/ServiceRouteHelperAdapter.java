/*
 * Generates snippets around the static getRoute method that tag the current trace with the service
 * id and code, the route path from the router cache as centerCode, and the returned bean's app
 * node code. The before snippet declares the local trace that the after snippet reads, so both
 * must land in the same method body. trace stays null when tracing is disabled, and the after
 * snippet repeats the enabled check before using it.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp.zj;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/** 
 * 包装 getRoute()，记录服务编号、服务编码、中心编码和应用节点编码
 */
public class ServiceRouteHelperAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[]{"public static com.asiainfo.openplatform.srvctl.route.bean.AopRouteBean getRoute(long serviceId, String serviceCode, java.util.Map sysParams, java.util.Map convertedBusiRequestParams)"};
	}

	@Override
	public String addInExceptionCatch(CtMethod m, String exName, String vName) {
		return null;
	}

	@Override
	public String addBeforeInvoke(CtMethod m) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = null;");
		buf.appendln("if (com.ai.aif.log4x.Log4xManager.isTraceEnabled()){");
		buf.appendln("    trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
		// $1 is the long serviceId, turned into a string; $2 is the service code.
		buf.appendln("    trace.addData(\"serviceId\",String.valueOf($1));");
		buf.appendln("    trace.addData(\"serviceCode\",$2);");
		buf.appendln("    try{");
		// The route comes from a cache keyed by the boxed service id; if the lookup or
		// getRoutePath fails, the error is logged and only centerCode is lost, while serviceId and
		// serviceCode stay recorded.
		buf.appendln("        com.asiainfo.openplatform.srvctl.route.ivalues.IAopSrvServiceRouterValue route = (com.asiainfo.openplatform.srvctl.route.ivalues.IAopSrvServiceRouterValue)com.ai.appframe2.complex.cache.CacheFactory.get(com.asiainfo.openplatform.srvctl.cache.AopSrvServiceRouterCacheImpl.class, Long.valueOf($1));");
		buf.appendln("        trace.addData(\"centerCode\",route.getRoutePath());");
		buf.appendln("    }catch(Exception ex){");
		buf.appendln("        com.ai.aif.log4x.logging.tinylog.Logger.error(\"Log4x trace error in ServiceRouteHelper,errorMessage:\"+ex.getMessage());");
		buf.appendln("    }");
		buf.appendln("}");
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod m, String resultType, String resultVar) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("if (com.ai.aif.log4x.Log4xManager.isTraceEnabled()){");
		buf.appendln("    if( null != " + resultVar + "){");
		// A null route bean records no appNodeCode.
		buf.appendln("        trace.addData(\"appNodeCode\"," + resultVar + ".getAppNodeCode());");
		buf.appendln("    }");
		buf.appendln("}");
		return buf.toString();
	}
}
