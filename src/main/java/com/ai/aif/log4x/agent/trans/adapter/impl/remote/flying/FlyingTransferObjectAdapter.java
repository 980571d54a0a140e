/*
 * Rewrites FlyingTransferObject itself, adding a public String field for the trace context and two
 * methods that move it into and out of the args array. The context rides in args as a trailing
 * String prefixed with $LOG4X$. The sender fills the field, the server handler calls the save
 * method before handling and the remove method afterwards, and the queue worker strips the
 * trailing element before invoking the target. Unlike the switch adapters, it implements the
 * adapter interface directly and ignores method headers and attributes.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.remote.flying;

import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtField;
import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.TransformListener;
import com.ai.aif.log4x.agent.trans.TransformMethodInfo;
import com.ai.aif.log4x.agent.trans.adapter.JavaSisstAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

import java.util.List;

/**
 * Carry the context implicitly by add a field to FlyingTransferObject,
 * which is passed to remoting client/server when using flyingserver
 */
public class FlyingTransferObjectAdapter implements JavaSisstAdapter {

	/**
	 * Optional; when it is unset, transform success is simply not reported.
	 */
	private TransformListener listener;
	
	@Override
	public void accept(CtClass target) throws Exception {
		
		// 1. field holding the log4x context
	    CtField log4xCnxField = CtField.make("public String _log4xCnx;", target);
		// The field is public so code injected into other classes, such as the socket and handler
		// adapters, can read and write it directly.
		target.addField(log4xCnxField);
		if(listener != null){
			// Only the field addition is reported; the two added methods produce no listener call.
			listener.onTransformSuccess("Add new field");
		}
		// 2. append the log4x context to args
		WrappedStringBuilder body = new WrappedStringBuilder();
		// A null context leaves args untouched; null args become a one-element array holding only
		// the marked context.
		body.appendln("public void _saveContextInArgs(java.lang.String context){");
		body.appendln("  if(context == null)");
		body.appendln("      return;");
		body.appendln("  try {");
		body.appendln("      if (args == null)");
		body.appendln("          args = new Object[]{\"$LOG4X$\" + context};");
		body.appendln("      else {");
		body.appendln("          Object[] objs = new Object[args.length + 1];");
		// If the last element already carries the marker, the method returns without change, so
		// saving twice does not append a second context.
		body.appendln("          if(args.length > 0 && (args[args.length-1] instanceof java.lang.String) && ((java.lang.String)args[args.length-1]).startsWith(\"$LOG4X$\")){");
		body.appendln("              return;");
		body.appendln("          }");
		body.appendln("          System.arraycopy(args, 0, objs, 0, args.length);");
		// For example, args of length 2 become length 3, with "$LOG4X$" plus the context in the
		// last slot.
		body.appendln("          objs[objs.length-1] = \"$LOG4X$\" + context;");
		body.appendln("          args = objs;");
		body.appendln("      }");
		body.appendln("  }catch (Exception e){");
		body.appendln("      com.ai.aif.log4x.agent.deps.logging.tinylog.Logger.error(\"Append context error \"+e.getMessage());");
		body.appendln("  }");
		body.appendln("}");
		// Inside these bodies args resolves against the target class, so the generated code
		// assumes it has an Object[] field of that name.
		CtMethod addLog4xCnx = CtMethod.make(body.toString(), target);
		target.addMethod(addLog4xCnx);
	  
		// 3. remove the appended log4x context from args
		body = new WrappedStringBuilder();
		body.appendln("public void _removeContextInArgs() {");
		// Only the last element is checked and removed, and only when it carries the marker, so
		// args without a context are left as they were.
		body.appendln("    if (args == null || args.length == 0)");
		body.appendln("        return;");
		body.appendln("  try {");
		body.appendln("        if ((args[args.length - 1] instanceof java.lang.String) &&");
		body.appendln("                ((java.lang.String) args[args.length - 1]).startsWith(\"$LOG4X$\")){");
		body.appendln("            Object[] tmp = new Object[args.length-1];");
		body.appendln("            System.arraycopy(args, 0, tmp, 0, tmp.length);");
		body.appendln("            args = tmp;");
		body.appendln("        }");
		body.appendln("  }catch (Exception e){");
		body.appendln("      com.ai.aif.log4x.agent.deps.logging.tinylog.Logger.error(\"Remove context from args error \"+e.getMessage());");
		body.appendln("  }");
		body.appendln("}");
		CtMethod removeLog4xCnx = CtMethod.make(body.toString(), target);
		target.addMethod(removeLog4xCnx);
	}



	@Override
	public void setListener(TransformListener listener) {
		this.listener = listener;
		
	}

	public void setAttribute(String namespace, String key, Object value) {}

	public Object getAttribute(String namespace, String key) {
		return null;
	}

	@Override
	public void setMethodHeaderToInject(List<TransformMethodInfo> methods) {
	}
	

}
