/*
 * With the older MySQL driver loaded, plain Statement.execute and executeUpdate calls inside an
 * open trace must each produce a trace. That trace is named after the StatementImpl method and is
 * found by its SQL text.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.mysql;

import com.ai.aif.log4x.Log4xManager;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * On driver 5.1.34 StatementImpl_5_1_Adapter traces execute and executeUpdate with their SQL.
 */
public class MySql51VariantDriverIT {

	@Test
	public void oldDriverStatementsAreTraced() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "")) {
			// Confirms the 5.1.34 driver is the one loaded. The leading dash and trailing space
			// anchor the match, so a version such as 5.1.349 would not pass.
			assertTrue(conn.getMetaData().getDriverVersion().contains("-5.1.34 "));
			Statement st = conn.createStatement();
			List<String> traces = capture(() -> {
				// Opens a root trace around the two statements and finishes it inside capture. All
				// traces are therefore collected before the lookups below.
				Log4xManager.client().startTrace(Log4xManager.client().getTrace());
				st.execute("select 'v1'");
				st.executeUpdate("set @v2 = 1");
				Log4xManager.client().finishTrace(true);
			});
			assertEquals("MySQL.StatementImpl.execute", field(find(traces, "'v1'"), "serviceName"));
			assertEquals("MySQL.StatementImpl.executeUpdate", field(find(traces, "@v2"), "serviceName"));
		}
	}
}
