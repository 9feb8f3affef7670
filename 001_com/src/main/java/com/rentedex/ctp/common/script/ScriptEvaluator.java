/*
 * Evaluates Groovy scripts through one shared engine, keeping a CompiledScriptRunner per distinct
 * script text so each text is compiled once and reused. eval looks up or creates the runner, runs
 * it with the caller's variables and logs runs slower than 30 seconds. evalString turns template
 * text into a Groovy string literal first, and precompile lets the background server warm the same
 * cache.
 */
package com.rentedex.ctp.common.script;

import groovy.lang.GroovyClassLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Compilable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.groovy.jsr223.GroovyScriptEngineImpl;

/**
 * 脚本执行，编译结果按脚本内容缓存
 */
public class ScriptEvaluator {
    /**
     * Single instance, so every caller shares the engine and the cache.
     */
    private static final ScriptEvaluator INSTANCE = new ScriptEvaluator();
    //缓存脚本内容缓存
    private Map cache = new java.util.concurrent.ConcurrentHashMap();
    //脚本引擎
    private ScriptEngine groovyEngine = new ScriptEngineManager().getEngineByName("groovy");
    private static Log LOG = LogFactory.getLog("scriptcompile");
    private static String CATEGORY_SCRIPT = "class CtpCategory{public static Collection plus(Collection c,Object o){throw new Exception(\"集合${c}不能与对象${o}相加\")};public static Collection plus(Collection c,Collection o){throw new Exception(\"集合${c}不能与集合${o}相加\")};public static Collection minus(Collection c,Object o){throw new Exception(\"集合${c}不能与对象${o}相减\")};public static Collection minus(Collection c,Collection o){throw new Exception(\"集合${c}不能与集合${o}相减\")};public static Number plus(Number n,Collection c){throw new Exception(\"数值${n}不能与集合${c}相加\")};public static Date plus(Date d,Integer n){throw new Exception(\"日期${d}不能与整数${n}相加,请使用日期函数\")};public static Date minus(Date d,Integer n){throw new Exception(\"日期${d}不能与整数${n}相减,请使用日期函数\")};public static Date plus(Date d,Double n){throw new Exception(\"日期${d}不能与小数${n}相加,请使用日期函数\")};public static Date minus(Date d,Double n){throw new Exception(\"日期${d}不能与小数${n}相减,请使用日期函数\")};public static Number plus(Date d1,Date d2){throw new Exception(\"日期${d1}不能直接与日期${d2}相加,请使用日期函数\")};public static Number minus(Date d1,Date d2){throw new Exception(\"日期${d1}不能直接与日期${d2}相减,请使用日期函数\")};private static BigDecimal toBigDecimal(Number d){if(d==null) return d;return new BigDecimal(d.toString())};public static Number multiply(Double a,Number b){toBigDecimal(a).multiply(toBigDecimal(b)).doubleValue()};public static Number multiply(Object a,Double b){a.multiply(toBigDecimal(b)).doubleValue()};public static Number div(Double a,Number b){toBigDecimal(a).div(toBigDecimal(b)).doubleValue()};public static Number div(BigDecimal a,Double b){a.div(toBigDecimal(b)).doubleValue()};};";
    private ScriptEvaluator() {

    }

    public static final ScriptEvaluator getInstance() {
        return INSTANCE;
    }

    public void clear() {
        cache.clear();
    }

    /**
     * @param scriptText 脚本内容
     * @param context
     * @return 返回值
     * @throws ScriptException
     */
    public Object eval(String scriptText, Map<String, Object> context) throws ScriptException {

        // ConcurrentHashMap rejects null keys, so a null scriptText fails here. Two threads
        // missing the same text may each create a runner; the later put replaces the earlier.
        Object o = cache.get(scriptText);
        CompiledScriptRunner runner = null;
        if (o != null) {
            runner = (CompiledScriptRunner) o;
        } else {
            runner = new CompiledScriptRunner(groovyEngine, scriptText);
            cache.put(scriptText, runner);
        }
        long start = System.currentTimeMillis();
        Object result = runner.eval(context);
        long l = System.currentTimeMillis() - start;
        // Only runs longer than 30000 ms are logged, with duration and script text, at debug
        // level.
        if (l> 30 * 1000) {
            //性能日志，超过30秒出性能提示日志
            LOG.debug(l + ",\"" + scriptText + "\"");
        }
        return result;
    }

    /**
     * 将内容作为Groovy字符串执行
     * @param scriptText 字符串
     * @param context
     * @return 返回转化后的字符串内容
     * @throws ScriptException
     */
    public Object evalString(String scriptText, Map<String, Object> context) throws ScriptException {
        // Wrapping in double quotes makes Groovy read the text as a GString, so ${...} parts are
        // filled from the context; e.g. Hi "x" ${n} with n=5 becomes Hi "x" 5.
        return eval("\"" + escapeTemplate(scriptText) + "\"", context).toString();
    }

    /**
     * 转义${}表达式以外的双引号和换行符，保留已有的反斜杠转义
     */
    private static String escapeTemplate(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        // depth counts open braces inside a ${...} expression, whose content is copied unescaped;
        // e.g. ${m["a"]} keeps its quotes, and nested braces as in ${ {x} } move depth 1, 2, 1, 0.
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (depth > 0) {
                if (c == '{') depth++;
                else if (c == '}') depth--;
                sb.append(c);
            } else if (c == '$' && i + 1 < text.length() && text.charAt(i + 1) == '{') {
                depth = 1;
                sb.append("${");
                i++;
            } else if (c == '\\' && i + 1 < text.length()) {
                sb.append(c).append(text.charAt(++i));
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 插入Category的字符
     * @param script
     * @return
     */
    public static String wrapCategory(String script) {
        return "use (com.rentedex.ctp.common.script.CtpGroovyCategory){" + script + "}";
    }

    /**
     * Returns the live map, not a copy, so changes by the caller affect evaluation.
     */
    public Map getScriptCache(){
    	if(cache!=null){
    		return cache;
    	}
    	return  Collections.emptyMap();
    }

	public void compile(String script) {
		Compilable compEngine = (Compilable) groovyEngine;
		GroovyScriptEngineImpl impl = (GroovyScriptEngineImpl) groovyEngine;

		// Defines the class in the engine's class loader under the name CtpFormula without running
		// it; if no engine was found the casts pass on null and this check skips parsing.
		if (impl != null) {
			GroovyClassLoader classLoader = impl.getClassLoader();
			classLoader.parseClass(script, "CtpFormula");
		}
	}

	/**
	 * 执行脚本错误不处理，后续要执行不受影响
	 * @param script
	 */
	public void precompile(String script) {
		try{
			// Runs the script once with an empty context, which compiles and caches it through
			// eval; ScriptException is logged with its message only, while other exceptions still
			// propagate.
			eval(script, new HashMap<String, Object>());
		}catch(ScriptException e){
			LOG.error("groovy 脚本计算错误"+e.getMessage());
		}
	}

}
