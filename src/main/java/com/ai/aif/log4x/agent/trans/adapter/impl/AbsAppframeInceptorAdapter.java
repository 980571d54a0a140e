/*
 * Instruments the three interceptor callbacks through BaseJavassistAdapter's wrapping. Only the
 * before-call hook returns code, so each callback runs its snippet first and its original body
 * otherwise stays as it was.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;

/**
 * AppFrame 服务拦截器的采集：在拦截器的前置、后置和异常回调开头插入代码，
 * 回调中 $1 是服务对象，$2 是方法名
 */
public abstract class AbsAppframeInceptorAdapter extends BaseJavassistAdapter {

	protected static final String BEFORE = "beforeInterceptor";

	protected static final String AFTER = "afterInterceptor";

	protected static final String EXCEPTION = "exceptionInterceptor";

	protected abstract String instrumentMethodOfBefore();

	protected String instrumentMethodOfAfter() {
		return "com.ai.aif.log4x.Log4xManager.client().finishTrace(true);";
	}

	protected String instrumentMethodOfException() {
		return "com.ai.aif.log4x.Log4xManager.client().finishTrace(false);";
	}

	@Override
	protected String[] getInjectedMethodHeaders() {
		return new String[] { BEFORE, AFTER, EXCEPTION };
	}

	@Override
	protected String addBeforeInvoke(CtMethod method) {
		// The choice is made by method name: beforeInterceptor runs the subclass snippet,
		// afterInterceptor finishes the current trace as successful, and any other matched method,
		// such as exceptionInterceptor, finishes it as failed.
		if (BEFORE.equals(method.getName())) {
			return instrumentMethodOfBefore();
		} else if (AFTER.equals(method.getName())) {
			return instrumentMethodOfAfter();
		}
		return instrumentMethodOfException();
	}

	@Override
	protected String addAfterInvoke(CtMethod method, String retType, String retName) {
		// null adds nothing, because WrappedStringBuilder skips null fragments.
		return null;
	}

	@Override
	protected String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return null;
	}
}
