/*
 * Same tracing as StatementImplAdapter, but for StatementImpl methods named execute and
 * executeUpdate directly rather than their Internal variants, reporting the same service names.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.mysql;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJdbcStatementAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class StatementImpl_5_1_Adapter extends AbsJdbcStatementAdapter {
	public String[] getInjectedMethodHeaders() {
		return new String[] {
			"boolean execute(String sql, boolean returnGeneratedKeys)", 
			"java.sql.ResultSet executeQuery(String sql)",
			"long executeUpdate(String sql, boolean isBatch, boolean returnGeneratedKeys)"
		};
	}
	
	
	public String getSqlCode(CtMethod method) {
		// $1 is the SQL string, the first parameter of each hooked method.
		return "$1";
	}
	
	public String getServiceName(CtMethod method){
		WrappedStringBuilder buf = new WrappedStringBuilder();
		String methodName = method.getName();
		// Names match case-insensitively; anything else yields an empty service name.
		if("execute".equalsIgnoreCase(methodName)){
			buf.append("MySQL.StatementImpl.execute");
		}else if("executeQuery".equalsIgnoreCase(methodName)){
			buf.append("MySQL.StatementImpl.executeQuery");
		}else if("executeUpdate".equalsIgnoreCase(methodName)){
			buf.append("MySQL.StatementImpl.executeUpdate");
		}
		return buf.toString();
	}
}
