/*
 * Holds one script and its engine, compiling the script on the first eval and running the stored
 * CompiledScript with fresh bindings on each later call.
 */
package com.rentedex.ctp.common.script;

import java.util.Map;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/**
 * 编译一次，多次使用的脚本执行器；
 * 在第一次调用eval时会编译脚本，在后续多次执行直接使用编译结果
 */
public class CompiledScriptRunner {
	private ScriptEngineManager manager = new ScriptEngineManager();
	//引擎
	private final ScriptEngine engine;
	//编译后的脚本内容
	private CompiledScript cscript;
	//脚本程序
	private final String script;

	/**
	 * 使用groovy 解析
	 *
	 * @param script
	 */
	public CompiledScriptRunner(String script) {
		this("groovy", script);
	}

	public CompiledScriptRunner(ScriptEngine engine, String script) {
		this.engine = engine;
		this.script = script;
	}

	public CompiledScriptRunner(String engineName, String script) {
		this.engine = manager.getEngineByName(engineName);
		this.script = script;
	}

	/**
	 * 脚本进行编译
	 */
	private void compile() throws ScriptException {
		// The null check makes compilation happen once per runner; the cast needs an engine that
		// implements Compilable.
		if (cscript == null) {
			Compilable compEngine = (Compilable) engine;
			cscript = compEngine.compile(script);
		}
	}

	/**
	 * 编译后的脚本的执行，会先调用compile方法
	 *
	 * @param params 参数
	 * @return 执行结果
	 */
	public Object eval(Map<String, Object> params) throws ScriptException {
		compile();
		//设置上下文参数
		Bindings bindings = new SimpleBindings(params);
		return cscript.eval(bindings);
	}

	@Override
	public String toString() {
		if (cscript != null) {
			return cscript.getClass().toString();
		}
		return "";
	}
}
