/*
 * Loads the agent's YAML settings: a class list keyed by class name, a traceEnabled switch and a
 * services map. load merges the built-in resource first, failing if it is missing, then an
 * optional user file whose read errors are reported and otherwise ignored. A file that sets
 * traceEnabled overwrites it, and services and class entries are added or replaced per key; keys a
 * file leaves out keep their earlier values.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.agent.deps.yaml.Yaml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * YAML配置：内置的 log4x-agent.yaml 总是读取，代理参数指定的文件随后读取，
 * 同一个类的条目以后者为准
 */
public class Log4xConfig {

	public static final String BUILT_IN = "log4x-agent.yaml";

	private boolean traceEnabled = true;

	private final Map<String, List<String>> services = new HashMap<String, List<String>>();

	/**
	 * LinkedHashMap keeps first-insertion order for Log4xTransformer's iteration; replacing an
	 * existing key keeps its position.
	 */
	private final Map<String, Map<String, Object>> classes = new LinkedHashMap<String, Map<String, Object>>();

	/** 读取内置配置，再读取 userPath 指定的文件（可为空）；后者无法读取时在控制台说明并只用内置配置 */
	public static Log4xConfig load(String userPath) throws IOException {
		Log4xConfig config = new Log4xConfig();
		// The built-in file is looked up through the agent's own class loader.
		InputStream in = Log4xConfig.class.getClassLoader().getResourceAsStream(BUILT_IN);
		if (in == null) {
			throw new IOException("built-in configuration " + BUILT_IN + " not found");
		}
		try {
			config.merge(in);
		} finally {
			in.close();
		}
		if (userPath != null && userPath.trim().length() > 0) {
			try {
				InputStream user = new FileInputStream(userPath.trim());
				try {
					config.merge(user);
				} finally {
					user.close();
				}
			} catch (Exception e) {
				// Any exception reading or merging the user file ends up here, YAML errors
				// included; the built-in settings already merged remain in effect.
				System.err.println("Log4x: cannot read configuration " + userPath + " (" + e
						+ "), using the built-in configuration");
			}
		}
		return config;
	}

	@SuppressWarnings("unchecked")
	private void merge(InputStream in) {
		// A root that is not a map, such as an empty document, changes nothing.
		Object loaded = new Yaml().load(new InputStreamReader(in));
		if (!(loaded instanceof Map)) {
			return;
		}
		Map<String, Object> root = (Map<String, Object>) loaded;
		// 先读完全部条目，出错时本文件不生效
		Map<String, Map<String, Object>> read = new LinkedHashMap<String, Map<String, Object>>();
		if (root.get("classes") instanceof List) {
			for (Object entry : (List<Object>) root.get("classes")) {
				// An entry that is not a map throws ClassCastException; an entry without a "class"
				// key is stored under the text "null".
				Map<String, Object> cls = (Map<String, Object>) entry;
				// If a class appears twice in one file, the later entry wins.
				read.put(String.valueOf(cls.get("class")), cls);
			}
		}
		if (root.get("traceEnabled") instanceof Boolean) {
			traceEnabled = (Boolean) root.get("traceEnabled");
		}
		if (root.get("services") instanceof Map) {
			// A service name present here replaces its whole earlier list rather than being merged
			// with it.
			services.putAll((Map<String, List<String>>) root.get("services"));
		}
		classes.putAll(read);
	}

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public List<String> getServices(String name) {
		List<String> list = services.get(name);
		// An unknown name gives an empty list instead of null.
		return list == null ? Collections.<String>emptyList() : list;
	}

	/** 类名 → 该类的条目（class、adapter、attributes、methods） */
	public Map<String, Map<String, Object>> getClasses() {
		return classes;
	}
}
