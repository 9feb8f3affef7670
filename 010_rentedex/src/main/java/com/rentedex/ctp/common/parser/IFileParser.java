/*
 * Contract for format-specific text extractors: callers supply a file through setFile and then
 * read the title, the body text, a Reader over the body and named metadata.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.file.model.CtpAbstractFile;

import java.io.Reader;

/**
 * 文件解析接口类
 */
public interface IFileParser {

	/**
	 * The MIME constants are matched by exact string equality in StrExtractor to route files to
	 * office extraction.
	 */
	public static final String MIME_DOC = "application/msword";

	public static final String MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

	public static final String MIME_XLS = "application/vnd.ms-excel";

	public static final String MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

	public static final String MIME_PPT = "application/vnd.ms-powerpoint";

	public static final String MIME_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

	public static final String MIME_VSD = "application/vnd.visio";

    /**
     * The implementations shown reset their title and metadata here, so it must run before the
     * getters.
     */
    public void setFile(CtpAbstractFile file);
	
	/**
	 * 获取文档标题
	 * @return
	 */
    public String getTitle();
    
    /**
     * 获取文档正文内容
     * @return
     */
    public String getContentString();
    
    /**
     * 获取文档正文的Reader
     * @return
     */
    public Reader getContentReader();
    
    /**
     * 获取元数据信息
     * @return
     */
    public String getMetadata(String metadataname);    
}
