/*
 * Instruments nine static hash and key methods by adding their first argument to the current trace
 * under "group" before each call. It supplies no after-call or catch code, since both return null.
 * Unlike the cache adapters it never starts or finishes a trace itself.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.aicache;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class RedisClientAdapter extends AbsJavassistSwitchAdapter {

	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[] {
				"public static java.util.List hmget(String group, String key, String[] fields)",
				"public static String hmset(String group, String key, java.util.Map hash)",
				"public static Long hincrBy(String group, String key, String field, long value)",
				"public static java.util.Map hgetAll(String group, String key)",
				"public static String hget(String dataType, String key, String field)",
				"public static Long hset(String group, String key, String field, String value)",
				"public static Long hdel(String group, String key, String[] field)",
				"public static Boolean exists(String group, String key)",
				"public static java.util.Set keys(String group, String pattern)"};
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return null;
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();

		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
		// $1 is always the first argument. For hget that parameter is declared dataType, but it is
		// still stored as "group".
		buf.appendln("trace.addData(\"group\",$1);");

		return buf.toString();

	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		return null;
	}

}
