/*
 * Tracks and expires on-disk Groovy script caches, with one instance for normal scripts and one
 * for sandboxed scripts, each rooted at its own base directory. A script's cache files live in a
 * bucket directory named script_ plus the script key's non-negative hash modulo 1000, so each base
 * holds at most 1000 buckets. Callers record scripts with addScript, then updateCacheFileTime
 * touches each recorded script's .groovy file and empties the record. cleanExpireCacheFile deletes
 * .groovy files older than the expiry and deletes .class files whose script's .groovy file is
 * expired or missing, so touching the .groovy file is what keeps that script's classes alive.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.SystemEnvironment;

import groovy.lang.GroovyClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptCacheHelper {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Lazily created singletons for the two base directories; volatile so the double-checked
     * locking in the getters publishes a fully constructed instance to other threads.
     */
    private static volatile ScriptCacheHelper normalInstance;
    private static volatile ScriptCacheHelper sandboxInstance;

    //脚本缓存目录前缀，示例：script_000
    public static String DIR_PREFIX = "script_";
    //Groovy文件后缀
    public static String GROOVY_FILE_SUFFIX = "groovy";
    //缓存过期时长默认30天，单位：ms
    public static long DEFAULT_EXPIRE_TIME = 1000L * 60 * 60 * 24 * 30;

    /**
     * Both base paths are fixed when the class initializes, using the base folder
     * SystemEnvironment reports at that moment.
     */
    public static String NORMAL_SCRIPT_BASE_DIR = SystemEnvironment.getBaseFolder() 
            + File.separator + "script" + File.separator + "cache";
    public static String SANDBOX_SCRIPT_BASE_DIR = SystemEnvironment.getBaseFolder() 
            + File.separator + "script" + File.separator + "sandboxcache";


    /**
     * Distinct script texts seen since the last flush; the set keeps each text once however often
     * it is added.
     */
    private Set<String> usedScriptCache = new HashSet<>();
    private String baseDir;

    private ScriptCacheHelper(String baseDir) {
        this.baseDir = baseDir;
    }

    public static ScriptCacheHelper getNormalInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops a thread that waited on the lock from building a second instance; both
        // getters share the class lock.
        if (normalInstance == null) {
            synchronized (ScriptCacheHelper.class) {
                if (normalInstance == null) {
                    normalInstance = new ScriptCacheHelper(NORMAL_SCRIPT_BASE_DIR);
                }
            }
        }
        return normalInstance;
    }

    public static ScriptCacheHelper getSandboxInstance() {
        if (sandboxInstance == null) {
            synchronized (ScriptCacheHelper.class) {
                if (sandboxInstance == null) {
                    sandboxInstance = new ScriptCacheHelper(SANDBOX_SCRIPT_BASE_DIR);
                }
            }
        }
        return sandboxInstance;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void addScript(String script) {

        // Null and empty texts are dropped here so they never reach key and bucket computation at
        // flush time.
        if (Objects.isNull(script)) {
            return;
        }

        if (script.length() == 0) {
            return;
        }

        usedScriptCache.add(script);
    }


    public void updateCacheFileTime() {
        updateCacheFileTimeByBaseDir(baseDir);
    }

    /**
     * Touches the .groovy file of every recorded script under the given base directory, then
     * empties the record, so the next flush only covers scripts added after this one; scripts
     * whose file was not found are cleared too.
     */
    public void updateCacheFileTimeByBaseDir(String baseDir) {
        if (usedScriptCache.isEmpty()) {
            return;
        }

        Iterator<String> it = usedScriptCache.iterator();
        while (it.hasNext()) {
            String script = it.next();
            updateCacheFileTime(baseDir, script);
        }

        usedScriptCache.clear();
    }

    /**
     * Uses this instance's base directory and the 30-day default expiry.
     */
    public void cleanExpireCacheFile() {
        cleanExpireCacheFile(new File(baseDir), DEFAULT_EXPIRE_TIME);
    }


    public void cleanExpireCacheFile(long expireTime) {
        cleanExpireCacheFile(new File(baseDir), expireTime);
    }

    /**
     * A null or empty path is ignored before any File is built.
     */
    public void cleanExpireCacheFile(String baseDir, long expireTime) {
        if (baseDir == null || baseDir.length() == 0) {
            return;
        }

        cleanExpireCacheFile(new File(baseDir), expireTime);
    }

    /**
     * Walks only the script_ bucket directories directly under baseDir and the plain files
     * directly inside each; deeper levels are not visited, and counts plus elapsed time are logged
     * at the end.
     */
    public void cleanExpireCacheFile(File baseDir, long expireTime) {
        long start = System.currentTimeMillis();

        if (baseDir == null) {
            logger.info("清理过期脚本缓存文件目录为null");
            return;
        }

        if (!baseDir.exists()) {
            logger.info("清理过期脚本缓存文件目录不存在");
            return;
        }

        File[] fileList = baseDir.listFiles();
        if (fileList == null) {
            logger.info("清理过期脚本缓存文件目录内容为空");
            return;
        }

        // 扫描文件计数器
        long scanFileCount = 0L;
        // 删除Groovy文件计数器
        long deleteGroovyFileCount = 0L;
        // 删除Class文件计数器
        long deleteClassFileCount = 0L;

        String classFileSuffix = "class";
        // One timestamp for the whole pass, so every file is judged against the same instant.
        long now = System.currentTimeMillis();
        // Expiry result per script key, used to decide the class files of the same key.
        Map<String, Boolean> expireStatusMap = new HashMap<>();

        for (int i = 0; i < fileList.length; i++) {
            File scriptDir = fileList[i];
            if (!scriptDir.isDirectory() || !scriptDir.getName().startsWith(DIR_PREFIX)) {
                continue;
            }

            File[] scriptFiles = scriptDir.listFiles();
            if (scriptFiles == null) {
                continue;
            }

            // 清空
            expireStatusMap.clear();


            // The status map was emptied just before this loop so a status recorded in one bucket
            // is never applied to class files in another.
            for (int j = 0; j < scriptFiles.length; j++) {
                File scriptFile = scriptFiles[j];

                if (!scriptFile.isFile()) {
                    continue;
                }

                // 扫描文件数增加
                scanFileCount++;

                // 文件后缀
                int idx = scriptFile.getName().lastIndexOf('.');
                // A name with no dot, or whose only dot is its first character (idx 0, as in
                // ".tmp"), yields no script name; such files are deleted without being added to
                // either deletion count.
                if (idx <= 0) {
                    scriptFile.delete();
                    continue;
                }

                // Only the last dot splits name and extension: "Abc$_run_closure1.class" gives
                // name "Abc$_run_closure1" and extension "class".
                String scriptFileFullName = scriptFile.getName();

                // 文件名（脚本名）
                String scriptFileName = scriptFileFullName.substring(0, idx);
                // 脚本文件后缀（类型）
                String extension = scriptFileFullName.substring(idx + 1);

                // 清理过期Groovy文件
                if (GROOVY_FILE_SUFFIX.equals(extension)) {

                    // 判断是否过期
                    boolean isExpired = handleGroovyFileExpireStatus(expireStatusMap, scriptFile, scriptFileName, now,
                                    expireTime);

                    if (isExpired) {
                        deleteGroovyFileCount++;
                    }

                    // Extensions other than groovy and class match neither branch and their files
                    // are kept.
                    continue;
                }

                // 清理过期Class文件（如果对应的Groovy文件不存在，那么将清理所有的Class文件）
                if (classFileSuffix.equals(extension)) {
                    // 是否过期
                    Boolean isExpired = false;

                    // 脚本名
                    String scriptKey = getScriptKeyByClassFileName(scriptFileName);

                    // 获取类文件对应Groovy文件的过期状态
                    isExpired = expireStatusMap.get(scriptKey);

                    // No status means this bucket's .groovy file for the key has not been scanned
                    // yet, since listFiles gives no order; the class file counts as expired unless
                    // that .groovy file exists and is fresh, and a missing .groovy file records
                    // nothing, so each of its class files repeats this lookup.
                    if (isExpired == null) {
                        isExpired = true;

                        // 获取Groovy文件路径
                        String groovyFilePath = scriptDir.getPath() + File.separator + scriptKey
                                + "." + GROOVY_FILE_SUFFIX;
                        File groovyFile = new File(groovyFilePath);

                        // Judging the .groovy file here may delete it; when the outer loop later
                        // reaches its entry, isFile() is false and it is skipped, so it is not
                        // counted twice.
                        if (groovyFile.exists()) {

                            // 判断Groovy文件是否过期
                            isExpired = handleGroovyFileExpireStatus(expireStatusMap, groovyFile, scriptKey, now,
                                    expireTime);

                            if (isExpired) {
                                deleteGroovyFileCount++;
                            }

                        }
                    }

                    // 清理Class文件
                    if (isExpired) {
                        // Only deletions that succeed are counted.
                        if (scriptFile.delete()) {
                            deleteClassFileCount++;
                        }
                    }
                } // End if
            }
        }

        long end = System.currentTimeMillis();

        long cleanCacheTotalTime = end - start;

        logger.info(
                "Clean Groovy Cache File [{}] finish, cleanCacheTotalTime = {} MS, scanFileCount = {}, deleteGroovyFileCount = {}, deleteClassFileCount = {} ",
                baseDir.getPath(), cleanCacheTotalTime, scanFileCount, deleteGroovyFileCount, deleteClassFileCount);

    }

    /**
     * Groovy names closure and inner classes Outer$..., so the key is the text before the first
     * '$': "Abc$_run_closure1" gives "Abc", and "Abc" stays "Abc".
     */
    private String getScriptKeyByClassFileName(String classFileName) {
        String scriptKey = classFileName;
        if (classFileName.contains("$")) {
            int dollarIdx = classFileName.indexOf("$");
            scriptKey = classFileName.substring(0, dollarIdx);
        }
        return scriptKey;
    }

    /**
     * 判断Groovy文件是否过期，过期则删除，并记录其过期状态
     */
    private boolean handleGroovyFileExpireStatus(Map<String, Boolean> expireStatusMap, File scriptFile,
            String scriptFileName, long now, long expireTime) {
        // Only strictly older counts: with the 30-day default a file last modified 31 days ago is
        // deleted, one modified exactly 30 days ago is kept; the status is stored either way so
        // later class files in the bucket reuse it.
        Boolean isExpired = Boolean.FALSE;

        if ((now - scriptFile.lastModified()) > expireTime) {
            isExpired = Boolean.TRUE;
            scriptFile.delete();
        }

        expireStatusMap.put(scriptFileName, isExpired);

        return isExpired;
    }

    /**
     * Resolves the same bucket path the cleaner scans and sets the .groovy file's modification
     * time to now, restarting its expiry; class files are not touched because their expiry follows
     * the .groovy file, and a missing file is ignored.
     */
    public static void updateCacheFileTime(String baseDir, String script) {

        String scriptKey = getScriptKey(script);

        String dir = getScriptDir(baseDir, scriptKey);

        String groovyFilePath = dir + File.separator + scriptKey + "." + GROOVY_FILE_SUFFIX;
        File groovyFile = new File(groovyFilePath);

        if (groovyFile.exists()) {
            groovyFile.setLastModified(System.currentTimeMillis());
        }

    }

    /**
     * The key comes from GroovyClassLoader.generateScriptName applied to the script text and is
     * used as the .groovy file's base name.
     */
    public static String getScriptKey(String script) {
        return GroovyClassLoader.generateScriptName(script);
    }

    public static String getScriptDir(String baseDir, String scriptKey) {
        return baseDir + File.separator + DIR_PREFIX + getMod(scriptKey);
    }

    /**
     * Masking with 0x7fffffff clears the sign bit so the result stays in 0..999 for negative hash
     * codes too: a hashCode of -1 becomes 2147483647, giving 647 and bucket script_647.
     */
    public static int getMod(String key) {
        // 去掉符号位得到非负hash，再按1000取模
        int hash = key.hashCode() & 0x7fffffff;
        return hash % 1000;
    }


    /**
     * Flushes the recorded scripts of both instances, creating either instance on first use.
     */
    public static void updateAllCacheFileTime() {
        getNormalInstance().updateCacheFileTime();
        getSandboxInstance().updateCacheFileTime();
    }

    /**
     * 清理正常模式和沙盒模式脚本缓存目录下的所有过期脚本缓存文件
     */
    public static void cleanAllExpireCacheFile() {
        cleanAllExpireCacheFile(DEFAULT_EXPIRE_TIME);
    }

    /**
     * Applies the same expiry to both base directories, normal first, then sandbox.
     */
    public static void cleanAllExpireCacheFile(long expireTime) {
        getNormalInstance().cleanExpireCacheFile(expireTime);
        getSandboxInstance().cleanExpireCacheFile(expireTime);
    }

}
