/*
 * Hands the base adapter's before-invoke step to a subclass hook, whose generated code may replace
 * the arguments passed on to the wrapped method.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;

/**
 * 调用前代码可以替换调用原方法时的实参：newParamNames 初始为 {"$1", "$2", …}
 */
public abstract class AbsJavassistParamAdapter extends BaseJavassistAdapter {

	protected abstract String addBeforeInvoke(CtMethod method, String[] newParamNames);

	@Override
	String beforeInvoke(CtMethod method, String[] newParamNames) {
		return addBeforeInvoke(method, newParamNames);
	}
}
