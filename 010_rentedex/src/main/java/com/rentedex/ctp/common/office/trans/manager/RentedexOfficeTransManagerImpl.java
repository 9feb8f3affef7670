/*
 * Prepares a local cache copy of a stored Office file and asks a remote conversion servlet over
 * HTTP to convert it. doTransToServer drives the flow. getFileForNewOfficeTrans copies the source
 * into cacheFolder/date/id under a name that carries a recognised Office extension.
 * getShowUrlForNewOfficeTrans builds the servlet URL that points at that copy, and a GET request
 * starts the conversion. isExistForNewOfficeTrans later checks for the output files written beside
 * the cache copy. Both collaborators come in through setters and must be set before any method is
 * called.
 */
package com.rentedex.ctp.common.office.trans.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.GlobalFileUtils;
import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.filemanager.manager.Util;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.InjectionFilter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

@ProcessInDataSource(name = DataSourceName.BASE)
public class RentedexOfficeTransManagerImpl {
    private static final Log log = CtpLogFactory.getLog(RentedexOfficeTransManagerImpl.class);
    /**
     * Supplies the cache folder and the conversion host and port.
     */
    private OfficeTransManager officeTransManager;
    /**
     * Looks up stored files by id, both their content and their V3XFile record.
     */
    private FileManager fileManager;
    public FileManager getFileManager() {
        return fileManager;
    }
    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }
    public OfficeTransManager getOfficeTransManager() {
        return officeTransManager;
    }
    public void setOfficeTransManager(OfficeTransManager officeTransManager) {
        this.officeTransManager = officeTransManager;
    }

    /**
     * 判断Office 转换之后的文件是否存在
     *
     * @param id 文件的id
     * @param date 转换的缓存目录（日期）
     * @return boolean
     */
    public boolean isExistForNewOfficeTrans(long id, String date) throws BusinessException {
        // This check has a side effect: when the source exists but no cache copy does yet,
        // getFileForNewOfficeTrans copies it into the cache first.
        CtpLocalFile targetFile = getFileForNewOfficeTrans(id, date);
        // Null means the source file is missing or the copy failed, so nothing can have been
        // converted.
        if (targetFile == null) {
            return false;
        }
        CtpLocalFile parentDir = targetFile.getParentFile();

        // A conversion counts as done only when the PDF output exists and either the single SWF or
        // the first-page SWF exists. For a cache file 42.doc that means 42.doc.pdf.rentedex plus
        // 42.doc.swf.rentedex or 42.doc_1.swf.rentedex.
        String transedFileName = targetFile.getName() + ".pdf.rentedex";
        String transedSwfFileName = targetFile.getName() + ".swf.rentedex";
        String transedPageFileName = targetFile.getName() + "_1.swf.rentedex";

        boolean isPdfFileExist = new CtpLocalFile(parentDir, transedFileName).exists();

        boolean isSwfFileExist = new CtpLocalFile(parentDir, transedSwfFileName).exists();

        boolean isPageSwfFileExist = new CtpLocalFile(parentDir, transedPageFileName).exists();

        boolean isExist = isPdfFileExist && (isSwfFileExist || isPageSwfFileExist);
        String targetFileName = targetFile.getName();
        boolean isExcelHtmlExist = false;
        // Spreadsheets also count as converted when id.html sits in the same directory, e.g.
        // 42.html beside 42.xlsx, even without PDF and SWF output.
        if (targetFileName.toLowerCase().endsWith("xls") || targetFileName.toLowerCase().endsWith("xlsx")) {
            isExcelHtmlExist = new CtpLocalFile(parentDir, id + ".html").exists();
        }

        return isExist || isExcelHtmlExist;
    }

    /**
     * 通过文件ID和日期获取文件；
     */
    public CtpLocalFile getFileForNewOfficeTrans(long id, String date) throws BusinessException {
        String outputPath = this.officeTransManager.getOfficeTransCacheFolder();
        CtpLocalFile cacheFile = null;
        // A null or non-existent file here leaves cacheFile null, which callers treat as nothing
        // to convert.
        CtpFile fileInTemp = this.fileManager.getFile(Long.valueOf(id));

        // The per-file cache directory is cacheFolder/date/id, with folder and date passed through
        // InjectionFilter first; e.g. folder /cache and id 42 give /cache/D/42 for date folder D.
        CtpLocalFile outPutCacheDir = new CtpLocalFile(InjectionFilter.pathFilter(outputPath) + File.separator + InjectionFilter.path(date) + File.separator + id);

        boolean jingeFlag = false;
        if(fileInTemp != null && fileInTemp.exists()) {
            V3XFile v3xFile = this.fileManager.getV3XFile(Long.valueOf(id));
            String miniType = v3xFile.getMimeType();
            String realFileName = v3xFile.getFilename();
            String realFileNameLowerCase = realFileName.toLowerCase();
            // The cache name starts as the bare id and gains the extension of the stored filename;
            // a filename ending in another extension, such as report.pdf, keeps the bare name 42.
            String fileName = new Long(id).toString();

            if(realFileNameLowerCase.endsWith(".doc")) {
                fileName = fileName + ".doc";
            } else if (realFileNameLowerCase.endsWith(".docx")) {
                fileName = fileName + ".docx";
            } else if (realFileNameLowerCase.endsWith(".xls")) {
                fileName = fileName + ".xls";
            } else if (realFileNameLowerCase.endsWith(".xlsx")) {
                fileName = fileName + ".xlsx";
            } else if (realFileNameLowerCase.endsWith(".ppt")) {
                fileName = fileName + ".ppt";
            } else if (realFileNameLowerCase.endsWith(".pptx")) {
                fileName = fileName + ".pptx";
            }else if (!realFileNameLowerCase.contains(".")) {
                if ("application/msword".equals(miniType)) {
                    fileName = fileName + ".doc";
                    jingeFlag = true;
                } else if ("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(miniType)) {
                    fileName = fileName + ".docx";
                    jingeFlag = true;
                } else if ("application/vnd.ms-excel".equals(miniType)) {
                    fileName = fileName + ".xls";
                    jingeFlag = true;
                } else if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(miniType)) {
                    fileName = fileName + ".xlsx";
                    jingeFlag = true;
                } else if ("application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(miniType)) {
                    fileName = fileName + ".pptx";
                    jingeFlag = true;
                } else if ("application/vnd.ms-powerpoint".equals(miniType)) {
                    fileName = fileName + ".ppt";
                    jingeFlag = true;
                } else {
                    // The file is still copied, under the bare id; only the log records that no
                    // type matched.
                    log.info("fileId="+id+",后缀名无法匹配，无法进行转换！！");
                }
            }

            cacheFile = new CtpLocalFile(outPutCacheDir, fileName);

            // An existing cache copy is reused as is, so repeated calls copy the source only once.
            if(!cacheFile.exists()) {
                try {
                    GlobalFileUtils.copyFromCtpFile(fileInTemp, cacheFile);

                    if(jingeFlag) {
                        // Runs after the plain copy and writes to the same cache path.
                        Util.jinge2StandardOffice(fileInTemp.getAbsolutePath(), cacheFile.getAbsolutePath());
                    }
                } catch (Exception e) {
                    log.error(e.fillInStackTrace());
                    // Removes a partly written copy so the exists check above does not reuse it
                    // next time; returning null tells callers the cache could not be prepared.
                    new File(cacheFile.getAbsolutePath()).delete();
                    cacheFile = null;
                }
            }
        }

        return cacheFile;
    }

    /**
     * 获得Office转换之后的url地址
     *
     * @param file 文件对象
     * @return String
     */
    public String getShowUrlForNewOfficeTrans(CtpAbstractFile file, Long fileId, String date) {
        String host = this.officeTransManager.getOfficeTransHost();
        int port = this.officeTransManager.getOfficeTransPort();
        String outPutPath = this.officeTransManager.getOfficeTransCacheFolder();
        // The servlet gets one parameter holding cache folder, date, id and cache file name,
        // joined by semicolons and URL-encoded as UTF-8; e.g. /cache, D, 42 and 42.doc give
        // filePath=%2Fcache%3BD%3B42%3B42.doc.
        StringBuffer buffer = new StringBuffer("http://");
        buffer.append(host).append(":").append(port).append("/JLibrary/ConvertServlet?filePath=");

        String filePathUTF8 = "";
        try {
            String filePath = outPutPath + ";" + date + ";" + fileId + ";" + file.getName();
            filePathUTF8 = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e.fillInStackTrace());
        }

        buffer.append(filePathUTF8);
        log.info("开始进行文件转换：" + buffer.toString());
        return buffer.toString();
    }

    /***
     * 发送http请求进行文件的转换
     * @param fileId
     */
    public void doTransToServer(long fileId, long datenumber) throws BusinessException {
        // datenumber is epoch milliseconds; the same yyyyMMdd string names the cache directory and
        // goes into the URL, so both point at one copy.
        Date d = new Date(datenumber);
        CtpLocalFile targetFile = getFileForNewOfficeTrans(fileId, Datetimes.format(d, "yyyyMMdd"));
        // With no cache copy no request is sent and no exception reaches the caller.
        if(targetFile != null) {
            String url = getShowUrlForNewOfficeTrans(targetFile, fileId, Datetimes.format(d, "yyyyMMdd"));
            CloseableHttpClient httpClient = HttpClients.createDefault();
            HttpGet httpGet = new HttpGet(url);
            CloseableHttpResponse response = null;
            try {
                // The call only starts the conversion: the body is not read, and a non-200 status
                // is only logged.
                response = httpClient.execute(httpGet);

                if (response != null) {
                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine.getStatusCode() != 200) {
                        log.info("异步进行office转换，Url为" + url + ";result=" +statusLine.getStatusCode());
                    }
                }
            } catch (Exception e) {
                // Network and HTTP errors are logged and swallowed, so the caller cannot tell a
                // failed request from a sent one.
                log.error(e.fillInStackTrace());
            } finally {
                try {
                    if (httpClient != null) httpClient.close();
                    if (response != null) response.close();
                } catch (IOException e) {
                    log.error(e.fillInStackTrace());
                }
            }
        }
    }
}
