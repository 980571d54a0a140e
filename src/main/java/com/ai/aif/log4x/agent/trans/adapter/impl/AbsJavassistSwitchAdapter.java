/*
 * Subclasses must implement all four hooks, including the after and exception hooks that
 * BaseJavassistAdapter otherwise defaults to finishing the trace. Because they are public, another
 * adapter can call them from any package.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;

/**
 * 钩子公开的适配器，便于在另一个适配器上调用（多版本适配器按版本切换代理）
 */
public abstract class AbsJavassistSwitchAdapter extends BaseJavassistAdapter {

	@Override
	public abstract String[] getInjectedMethodHeaders();

	@Override
	public abstract String addBeforeInvoke(CtMethod method);

	@Override
	public abstract String addAfterInvoke(CtMethod method, String retType, String retName);

	@Override
	public abstract String addInExceptionCatch(CtMethod method, String exName, String vName);
}
