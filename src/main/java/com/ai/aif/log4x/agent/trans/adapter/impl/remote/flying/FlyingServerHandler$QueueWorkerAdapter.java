/*
 * Injects into the worker's run() a prologue that recovers the trace context a
 * FlyingTransferObject appended to the argument array. The check is that args holds exactly one
 * element more than the target method's parameter types and that the extra last element is a
 * String starting with the $LOG4X$ marker. When it does, the marker is stripped, the rest becomes
 * the context, and args is shortened back to the parameter count before the method is called. No
 * after or catch code is added.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.remote.flying;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * Takes the log4x context appended to the worker's args, removes it from the
 * args and resets the trace context with it.
 */
public class FlyingServerHandler$QueueWorkerAdapter extends AbsJavassistSwitchAdapter {
	
	public String[] getInjectedMethodHeaders() {
		return new String[]{"public void run()"};
	}

	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return null;
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder body = new WrappedStringBuilder();
		body.appendln("String _context = null;");
		body.appendln("try {");
		body.appendln("    Class[] parameterTypes = method.getParameterTypes();");
		// Only a surplus of exactly one counts: a two-parameter method with three args whose last
		// is "$LOG4X$abc" yields context "abc" and args trimmed to two.
		body.appendln("    if (parameterTypes != null && args != null && args.length == parameterTypes.length + 1) {");
		body.appendln("        if ((args[args.length - 1] instanceof java.lang.String) &&");
		body.appendln("                ((java.lang.String) args[args.length - 1]).startsWith(\"$LOG4X$\")) {");
		// Seven is the length of the $LOG4X$ marker, so substring(7) keeps only the context that
		// follows it.
		body.appendln("            _context = ((String) args[args.length - 1]).substring(7);");
		body.appendln("            Object[] objs = new Object[args.length - 1];");
		body.appendln("            System.arraycopy(args, 0, objs, 0, objs.length);");
		body.appendln("            args = objs;");
		body.appendln("        }");
		body.appendln("    }");
		// A remaining length mismatch is only logged; the call still proceeds with args as they
		// are.
		body.appendln("    if (parameterTypes != null && args != null && args.length != parameterTypes.length) {");
		body.appendln("        com.ai.aif.log4x.agent.deps.logging.tinylog.Logger.error(\"Args not match the method parameters' types with args:\"");
		body.appendln("               + java.util.Arrays.toString(args) + \", paramTypes:\" + java.util.Arrays.toString(parameterTypes));");
		body.appendln("    }");
		body.appendln("} catch (Exception e) {");
		body.appendln("    com.ai.aif.log4x.agent.deps.logging.tinylog.Logger.error(\"Get context error\" + e.toString());");
		body.appendln("}");
		// This runs even when no marker was found, so the context is then reset with null; an
		// exception above also leaves it null.
		body.appendln("com.ai.aif.log4x.Log4xManager.client().resetTraceContext(_context);");
		return body.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		return null;
	}
	
	
	
	
}
