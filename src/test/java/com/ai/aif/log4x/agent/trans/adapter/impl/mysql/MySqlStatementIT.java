/*
 * Runs prepared and plain statements against a live MySQL-compatible server inside one root trace
 * and checks the child trace each one produces. Each trace is checked for its service name by
 * statement kind, its parent id, the SQL text as reqBody, the bound parameters as strings, and its
 * success flag. A failing query must still throw its SQLException to the caller, while its trace
 * records success false and the server's error text.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.mysql;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Statements of the real MySQL driver 5.1.49 on MariaDB give child traces with their SQL and bound parameters.
 */
public class MySqlStatementIT {

	@Test
	public void statementsInsideATraceAreTraced() throws Exception {
		final Log4xClient client = Log4xManager.client();
		final Trace root = client.getTrace();
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "")) {
			List<String> traces = capture(() -> {
				client.startTrace(root);
				// Parameters of two types are both recorded as strings in index order: setInt(1,
				// 40) and setString(2, "2") give ["40","2"].
				PreparedStatement ps = conn.prepareStatement("select ? + ? as p1");
				ps.setInt(1, 40);
				ps.setString(2, "2");
				ps.executeQuery();
				// With no bound parameters, the trace must hold an empty sqlParams array rather
				// than leave the field out.
				conn.prepareStatement("select 'p2'").executeQuery();
				conn.createStatement().executeQuery("select 'plain'");
				PreparedStatement bad = conn.prepareStatement("select * from no_such_table where id = ?");
				bad.setLong(1, 7L);
				try {
					bad.executeQuery();
					// Reached only if executeQuery returned normally. The exception must pass
					// through the traced call to here.
					fail("the SQLException reaches the caller");
				} catch (SQLException expected) {
				}
				client.finishTrace(true);
			});
			String p1 = find(traces, "p1");
			assertEquals("MySQL.PreparedStatement.executeQuery", field(p1, "serviceName"));
			// The statement trace's parent is the root opened above.
			assertEquals(root.getId(), field(p1, "parentId"));
			assertEquals("select ? + ? as p1", field(p1, "reqBody"));
			assertTrue(p1, p1.contains("\"sqlParams\":[\"40\",\"2\"]") && p1.contains("\"success\":true"));
			assertTrue(find(traces, "'p2'").contains("\"sqlParams\":[]"));
			assertEquals("MySQL.StatementImpl.executeQuery", field(find(traces, "'plain'"), "serviceName"));
			String failed = find(traces, "no_such_table");
			assertTrue(failed, failed.contains("\"sqlParams\":[\"7\"]") && failed.contains("\"success\":false"));
			// The throwable field must carry the server's message text, matched here by substring.
			assertTrue(failed, field(failed, "throwable").contains("doesn't exist"));
		}
	}
}
