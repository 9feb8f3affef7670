/*
 * Runs a script on a JSR-223 engine looked up by name on every call, defaulting to Groovy, after
 * copying the given parameters into that engine's scope. Calls that take over two seconds are
 * logged.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.logging.Log;

public class ScriptRunner {

	private static Log log = CtpLogFactory.getLog(ScriptRunner.class);
	/**
	 * One manager is shared by every call; engines are looked up from it each time.
	 */
	private ScriptEngineManager manager = new ScriptEngineManager();

	private static final ScriptRunner INSTANCE = new ScriptRunner();

	private ScriptRunner() {
	}

	public static final ScriptRunner getInstance() {
		return INSTANCE;
	}

	/**
	 * 执行groovy脚本
	 * 
	 * @param script
	 *            脚本内容
	 * @param params
	 *            参数（表达式计算是，存放用到的字段名和字段值）
	 * @return 脚本执行结果（一般表达式计算结果）
	 * @throws ScriptException
	 */
	public Object eval(String script, Map<String, Object> params) throws ScriptException {
		return eval("groovy", script, params);
	}

	/**
	 * 使用javax.script的获取机制获取指定的脚本执行引擎
	 * 
	 * @param engineName
	 *            脚本执行引擎名字"groovy" "js" “py”/“python”...
	 * @param script
	 *            脚本内容
	 * @param params
	 *            参数（表达式计算是，存放用到的字段名和字段值）
	 * @return 脚本执行结果（一般表达式计算结果）
	 * @throws ScriptException
	 */
	public Object eval(String engineName, String script, Map<String, Object> params) throws ScriptException {
		long start = System.currentTimeMillis();
		ScriptEngine engine = this.manager.getEngineByName(engineName);
		// An unknown engine name is reported as a ScriptException instead of failing later on a
		// null engine.
		if (engine == null) {
			throw new ScriptException("\u627e\u4e0d\u5230\u6307\u5b9a\u7684\u811a\u672c\u5f15\u64ce\uff1a" + engineName + "\u3002\u8bf7\u68c0\u67e5\u662f\u5426\u5f15\u5165\u4e86\u76f8\u5173\u7684jar\u3002");
		}

		// params must not be null, since iterating it would throw a NullPointerException. Each
		// entry becomes an engine-scope binding visible to the script by its key.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			engine.put(entry.getKey(), entry.getValue());
		}
		Object result = engine.eval(script);
		// The measured time includes engine lookup and parameter binding as well as evaluation.
		long cost = System.currentTimeMillis() - start;
		if (cost > 2 * 1000) {
			log.warn("ScriptRunner eval cost more than 2s : " + cost + " ms");
		}
		return result;

	}

}
