/*
 * Compiles a Groovy script string and evaluates it with bindings supplied by the caller. eval
 * calls compile first. compile holds the instance lock, asks ScriptEvaluator whether the script
 * needs recompiling, and clears the engine's cached class for it if so. It then checks the cache
 * directory's disk space and permissions, compiles, and reports the compile time back to
 * ScriptEvaluator. Failed compiles remove this script's cached files and are rethrown with a
 * refined message; slow compiles and evaluations log a warning.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.apache.commons.logging.Log;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.jsr223.GroovyScriptEngineImpl;

/**
 * 封装编译执行groovy脚本的类，多线程安全
 */
public class CompiledScriptRunner {

    private static Log log = CtpLogFactory.getLog(CompiledScriptRunner.class);

    private ScriptEngineManager manager = new ScriptEngineManager();
    /**
     * Used as a Compilable in compile and, when a recompile is needed, cast to
     * GroovyScriptEngineImpl to reach its class map.
     */
    private final ScriptEngine engine;

    // 编译好的脚本
    private CompiledScript cscript;

    // 待编译的脚本
    private final String script;

    public CompiledScriptRunner(String script) {
        // Delegates to the name-taking constructor, so this instance gets the
        // GroovyScriptEngineImpl built there.
        this("groovy", script);
    }

    public CompiledScriptRunner(ScriptEngine engine, String script) {
        // The supplied engine must implement Compilable, because compile casts it, and must be a
        // GroovyScriptEngineImpl whenever a recompile is needed.
        this.engine = engine;
        this.script = script;
    }

    public CompiledScriptRunner(String engineName, String script) {
        // Starts from the default compiler settings and only redirects the generated output to the
        // base folder's script/cache directory.
        CompilerConfiguration config = new CompilerConfiguration(CompilerConfiguration.DEFAULT);
        config.setTargetDirectory(SystemEnvironment.getBaseFolder() + File.separator + "script" + File.separator + "cache");
        engine = new GroovyScriptEngineImpl(config);
        this.script = script;
    }

    private void compile() throws ScriptException {
        //线程安全优化
        synchronized (this) {
            // Asked on every call, before the null check, so a change reported by ScriptEvaluator
            // is picked up even after the first compile.
            boolean needRecompile = ScriptEvaluator.getInstance().needRecompile(script);
            //第一次执行直接编译，或者配置和脚本都没有修改才可以跳过检测
            if (null == cscript || needRecompile) {
                // Putting null under the script text drops the engine's cached class, so the
                // compile below builds it again instead of reusing it.
                if (needRecompile) {
                    //需要重编译的时候把脚本对象删掉
                    ((GroovyScriptEngineImpl) engine).getClassMap().put(this.script, null);
                    log.info("This script need recompile : " + this.script);
                }

                long start = System.currentTimeMillis();
                Compilable compEngine = (Compilable) engine;
                //进编译这前检查目录下空间是否够程序运行
                File scriptCacheDir = new File(ScriptEvaluator.getInstance().getScriptCacheHelper().getBaseDir());
                // A GroovyRuntimeException from checkScriptDiskSpace also lands in the second
                // catch below, so disk or permission failures trigger the cache-file cleanup too;
                // such an exception has no cause, so its message passes through unchanged.
                try {
                    checkScriptDiskSpace(scriptCacheDir);
                    // cscript is replaced only on success; if compile throws, the previous value
                    // stays, and a null value means the next call compiles again.
                    cscript = compEngine.compile(this.script);
                    //重置状态
                    ScriptEvaluator.getInstance().notifyRecompile(this.script, System.currentTimeMillis());
                } catch (ScriptException se) {
                    log.error("脚本错误：" + this.script);
                    throw se;
                } catch (GroovyRuntimeException e) {
                    //检查是否有0字节的文件导致运行异常
                    checkGroovyScriptFile(compEngine, scriptCacheDir);
                    // Unwraps one level so the rethrown exception carries the underlying cause; an
                    // IOException's message is replaced by the localized
                    // ctp.formulas.error.ioexception text.
                    Throwable e1 = e;
                    if (e.getCause() != null) {
                        e1 = e.getCause();
                    }
                    //优化错误信息
                    String msg = e1.getMessage();
                    if (e1 instanceof IOException) {
                        msg = ResourceUtil.getString("ctp.formulas.error.ioexception");
                    }
                    throw new GroovyRuntimeException(msg, e1);
                } finally {
                    // Runs after success and failure alike, so slow failed compiles are reported
                    // as well.
                    long end = System.currentTimeMillis();
                    long cost = end - start;
                    if (cost > 2000L) {
                        log.warn("compile script : " + this.script + " cost more than 2s , please check it : " + cost + " ms.");
                    }
                }
            }
        }
    }

