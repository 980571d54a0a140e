/*
 * Runs before the application's main: it loads the configuration named by the agent argument,
 * publishes it for injected code, and only then registers the transformer, so classes loaded after
 * this point are rewritten.
 */
package com.ai.aif.log4x.agent;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.agent.trans.Log4xTransformer;
import com.ai.aif.log4x.config.Log4xConfig;

import java.lang.instrument.Instrumentation;

/**
 * 代理入口：java -javaagent:log4x-agent.jar[=用户配置文件] …
 */
public class Log4xAgent {

	public static void premain(String agentArgs, Instrumentation inst) throws Exception {
		Log4xConfig config = Log4xConfig.load(agentArgs);
		Log4xManager.init(config);
		inst.addTransformer(new Log4xTransformer(config));
		System.out.println("Log4x: agent started, " + config.getClasses().size() + " classes configured");
	}
}
