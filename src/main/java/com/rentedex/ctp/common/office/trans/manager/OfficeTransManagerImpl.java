package com.rentedex.ctp.common.office.trans.manager;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.FileUtil;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * The converted copies of attachments in the cache folder (officeTrans.cache.folder): &lt;date&gt;/&lt;id&gt;/OK marks a
 * converted file, &lt;date&gt;/&lt;id&gt;_p/OK its print copy. The conversion server (officeTrans.rmi.host/port,
 * officeTrans.type) is an outside program that is not part of this one: this is a stand-in of it. generate and
 * document2Pdf ask nothing of it and answer that nothing was converted (no error, no retry), so a copy exists only
 * when such a server wrote it.
 */
public class OfficeTransManagerImpl implements OfficeTransManager {

    private static final Log LOG = CtpLogFactory.getLog(OfficeTransManagerImpl.class);

    /** last access time of each file id (visit) */
    private final Map<Long, Long> visits = new ConcurrentHashMap<Long, Long>();

    private static String setting(String key) {
        return SystemProperties.getInstance().getProperty(key);
    }

    @Override
    public void generate(long fileID, Date createDate, boolean firstFile) {
        LOG.info("no office conversion server: file " + fileID + " is not converted");
    }

    @Override
    public String document2Pdf(long fileId, long createDate) {
        LOG.info("no office conversion server: file " + fileId + " is not converted to PDF");
        return null;
    }

    @Override
    public void visit(long fileId) {
        visits.put(fileId, System.currentTimeMillis());
    }

    @Override
    public void clean() {
        // nothing was converted here, so nothing passes the threshold
        visits.clear();
    }

    @Override
    public void clean(long fileId, String extension) {
        visits.remove(fileId);
    }

    private boolean marked(String folder, String date) {
        File dir = new File(getOfficeTransCacheFolder());
        File ok = new File(dir, date + File.separator + folder + File.separator + "OK");
        return FileUtil.inDirectory(ok, dir) && ok.exists();
    }

    @Override
    public boolean isExist(long fileId, String date) {
        return marked(String.valueOf(fileId), date);
    }

    @Override
    public boolean isExistPrintCache(long fileId, String date) {
        return marked(fileId + "_p", date);
    }

    @Override
    public Integer getErrorCode(long fileId, String date) {
        // no conversion was asked, so none failed
        return null;
    }

    @Override
    public boolean needRetry(long fileId, String date, Integer errorCode) {
        return false;
    }

    @Override
    public String buildSourceDownloadUrl(long fileId) {
        throw new UnsupportedOperationException("buildSourceDownloadUrl");
    }

    @Override
    public String getOutputPath() {
        return getOfficeTransCacheFolder();
    }

    /** the largest file converted, in KB */
    @Override
    public long getFileMaxSize() {
        String size = setting("officeTrans.fileMaxSize");
        return size == null ? 0L : Long.parseLong(size.trim());
    }

    @Override
    public String getOfficeTransType() {
        return setting("officeTrans.type");
    }

    @Override
    public String getOfficeTransHost() {
        return setting("officeTrans.rmi.host");
    }

    @Override
    public int getOfficeTransPort() {
        String port = setting("officeTrans.rmi.port");
        return port == null ? 0 : Integer.parseInt(port.trim());
    }

    @Override
    public String getOfficeTransCacheFolder() {
        return setting("officeTrans.cache.folder");
    }

    @Override
    public File getOfficeTransOutputTempDir() {
        File dir = new File(getOfficeTransCacheFolder(), "temp");
        dir.mkdirs();
        return dir;
    }
}