    //检查是否有0字节的文件导致运行异常
    private void checkGroovyScriptFile(Compilable compEngine, File scriptCacheDir) throws ScriptException {
        if (compEngine instanceof GroovyScriptEngineImpl) {
            GroovyScriptEngineImpl engine = (GroovyScriptEngineImpl) compEngine;
            engine.getClassLoader();
            String fileName = GroovyClassLoader.generateScriptName(this.script);
            // The cache file sits in a script_ subdirectory chosen by the class loader's getMod
            // for the generated name; the helper deletes it and its same-prefix siblings whether
            // or not they are empty.
            String dir = scriptCacheDir + File.separator + "script_" + engine.getClassLoader().getMod(fileName);
            File groovyFile = new File(dir, fileName + ".groovy");
            GroovyPreCompileInit.deleteScriptGroovyZeroFile(groovyFile);
        }
    }

    /**
     * 检查脚本缓存目录的磁盘空间和读写权限
     * @param scriptFile 脚本缓存目录
     */
    private void checkScriptDiskSpace(File scriptFile) throws GroovyRuntimeException {
        if (!scriptFile.exists()) {
            boolean mkdirs = scriptFile.mkdirs();
            if (!mkdirs) {
                log.error("mkdirs error! " + scriptFile.getAbsolutePath());
                // Falls back to the parent directory, so the space and permission checks still
                // measure the same partition.
                scriptFile = scriptFile.getParentFile();
            }
        }
        final long freeSpace = scriptFile.getFreeSpace();
        final long totalSpace = scriptFile.getTotalSpace();
        double rate = (double) freeSpace / (double) totalSpace;
        // irate is the used percentage, truncated. With 30 GB free of 1000 GB, rate is 0.03 and
        // irate is 97, which crosses 95 but only warns, because 30720 MB is not under 512.
        int irate = 100 - (int) (rate * 100d);
        final long freeSpaceMb = freeSpace / 1024L / 1024L;
        if (irate >= 95 || freeSpaceMb < 1024L) {
            // Compilation stops only below 512 MB free; meeting the 95% or 1024 MB condition alone
            // just logs a warning.
            if (freeSpaceMb < 512L) {
                log.error("磁盘空间即将耗尽，请检查！ 当前使用率: " + irate + "%，剩余空间：" + freeSpaceMb + "MB");
                String msg = ResourceUtil.getString("ctp.formulas.error.diskspace", irate);
                throw new GroovyRuntimeException(msg);
            }
            log.warn("磁盘空间即将耗尽，请检查！ 当前使用率: " + irate + "%，剩余空间：" + freeSpaceMb + "MB");
        }
        // Checked even after a space warning; a directory the process cannot both read and write
        // aborts the compile with a localized message naming its path.
        if (!scriptFile.canRead() || !scriptFile.canWrite()) {
            log.error("base/script目录下有文件无读写权限，请检查!" + scriptFile.getAbsolutePath());
            String msg = ResourceUtil.getString("ctp.formulas.error.disk.permission", scriptFile.getAbsolutePath());
            throw new GroovyRuntimeException(msg);
        }
    }

    /**
     * 编译并执行脚本
     *
     * @param params 脚本绑定参数
     * @return 脚本执行结果
     * @throws javax.script.ScriptException
     */
    public Object eval(Map<String, Object> params) throws ScriptException {
        // Compilation is serialized on this instance, but the evaluation below runs outside that
        // lock.
        compile();
        // SimpleBindings stores values in the given map rather than a copy, so bindings the script
        // assigns land in params; a null map makes this constructor throw NullPointerException.
        Bindings bindings = new SimpleBindings(params);
        long start = System.currentTimeMillis();
        try {
            return cscript.eval(bindings);
        } catch (ScriptException e) {
            // The whole parameter map is logged, then the original exception is rethrown
            // unchanged.
            log.error("脚本执行出错，请检查表单数据：" + params);
            throw e;
        } finally {
            long end = System.currentTimeMillis();
            long cost = end - start;
            if (cost > 2000L) {
                log.warn("eval script  cost more than 2s , please check it ：" + cost + " ms");
            }
        }
    }

    @Override
    public String toString() {
        // Reports the compiled script's runtime class, or an empty string before the first
        // successful compile.
        if (cscript != null) {
            return cscript.getClass().toString();
        }
        return "";
    }
}
