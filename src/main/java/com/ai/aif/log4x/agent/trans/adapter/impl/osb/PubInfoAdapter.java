/*
 * Adds a public traceRef field to the transformed class; the OSB adapter's generated code reads
 * and writes it through the PubInfo parameter to carry a Trace between calls.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osb;

import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtField;
import com.ai.aif.log4x.agent.trans.TransformListener;
import com.ai.aif.log4x.agent.trans.TransformMethodInfo;
import com.ai.aif.log4x.agent.trans.adapter.JavaSisstAdapter;

import java.util.List;

/**
 * ESB中心，为pubInfo添加traceRef成员变量
 *
 */
public class PubInfoAdapter implements JavaSisstAdapter {
	private TransformListener listener;

	@Override
	public void accept(CtClass ctClass) throws Exception {
		// The NullTrace initializer means code reaching traceRef before requestDeal assigns it
		// calls a NullTrace rather than null.
		CtField traceRefField = CtField.make("public com.ai.aif.log4x.message.format.Trace traceRef = new com.ai.aif.log4x.message.format.NullTrace();", ctClass);
		ctClass.addField(traceRefField);
		// The listener is optional and is notified only if setListener was called.
		if (listener != null) {
			listener.onTransformSuccess("Add new field:traceRef");
		}
	}

	/**
	 * This adapter only adds a field, so injected method headers are ignored.
	 */
	@Override
	public void setMethodHeaderToInject(List<TransformMethodInfo> methods) {
		//nothing
	}

	@Override
	public void setListener(TransformListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAttribute(String namespace, String key, Object value) {
		//nothing
	}

	@Override
	public Object getAttribute(String namespace, String key) {
		return null;
	}
}
