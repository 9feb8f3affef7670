/*
 * Keeps the on-disk cache of compiled Groovy scripts fresh and bounded, with one lazily created
 * instance per cache root, one for normal scripts and one for sandboxed ones. Callers record each
 * script text they run through addScript, and a later update pass drains that set and touches the
 * matching .groovy source so its modification time marks last use. Cleanup walks the root's
 * script_ bucket directories and deletes each .groovy file older than the expiry window, together
 * with the .class files named after it. The static helpers turn a script text into an MD5-based
 * key and a bucket number (key hash modulo 1000), so the update and cleanup passes reach the same
 * path for the same text.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.file.model.CtpLocalFile;

import groovy.lang.GroovyClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptCacheHelper {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    // 普通脚本的单例
    private static volatile ScriptCacheHelper normalInstance = null;
    // 沙箱脚本的单例
    private static volatile ScriptCacheHelper sandboxInstance = null;
    // 缓存目录前缀
    public static String DIR_PREFIX = "script_";
    // Groovy文件扩展名
    public static String GROOVY_FILE_SUFFIX = "groovy";
    // 缓存文件默认过期时间，距离最后使用时间，单位毫秒(默认30天)，
    public static long DEFAULT_EXPIRE_TIME = 30 * 24 * 3600 * 1000L;
    // 普通脚本缓存根目录路径
    public static String NORMAL_SCRIPT_BASE_DIR = SystemEnvironment.getBaseFolder() + File.separator + "script" + File.separator + "cache";
    // 沙箱的脚本缓存根目录路径
    public static String SANDBOX_SCRIPT_BASE_DIR = SystemEnvironment.getBaseFolder() + File.separator + "script" + File.separator + "sandboxcache";

    // 本次使用过得脚本缓存
    private Set<String> usedScriptCache = ConcurrentHashMap.newKeySet();
    // 当前实例工作的根目录
    private String baseDir;

    private ScriptCacheHelper(String baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see a fully built
     * instance. Both getters lock on the class, so creating one instance briefly blocks creating
     * the other.
     */
    public static ScriptCacheHelper getNormalInstance() {
        if (normalInstance == null) {
            synchronized (ScriptCacheHelper.class) {
                if (normalInstance == null) {
                    normalInstance = new ScriptCacheHelper(NORMAL_SCRIPT_BASE_DIR);
                }
            }
        }
        return normalInstance;
    }

    /**
     * Same lazy pattern as the normal instance, rooted at the sandbox cache directory instead.
     */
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

    // 添加一个本次使用到的脚本文件
    public void addScript(String script) {
        // Null and empty texts are ignored. A repeated text is held once until the next update
        // pass drains the set.
        if (Objects.isNull(script)) {
            return;
        }
        if (script.length() == 0) {
            return;
        }
        usedScriptCache.add(script);
    }

    // 更新本次使用过的脚本缓存文件的最后修改时间
    public void updateCacheFileTime() {
        updateCacheFileTimeByBaseDir(baseDir);
    }

    // 按照给定路径作为基础目录，更新本次使用过的脚本缓存文件的最后修改时间
    public void updateCacheFileTimeByBaseDir(String baseDir) {
        // Nothing to touch when no script has run since the last pass.
        if (usedScriptCache.isEmpty()) {
            return;
        }
        Iterator<String> it = usedScriptCache.iterator();
        while (it.hasNext()) {
            String script = it.next();
            // Removing each text before touching its file drains the set as it goes. The
            // concurrent key set tolerates addScript during iteration, so a text added mid-pass is
            // handled either now or in the next pass.
            it.remove();
            updateCacheFileTime(baseDir, script);
        }
    }

    // 清理过期的缓存文件
    public void cleanExpireCacheFile() {
        // The default window is 30 * 24 * 3600 * 1000L = 2,592,000,000 ms. The int product
        // 2,592,000 only becomes long at the final multiplication, which keeps the result from
        // overflowing int.
        cleanExpireCacheFile(new CtpLocalFile(baseDir), DEFAULT_EXPIRE_TIME);
    }

    // 清理过期的缓存文件
    public void cleanExpireCacheFile(long expireTime) {
        cleanExpireCacheFile(new CtpLocalFile(baseDir), expireTime);
    }

    // 清理过期的缓存文件
    public void cleanExpireCacheFile(String baseDir, long expireTime) {
        // A null or empty path returns without scanning anything.
        if (baseDir == null || baseDir.length() == 0) {
            return;
        }
        cleanExpireCacheFile(new CtpLocalFile(baseDir), expireTime);
    }


    /**
     * 清理过期的脚本缓存文件。
     * 缓存文件过期的定义是：缓存文件最后使用时间距离目前的时间大于一个自定义时间间隔，当前默认值为30天
     * <p>
     * 1、缓存文件都是按照“缓存基础目录/script_xxx" 这种形式存放，每个script_xxx都有自己的mod值（0~999），只处理这种前缀的目录。
     * 2、一个Groovy文件与对应的Class文件（像：test.groovy、test.class、test$1.class、test$2.class）为一组，
     * 以Groovy文件的最后修改时间为准，距离当前时间超过过期间隔，这组文件就删除
     * </p>
     *
     * @param baseDir    当前在用的缓存文件的根目录
     * @param expireTime 缓存文件过期时间，距离最后使用时间，单位毫秒
     */
    public void cleanExpireCacheFile(CtpLocalFile baseDir, long expireTime) {
        long start = System.currentTimeMillis();
        // Each early exit logs at info level and skips the summary log at the end.
        if (baseDir == null) {
            logger.info("\u6e05\u7406\u8fc7\u671f\u811a\u672c\u7f13\u5b58\u6587\u4ef6\u76ee\u5f55\u4e3anull");
            return;
        }
        if (!baseDir.exists()) {
            logger.info("\u6e05\u7406\u8fc7\u671f\u811a\u672c\u7f13\u5b58\u6587\u4ef6\u76ee\u5f55\u4e0d\u5b58\u5728");
            return;
        }
        CtpLocalFile[] fileList = baseDir.listFiles();
        if (fileList == null) {
            logger.info("\u6e05\u7406\u8fc7\u671f\u811a\u672c\u7f13\u5b58\u6587\u4ef6\u76ee\u5f55\u5185\u5bb9\u4e3a\u7a7a");
            return;
        }

        long scanFileCount = 0L;
        long deleteGroovyFileCount = 0L;
        long deleteClassFileCount = 0L;
        String classFileSuffix = "class";
        long now = System.currentTimeMillis();
        // 保存每一个groovy文件的过期情况，key是groovyFileKey，value是isExpired
        Map<String, Boolean> expireStatusMap = new HashMap<String, Boolean>();
        for (int i = 0; i < fileList.length; i++) {
            CtpLocalFile scriptDir = fileList[i];
            // Only directories whose names start with script_ are scanned; other entries at the
            // root are left alone.
            if (scriptDir.isDirectory() && scriptDir.getName().startsWith(DIR_PREFIX)) {// 只处理一定前缀的目录
                // 处理缓存的Groovy的文件
                CtpLocalFile[] scriptFiles = scriptDir.listFiles();
                if (scriptFiles == null) {
                    continue;
                }
                // The status map covers one bucket at a time, so a key seen in one bucket never
                // decides the fate of class files in another.
                expireStatusMap.clear();
                // Listing order is not guaranteed, so a .class file may come before its .groovy
                // file. The class branch covers this by checking the source file itself.
                for (int j = 0; j < scriptFiles.length; j++) {
                    CtpLocalFile scriptFile = scriptFiles[j];
                    if (scriptFile.isFile()) {
                        scanFileCount++;
                        // 获取脚本key
                        int idx = scriptFile.getName().lastIndexOf('.');
                        // 文件名格式错误，直接删除就好
                        if (idx <= 0) {
                            // A name with no dot, or whose only dot is its first character (such
                            // as .tmp), gives idx <= 0. Such a file is counted as scanned and
                            // deleted outright.
                            scriptFile.delete();
                            continue;
                        }
                        String scriptFileFullName = scriptFile.getName();
                        // The split uses the last dot. For example, Script1a$1.class gives name
                        // Script1a$1 and extension class, and a.b.groovy gives name a.b.
                        String scriptFileName = scriptFileFullName.substring(0, idx);
                        String extension = scriptFileFullName.substring(idx + 1);
                        if (GROOVY_FILE_SUFFIX.equals(extension)) {
                            boolean isExpired = handleGroovyFileExpireStatus(expireStatusMap, scriptFile, scriptFileName, now, expireTime);
                            if (isExpired) {
                                deleteGroovyFileCount++;
                            }
                        } else if (classFileSuffix.equals(extension)) {
                            // Maps a nested class name back to the key of its source, so every
                            // class file of a group shares one status.
                            String scriptKey = getScriptKeyByClassFileName(scriptFileName);
                            Boolean isExpired = expireStatusMap.get(scriptKey);
                            // No status yet means the source either has not been listed so far or
                            // does not exist. If it does not exist, the class file counts as
                            // expired at once.
                            if (isExpired == null) {
                                isExpired = true;// groovy文件已经被删除了，那class文件自然也应该被删除
                                // 对应的Groovy文件以脚本key命名，与Class文件在同一目录
                                String groovyFilePath = scriptDir.getPath() + File.separator + scriptKey + "." + GROOVY_FILE_SUFFIX;
                                CtpLocalFile groovyFile = new CtpLocalFile(groovyFilePath);
                                // 检查本地是否存在Groovy文件
                                if (groovyFile.exists()) {
                                    // This also records the source's status. If the source is
                                    // deleted here, it fails the isFile check when the listing
                                    // reaches it, so it is not counted twice.
                                    isExpired = handleGroovyFileExpireStatus(expireStatusMap, groovyFile, scriptKey, now, expireTime);
                                    // 如果本地Groovy文件过期则删除
                                    if (isExpired) {
                                        deleteGroovyFileCount++;
                                    }
                                }
                            }
                            // 如果Groovy文件已经过期了，就把Class文件也一并删除
                            if (isExpired && scriptFile.delete()) {
                                deleteClassFileCount++;
                            }
                        }
                    }
                }
            }
        }
        long end = System.currentTimeMillis();
        long cleanCacheTotalTime = end - start;
        logger.info("Clean Groovy Cache CtpLocalFile [{}] finish, cleanCacheTotalTime = {} MS, scanFileCount = {}, deleteGroovyFileCount = {}, deleteClassFileCount = {} ",
                baseDir.getPath(), cleanCacheTotalTime, scanFileCount, deleteGroovyFileCount, deleteClassFileCount);
    }

    
    // 通过Class对应的文件名（无扩展名）获取对应的Groovy文件名（脚本key）
    // 1、文件名中没有特殊字符$，那么去掉扩展名就是对应的Groovy文件的名字
    // 2、文件名中有的特殊字符$，那么第一个$前的文件名就是对应的Groovy文件名字
    private String getScriptKeyByClassFileName(String classFileName) {
        // Example: Script9f$1$2 yields Script9f, and Script9f with no $ yields itself.
        String scriptKey = classFileName;
        if (classFileName.contains("$")) {// 处理脚本文件的下一级的缓存文件
            // 获取第一个$的文件名
            int dollarIdx = classFileName.indexOf("$");
            scriptKey = classFileName.substring(0, dollarIdx);
        }
        return scriptKey;
    }

    /**
     * 处理指定的Groovy文件是否过期，过期则删除
     *
     * @param expireStatusMap
     * @param scriptFile
     * @param groovyFileName  key
     * @param now
     * @param expireTime
     * @return
     */
    private boolean handleGroovyFileExpireStatus(Map<String, Boolean> expireStatusMap, CtpLocalFile scriptFile, String groovyFileName, long now, long expireTime) {
        // Expired means strictly older than the window, so a source touched exactly expireTime ms
        // ago survives. The status is stored even when false, so later class files of the same key
        // keep their group. A true status is returned whether or not the delete succeeds.
        Boolean isExpired = false;
        if (now - scriptFile.lastModified() > expireTime) {
            isExpired = true;
            scriptFile.delete();
        }
        expireStatusMap.put(groovyFileName, isExpired);
        return isExpired;
    }
    
    
    // 更新指定脚本的Groovy缓存文件的最后修改时间，文件不存在时不处理
    public static void updateCacheFileTime(String baseDir, String script) {
        // Locates the source at baseDir/script_<mod>/<key>.groovy, the same path cleanup examines.
        // Touching only the source is enough, because cleanup judges each group by that file's
        // time. A missing file is skipped, so nothing is created.
        String scriptKey = getScriptKey(script);
        String dir = getScriptDir(baseDir, scriptKey);
        String groovyFilePath = dir + File.separator + scriptKey + "." + GROOVY_FILE_SUFFIX;
        CtpLocalFile groovyFile = new CtpLocalFile(groovyFilePath);
        if (groovyFile.exists()) {
            groovyFile.setLastModified(System.currentTimeMillis());
        }
    }

    // 获取脚本的key
    // The script's class name: "Script" and the MD5 of its text (the public GroovyClassLoader has no
    // generateScriptName(String)).
    public static String getScriptKey(String script) {
        // Equal texts always give the same key: the prefix followed by 32 lowercase hex digits.
        return "Script" + org.apache.commons.codec.digest.DigestUtils.md5Hex(script);
    }

    // 获取脚本在本地存储的脚本所在目录
    public static String getScriptDir(String baseDir, String scriptKey) {
        // Example: a key whose masked hash is 123456 lands in baseDir/script_456.
        return baseDir + File.separator + DIR_PREFIX + getMod(scriptKey);
    }

    // 获取脚本文件mod
    public static int getMod(String key) {
        // Masking the sign bit keeps the hash non-negative, unlike Math.abs, which leaves
        // Integer.MIN_VALUE negative. The remainder is therefore always 0 to 999.
        int hash = key.hashCode() & 0x7fffffff;
        return hash % 1000;
    }

    
    // 更新所有ScriptCacheHelper的缓存文件时间
    public static void updateAllCacheFileTime() {
        // Creates either singleton if needed. Each one drains only its own used set into its own
        // root.
        getNormalInstance().updateCacheFileTime();
        getSandboxInstance().updateCacheFileTime();
    }

    // 清理所有ScriptCacheHelper的过期文件
    public static void cleanAllExpireCacheFile() {
        cleanAllExpireCacheFile(DEFAULT_EXPIRE_TIME);
    }

    // 清理所有ScriptCacheHelper的过期文件
    public static void cleanAllExpireCacheFile(long expireTime) {
        // Each singleton cleans only its own root with the same window.
        getNormalInstance().cleanExpireCacheFile(expireTime);
        getSandboxInstance().cleanExpireCacheFile(expireTime);
    }
}
