/*
 * Rewrites the configured classes as the JVM loads them. For each class loader it keeps one
 * Javassist ClassPool that searches that loader and then the agent's loader. When a pool is first
 * built, it defines the helper classes and runs every adapter that is not a BaseJavassistAdapter
 * on each configured class the loader can find, remembering those class names. When such a class
 * later loads, transform returns the bytes already rewritten; every other configured class is
 * parsed from the incoming bytes and handed to a newly built adapter. Returning null tells the JVM
 * to keep the class as it is.
 */
package com.ai.aif.log4x.agent.trans;

import com.ai.aif.log4x.agent.addition.BaseAdditionClzCreator;
import com.ai.aif.log4x.agent.addition.HttpUtilsCreator;
import com.ai.aif.log4x.agent.deps.javassist.ClassPool;
import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.LoaderClassPath;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;
import com.ai.aif.log4x.agent.trans.adapter.JavaSisstAdapter;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.config.Log4xConfig;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 按配置改写加载中的类：每个类加载器一个 ClassPool，保留改写过的类，
 * 只添加成员的适配器在 pool 建立时即作用，动态辅助类在 pool 建立时定义
 */
public class Log4xTransformer implements ClassFileTransformer {

	private static final BaseAdditionClzCreator[] CREATORS = { new HttpUtilsCreator() };

	private final Log4xConfig config;

	/**
	 * One pool per loader, with the loader held as a weak key.
	 */
	private final Map<ClassLoader, ClassPool> pools = new WeakHashMap<ClassLoader, ClassPool>();

	/** 各 pool 中已由只添加成员的适配器改写、尚未交给 JVM 的类 */
	private final Map<ClassPool, Set<String>> preApplied = new WeakHashMap<ClassPool, Set<String>>();

	public Log4xTransformer(Log4xConfig config) {
		this.config = config;
	}

	@Override
	public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain domain,
			byte[] classfileBuffer) {
		// Classes from the bootstrap loader and classes with no name are never rewritten.
		if (loader == null || internalName == null) {
			return null;
		}
		String className = internalName.replace('/', '.');
		Map<String, Object> entry = config.getClasses().get(className);
		if (entry == null) {
			return null;
		}
		try {
			// Transform can run on several class-loading threads at once, and the maps and pools
			// are not thread-safe, so all pool work is serialized here.
			synchronized (this) {
				ClassPool pool = getPool(loader, domain);
				// remove means the pre-rewritten copy is used only once; a later call for the same
				// name parses the incoming bytes instead.
				if (preApplied.get(pool).remove(className)) {
					return pool.get(className).toBytecode();
				}
				CtClass ctClass = pool.makeClass(new ByteArrayInputStream(classfileBuffer));
				createAdapter(entry, className).accept(ctClass);
				return ctClass.toBytecode();
			}
		} catch (Throwable e) {
			Logger.error(e, "Log4x: transform of {} failed, the class is left unchanged", className);
			return null;
		}
	}

	private ClassPool getPool(ClassLoader loader, ProtectionDomain domain) {
		ClassPool pool = pools.get(loader);
		if (pool != null) {
			return pool;
		}
		// Passing false leaves out the system path, so class lookup goes first to the defining
		// loader and then to the agent's loader.
		pool = new ClassPool(false);
		pool.appendClassPath(new LoaderClassPath(loader));
		pool.appendClassPath(new LoaderClassPath(Log4xTransformer.class.getClassLoader()));
		pools.put(loader, pool);
		Set<String> applied = new HashSet<String>();
		preApplied.put(pool, applied);
		// The helper classes are defined before any configured class from this loader is
		// rewritten; a failure, such as a name already defined there, is logged only at debug
		// level.
		for (BaseAdditionClzCreator creator : CREATORS) {
			try {
				creator.createClass(pool, loader, domain);
			} catch (Throwable e) {
				Logger.debug("Log4x: {} not defined in {}: {}", creator.defineSimpleClassName(), loader, e);
			}
		}
		for (Map.Entry<String, Map<String, Object>> e : config.getClasses().entrySet()) {
			String className = e.getKey();
			try {
				JavaSisstAdapter adapter = createAdapter(e.getValue(), className);
				// Only adapters that add members and are not wrappers run ahead of time, and only
				// for classes whose class file this loader can see.
				if (!(adapter instanceof BaseJavassistAdapter) && loader.getResource(className.replace('.', '/') + ".class") != null) {
					// pool.get reads the class through the loader path; the rewritten CtClass
					// stays in the pool for transform to emit later.
					adapter.accept(pool.get(className));
					applied.add(className);
				}
			} catch (Throwable ex) {
				// 该类加载时按常规路径再改写一次，那时再报告失败
				Logger.debug("Log4x: members not added to {} in advance: {}", className, ex);
			}
		}
		return pool;
	}

	@SuppressWarnings("unchecked")
	private JavaSisstAdapter createAdapter(Map<String, Object> entry, final String className) throws Exception {
		// The adapter class comes from the entry's "adapter" key and is instantiated through its
		// no-argument constructor; Class.forName resolves it from the agent's loader.
		JavaSisstAdapter adapter = (JavaSisstAdapter) Class.forName(String.valueOf(entry.get("adapter"))).newInstance();
		Object attributes = entry.get("attributes");
		if (attributes instanceof Map) {
			for (Map.Entry<String, Object> a : ((Map<String, Object>) attributes).entrySet()) {
				// Configured attributes become class attributes, meaning the namespace is null.
				adapter.setAttribute(null, a.getKey(), a.getValue());
			}
		}
		List<TransformMethodInfo> methods = new ArrayList<TransformMethodInfo>();
		Object headers = entry.get("methods");
		// A missing "methods" key, or one that is not a list, gives an empty list, and
		// BaseJavassistAdapter then falls back to its own default headers.
		for (Object header : headers instanceof List ? (List<Object>) headers : Collections.emptyList()) {
			methods.add(new TransformMethodInfo(String.valueOf(header)));
		}
		adapter.setMethodHeaderToInject(methods);
		// Each rewrite the adapter reports is logged at info level together with the class name.
		adapter.setListener(new TransformListener() {
			@Override
			public void onTransformSuccess(String message) {
				Logger.info("Log4x: {}: {}", className, message);
			}
		});
		return adapter;
	}
}
