/*
 * Checks how configuration is loaded inside a JVM started with -javaagent. The built-in YAML and
 * the user file are both read, a user file with an invalid entry is ignored as a whole, and a
 * missing configuration path is reported while the application still runs. The second test
 * launches a child JVM with the same agent jar but a nonexistent path, and reads its combined
 * output.
 */
package com.ai.aif.log4x.agent;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.config.Log4xConfig;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The agent starts from -javaagent, reads the built-in YAML and the one named by its argument.
 */
public class AgentStartIT {

	/** An application class that only the test configuration maps (BusiCodeGetterAdapter with methods and getter). */
	public static class Order {
		public String submit(String busiCode) {
			return "submitted";
		}
	}

	public static class Hello {
		public static void main(String[] args) {
			System.out.println("hello from the application");
		}
	}

	@Test
	public void readsBuiltInAndUserConfiguration() throws Exception {
		assertTrue(Log4xManager.config().getClasses().containsKey("com.ai.aicache.CacheUtil"));
		// QryUser under suffixCode comes from the configuration named by this JVM's agent
		// argument.
		assertEquals("[QryUser]", Log4xManager.config().getServices("suffixCode").toString());
		// Calling submit on the mapped class stores its argument as the BUSI_CODE extension
		// parameter in thread-local state, which the next line clears.
		new Order().submit("BC01");
		assertEquals("BC01", Log4xManager.client().getExtParam("BUSI_CODE"));
		Log4xManager.client().clearAllThreadLocal();

		// a user file that fails on its second entry takes no effect at all
		File bad = File.createTempFile("log4x-bad", ".yaml");
		bad.deleteOnExit();
		// The bare string under classes is the failing entry. The traceEnabled and suffixCode
		// lines before it are checked below to have been dropped along with it.
		Files.write(bad.toPath(), ("traceEnabled: false\nservices: { suffixCode: [ Other ] }\nclasses:\n"
				+ "  - { class: com.example.Extra, adapter: x.Adapter }\n  - a bare string\n").getBytes("UTF-8"));
		// load(null) gives the built-in configuration alone, the baseline the bad file is compared
		// with.
		Log4xConfig builtIn = Log4xConfig.load(null), read = Log4xConfig.load(bad.getPath());
		assertEquals(builtIn.getClasses(), read.getClasses());
		assertEquals(builtIn.getServices("suffixCode"), read.getServices("suffixCode"));
		assertTrue(read.isTraceEnabled());
	}

	@Test
	public void wrongConfigurationPathIsReportedAndTheApplicationRuns() throws Exception {
		String agentJar = null;
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (arg.startsWith("-javaagent:")) {
				// Takes the jar path between "-javaagent:" and '='. This requires the running
				// agent to have an =argument; without one indexOf gives -1 and substring throws.
				agentJar = arg.substring("-javaagent:".length(), arg.indexOf('='));
			}
		}
		// Uses this JVM's java binary and classpath. Merging stderr into stdout lets the error
		// message and the application's output be read from one stream.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-javaagent:" + agentJar + "=/no/such/log4x.yaml", "-cp", System.getProperty("java.class.path"),
				Hello.class.getName()).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The output is read to end of stream before waitFor, so a full pipe cannot stall the
		// child process.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		String output = out.toString("UTF-8");
		// Exit code 0 shows that a bad configuration path does not stop the application. The
		// output is the assertion message if it fails.
		assertEquals(output, 0, p.waitFor());
		assertTrue(output, output.contains("cannot read configuration /no/such/log4x.yaml"));
		assertTrue(output, output.contains("hello from the application"));
	}
}
