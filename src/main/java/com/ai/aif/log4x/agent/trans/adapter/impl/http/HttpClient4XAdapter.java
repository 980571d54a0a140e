/*
 * Builds Javassist snippets that trace an outgoing HTTP request through the doExecute signature
 * below. The before code fills a local trace with the service name, the URL and, when it can be
 * re-read, the request body. It then starts the trace and attaches the trace context to the
 * request as a header. The after code records the response status and finishes the trace.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.http;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * 4.x版本http客户端
 */
public class HttpClient4XAdapter extends BaseJavassistAdapter {
    public String[] getInjectedMethodHeaders() {
        // In the snippets, $1 is the target host and $2 is the request.
        return new String[]{ "org.apache.http.client.methods.CloseableHttpResponse doExecute(org.apache.http.HttpHost target, org.apache.http.HttpRequest request,  org.apache.http.protocol.HttpContext context)" };
    }

    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        buf.appendln("trace.setCallType(\"HTTP\");");

        // A request that exposes a URI uses that URI's path as the service name. Otherwise the
        // request-line URI is cut at the first '?', so "/api/x?a=1" gives "/api/x", and the URL is
        // the host text followed by the full URI.
        buf.appendln("if ($2 instanceof org.apache.http.client.methods.HttpUriRequest) {");
        buf.appendln("org.apache.http.client.methods.HttpUriRequest req = (org.apache.http.client.methods.HttpUriRequest)$2;");
        buf.appendln("trace.setServiceName(req.getURI().getPath());");
        buf.appendln("trace.setUrl(req.getURI().toString());");
        buf.appendln("} else {");
        buf.appendln("trace.setServiceName($2.getRequestLine().getUri().split(\"\\\\?\")[0]);");
        buf.appendln("trace.setUrl($1 + $2.getRequestLine().getUri());");
        buf.appendln("}");

        // 收集请求参数
        buf.appendln("if($2 instanceof org.apache.http.client.methods.HttpEntityEnclosingRequestBase && ((org.apache.http.client.methods.HttpEntityEnclosingRequestBase)$2).getEntity() != null && ((org.apache.http.client.methods.HttpEntityEnclosingRequestBase)$2).getEntity().isRepeatable()){");
        buf.appendln("   java.io.BufferedReader br = null;");
        buf.appendln("   try{");
        buf.appendln("      br = new java.io.BufferedReader(new java.io.InputStreamReader(((org.apache.http.client.methods.HttpEntityEnclosingRequestBase)$2).getEntity().getContent()));");
        buf.appendln("      String line = null;");
        buf.appendln("      StringBuilder lines = new StringBuilder();");
        buf.appendln("      while ((line = br.readLine()) != null) {");
        buf.appendln("             lines.append(line);");
        buf.appendln("      }");
        buf.appendln("      trace.setReqBody(lines.toString());");
        // The finally block always closes the reader and ignores any error thrown by close.
        buf.appendln("   }finally {");
        buf.appendln("      if (null != br) {");
        buf.appendln("         try {         ");
        buf.appendln("            br.close();");
        buf.appendln("         } catch (Exception ex) {");
        buf.appendln("         }             ");
        buf.appendln("      }");
        buf.appendln("   }");
        buf.appendln("}");

        // The context string is read only after startTrace and is then set as a header named by
        // TRACE_CONTEXT_NAME.
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

        // 传入追踪参数
        buf.appendln("String traceContext = com.ai.aif.log4x.Log4xManager.client().getTraceContextString();");
        buf.appendln("$2.addHeader(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME, traceContext);");

        return buf.toString();
    }

    @Override
    protected String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // The status code becomes text by concatenation, so 404 is stored as "404".
        buf.appendln("trace.setRetCode(\"\"+" + retName + ".getStatusLine().getStatusCode());");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
        return buf.toString();
    }

}
