package com.rentedex.ctp.common.office.trans.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.File;
import java.util.Date;

/**
 * Manages converted copies of attachments in a cache: generating them, refreshing their access
 * time, and cleaning up beyond a threshold.
 */
public interface OfficeTransManager {

    void generate(long fileID, Date createDate, boolean firstFile);

    /**
	 * 用于转换附件
	 * 返回转换后的文件位置
	 * @param fileId
	 * @param createDate 时间
	 * @throws BusinessException
	 */
	public String document2Pdf(long fileId,long createDate) throws BusinessException;
    /**
     * 读取文件，更新文件Map中的时间戳
     * @param fileId
     */
    void visit(long fileId);

    /**
     * 进行超出阀值的清除
     */
    void clean();

    void clean(long fileId, String extension);

    boolean isExist(long fileId, String extension)  throws BusinessException;

    /** whether the print copy of the file exists */
    boolean isExistPrintCache(long fileId, String date) throws BusinessException;

    /** the error code of a failed conversion, null when none failed */
    Integer getErrorCode(long fileId, String date);

    boolean needRetry(long fileId, String date, Integer errorCode);

    String buildSourceDownloadUrl(long fileId);

    String getOutputPath();

    long getFileMaxSize();

    String getOfficeTransType();

    String getOfficeTransHost();

    /**
     * Host and port together address the conversion server that conversion URLs are built against.
     */
    int getOfficeTransPort();
    
	/**
	 * 存储目录
	 * 不要使用文件夹不存在的判断 需要在使用文件夹的前面做
	 * @return
	 */
    String getOfficeTransCacheFolder();
    
	/**
	 * 输出目录
	 * @return
	 */
    public File getOfficeTransOutputTempDir();

}
