/*
 * Instruments the two workflow-creation methods so each call runs inside its own "Workflow" trace
 * and passes the trace context to the workflow through its variables map. The before snippet
 * starts the trace and writes the context into the map. The after snippet finishes the trace as
 * successful, and the exception snippet records the throwable and finishes it as failed.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.comframe;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class WorkflowEngineSVImplAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {
    	return new String[] {
			"private String createAndExecuteWorkflow(String aQueueId, String parentTaskId, com.ai.comframe.vm.template.WorkflowTemplate template,\n" +
			"int workflowKind, String staffId, String objectTypeId,\n" +
			"String objectId, java.util.Map aVars, String notes) throws Exception",

			"private String createAndNoExecuteWorkflow(String aQueueId, String parentTaskId, com.ai.comframe.vm.template.WorkflowTemplate template,\n" +
			"int workflowKind, String scheduleServerName, String staffId,\n" +
			"String objectTypeId, String objectId, java.util.Map aVars,\n" +
			"java.sql.Timestamp startTime, String notes) throws Exception"
    	};
    }

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return 	"com.ai.aif.log4x.Log4xManager.client().getCurrentTrace().setThrowable(" + vName + ");\n" +
				"com.ai.aif.log4x.Log4xManager.client().finishTrace(false);\n";
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
		buf.appendln("trace.setCallType(\"Workflow\");");
		// The caller is copied from the current service name before setServiceName overwrites it;
		// the new name is the abbreviated class name plus the method name, which is fixed when the
		// snippet is generated.
		buf.appendln("trace.setCaller(trace.getServiceName());");
		buf.appendln("trace.setServiceName(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(getClass(), 20) + \"." + method.getName() + "\");");
		buf.appendln("trace.addData(\"taskType\", $3.getTaskType());");

		// startTrace runs before the context is read, so the value written into the variables map
		// describes this newly started trace.
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

		// 透传TraceContext
		buf.appendln("String traceContext = com.ai.aif.log4x.Log4xManager.client().getTraceContext();");
		// aVars sits at a different position in each target: it is $9 in
		// createAndNoExecuteWorkflow, which also records scheduleServerName from $5, and $8 in
		// createAndExecuteWorkflow.
		if ("createAndNoExecuteWorkflow".equals(method.getName())) {
			buf.appendln("trace.addData(\"scheduleServerName\", $5);");
			buf.appendln("$9.put(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME, traceContext);");
		} else {
			buf.appendln("$8.put(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME, traceContext);");
		}
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		return 	"com.ai.aif.log4x.Log4xManager.client().finishTrace(true);\n";
	}
}
