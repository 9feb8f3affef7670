/*
 * Startup task that prepares the base folder's script directory, then starts the precompile
 * server. run creates the directory if it is missing and checks the partition's free space. It
 * then walks the tree, checking read/write access and deleting zero-byte files under script_
 * directories, and finally starts GroovyPreCompileThread with GroovyPreCompileServer. Failed space
 * or permission checks end the JVM through System.exit; other exceptions are only logged.
 * CompiledScriptRunner also calls deleteScriptGroovyZeroFile after a failed compile.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.startup.StartupTask;
import com.rentedex.ctp.thread.ThreadManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 系统启动时检查脚本目录并启动Groovy脚本预编译线程池
 */
public class GroovyPreCompileInit implements StartupTask {
    private static final Log LOGGER = CtpLogFactory.getLog(GroovyPreCompileInit.class);

    @Override
    public void run() throws BusinessException {
        try {
            // This directory is the parent of the script/cache directory that
            // CompiledScriptRunner's engine writes compiler output to.
            File scriptFile = new File(SystemEnvironment.getBaseFolder() + File.separator + "script");
            if (!scriptFile.exists()) {
                boolean mkdirs = scriptFile.mkdirs();
                if (!mkdirs) {
                    LOGGER.error("mkdirs error! " + scriptFile.getAbsolutePath());
                }
            }
            // 先检查磁盘
            checkScriptDiskSpace(scriptFile);
            // 检查目录权限并删除0字节文件
            checkFilePowerAndDeleteLenZeroFiles(scriptFile);
            // 启动预编译线程
            ThreadManager.startServer("GroovyPreCompileThread", GroovyPreCompileServer.class, null, "Groovy脚本预编译线程池", 50);
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so startup continues even if the precompile
            // server fails to start.
            LOGGER.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * 空间不足，停止系统启动的阈值
     */
    private static final Integer DISKSPACE_RATE_STOP = 80;

    //1024M
    private static final int DISKSPACE_SIZE_MB_SYS_STOP = 1024;

    /**
     * 检查脚本目录所在磁盘分区的空间是否充足
     *
     * @param scriptFile 脚本目录
     */
    private void checkScriptDiskSpace(File scriptFile) {
        // run may have failed to create the directory, so its parent is measured instead; it lies
        // on the same partition.
        if (!scriptFile.exists()) {
            //目录不存在时直接检查父目录空间
            scriptFile = scriptFile.getParentFile();
        }
        //校验空间是否充足
        final long freeSpace = scriptFile.getFreeSpace();
        final long totalSpace = scriptFile.getTotalSpace();
        double rate = (double) freeSpace / (double) totalSpace;
        // With 600 MB free on a 1 TB partition, rate is about 0.0006, which truncates to 0, so
        // irate is 100. That triggers the warning, and since 600 is not under 512, startup
        // continues.
        int irate = 100 - (int) (rate * 100d);
        final long freeSpaceMb = freeSpace / 1024L / 1024L;
        if (irate >= DISKSPACE_RATE_STOP || freeSpaceMb < DISKSPACE_SIZE_MB_SYS_STOP) {
            // Integer division gives 512 MB. Below it the JVM exits with status 1; otherwise,
            // meeting the 80% or 1024 MB condition only logs a warning.
            if (freeSpaceMb < DISKSPACE_SIZE_MB_SYS_STOP / 2) {
                //空间不足，停止系统启动
                String errorInfo = String.format("磁盘空间即将耗尽，请检查！ %s所在磁盘分区当前使用率: %s，剩余空间：%sMB，停止本次系统启动！", scriptFile.getAbsolutePath(), irate + "%", freeSpaceMb);
                LOGGER.error(errorInfo);
                System.err.println(errorInfo);
                System.exit(1);
            }
            LOGGER.warn(String.format("磁盘空间将要耗尽，请检查！ %s所在磁盘分区当前使用率: %s，剩余空间：%sMB，不影响本次系统启动，请尽快联系系统管理员，清理磁盘空间！", scriptFile.getAbsolutePath(), irate + "%", freeSpaceMb));
        }
    }

    /**
     * 递归检查script目录下的文件是否有读写权限，
     * 并删除以script_开头的目录下的0字节文件
     *
     * @param file 要检查的文件或目录
     */
    private void checkFilePowerAndDeleteLenZeroFiles(File file) {
        if (!file.exists()) {
            return;
        }
        // Checked for every file and directory in the tree; a single inaccessible entry exits the
        // JVM with status 2 before the walk continues.
        if (!file.canRead() || !file.canWrite()) {
            String errorInfo = "base/script目录下有文件无读写权限，请检查! 停止本次系统启动！" + file.getAbsolutePath();
            LOGGER.error(errorInfo);
            System.err.println(errorInfo);
            System.exit(2);
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, and such a directory is then skipped.
            if (files != null && files.length > 0) {
                for (File f : files) {
                    checkFilePowerAndDeleteLenZeroFiles(f);
                }
            }
        } else {
            //校验是否是0字节文件
            if (file.getParentFile().getName().startsWith("script_") && file.length() == 0L) {
                LOGGER.warn("文件大小为0，删除相关文件! " + file.getAbsolutePath());
                deleteScriptGroovyZeroFile(file);
            }
        }
    }

    /**
     * Deletes the given file together with every file in its directory that shares its name
     * prefix, as gathered by getOnceFormulaFiles. Missing files are skipped, a failed delete falls
     * back to deleteOnExit, and an exception on one file is logged without stopping the rest.
     */
    public static void deleteScriptGroovyZeroFile(File file) {
        Set<File> onceFormulaFiles = getOnceFormulaFiles(file);
        for (File onceFile : onceFormulaFiles) {
            try {
                if (!onceFile.exists()) {
                    continue;
                }
                boolean delete = onceFile.delete();
                if (!delete) {
                    LOGGER.error("删除错误groovy缓存文件失败！" + onceFile.getAbsolutePath());
                    onceFile.deleteOnExit();
                } else {
                    LOGGER.warn("删除相关文件！" + file.getAbsolutePath());
                }
            } catch (Exception e) {
                LOGGER.error("删除文件异常!" + onceFile.getAbsolutePath(), e);
            }
        }
    }

    //找出同一目录下与该文件属于同一脚本（文件名前缀相同）的所有文件
    private static Set<File> getOnceFormulaFiles(File file) {
        // The name must contain a dot, or substring(0, -1) throws. 'Script1$_run_closure1.class'
        // becomes 'Script1$_run_closure1' here and 'Script1' below, so Script1.groovy and
        // Script1.class match too.
        String filePartName = file.getName().substring(0, file.getName().indexOf("."));
        if (filePartName.contains("$")) {
            filePartName = filePartName.substring(0, filePartName.indexOf("$"));
        }
        File[] files = file.getParentFile().listFiles();
        Set<File> result = new HashSet<File>();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(filePartName)) {
                    result.add(f);
                }
            }
        }
        // The file itself is always included, even when it no longer appears in the listing or the
        // parent could not be listed.
        result.add(file);
        return result;
    }
}
