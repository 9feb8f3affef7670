/*
 * Singleton that runs script text without caching: each call looks up a fresh engine by name
 * (Groovy by default), copies every parameter into that engine's scope and evaluates the text. An
 * unknown engine name raises ScriptException naming it.
 */
package com.rentedex.ctp.common.script;

import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ScriptRunner {
	private ScriptEngineManager manager = new ScriptEngineManager();
	private static final ScriptRunner INSTANCE = new ScriptRunner();
	
	private ScriptRunner(){
		
	}
	
	public static final ScriptRunner getInstance(){
		return INSTANCE;
	}
	
	public Object eval(String script, Map<String, Object> params) throws ScriptException {
		return eval("groovy", script, params);
	}
	
	public Object eval(String engineName, String script, Map<String, Object> params) throws ScriptException {
		ScriptEngine engine = manager.getEngineByName(engineName);
		if(engine == null){
			throw new ScriptException("找不到指定的脚本引擎：" + engineName + "。请检查是否引入了相关的jar。");
		}
		for(Map.Entry<String, Object> entry : params.entrySet()){
			engine.put(entry.getKey(), entry.getValue());
		}
		return engine.eval(script);
	}

}
