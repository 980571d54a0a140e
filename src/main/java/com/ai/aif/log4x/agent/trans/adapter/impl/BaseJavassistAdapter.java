/*
 * Wraps the selected methods of a class. Headers come from the configured list, or from
 * getInjectedMethodHeaders when that list is empty. Each non-abstract, non-native declared method
 * that matches is copied to a private method, and the original body is replaced by generated
 * source built from the three hooks. By default nothing runs before the call; after it, the
 * current trace finishes as successful, and on an exception the exception is stored on the current
 * trace, which finishes as failed, and the exception is rethrown.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl;

import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.deps.javassist.CtNewMethod;
import com.ai.aif.log4x.agent.deps.javassist.Modifier;
import com.ai.aif.log4x.agent.trans.TransformListener;
import com.ai.aif.log4x.agent.trans.TransformMethodInfo;
import com.ai.aif.log4x.agent.trans.adapter.JavaSisstAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;
import com.ai.aif.log4x.util.ClassUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 包装方法的适配器：原方法体移到私有副本，原方法改为
 * 「调用前代码; try { 调用副本; 调用后代码 } catch (异常) { 异常代码; throw }」
 */
public abstract class BaseJavassistAdapter implements JavaSisstAdapter {

	public static final String ATTR_CALL_TYPE = "callType";

	public static final String ATTR_PS = "ps";

	public static final String ATTR_STACK = "stack";

	/** 默认的调用后代码以它结束trace */
	public static final String CALL_FLAG = "true";

	private static final String CLIENT = "com.ai.aif.log4x.Log4xManager.client()";

	/** 类属性（namespace 为 null）以 key 为键，其它属性以 namespace.key 为键 */
	private final Map<String, Object> classAttributes = new HashMap<String, Object>();

	/**
	 * Stays null until the transformer calls setMethodHeaderToInject; accept treats null the same
	 * as empty.
	 */
	private List<TransformMethodInfo> methodsToInject;

	protected TransformListener listener;

	protected abstract String[] getInjectedMethodHeaders();

	protected String addBeforeInvoke(CtMethod method) {
		return null;
	}

	protected String addAfterInvoke(CtMethod method, String retType, String retName) {
		// Expands to Log4xManager.client().finishTrace(true);.
		return CLIENT + ".finishTrace(" + CALL_FLAG + ");";
	}

	protected String addInExceptionCatch(CtMethod method, String exName, String vName) {
		// getCurrentTrace returns NullTrace when no trace is open, so the generated code never
		// calls setThrowable on null.
		return CLIENT + ".getCurrentTrace().setThrowable(" + vName + ");\n" + CLIENT + ".finishTrace(false);";
	}

	/** 以方法所在类的缩写名和方法名命名 traceVar 所指的trace */
	protected String serviceNameSetting(String traceVar, CtMethod method) {
		// The name is baked in as a literal when the class is rewritten: the declaring class name,
		// abbreviated by ClassUtils with the limit 20, then a dot and the method name.
		return traceVar + ".setServiceName(\"" + ClassUtils.getAbbreviatedName(method.getDeclaringClass().getName(), 20)
				+ "." + method.getName() + "\");";
	}

	@Override
	public void setMethodHeaderToInject(List<TransformMethodInfo> methods) {
		this.methodsToInject = methods;
	}

	@Override
	public void setListener(TransformListener listener) {
		this.listener = listener;
	}

	@Override
	public void accept(CtClass ctClass) throws Exception {
		List<TransformMethodInfo> infos = methodsToInject;
		if (infos == null || infos.isEmpty()) {
			infos = new ArrayList<TransformMethodInfo>();
			for (String header : getInjectedMethodHeaders()) {
				infos.add(new TransformMethodInfo(header));
			}
		}
		Set<CtMethod> wrapped = new LinkedHashSet<CtMethod>();
		for (TransformMethodInfo info : infos) {
			for (CtMethod method : ctClass.getDeclaredMethods()) {
				// Abstract and native methods have no body to copy. wrapped.add makes a method
				// matched by two headers get wrapped only once.
				if (info.matches(method) && !Modifier.isAbstract(method.getModifiers())
						&& !Modifier.isNative(method.getModifiers()) && wrapped.add(method)) {
					// The running count gives every copy a distinct name, so two overloads of foo
					// become _log4x$foo$1 and _log4x$foo$2.
					wrap(ctClass, method, wrapped.size());
					if (listener != null) {
						listener.onTransformSuccess("wrapped " + method.getLongName());
					}
				}
			}
		}
	}

