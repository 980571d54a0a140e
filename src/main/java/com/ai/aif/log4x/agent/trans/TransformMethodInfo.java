/*
 * Turns one configured header into a method name and, when parentheses are present, a list of
 * qualified parameter types; matches then compare a CtMethod by name and by exact parameter types
 * in order. Parsing collapses whitespace, strips generic arguments, and rewrites varargs and array
 * brackets written after the name into array types.
 */
package com.ai.aif.log4x.agent.trans;

import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.deps.javassist.NotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一个方法头，如适配器所写："public static void writeObject(Class clazz, String key) throws X;"，
 * 修饰符、返回类型、参数名、throws 和末尾的分号都可有可无；只写方法名时匹配该名字的所有重载。
 * 未限定包名的参数类型为 java.lang 下的类型
 */
public class TransformMethodInfo {

	/**
	 * Primitive type names are never given the java.lang prefix.
	 */
	private static final List<String> PRIMITIVES = Arrays.asList(
			"boolean", "byte", "char", "short", "int", "long", "float", "double");

	private final String name;

	/** 参数类型的全名，null 表示只给了方法名 */
	private final List<String> paramTypes;

	public TransformMethodInfo(String header) {
		String h = header.replaceAll("\\s+", " ").trim();
		if (h.endsWith(";")) {
			h = h.substring(0, h.length() - 1).trim();
		}
		int open = h.indexOf('(');
		if (open < 0) {
			name = lastToken(h);
			paramTypes = null;
			return;
		}
		name = lastToken(h.substring(0, open));
		paramTypes = new ArrayList<String>();
		// Generic arguments are removed before splitting on commas, so commas inside them do not
		// split parameters. For example, "java.util.Map<String, java.util.List<Integer>> m" loses
		// "<Integer>" in this pass and "<String, java.util.List>" in the loop, leaving
		// "java.util.Map m".
		String params = h.substring(open + 1, h.lastIndexOf(')')).replaceAll("<[^<>]*>", "");
		while (params.contains("<")) {
			params = params.replaceAll("<[^<>]*>", "");
		}
		for (String param : params.split(",")) {
			// "int... n" becomes "int[]  n" and then the type int[]; "String [] a" becomes
			// "String[] a"; the string "final " is removed wherever it appears.
			param = param.replace("final ", "").replace("...", "[] ").replace(" [", "[").trim();
			if (param.length() == 0) {
				continue;
			}
			String[] tokens = param.split(" ");
			String type = tokens[0];
			// Brackets written after the parameter name move onto the type: in "String args[]" the
			// last token is "args[]", so the type becomes String[].
			if (tokens.length > 1 && tokens[tokens.length - 1].endsWith("]")) {
				String last = tokens[tokens.length - 1];
				type += last.substring(last.indexOf('['));
			}
			paramTypes.add(qualify(type));
		}
	}

	private static String lastToken(String s) {
		// Splitting on a single space works because all whitespace has already collapsed: "public
		// static void writeObject" gives writeObject.
		String[] tokens = s.trim().split(" ");
		return tokens[tokens.length - 1];
	}

	private static String qualify(String type) {
		int dims = type.indexOf('[');
		String base = dims < 0 ? type : type.substring(0, dims);
		// For example, "String[][]" has base String, which gets the prefix and becomes
		// java.lang.String[][].
		if (!base.contains(".") && !PRIMITIVES.contains(base)) {
			base = "java.lang." + base;
		}
		return base + (dims < 0 ? "" : type.substring(dims));
	}

	public boolean matches(CtMethod method) throws NotFoundException {
		if (!name.equals(method.getName())) {
			return false;
		}
		// A bare name matches every overload, while "m()" yields an empty list and matches only
		// the no-argument overload.
		if (paramTypes == null) {
			return true;
		}
		CtClass[] types = method.getParameterTypes();
		if (types.length != paramTypes.size()) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// Replacing '$' on both sides lets a nested type match whether it is written with '.'
			// or with '$'.
			if (!types[i].getName().replace('$', '.').equals(paramTypes.get(i).replace('$', '.'))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return name + (paramTypes == null ? "" : paramTypes.toString());
	}
}
