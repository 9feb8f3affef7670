package com.rentedex.ctp.common.office.trans.manager;

import com.rentedex.ctp.common.encrypt.CoderFactory;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.office.rmi.OfficeTransService;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.RMIUtil;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;

@ProcessInDataSource(name = DataSourceName.BASE)
public class YongZhongOfficeTransManagerImpl {

    /**
     * Logged when fetching or decrypting a source file throws.
     */
    private static final String ERR_MSG_DECRYPT_ERROR = "解密文件出错。";

    /**
     * Supplies the service host and port, the cache folder and the output temp dir.
     */
    private OfficeTransManager officeTransManager;
    private FileManager fileManager;
	
	 public FileManager getFileManager() {
		return fileManager;
	}
	
	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	/**
	 * RMI binding name, combined with host and port in getService.
	 */
	private static final String serviceName = "ctpOfficeTransService";

    public OfficeTransManager getOfficeTransManager() {
        return officeTransManager;
    }
    public void setOfficeTransManager(OfficeTransManager officeTransManager) {
        this.officeTransManager = officeTransManager;
    }


    private static final Log log = CtpLogFactory.getLog(YongZhongOfficeTransManagerImpl.class);



    /**
     * Builds a fresh proxy on each call; lookup failures are already logged by getService.
     */
    public boolean	 checkService(){ return null == getService()?false:true;
    }

    /**
     * The date string is used as the folder name as given, so finding output from makeOutputFile
     * needs its yyyyMMdd form. The result is true only when an "OK" marker file exists under
     * cache/date/id inside the cache folder.
     */
    public boolean isExist(long id, String date) {
        String outputPath = officeTransManager.getOfficeTransCacheFolder();
        File dir = new File(outputPath);
        File file = new File(outputPath + File.separator + date + File.separator + id + File.separator+ "OK");
        return FileUtil.inDirectory(file, dir) && file.exists();
    }

    /**
     * 将文件转换成HTML
     * 入参每项为[文件ID, 文件创建时间]，取不到本地文件路径的项会被跳过
     *
     * @param firstList 先转换的文件
     * @param lastList 后转换的文件
     * @throws Exception
     */

    public void doGenerate(List<Long[]> firstList, List<Long[]> lastList) throws Exception {
        OfficeTransService service = getService();
        if (service == null) {
            // 不用提示错误, getService()已经记录
            return;
        }
        // Stays null when firstList is null or empty, and the service then receives null for that
        // group.
        List<String[]> firstOfficeURL = null;
        if (firstList != null && !firstList.isEmpty()) {
            firstOfficeURL = new ArrayList<String[]>(firstList.size());
            String filepath;
            // pair[0] is the file ID and pair[1] the creation time in millis, both unboxed, so a
            // null element throws. Example: [42, t] maps to <cache>/<yyyyMMdd of t>/42/42.html.
            for (Long[] pair : firstList) {
                filepath = getFilePath(pair[0]);
                if (Strings.isNotBlank(filepath)) {
                    firstOfficeURL.add(new String[] { filepath, makeOutputFile(pair[0], pair[1])});
                }
            }
        }

        List<String[]> lastOfficeURL = null;
        if (lastList != null && !lastList.isEmpty()) {
            lastOfficeURL = new ArrayList<String[]>(lastList.size());
            String filepath;
            for (Long[] pair : lastList) {
                filepath = getFilePath(pair[0]);
                if (Strings.isNotBlank(filepath)) {
                    lastOfficeURL.add(new String[] { filepath, makeOutputFile(pair[0], pair[1]) });
                }
            }
        }
        // Both groups go in one remote call, with the first group passed first.
        service.officeToHtml(firstOfficeURL, lastOfficeURL);
    }
    
    /**
     * A PDF already in the cache is returned without contacting the service. A null create date
     * fails on unboxing.
     */
    public String document2Pdf(long v3xFileId, Long v3xFileCreateDate) throws Exception {
    	String targetFileName = makeDocument2PdfOutputFile(v3xFileId, v3xFileCreateDate);
    	if (isExistDocument2Pdf(v3xFileId, v3xFileCreateDate)) {
    		return targetFileName;
    	}
    	
    	OfficeTransService service = getService();
    	if (service == null) {
    		throw new BusinessException(ResourceUtil.getString("system.officeTrans.msg.OfficeTransService.null"));
    	}
    	String sourceFileName = getFilePath(v3xFileId);
    	if (!Strings.isNotBlank(sourceFileName)) {
    		throw new BusinessException("取不到源文件或解密文件出错：" + v3xFileId);
    	}
    	// Success is judged by checking for the output file afterwards, not by anything the call
    	// returns.
    	service.document2Pdf(sourceFileName, targetFileName);
    	if (isExistDocument2Pdf(v3xFileId, v3xFileCreateDate)) {
    		return targetFileName;
    	} else {
    		throw new BusinessException(ResourceUtil.getString("system.officeTrans.msg.createFile.fail"));
    	}
    }

