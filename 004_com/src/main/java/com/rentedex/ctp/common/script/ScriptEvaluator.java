/*
 * Process-wide singleton that evaluates script text through CompiledScriptRunner instances cached
 * in an LRU map of up to 2000 entries keyed by the exact text, so a repeated text reuses its
 * compiled script. Before each evaluation the context map is stored in the thread context under
 * "groovyFunctionContext", letting getContext return it to code on the same thread. In eval, cache
 * reads and writes are guarded by one shared lock object, but the lookup and the insert are
 * separate locked steps.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.AppContext;

import java.util.Map;

import javax.script.ScriptException;

import org.apache.commons.collections.map.LRUMap;

public class ScriptEvaluator {
    private static final ScriptEvaluator INSTANCE = new ScriptEvaluator();
    private LRUMap cache = new LRUMap(2000);
    /**
     * Zero-length array used only as a lock object.
     */
    private byte[] mutex = new byte[0];

    private static String CATEGORY_SCRIPT = "class CtpCategory{public static Collection plus(Collection c,Object o){throw new Exception(\"集合${c}不能与对象${o}相加\")};public static Collection plus(Collection c,Collection o){throw new Exception(\"集合${c}不能与集合${o}相加\")};public static Collection minus(Collection c,Object o){throw new Exception(\"集合${c}不能与对象${o}相减\")};public static Collection minus(Collection c,Collection o){throw new Exception(\"集合${c}不能与集合${o}相减\")};public static Number plus(Number n,Collection c){throw new Exception(\"数值${n}不能与集合${c}相加\")};public static Date plus(Date d,Integer n){throw new Exception(\"日期${d}不能与整数${n}相加,请使用日期函数\")};public static Date minus(Date d,Integer n){throw new Exception(\"日期${d}不能与整数${n}相减,请使用日期函数\")};public static Date plus(Date d,Double n){throw new Exception(\"日期${d}不能与小数${n}相加,请使用日期函数\")};public static Date minus(Date d,Double n){throw new Exception(\"日期${d}不能与小数${n}相减,请使用日期函数\")};public static Number plus(Date d1,Date d2){throw new Exception(\"日期${d1}不能直接与日期${d2}相加,请使用日期函数\")};public static Number minus(Date d1,Date d2){throw new Exception(\"日期${d1}不能直接与日期${d2}相减,请使用日期函数\")};private static BigDecimal toBigDecimal(Number d){if(d==null) return d;return new BigDecimal(d.toString())};public static Number multiply(Double a,Number b){toBigDecimal(a).multiply(toBigDecimal(b)).doubleValue()};public static Number multiply(Object a,Double b){a.multiply(toBigDecimal(b)).doubleValue()};public static Number div(Double a,Number b){toBigDecimal(a).div(toBigDecimal(b)).doubleValue()};public static Number div(BigDecimal a,Double b){a.div(toBigDecimal(b)).doubleValue()};};";

    private ScriptEvaluator() {
    }

    public static final ScriptEvaluator getInstance() {
        return INSTANCE;
    }

    public void clear() {
        cache.clear();
    }

    public Object eval(String scriptText, Map<String, Object> context) throws ScriptException {

        // Stored before the lookup so functions called from within the script can reach the
        // current context through getContext.
        AppContext.putThreadContext("groovyFunctionContext", context);

        Object o;
        synchronized (mutex) {
            o = cache.get(scriptText);
        }
        CompiledScriptRunner runner = null;
        if (o != null) {
            runner = (CompiledScriptRunner) o;
        } else {
            runner = new CompiledScriptRunner(scriptText);
            // Two threads missing the same text at once can each build a runner; the later put
            // replaces the earlier, and each caller still evaluates with its own runner.
            synchronized (mutex) {
                cache.put(scriptText, runner);
            }
        }

        // Compilation happens inside runner.eval on first use, outside the lock, so a script that
        // fails to compile throws ScriptException here while its runner stays cached.
        return runner.eval(context);
    }

    public Map<String, Object> getContext() {
        return (Map<String, Object>) AppContext.getThreadContext("groovyFunctionContext");
    }

    public Object evalString(String scriptText, Map<String, Object> context) throws ScriptException {
        // Quoting the text makes Groovy treat it as a double-quoted string, so ${...} parts
        // resolve against the context; e.g. Total ${n} with n=3 gives "Total 3".
        Object o = eval("\"" + scriptText + "\"", context);
        return o.toString();
    }

    public static String wrapCategory(String script) {
        // eval does not call this; a caller wraps the script so CtpGroovyCategory's operator
        // methods apply within it, e.g. a+b becomes use
        // (com.rentedex.ctp.common.script.CtpGroovyCategory){a+b}.
        return new StringBuilder("use (com.rentedex.ctp.common.script.CtpGroovyCategory){").append(script).append("}").toString();
    }
    
	public Map getScriptCache() {
		if (cache != null) {
			return cache;
		} else {
			return new LRUMap();
		}
	}
}
