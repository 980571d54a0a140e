/*
 * Generates Javassist source snippets that wrap cache-client methods in log4x traces. The before
 * snippet fills in and starts the current trace, the after snippet finishes it as successful, and
 * the catch snippet records the throwable and finishes it as failed. Each snippet acts only when
 * the trace has a non-blank parent id. Subclasses supply a map from method key to comma-separated
 * argument labels, which generateReqBody uses to render the call's arguments into the request
 * body. Keys built from Class objects and from CtClass at instrumentation time must produce
 * identical strings, or the lookup misses.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.aicache;

import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

import java.util.Map;

public abstract class AbstractAiCacheAdapter extends AbsJavassistSwitchAdapter {

    /**
     * Called once per generateReqBody, so each instrumented method triggers a fresh map build.
     */
    abstract Map<String, String> generateMethodParamsMap();

    /**
     * The key is the name plus "#" and each type name: ("hget", String, String, String) gives
     * "hget#java.lang.String#java.lang.String#java.lang.String". getCanonicalName renders arrays
     * as "java.lang.String[]", matching CtClass naming rather than "[Ljava.lang.String;".
     */
    String generateMethodKey(String methodName, Class... parameterTypes) {
        StringBuilder methodKeyBuilder = new StringBuilder(methodName);
        for (Class clz : parameterTypes) {
            methodKeyBuilder.append("#").append(clz.getCanonicalName());
        }
        return methodKeyBuilder.toString();
    }

    /**
     * This is the CtClass counterpart of generateMethodKey; for a primitive such as long it yields
     * "long", the same as long.class.getCanonicalName().
     */
    private String generateMethodKeyCt(String methodName, CtClass... parameterTypes) {
        StringBuilder methodKeyBuilder = new StringBuilder(methodName);
        for (CtClass clz : parameterTypes) {
            methodKeyBuilder.append("#").append(clz.getName());
        }
        return methodKeyBuilder.toString();
    }

    /**
     * Emits code that appends "label:value," for each label, pairing label i with Javassist's
     * positional argument $(i+1), then drops the trailing comma. For example,
     * readString("USER","42") with labels "dataType,key" gives "dataType:USER,key:42".
     */
    private String generateReqBody(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();

        Map<String, String> methodMap = generateMethodParamsMap();

        try {
            String methodKey = generateMethodKeyCt(method.getName(), method.getParameterTypes());

            String paramNameStr = methodMap.get(methodKey);
            // An unmatched method key makes the generated code log that key at runtime.
            if (paramNameStr == null || "".equals(paramNameStr)) {
                buf.appendln(
                        "com.ai.aif.log4x.logging.tinylog.Logger.error(\"Log4x aiCacheAdapter match method error,methodKey:\"+ \""
                                + methodKey + "\");");
            }

            String[] paramNameArray = paramNameStr.split(",");

            if (paramNameArray.length > 0) {
                buf.appendln("StringBuilder reqBodySB = new StringBuilder();");
                for (int i = 0; i < paramNameArray.length; i++) {
                    buf.appendln("reqBodySB.append(\"" + paramNameArray[i] + ":\"+ $" + (i + 1) + "+\",\");");
                }
                buf.appendln("String reqBodyStr = reqBodySB.toString();");
                buf.appendln("if(reqBodyStr.length()>0){ ");
                // The length check guards substring; the -1 removes the comma after the last pair.
                buf.appendln("    trace.setReqBody(reqBodyStr.substring(0,reqBodyStr.length()-1));");
                buf.appendln("}");
            }
        } catch (Exception ex) {
            buf.appendln(
                    "com.ai.aif.log4x.logging.tinylog.Logger.error(\"Log4x aiCacheAdapter generateReqBody error\");");
            return buf.toString();
        }

        return buf.toString();
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();

        // The condition mirrors addBeforeInvoke, so only traces that were started are finished.
        // vName is the caught exception's variable name.
        buf.appendln("if(com.ai.aif.log4x.util.Strings.isNotBlank(com.ai.aif.log4x.Log4xManager.client().getTrace().getParentId())) {");
        buf.appendln("    trace.setThrowable(" + vName + ");");
        buf.appendln("    com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
        buf.appendln("}");

        return buf.toString();
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();

        // The local is named trace because the req-body lines and the catch snippet refer to it by
        // that name.
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        buf.appendln("if(com.ai.aif.log4x.util.Strings.isNotBlank(trace.getParentId())) {");
        // The service name is the declaring class abbreviated by ClassUtils to 20, then ".", then
        // the method name. Class and method names are baked in as literals here.
        buf.appendln("    trace.setServiceName(" + "com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(\""
                + method.getDeclaringClass().getName() + "\", 20) + \".\" + \"" + method.getName() + "\");");
        buf.appendln("    trace.setCallType(\"AICACHE\");");
        buf.appendln("    trace.setProtocol(\"SOCKET\");");

        String reqBodyStr = generateReqBody(method);
        if (!"".equals(reqBodyStr)) {
            buf.append(reqBodyStr);
        }

        // Started only after the service name, call type, protocol and request body are all set.
        buf.appendln("    com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        buf.appendln("}");
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();

        buf.appendln("if(com.ai.aif.log4x.util.Strings.isNotBlank(com.ai.aif.log4x.Log4xManager.client().getTrace().getParentId())) {");
        // true marks a normal return; the catch snippet passes false.
        buf.appendln("   com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
        buf.appendln("}");
        return buf.toString();
    }

    /**
     * Returns true only for an exact match on the eight primitive names or their one-dimensional
     * array forms.
     */
    private boolean checkIsBaseType(String returnType) {
        String baseTypeArray[] = {"short", "int", "long", "double", "float", "char", "byte", "boolean",
                "short[]", "int[]", "long[]", "double[]", "float[]", "char[]", "byte[]", "boolean[]"};

        for (String baseType : baseTypeArray) {
            if (baseType.equals(returnType)) {
                return true;
            }
        }

        return false;
    }
}
