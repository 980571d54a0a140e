package com.ai.aif.log4x.agent.trans.adapter.impl.remote.flying;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import com.asiainfo.appframe.ext.flyingserver.client.SocketProcess;
import com.asiainfo.appframe.ext.flyingserver.codec.FlyingTransferObject;
import com.asiainfo.appframe.ext.flyingserver.server.FlyingServerHandler;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/**
 * The sender's context rides in the flying server's transfer object and its args;
 * the queue worker resumes it with the args restored.
 */
public class FlyingServerIT {

	/**
	 * hello names its trace after its args, so "hello x1" proves the worker got "x" and 1 back as
	 * a String and an Integer.
	 */
	public static class Greeter {
		public void hello(String name, Integer n) {
			Log4xClient client = Log4xManager.client();
			Trace trace = client.getTrace();
			trace.setServiceName("hello " + name + n);
			client.startTrace(trace);
			client.finishTrace(true);
		}
	}

	@Test
	public void workerResumesTheSendersContextWithArgsRestored() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// Arrays let the lambda hand its values out to the assertions.
		Trace[] sender = new Trace[1];
		FlyingTransferObject[] received = new FlyingTransferObject[1];
		List<Runnable> queue = new ArrayList<Runnable>();
		List<String> traces = capture(() -> {
			sender[0] = Log4xManager.client().getTrace();
			Log4xManager.client().startTrace(sender[0]);
			new SocketProcess(wire).writeData(new FlyingTransferObject("hello", new Object[] { "x", 1 }));
			// Reading the object back from the bytes shows the context survives serialization, not
			// only the in-memory object.
			received[0] = (FlyingTransferObject) new ObjectInputStream(new ByteArrayInputStream(wire.toByteArray())).readObject();
			// queue::add only collects the worker, which then runs on a thread of its own.
			new FlyingServerHandler(new Greeter(), queue::add).messageReceived(null, () -> received[0]);
			// the worker runs on a thread of its own: only the args can bring it the context
			Thread worker = new Thread(queue.get(0));
			worker.start();
			worker.join();
		});
		// Two args went out; any more would mean the context was left in them.
		assertEquals("the context is removed from the args after handling", 2, received[0].getArgs().length);
		// the worker calls hello(String, Integer) only with the args restored
		String served = find(traces, "hello x1");
		assertEquals(sender[0].getId(), field(served, "parentId"));
		assertEquals(sender[0].getTraceId(), field(served, "traceId"));
	}
}
