/*
 * Holds one script text and one JSR-223 engine looked up by name, compiling the script on the
 * first eval call and reusing that compiled form for every later call, each with fresh bindings
 * built from its parameter map.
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

public class CompiledScriptRunner {
	private ScriptEngineManager manager = new ScriptEngineManager();
	private final ScriptEngine engine;
	private CompiledScript cscript;
	private final String script;
	
	
	/**
	 * 默认使用Groovy引擎
	 * @param script
	 */
	public CompiledScriptRunner(String script){
		this("groovy", script);
	}
	
	public CompiledScriptRunner(String engineName, String script){
		engine = manager.getEngineByName(engineName);
		this.script = script;
	}
	
	private void compile() throws ScriptException {
		if(cscript == null){
			// The engine is cast here, on first eval, not in the constructor, so an engine that is
			// not Compilable only fails at that point.
			Compilable compEngine = (Compilable) engine;
			cscript = compEngine.compile(script);
		}
	}
	
	public Object eval(Map<String, Object> params) throws ScriptException {
		compile();
		Bindings bindings = new SimpleBindings(params);
		return cscript.eval(bindings);
	}
}
