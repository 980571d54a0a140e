package com.ai.aif.log4x;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the "Log4x-Trace: " lines that a piece of code sends to standard output.
 */
public final class TraceCapture {

	public interface Action {
		void run() throws Exception;
	}

	private TraceCapture() {
	}

	/**
	 * Synchronized because System.out is process-wide; overlapping captures would swap each
	 * other's stream.
	 */
	public static synchronized List<String> capture(Action action) throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			action.run();
		} finally {
			System.setOut(original);
			// Runs even when the action throws, so a half-finished trace does not reach later
			// tests.
			Log4xManager.client().clearAllThreadLocal();
		}
		List<String> traces = new ArrayList<String>();
		for (String line : buffer.toString("UTF-8").split("\\r?\\n")) {
			// Echoes all captured output so it still shows in the test log.
			original.println(line);
			if (line.startsWith("Log4x-Trace: ")) {
				traces.add(line.substring("Log4x-Trace: ".length()));
			}
		}
		return traces;
	}

	/** The only trace that contains the fragment; fails when there is none or more than one. */
	public static String find(List<String> traces, String fragment) {
		String found = null;
		for (String trace : traces) {
			if (trace.contains(fragment)) {
				if (found != null) {
					throw new AssertionError("two traces contain " + fragment + ": " + traces);
				}
				found = trace;
			}
		}
		if (found == null) {
			throw new AssertionError("no trace contains " + fragment + ": " + traces);
		}
		return found;
	}

	/** A string field of a trace's JSON, or null. */
	public static String field(String trace, String name) {
		// Quoted values come from group 2; unquoted ones (numbers, booleans) come from group 3, up
		// to the next comma or brace, e.g. "success":true gives "true". The first match wins.
		Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\":(\"([^\"]*)\"|([^,}]*))").matcher(trace);
		return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(3);
	}
}
