/*
 * Defines a generated helper class in a chosen loader: createClass makes an empty class named
 * PACKAGE plus the subclass's simple name, lets enrichClass add its members, then defines it with
 * the given loader and protection domain.
 */
package com.ai.aif.log4x.agent.addition;

import com.ai.aif.log4x.agent.deps.javassist.CannotCompileException;
import com.ai.aif.log4x.agent.deps.javassist.ClassPool;
import com.ai.aif.log4x.agent.deps.javassist.CtClass;

import java.security.ProtectionDomain;

/**
 * 在一个类加载器中动态定义辅助类 com.ai.aif.log4x.agent.addition.dynamic.&lt;defineSimpleClassName()&gt;，
 * 由 enrichClass 添加成员
 */
public abstract class BaseAdditionClzCreator {

	public static final String PACKAGE = "com.ai.aif.log4x.agent.addition.dynamic";

	public abstract void enrichClass(CtClass currentClass) throws CannotCompileException;

	public abstract String defineSimpleClassName();

	/** 在 pool 中生成该类并定义到 loader 中 */
	public Class<?> createClass(ClassPool pool, ClassLoader loader, ProtectionDomain domain) throws Exception {
		CtClass ctClass = pool.makeClass(PACKAGE + "." + defineSimpleClassName());
		enrichClass(ctClass);
		// Defining the same name twice in one loader fails; Log4xTransformer calls this once per
		// new pool and logs any failure.
		return ctClass.toClass(loader, domain);
	}
}
