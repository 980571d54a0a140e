/*
 * Keeps the trace state of each thread: a stack of started traces, an upstream context, extension
 * parameters and SQL parameters ordered by index. getTrace builds a trace that is a child of the
 * top of the stack, or else of the upstream context, or else a new root. startTrace stamps the
 * start time and pushes the trace. finishTrace pops it, records elapsed time and success, and
 * hands it to sendMessage, which prints it when tracing is enabled. The stack is per thread, so
 * each startTrace must be matched by one finishTrace on the same thread.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.message.format.NullTrace;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.format.TraceContext;
import com.ai.aif.log4x.util.Strings;
import com.ai.aif.log4x.util.TraceConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 每个线程一份调用链状态：已开始的trace栈、上游传入的上下文、扩展参数和SQL参数
 */
public class Log4xClient {

	/**
	 * Returned by getCurrentTrace instead of null when no trace is open; sendMessage never prints
	 * a NullTrace.
	 */
	private static final Trace NULL_TRACE = new NullTrace();

	private static class State {
		final LinkedList<Trace> traces = new LinkedList<Trace>();
		TraceContext context;
		String contextServiceName;
		final Map<String, String> extParams = new HashMap<String, String>();
		/**
		 * A TreeMap keeps the parameters sorted by bind index, so addSqlParam(2, "b") followed by
		 * addSqlParam(1, "a") still yields [a, b].
		 */
		final Map<Integer, String> sqlParams = new TreeMap<Integer, String>();
	}

	/**
	 * initialValue builds an empty State lazily on a thread's first get, and again after
	 * clearAllThreadLocal removes it.
	 */
	private final ThreadLocal<State> state = new ThreadLocal<State>() {
		@Override
		protected State initialValue() {
			return new State();
		}
	};

	public Trace getTrace() {
		State s = state.get();
		Trace trace = new Trace();
		Trace parent = s.traces.peek();
		// 新trace先带着调用方的服务名，适配器据此设置 caller 后再改名
		trace.setServiceName(parent != null ? parent.getServiceName() : s.contextServiceName);
		// An open local trace takes precedence over the upstream context; with neither, the trace
		// gets a fresh trace id and no parent id.
		if (parent != null) {
			trace.setTraceId(parent.getTraceId());
			trace.setParentId(parent.getId());
		} else if (s.context != null) {
			trace.setTraceId(s.context.getTraceId());
			trace.setParentId(s.context.getSpanId());
		} else {
			trace.setTraceId(TraceContext.newId());
		}
		return trace;
	}

	public void startTrace(Trace trace) {
		trace.setStartTime(SysDate.currentTime());
		state.get().traces.push(trace);
	}

	public Trace getCurrentTrace() {
		Trace trace = state.get().traces.peek();
		return trace == null ? NULL_TRACE : trace;
	}

	public void finishTrace(boolean success) {
		// poll returns null when no trace is open, so an unmatched finishTrace does nothing.
		Trace trace = state.get().traces.poll();
		if (trace == null) {
			return;
		}
		// Elapsed wall-clock milliseconds, narrowed to int.
		trace.setElapsedTime((int) (SysDate.currentTime() - trace.getStartTime()));
		trace.setSuccess(success);
		// Traces whose sample flag is NO_SAMPLE are popped but never reach sendMessage.
		if (trace.getSampleFlag() != TraceConstants.Sample.NO_SAMPLE) {
			sendMessage(trace);
		}
	}

	public void sendMessage(Trace trace) {
		if (Log4xManager.isTraceEnabled() && !(trace instanceof NullTrace)) {
			System.out.println("Log4x-Trace: " + trace);
		}
	}

	public String getTraceContext() {
		State s = state.get();
		Trace trace = s.traces.peek();
		if (trace != null) {
			return trace.getTraceContext().toString();
		}
		// With no open trace, falls back to the upstream context's string form, or null when there
		// is none.
		return s.context == null ? null : s.context.toString();
	}

	public String getTraceContextString() {
		return getTraceContext();
	}

	public void resetTraceContext(String context) {
		state.get().context = TraceContext.parse(context);
	}

	public void resetTraceContext(TraceContext context) {
		// A context with a blank trace id counts as no context, so the next root trace gets a new
		// id.
		state.get().context = context == null || Strings.isBlank(context.getTraceId()) ? null : context;
	}

	public String getTraceId() {
		State s = state.get();
		Trace trace = s.traces.peek();
		if (trace != null) {
			return trace.getTraceId();
		}
		return s.context == null ? null : s.context.getTraceId();
	}

	public void clearAllThreadLocal() {
		// Drops the whole State, including the trace stack and all parameters; the next call on
		// this thread starts from an empty State.
		state.remove();
	}

	public String getExtParam(String name) {
		return state.get().extParams.get(name);
	}

	public void setExtParam(String name, String value) {
		state.get().extParams.put(name, value);
	}

	public void setContextServiceName(String name) {
		state.get().contextServiceName = name;
	}

	public void addSqlParam(int index, String value) {
		state.get().sqlParams.put(index, value);
	}

	public void clearSqlParam() {
		state.get().sqlParams.clear();
	}

	public List<String> getSqlParams() {
		// Returns a copy in index order; later changes to the map do not affect it.
		return new ArrayList<String>(state.get().sqlParams.values());
	}
}
