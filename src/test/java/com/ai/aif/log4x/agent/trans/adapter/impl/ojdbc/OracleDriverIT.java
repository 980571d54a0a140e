/*
 * Loads three ojdbc driver classes and checks, by reflection, that each gained one renamed copy
 * for every method header its adapter lists. check strips the _log4x$ prefix and any numeric $n
 * suffix from each copy's name and appends the parameter type names. It then compares the result
 * with the string form of TransformMethodInfo for each header.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.ojdbc;

import com.ai.aif.log4x.agent.trans.TransformMethodInfo;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * No Oracle server here; the real ojdbc8 classes load and link under the agent with every listed method wrapped.
 */
public class OracleDriverIT {

	@Test
	public void everyListedMethodIsWrapped() throws Exception {
		check("PhysicalConnection", new PhysicalConnectionAdapter().getInjectedMethodHeaders());
		check("OraclePreparedStatement", new OraclePreparedStatementAdapter().getInjectedMethodHeaders());
		check("OracleStatement", new OracleStatementAdapter().getInjectedMethodHeaders());
	}

	private static void check(String name, String[] headers) throws Exception {
		Class<?> c = Class.forName("oracle.jdbc.driver." + name, true, OracleDriverIT.class.getClassLoader());
		Set<String> copies = new HashSet<String>();
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().startsWith("_log4x$")) {
				List<String> types = new ArrayList<String>();
				for (Class<?> t : m.getParameterTypes()) {
					types.add(t.getTypeName());
				}
				// For example, _log4x$executeQuery$2 with one String parameter becomes
				// executeQuery[java.lang.String].
				copies.add(m.getName().replaceAll("^_log4x\\$|\\$\\d+$", "") + types);
			}
		}
		for (String header : headers) {
			assertTrue(name + " " + header + " " + copies, copies.contains(new TransformMethodInfo(header).toString()));
		}
		// The size check proves no unlisted method was copied. copies is a set, so two copies that
		// reduce to the same string count once.
		assertEquals(headers.length, copies.size());
	}
}