	private void wrap(CtClass ctClass, CtMethod method, int index) throws Exception {
		String copyName = "_log4x$" + method.getName() + "$" + index;
		// The copy keeps the original body; apart from the static bit, its original modifiers are
		// replaced by private.
		CtMethod copy = CtNewMethod.copy(method, copyName, ctClass, null);
		copy.setModifiers(Modifier.PRIVATE | (method.getModifiers() & Modifier.STATIC));
		ctClass.addMethod(copy);

		int count = method.getParameterTypes().length;
		String[] paramNames = new String[count];
		for (int i = 0; i < count; i++) {
			// $1 to $n are Javassist's names for the parameters, so the copy receives exactly the
			// arguments the caller passed.
			paramNames[i] = "$" + (i + 1);
		}
		WrappedStringBuilder body = new WrappedStringBuilder();
		// The before-call code sits at the top of the block, outside the try, so any local it
		// declares is visible in the catch code as well.
		body.appendln("{").appendln(beforeInvoke(method, paramNames));
		StringBuilder args = new StringBuilder();
		for (String name : paramNames) {
			args.append(args.length() == 0 ? "" : ", ").append(name);
		}
		// Javassist gives primitive and array names in source form, such as "int" or
		// "java.lang.String[]", and these are used directly as the type of _ret.
		String retType = method.getReturnType().getName();
		body.appendln("try {");
		if ("void".equals(retType)) {
			body.appendln(copyName + "(" + args + ");");
			body.appendln(addAfterInvoke(method, retType, null));
		} else {
			body.appendln(retType + " _ret = " + copyName + "(" + args + ");");
			body.appendln(addAfterInvoke(method, retType, "_ret"));
			body.appendln("return _ret;");
		}
		// There is no newline after the try block, so each catch clause follows "}" on the same
		// line.
		body.append("}");
		// Declared exception types are caught first and Throwable last; each clause runs the
		// exception hook once and rethrows the same object.
		for (CtClass exType : method.getExceptionTypes()) {
			appendCatch(body, method, exType.getName());
		}
		appendCatch(body, method, "java.lang.Throwable");
		body.appendln("}");
		method.setBody(body.toString());
	}

	private void appendCatch(WrappedStringBuilder body, CtMethod method, String exType) {
		body.appendln(" catch (" + exType + " e) {");
		body.appendln(addInExceptionCatch(method, exType, "e"));
		body.append("throw e; }");
	}

	/** 调用前代码；newParamNames 是调用副本时使用的实参，子类可以替换 */
	String beforeInvoke(CtMethod method, String[] newParamNames) {
		// This is called before the argument list is built from newParamNames, so a subclass in
		// this package that replaces entries changes what is passed to the copy.
		return addBeforeInvoke(method);
	}

	public boolean hasClassAttribute(String key) {
		return classAttributes.containsKey(key);
	}

	public Object getClassAttr(String key) {
		return classAttributes.get(key);
	}

	public Object getClassAttribute(String key) {
		return classAttributes.get(key);
	}

	public String getClassAttrString(String key) {
		Object value = classAttributes.get(key);
		return value == null ? null : value.toString();
	}

	public String getClassAttrStr(String key, String defaultValue) {
		String value = getClassAttrString(key);
		return value == null ? defaultValue : value;
	}

	public Double getClassAttrDouble(String key) {
		Object value = classAttributes.get(key);
		// A value that is not numeric makes Double.valueOf throw NumberFormatException.
		return value == null ? null : Double.valueOf(value.toString());
	}

	@Override
	public void setAttribute(String namespace, String key, Object value) {
		// ("ps", "x") is stored under "ps.x", while (null, "callType") is stored under "callType".
		classAttributes.put(namespace == null ? key : namespace + "." + key, value);
	}

	@Override
	public Object getAttribute(String namespace, String key) {
		return classAttributes.get(namespace == null ? key : namespace + "." + key);
	}
}