    private OfficeTransService getService() {
        String host = officeTransManager.getOfficeTransHost();
        int port = officeTransManager.getOfficeTransPort();

        Class<OfficeTransService> serviceInterface = OfficeTransService.class;
        // Catches Throwable, so lookup errors as well as exceptions become a logged null.
        try {
            OfficeTransService service = RMIUtil.getProxy(host,
                    port, serviceName, serviceInterface);
            return service;
        } catch (Throwable e) {
            String msg = "访问文件转换服务出错：" + host + ":" + port + "/" + serviceName;
            log.error(msg, e);
            return null;
        }
    }

    private String makeOutputFile(long v3xFileId, long v3xFileCreateDate) {
        String outputPath = officeTransManager.getOfficeTransCacheFolder();
        Date date = new Date(v3xFileCreateDate);
        return outputPath + File.separator + Datetimes.format(date, "yyyyMMdd") + File.separator + v3xFileId + File.separator + v3xFileId + ".html";
    }
    
    /**
     * The _DOC2PDF suffix keeps PDF output apart from the HTML output of the same file, e.g.
     * <cache>/<day>/42_DOC2PDF/42.pdf against <cache>/<day>/42/42.html.
     */
    private String makeDocument2PdfOutputFile(long v3xFileId, long v3xFileCreateDate) {
        String outputPath = officeTransManager.getOfficeTransCacheFolder();
        Date date = new Date(v3xFileCreateDate);
        return outputPath + File.separator + Datetimes.format(date, "yyyyMMdd") + File.separator + v3xFileId + "_DOC2PDF" + File.separator + v3xFileId + ".pdf";
    }
    
    private boolean isExistDocument2Pdf(long v3xFileId, long v3xFileCreateDate) {
    	String outputPath = officeTransManager.getOfficeTransCacheFolder();
    	File dir = new File(outputPath);
    	File file = new File(makeDocument2PdfOutputFile(v3xFileId, v3xFileCreateDate));
    	// A path that FileUtil.inDirectory rejects counts as missing even if the file exists.
    	return FileUtil.inDirectory(file, dir) && file.exists();
    }

    private String getFilePath(long id) throws Exception {
		// A missing record yields null, which doGenerate skips and document2Pdf turns into a
		// BusinessException.
		V3XFile file = fileManager.getV3XFile(id);
        if (file == null) {
            return null;
        }
        String newfilePath = decrypt(file);
        return newfilePath;
    }

    private String decrypt(V3XFile file) {
    	String host = officeTransManager.getOfficeTransHost();
        File outputTempDir = officeTransManager.getOfficeTransOutputTempDir();
    	long id = file.getId();
        String newfilePath = null;
        try {
        	File decryptedFile = fileManager.getFile(id, file.getCreateDate());
        	// A null from getFile stops office types too, even though their path comes from
        	// getStandardOffice.
        	if (decryptedFile == null) {
        		return null;
        	}
			String mimeType = file.getMimeType();
			// These MIME types, including the generic octet-stream, use the standard office copy
			// from getStandardOffice. Every other type is decrypted to a temp file by
			// CoderFactory.
			boolean isJinge = "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)
					|| "application/msword".equals(mimeType)
					|| "application/vnd.ms-excel".equals(mimeType)
					|| "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)
					|| "msoffice".equals(mimeType)
					|| "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType)
					|| "application/vnd.ms-powerpoint".equals(mimeType)
					|| "application/octet-stream".equals(mimeType);
			if (isJinge) {
				File officeFile = fileManager.getStandardOffice(id, file.getCreateDate());
				newfilePath = officeFile.getAbsolutePath();
			} else {
				newfilePath = CoderFactory.getInstance().decryptFileToTemp(decryptedFile.getAbsolutePath());
			}
		} catch (Exception e1) {
			log.error(ERR_MSG_DECRYPT_ERROR, e1);
		}
        // 转换服务不在本机时，复制到输出临时目录
        if (Strings.isNotBlank(newfilePath) && !"127.0.0.1".equals(host)) {
            // The copy keeps only the source file name, so a same-named file already in the temp
            // dir is overwritten. If the copy fails, the error is logged and null is returned.
            try {
                File srcFile = new File(newfilePath);
                File tempFile = new File(outputTempDir , srcFile.getName());
                FileUtils.copyFile(srcFile, tempFile);
                return tempFile.getPath();
            } catch (Exception e) {
                log.error("复制文件到输出临时目录出错：" + newfilePath, e);
                return null;
            }
        }
        return newfilePath;
    }

}
