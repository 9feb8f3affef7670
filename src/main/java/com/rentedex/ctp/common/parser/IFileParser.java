package com.rentedex.ctp.common.parser;

import java.io.File;
import java.io.Reader;

/**
 * <p>Title: 搜索工具包</p>
 */
public interface IFileParser {

    /** MIME_XXX 文件类型 */
    public final static String MIME_DOC  = "application/msword";
    /**
     * StrExtractor.getV3XFileContent compares a file's MIME type with these constants using equals
     * to send it to the Office extractor.
     */
    public final static String MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public final static String MIME_XLS  = "application/vnd.ms-excel";
    public final static String MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public final static String MIME_PPT  = "application/vnd.ms-powerpoint";
    public final static String MIME_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    /**
     * Visio files take the same Office extraction path as the Word, Excel and PowerPoint types.
     */
    public final static String MIME_VSD  = "application/vnd.visio";

    /**
     * 设置文件
     */
    public void setFile(File file);

    /**
     * 获得标题
     * @return String title
     */
    public String getTitle();

    /**
     * Get string content.
     * @return String contentString
     */
    public String getContentString();

    /**
     * Get reader content.
     * @return Reader contentReader
     */
    public Reader getContentReader();

    /**
     * 得到指定名的属性值
     * @param metadataname
     * @return String metadataValue
     */
    public String getMetadata(String metadataname);
}
