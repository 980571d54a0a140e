/*
 * Builds Javassist source for a static getRemoteIP method and compiles it into the generated class
 * named by CLZ_NAME. It also produces the call expression that instrumented request code uses to
 * reach that method. enrichClass adds the method body from remoteIpMethodBody.
 * getInvokeRemoteIpMethodCode hard-codes the package com.ai.aif.log4x.agent.addition.dynamic, so
 * the emitted call resolves only if the enriched class is defined in that package.
 */
package com.ai.aif.log4x.agent.addition;

import com.ai.aif.log4x.agent.deps.javassist.CannotCompileException;
import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * @Desc 为HttpUtils类动态添加方法
 **/
public class HttpUtilsCreator extends BaseAdditionClzCreator {

    /**
     * Used both as the simple class name and inside the call string, so renaming it changes both
     * together.
     */
    public static final String CLZ_NAME = "HttpUtils";

    @Override
    public void enrichClass(CtClass currentClass) throws CannotCompileException {
        // CtMethod.make compiles the source text against currentClass, so a syntax error in the
        // generated body surfaces here as CannotCompileException.
        currentClass.addMethod(CtMethod.make(remoteIpMethodBody(), currentClass));
    }

    @Override
    public String defineSimpleClassName() {
        return CLZ_NAME;
    }

    /**
     * 用于在HttpServletRequest插装方法中插入一个方法调用代码，用于输出request 对应的remote IP地址
     *
     * @param requestParamName
     *            用于放置HttpServletRequest的变量的名称
     */
    public static String getInvokeRemoteIpMethodCode(String requestParamName) {
        WrappedStringBuilder sb = new WrappedStringBuilder();
        // For requestParamName "req" this yields
        // "com.ai.aif.log4x.agent.addition.dynamic.HttpUtils.getRemoteIP(req)" with no trailing
        // semicolon, so callers must embed it as an expression.
        sb.append(
                "com.ai.aif.log4x.agent.addition.dynamic.").append(CLZ_NAME).append(".getRemoteIP(")
                .append(requestParamName).append(")");
        return sb.toString();
    }

    private String remoteIpMethodBody() {
        final WrappedStringBuilder methodBody = new WrappedStringBuilder();
        // The parameter type is javax.servlet.http.HttpServletRequest, so the servlet API must be
        // resolvable when this source is compiled.
        methodBody.appendln("public static String getRemoteIP(javax.servlet.http.HttpServletRequest request) {");
        methodBody.appendln(" try{");
        // Sources are tried in a fixed order, X-Forwarded-For first and getRemoteAddr last. Each
        // later source is read only when the current value is null, empty or "unknown" in any
        // letter case.
        methodBody.appendln("     String ip = request.getHeader(\"X-Forwarded-For\");");
        methodBody.appendln("     if(ip == null || ip.length() == 0 || \"unknown\".equalsIgnoreCase(ip)){");
        methodBody.appendln("        ip = request.getHeader(\"Proxy-Client-IP\");");
        methodBody.appendln("     }");
        methodBody.appendln("     if(ip == null || ip.length() == 0 || \"unknown\".equalsIgnoreCase(ip)){");
        methodBody.appendln("        ip = request.getHeader(\"WL-Proxy-Client-IP\");");
        methodBody.appendln("     }");
        methodBody.appendln("     if(ip == null || ip.length() == 0 || \"unknown\".equalsIgnoreCase(ip)){");
        methodBody.appendln("        ip = request.getHeader(\"HTTP_CLIENT_IP\");");
        methodBody.appendln("     }");
        methodBody.appendln("     if(ip == null || ip.length() == 0 || \"unknown\".equalsIgnoreCase(ip)){");
        methodBody.appendln("        ip = request.getHeader(\"HTTP_X_FORWARDED_FOR\");");
        methodBody.appendln("     }");
        methodBody.appendln("     if(ip == null || ip.length() == 0 || \"unknown\".equalsIgnoreCase(ip)){");
        methodBody.appendln("        ip = request.getRemoteAddr();");
        methodBody.appendln("     }");
        methodBody.appendln("     if(!com.ai.aif.log4x.util.Strings.isBlank(ip)){");
        methodBody.appendln("     String[] ips = ip.split(\",\");");
        methodBody.appendln("        ip = ips[0];");
        methodBody.appendln("     }");
        methodBody.appendln("     return ip;");
        // Any exception returns Strings.EMPTY rather than propagating into the instrumented
        // request code.
        methodBody.appendln(" }catch(Exception ex){");
        methodBody.appendln("     return com.ai.aif.log4x.util.Strings.EMPTY;");
        methodBody.appendln(" }");
        methodBody.appendln("}");

        return methodBody.toString();
    }
}
