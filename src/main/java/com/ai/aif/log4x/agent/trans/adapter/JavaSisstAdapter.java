/*
 * This is the contract between the transformer and a class rewriter: the rewriter is configured
 * through the setters, and the changes accept makes to the CtClass become the class's bytecode.
 */
package com.ai.aif.log4x.agent.trans.adapter;

import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.trans.TransformListener;
import com.ai.aif.log4x.agent.trans.TransformMethodInfo;

import java.util.List;

/**
 * 一个类的改写器：转换器依次调用 setAttribute、setMethodHeaderToInject、setListener，然后 accept
 */
public interface JavaSisstAdapter {

	void setMethodHeaderToInject(List<TransformMethodInfo> methods);

	void accept(CtClass ctClass) throws Exception;

	void setListener(TransformListener listener);

	/**
	 * A null namespace marks a class-level attribute; the transformer passes only such attributes.
	 */
	void setAttribute(String namespace, String key, Object value);

	Object getAttribute(String namespace, String key);
}
