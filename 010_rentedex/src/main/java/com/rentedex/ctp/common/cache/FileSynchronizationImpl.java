/*
 * Copies a stream into the shared sync folder under a flattened file name and records the copy in
 * a cluster cache map. Nothing happens when notifications are disabled. init must run before copy,
 * because init creates the map that copy writes to; initialize does nothing. The cluster flag, the
 * sync folder and the application root are all read once, when the class loads.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.file.GlobalFileUtils;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;
import com.rentedex.ctp.util.InjectionFilter;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.springframework.util.FileCopyUtils;

/**
 * 缓存文件同步处理实现类（只能在集群环境下使用）
 */
public class FileSynchronizationImpl extends AbstractSystemInitializer implements FileSynchronization {

    private static final Log log = CtpLogFactory.getLog(FileSynchronizationImpl.class);
    private static final CacheAccessable cacheFactory = CacheFactory.getInstance(FileSynchronizationImpl.class);
    private CacheMap<String, String> cache;
    // 是否启用集群
    private static final boolean isCluster = NotificationManager.getInstance().isEnabled();
    // 图片同步目录
    private static final String SYNCFOLDER = SystemEnvironment.getSystemSyncFolder();
    // APP根目录
    private static final String APP_PATH = AppContext.getSystemProperty("ApplicationRoot") + File.separator;

    @Override
    public void initialize() {

    }

    public void init() {
        // Without a cluster the map stays null. copy then returns early on the same flag, so these
        // two checks must stay in step.
        if (!isCluster) {
            return;
        }
        this.cache = cacheFactory.createMap("FileSyncCache", null);
    }

    @Override
    public void copy(InputStream input, String targetFile) {
        // A null stream or a blank target returns silently, and nothing is written or cached.
        if (!isCluster || input == null || Strings.isBlank(targetFile)) {
            return;
        }
        // The result is the whole target with each '/' or '\\' turned into '_'. For example,
        // "/img/a/photo.png" gives "_img_a_photo.png".
        String fileName = getFileName(targetFile);
        OutputStream out = null;
        try {
            // The file name has already had its separators replaced, so it has no subdirectory
            // part and the file lands directly in the sync folder.
            out = GlobalFileUtils.creatCtpFileOutputSteam(SYNCFOLDER + File.separator + InjectionFilter.injectPath(fileName));
            FileCopyUtils.copy(input, out);
            // The key includes the full target. The entry is put only after the copy succeeds.
            String key = fileName + "|" + targetFile;
            log.info("集群图片同步缓存置入，key:" + key + " \t fileName：" + fileName);
            cache.put(key, fileName);
        } catch (FileNotFoundException e) {
            log.error("集群图片同步失败,\t 目标文件："+targetFile, e);
        } catch (IOException e) {
            log.error("集群图片同步失败,\t 目标文件："+targetFile, e);
        } finally {
            // Runs whether or not the copy succeeds: it flushes the output and closes the caller's
            // input stream, so callers must not reuse that stream. An IOException here is only
            // logged.
            try {
                if (out!= null){
                    out.flush();
                }
                if (input != null){
                    input.close();
                }
            } catch (IOException e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }
    }

    private String getFileName(String targetFile) {
        // From copy the target is never blank, so this empty branch is not reached from there.
        if (Strings.isEmpty(targetFile)) {
            return "";
        }
        // The character class matches a single backslash or a single slash. Each backslash is
        // doubled twice: once for the Java string and once for the regex.
        return targetFile.replaceAll("[\\\\/]", "_");
    }
}
