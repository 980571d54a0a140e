/*
 * Instruments a MySQL PreparedStatement. The three execute methods get the shared JDBC tracing
 * from AbsJdbcStatementAdapter, while each setter gets an after-call snippet that records its
 * parameter index and value in the Log4x client. Every hook dispatches on the method name, so any
 * name starting with "execute" is traced and every other hooked name is handled as a setter. The
 * traced SQL text is read from the statement instance rather than from an argument.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.mysql;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJdbcStatementAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 *
 * MySQL PreparedStatement 发起callee link, 并记录set方法设置的SQL参数
 * 
 */
public class PreparedStatementAdapter extends AbsJdbcStatementAdapter {
	public String[] getInjectedMethodHeaders() {
		return new String[] {
			"boolean execute()", 
			"java.sql.ResultSet executeQuery()",
			"int executeUpdate()",
			"void setBoolean(int parameterIndex, boolean x)", 
			"void setByte(int parameterIndex, byte x)", 
			"void setShort(int parameterIndex, short x)", 
			"void setInt(int parameterIndex, int x)", 
			"void setLong(int parameterIndex, long x)", 
			"void setFloat(int parameterIndex, float x)", 
			"void setDouble(int parameterIndex, double x)", 
			"void setBigDecimal(int parameterIndex, java.math.BigDecimal x)", 
			"void setString(int parameterIndex, String x)", 
			"void setBytes(int parameterIndex, byte[] x)", 
			"void setDate(int parameterIndex, java.sql.Date x)", 
			"void setTime(int parameterIndex, java.sql.Time x)", 
			"void setTimestamp(int parameterIndex, java.sql.Timestamp x)", 
			"void setObject(int parameterIndex, Object x)"
		};
	}
	
	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName){
		String methodName = method.getName();
		// Setters get no catch code of their own; only execute methods use the inherited snippet.
		if(methodName.startsWith("execute"))		return super.addInExceptionCatch(method, exName, vName);
		else					return null;
	}
	
	@Override
	public String addBeforeInvoke(CtMethod method){
		String methodName = method.getName();
		// Before-call code is likewise limited to execute methods.
		if(methodName.startsWith("execute"))		return super.addBeforeInvoke(method);
		else					return null;
	}
	
	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName){
		String methodName = method.getName();
		if(methodName.startsWith("execute")){
			return super.addAfterInvoke(method, retType, retName);
		}else{
			WrappedStringBuilder buf = new WrappedStringBuilder();
			// In Javassist source $1 is the parameter index and $2 the value. setString passes the
			// String unchanged, and setBytes builds a String from the bytes with the platform
			// default charset. Every other setter goes through String.valueOf, so setInt(2, 42)
			// records index 2 with "42".
			if(methodName.equals("setString"))		buf.appendln("com.ai.aif.log4x.Log4xManager.client().addSqlParam($1, $2);");
			else if(methodName.equals("setBytes"))	buf.appendln("com.ai.aif.log4x.Log4xManager.client().addSqlParam($1, new String($2));");
			else					buf.appendln("com.ai.aif.log4x.Log4xManager.client().addSqlParam($1, String.valueOf($2));");
			return buf.toString();
		}
	}
	
	/**
	 * $0 is the instrumented statement, so the snippet reads its originalSql field when the
	 * execute method runs.
	 */
	public String getSqlCode(CtMethod method) {
		// 这里直接取属性本来的SQL语句
		return "$0.originalSql";
	}
	
	public String getServiceName(CtMethod method){
		WrappedStringBuilder buf = new WrappedStringBuilder();
		String methodName = method.getName();
		// Maps each execute variant case-insensitively to its service name; any other name yields
		// an empty string.
		if("execute".equalsIgnoreCase(methodName)){
			buf.append("MySQL.PreparedStatement.execute");
		}else if("executeQuery".equalsIgnoreCase(methodName)){
			buf.append("MySQL.PreparedStatement.executeQuery");
		}else if("executeUpdate".equalsIgnoreCase(methodName)){
			buf.append("MySQL.PreparedStatement.executeUpdate");
		}
		return buf.toString();
	}
}
