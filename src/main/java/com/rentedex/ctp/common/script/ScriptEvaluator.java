/*
 * Compiles and runs Groovy scripts through a JSR-223 engine, with one evaluator for plain scripts
 * and one whose compiler adds the sandbox transformer. Each evaluator caches a runner per exact
 * script text and reports the texts that ran to its ScriptCacheHelper. It sets that helper's root
 * as the compile target and adds it to the loader's classpath. A second layer tracks compile times
 * of shared formula functions: updateFormulas and notifyRecompile stamp times by function name and
 * by script MD5. needRecompile compares those stamps to decide whether a script must be compiled
 * again, and in one path it calls the formula manager's initAll first.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.CTPConcurrentHashMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_String;

import groovy.lang.GroovyClassLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Compilable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.jsr223.GroovyScriptEngineImpl;
import org.kohsuke.groovy.sandbox.SandboxTransformer;

public class ScriptEvaluator {
	private static Log LOG = LogFactory.getLog("scriptcompile");
	private static final Log ctpLog = LogFactory.getLog(ScriptEvaluator.class);
	/**
	 * Both evaluators are built eagerly when the class initializes, so a failure in either
	 * constructor surfaces as a class initialization error.
	 */
	private static final ScriptEvaluator INSTANCE = new ScriptEvaluator(false);
	private static final ScriptEvaluator INSTANCE_SANDBOX = new ScriptEvaluator(true);

	/**
	 * Keyed by the full script text. Values are CompiledScriptRunner objects, which are cast on
	 * read.
	 */
	private Map<String, Object> cache = new CTPConcurrentHashMap<String, Object>();

	private ScriptEngine groovyEngine = null;

	private ScriptCacheHelper scriptCacheHelper = null;

	private boolean sandboxEnabled = false;

	/**
	 * Set only on the sandbox path; the normal path creates its loader inline.
	 */
	private GroovyClassLoader groovyClassLoader = null;

	/**
	 * 多级缓存
	 */
	private AdvancedCacheMap<String, Long, Byte> groovyFuncNameTimeCache;

	/**
	 * 公式函数ID名称
	 */
	ThreadLocal<String> groovyFuncNameThreadLocal = new ThreadLocal<String>();

	/**
	 * 沙箱环境公式系统函数ID名称
	 */
	ThreadLocal<String> groovyFuncNameSandboxThreadLocal = new ThreadLocal<String>();

	/**
	 * Holds three kinds of keys: script MD5 to its last compile time, function name to the shared
	 * time seen when this node compiled it, and name plus _local to this node's own compile time
	 * for that function.
	 */
	private ConcurrentHashMap<String, Long> formulaNameTimeCache = new ConcurrentHashMap<String, Long>();

	/**
	 * Maps a script MD5 to when needRecompile last finished a check on it through one of the paths
	 * that record a check time.
	 */
	private ConcurrentHashMap<String, Long> formulaNameCheckTimeCache = new ConcurrentHashMap<String, Long>();
	
	/**
	 * Ten seconds: checks and compiles within this window skip the recompile test. The value is
	 * also passed when the multi-level cache is created.
	 */
	private final static int noCheckTime = 10 * 1000;

	private ScriptEvaluator(boolean sandboxEnabled) {
		long s = System.currentTimeMillis();
		try {

			initCache();
			if (sandboxEnabled) {
				initClassLoader();
			} else {
				CompilerConfiguration cc = new CompilerConfiguration(CompilerConfiguration.DEFAULT);

				scriptCacheHelper = ScriptCacheHelper.getNormalInstance();
				// Compiled classes target the helper's root. After the engine is built, the same
				// directory is added to the loader's classpath so classes already there can be
				// resolved.
				cc.setTargetDirectory(scriptCacheHelper.getBaseDir());
				this.groovyEngine = new GroovyScriptEngineImpl(new GroovyClassLoader(getClass().getClassLoader(), cc));
				GroovyScriptEngineImpl groovyScriptEngine = (GroovyScriptEngineImpl) this.groovyEngine;
				// 从缓存目录加载已编译的脚本
				groovyScriptEngine.getClassLoader().addClasspath(cc.getTargetDirectory().getPath());
			}
			// Assigned only after the engine is fully set up.
			this.sandboxEnabled = sandboxEnabled;
		} catch (Error error) {
			ctpLog.error("groovy \u811a\u672c\u5b58\u5728\u975e\u6cd5\u683c\u5f0f,\u5bfc\u81f4ScriptEvaluator\u4e0d\u80fd\u521d\u59cb\u5316, \u8bf7\u5220\u9664\\base\\script \u6587\u4ef6\u4e2d\u7684\u6240\u6709\u6587\u4ef6!", error);
			throw error;
		} catch (Throwable th) {
			ctpLog.error("\u521d\u59cb\u5316ScriptEvaluator(" + sandboxEnabled + ")\u51fa\u9519\uff01", th);
			// Rethrowing a Throwable needs no throws clause here, because the try block throws no
			// checked exceptions.
			throw th;
		} finally {
			long e = System.currentTimeMillis();
			long cost = e - s;
			// Runs in finally, so slow construction is reported even when it fails.
			if (cost > 500) {
				ctpLog.warn("\u521d\u59cb\u5316ScriptEvaluator(" + sandboxEnabled + ")\u8017\u65f6\uff1a" + cost + " ms.");
			}
		}
	}

	public static final ScriptEvaluator getInstance() {
		return INSTANCE;
	}

	public static final ScriptEvaluator getInstance(boolean enableSandbox) {
		if (enableSandbox) {
			return INSTANCE_SANDBOX;
		}
		return INSTANCE;
	}

	/**
	 * 清空缓存的编译脚本
	 */
	public void clear() {
		// Drops only the in-memory runners; cached files and the helper's used set are untouched.
		this.cache.clear();
	}

	public Object eval(String script, Map<String, Object> context) throws ScriptException {
		long start = System.currentTimeMillis();

		try {
			// Two threads that miss at the same time may each build a runner; the later put
			// replaces the earlier one.
			Object o = this.cache.get(script);
			CompiledScriptRunner runner = null;
			if (o != null) {
				runner = (CompiledScriptRunner) o;
			} else {
				runner = new CompiledScriptRunner(this.groovyEngine, script);
				this.cache.put(script, runner);
			}
			Object result = runner.eval(context);
			// Only scripts that ran without throwing are marked as used, so only their cached
			// files get their times refreshed.
			this.scriptCacheHelper.addScript(script);
			return result;
		} catch (ScriptException se) {
			ScriptEvaluator.LOG.error("ScriptException! script:" + script, se);
			throw se;
		} catch (Throwable throwable) {
			ScriptEvaluator.LOG.error("scriptText ERROR! script:" + script, throwable);
			return null;
		} finally {
			// Calls over 2000 ms are logged, including failed ones.
			long cost = System.currentTimeMillis() - start;
			if (cost > 2 * 1000) {
				ScriptEvaluator.LOG.warn("\"" + script + "\" eval script , cost time more than 2s : " + cost + " ms");
			}
		}

	}

	/**
	 * 对传递过来的脚本进行解析编译，对编译异常进行真实抛出
	 * @param script
	 * @param context
	 * @return
	 * @throws ScriptException
	 */
	public Object evalThrowException(String script, Map<String, Object> context) throws ScriptException {
		Object o = this.cache.get(script);
		CompiledScriptRunner runner = null;
		if (o != null) {
			runner = (CompiledScriptRunner) o;
		} else {
			runner = new CompiledScriptRunner(this.groovyEngine, script);
			this.cache.put(script, runner);
		}
		// Timing starts after the runner is obtained, so only runner.eval is measured. Any
		// exception propagates, and the script is then not marked as used.
		long start = System.currentTimeMillis();
		Object result = runner.eval(context);
		scriptCacheHelper.addScript(script);
		long l = System.currentTimeMillis() - start;
		if (l > 2 * 1000) {
			LOG.warn("\"" + script + "\", cost time more than 2s : " + l + " ms");
		}
		return result;
	}

	 
	private void initClassLoader(){
		CompilerConfiguration cc  = new CompilerConfiguration();
		// Every script this loader compiles passes through SandboxTransformer. The parent is the
		// thread's context loader at construction time, while the normal path uses this class's
		// own loader.
		cc.addCompilationCustomizers(new CompilationCustomizer[]{new SandboxTransformer()});
		cc.setSourceEncoding("UTF-8");
		scriptCacheHelper = ScriptCacheHelper.getSandboxInstance();
		cc.setTargetDirectory(scriptCacheHelper.getBaseDir());
		SandBoxUtil.registerSandbox();
		this.groovyClassLoader = new GroovyClassLoader(Thread.currentThread().getContextClassLoader(), cc);
		this.groovyEngine = new GroovyScriptEngineImpl(this.groovyClassLoader);
		if (groovyEngine instanceof GroovyScriptEngineImpl) {
			GroovyScriptEngineImpl groovyScriptEngine = (GroovyScriptEngineImpl) this.groovyEngine;
			groovyScriptEngine.setClassLoader(this.groovyClassLoader);
			// Same classpath step as the normal path, pointed at the sandbox root.
			groovyScriptEngine.getClassLoader().addClasspath(cc.getTargetDirectory().getPath());
		}
	}
	
	/**
	 * 初始化缓存
	 */
	private void initCache() {
        CacheAccessable cacheFactory = CacheFactory.getInstance(ScriptEvaluator.class);

        // The loader supplies no index data, reports hasIndex false and an L2 size of 1000. The
        // 10-second noCheckTime is passed as the last argument.
        groovyFuncNameTimeCache = cacheFactory.createAdvancedMap("groovyFuncNameTimeCache", new L2CacheMapLoader_String<String, Long, Byte>() {
			public Map<String, Byte> loadIndexData() {
				return null;
			}

			@Override
			public boolean hasIndex() {
				return false;
			}

			@Override
			public int getL2CacheSize() {
				return 1000;
			}

		}, true, noCheckTime); 
    }

	public Object evalString(String script, Map<String, Object> context) throws ScriptException {
		// Example: the text Hi "${n}" becomes the literal "Hi \"${n}\"", so the engine
		// interpolates ${n}. A null result, from any non-ScriptException failure in eval, is
		// raised as a ScriptException.
		Object result = eval("\"" + escapeTemplate(script) + "\"", context);
		if (result == null) {
			throw new ScriptException("eval string script error! script:" + script);
		}
		return result.toString();
	}

	/**
	 * 转义${}表达式以外的双引号和换行符，保留已有的反斜杠转义
	 */
	private static String escapeTemplate(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 16);
		// depth counts braces inside ${...}. While it is positive, characters are copied
		// unchanged, so quotes in an embedded expression stay real Groovy quotes.
		int depth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Example: a"${m["k"]}" followed by a newline and b becomes a\"${m["k"]}\"\nb, where
			// \n is two characters.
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
	 * 使用Groovy脚本扩展类为输入脚本提供支持
	 * 
	 * @param script
	 * @return
	 */
	public static String wrapCategory(String script) {
		// Category methods are in scope only inside the generated block, for example use
		// (…){a.b()} for the script a.b().
		return "use (com.rentedex.ctp.common.script.CtpGroovyCategory){" + script + "}";
	}

	public Map getScriptCache() {
		if (cache != null) {
			// Returns the live runner map, so a caller's changes affect later evaluation.
			return cache;
		}
		return Collections.EMPTY_MAP;
	}
	
	private boolean hasFunc(String funcName, String scriptText) {
		// Case-insensitive, with spaces removed first. Example: sum matches x + SUM (a) because
		// the text becomes X+SUM(A). Any text containing NAME( matches, including a longer name
		// that ends in it.
		return scriptText.toUpperCase().replace(" ", "").contains(funcName.toUpperCase() + "(");
	}

	/**
	 * 更新系统公式
	 * 
	 * @param funcName
	 * @param time
	 */
	public void updateFormulas(String funcName, Long time) {
		// Marks this thread as compiling funcName, so the next notifyRecompile on the same thread
		// stamps that function.
		if (sandboxEnabled) {
			groovyFuncNameSandboxThreadLocal.set(funcName);
		} else {
			groovyFuncNameThreadLocal.set(funcName);
		}
		// The time goes into the multi-level cache, where needRecompile reads it through
		// getAllFromLocal.
		groovyFuncNameTimeCache.put(funcName, time);
	}

	/**
	 * 是否需要重新编译
	 * 
	 * @param scriptText
	 * @return
	 */
	public boolean needRecompile(String scriptText) {
		String md5 = DigestUtils.md5Hex(scriptText);
		Long recompileTime = formulaNameTimeCache.get(md5);
		Long checkTime = formulaNameCheckTimeCache.get(md5);
		// Skips the test when the script was checked or compiled within the last 10 s. Example: a
		// compile at t=1000 makes calls before t=11000 return false at once.
		if ((checkTime != null && checkTime > (System.currentTimeMillis() - noCheckTime)) || ((recompileTime != null && recompileTime > (System.currentTimeMillis() - noCheckTime)))) {
			return false;
		}
		// 获取本地缓存中所有的系统公式信息
		Map<String, Long> allFromLocal = groovyFuncNameTimeCache.getAllFromLocal();
		// Each function whose name appears in the script is tested in turn; the first one that
		// needs action decides the result.
		if (allFromLocal.size() > 0) {
			// 遍历系统公式。
			for (Map.Entry<String, Long> et : allFromLocal.entrySet()) {
				// 判断当前脚本是否使用了系统公式
				if (hasFunc(et.getKey(), scriptText)) {
					// 获取系统公式最后一次的编译时间
					Long funcCompileTime = formulaNameTimeCache.get(et.getKey());

					// 如果系统公式最后一次编译时间有，并且缓存中记录的时间和系统公式编译时间相同，
					// 再比较本节点的函数编译时间与脚本编译时间。
					if (funcCompileTime != null && et.getValue().longValue() == funcCompileTime.longValue()) {
						// 本节点记录的函数编译时间。
						Long funcCompileTimeLocal = formulaNameTimeCache.get(et.getKey() + "_local");
						// Same shared time as this node recorded, so the local times decide.
						// Example: script compiled at 1000 and function compiled locally at 1500
						// gives true. If the script has no compile time, or the local time is
						// unknown, the result is also true.
						if (recompileTime == null || funcCompileTimeLocal == null || funcCompileTimeLocal > recompileTime) {
							formulaNameCheckTimeCache.put(md5, System.currentTimeMillis());
							return true;
						}
						continue;
					}

					// The shared time changed, or the function was never compiled here. The thread
					// is marked with that function, formulas are re-initialised, and true is
					// returned without recording a check time.
					FormulaManager formulaManager = (FormulaManager) AppContext.getBean("formulaManager");
					try {
						if (sandboxEnabled) {
							groovyFuncNameSandboxThreadLocal.set(et.getKey());
						} else {
							groovyFuncNameThreadLocal.set(et.getKey());
						}
						formulaManager.initAll();
					} catch (BusinessException e) {
						// Wrapped so the unchecked exception escapes needRecompile, which declares
						// no checked exceptions.
						throw new RuntimeException(e);
					}
					return true;
				}
			}
		}
		// No used function needs a recompile, so the check time starts a fresh 10-second quiet
		// window.
		formulaNameCheckTimeCache.put(md5, System.currentTimeMillis());
		return false;
	}

	/**
	 * 通知系统重新编译
	 * 
	 * @param scriptText
	 * @param time
	 */
	public void notifyRecompile(String scriptText, Long time) {
		String md5 = DigestUtils.md5Hex(scriptText);
		// Stamping the script's MD5 lets needRecompile skip it for 10 s and compare it with later
		// function compiles.
		formulaNameTimeCache.put(md5, time);
		// 如果系统公式正在编译，则将系统公式编译时间更新
		String funcName = null;
		if (sandboxEnabled) {
			funcName = groovyFuncNameSandboxThreadLocal.get();
		} else {
			funcName = groovyFuncNameThreadLocal.get();
		}
		// Set only if updateFormulas or needRecompile marked this thread earlier.
		if (funcName != null) {
			Long upTime = groovyFuncNameTimeCache.get(funcName);
			// Example: shared time 5000 and compile at 7000 store func to 5000 and func_local to
			// 7000. With no shared time, both keys get 7000.
			formulaNameTimeCache.put(funcName, upTime == null ? time : upTime);
			// 存放本节点的函数编译时间
			formulaNameTimeCache.put(funcName + "_local", time);
			// Clearing the mark stops later compiles on this thread, which may run pooled work,
			// from restamping the function.
			if (sandboxEnabled) {
				groovyFuncNameSandboxThreadLocal.remove();
			} else {
				groovyFuncNameThreadLocal.remove();
			}
		}
	}

	public void compile(String script) {
		Compilable compEngine = (Compilable) this.groovyEngine;
		GroovyScriptEngineImpl impl = (GroovyScriptEngineImpl) groovyEngine;

		if (impl != null) {
			long start = System.currentTimeMillis();
			GroovyClassLoader classLoader = impl.getClassLoader();
			// The returned class is not kept; the call is made for its compilation and for the
			// recompile stamp that follows.
			classLoader.parseClass(script, "CtpFormula");
			// 通知系统脚本重编译完成
			notifyRecompile(script, System.currentTimeMillis());
			long cost = System.currentTimeMillis() - start;
			if (cost > 2 * 1000) {
				ScriptEvaluator.LOG.warn("compile cost more than 2s : " + cost + " ms");
			}
		}

	}
	//预编译，不需要获取结果
	public void precompile(String script){
		try {
			// Runs the script once with an empty binding, so any side effects happen. This fills
			// the runner cache and marks the text as used. eval already swallows other failures,
			// so only ScriptException reaches this catch.
			eval(script,new HashMap<String,Object>());
		} catch (ScriptException e) {
			LOG.error("groovy \u811a\u672c\u8ba1\u7b97\u9519\u8bef",e);
		}
	}

	public String getScriptKey(String script){
		// Gives the same key the cache helper uses to find the script's files.
		return ScriptCacheHelper.getScriptKey(script);
	}

	public ScriptCacheHelper getScriptCacheHelper() {
		return scriptCacheHelper;
	}
}
