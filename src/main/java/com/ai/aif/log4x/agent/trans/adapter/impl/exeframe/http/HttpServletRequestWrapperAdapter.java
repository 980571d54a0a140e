/*
 * Adds a public static getRemoteIP(HttpServletRequest) to the instrumented class to resolve the
 * client address. accept is the only method with an effect. Method headers, the listener and
 * attributes are ignored, and getAttribute returns null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.http;

import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.TransformListener;
import com.ai.aif.log4x.agent.trans.TransformMethodInfo;
import com.ai.aif.log4x.agent.trans.adapter.JavaSisstAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

import java.util.List;

public class HttpServletRequestWrapperAdapter implements JavaSisstAdapter {

    @Override
    public void setMethodHeaderToInject(List<TransformMethodInfo> methods) {

    }

    @Override
    public void accept(CtClass ctClass) throws Exception {
        // adds a static getRemoteIP(request) helper that resolves the client address through proxy headers
        WrappedStringBuilder body = new WrappedStringBuilder();
        // Headers are tried in a fixed order. Each one is read only while the value so far is
        // null, empty or "unknown" in any letter case. getRemoteAddr is the last resort.
        body.appendln("public static String getRemoteIP(javax.servlet.http.HttpServletRequest request) {");
        body.appendln(" try{");
        body.appendln("     String ip = request.getHeader(\"X-Forwarded-For\");");
        body.appendln("     if(ip == null || ip.length() == 0 || \"unknown\".equalsIgnoreCase(ip)){");
        body.appendln("        ip = request.getHeader(\"Proxy-Client-IP\");");
        body.appendln("     }");
        body.appendln("     if(ip == null || ip.length() == 0 || \"unknown\".equalsIgnoreCase(ip)){");
        body.appendln("        ip = request.getHeader(\"WL-Proxy-Client-IP\");");
        body.appendln("     }");
        body.appendln("     if(ip == null || ip.length() == 0 || \"unknown\".equalsIgnoreCase(ip)){");
        body.appendln("        ip = request.getHeader(\"HTTP_CLIENT_IP\");");
        body.appendln("     }");
        body.appendln("     if(ip == null || ip.length() == 0 || \"unknown\".equalsIgnoreCase(ip)){");
        body.appendln("        ip = request.getHeader(\"HTTP_X_FORWARDED_FOR\");");
        body.appendln("     }");
        body.appendln("     if(ip == null || ip.length() == 0 || \"unknown\".equalsIgnoreCase(ip)){");
        body.appendln("        ip = request.getRemoteAddr();");
        body.appendln("     }");
        // A forwarded list keeps only its first entry, so A,B,C yields A. The split does not trim
        // spaces. A blank value skips the split and is returned as it is.
        body.appendln("     if(!com.ai.aif.log4x.util.Strings.isBlank(ip)){");
        body.appendln("     String[] ips = ip.split(\",\");");
        body.appendln("        ip = ips[0];");
        body.appendln("     }");

        body.appendln("     return ip;");
        // Any exception while reading the request makes the helper return the empty-string
        // constant instead of propagating.
        body.appendln(" }catch(Exception ex){");
        body.appendln("     return com.ai.aif.log4x.util.Strings.EMPTY;");
        body.appendln(" }");

        body.appendln("}");
        // CtMethod.make compiles the source in the context of ctClass, so every name it uses must
        // resolve there before the method is added.
        ctClass.addMethod(CtMethod.make(body.toString(), ctClass));
    }

    @Override
    public void setListener(TransformListener listener) {

    }

    @Override
    public void setAttribute(String namespace, String key, Object value) {

    }

    @Override
    public Object getAttribute(String namespace, String key) {
        return null;
    }
}
