/*
 * Checks which java.lang.String methods a TransformMethodInfo header selects, using Javassist's
 * view of the class from the default pool.
 */
package com.ai.aif.log4x.agent.trans;

import com.ai.aif.log4x.agent.deps.javassist.ClassPool;
import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Method headers as the adapters write them select the right methods.
 */
public class TransformMethodInfoIT {

	/**
	 * Lists the name plus JVM descriptor of each declared String method that the header matches,
	 * so results compare as plain strings.
	 */
	private static List<String> matching(String header) throws Exception {
		CtClass string = ClassPool.getDefault().get("java.lang.String");
		TransformMethodInfo info = new TransformMethodInfo(header);
		List<String> found = new ArrayList<String>();
		for (CtMethod m : string.getDeclaredMethods()) {
			if (info.matches(m)) {
				found.add(m.getName() + m.getSignature());
			}
		}
		return found;
	}

	@Test
	public void headersWithModifiersThrowsSemicolonsAndLineBreaks() throws Exception {
		// Modifiers, parameter names, a line break, a throws clause and a trailing semicolon are
		// all ignored. The parameter types pick the (String, int) overload.
		assertEquals("[indexOf(Ljava/lang/String;I)I]",
				matching("public int indexOf(String str,\n\t int fromIndex) throws java.lang.Exception, RuntimeException;").toString());
		assertEquals("[valueOf([C)Ljava/lang/String;]", matching("static java.lang.String valueOf(char[] data)").toString());
		// C-style brackets after the parameter name give the same char[] type.
		assertEquals("[valueOf([C)Ljava/lang/String;]", matching("valueOf(char data[])").toString());
		assertEquals("[]", matching("void indexOf(java.lang.Object str)").toString());
	}

	@Test
	public void bareNameMatchesEveryOverload() throws Exception {
		// Without parentheses every overload of the name matches; String declares two
		// regionMatches.
		assertEquals(2, matching("regionMatches").size());
	}
}
