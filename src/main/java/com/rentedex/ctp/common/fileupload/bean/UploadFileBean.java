/*
 * Serializable holder for one file's upload progress: its name, last modified time, size and the
 * position reached so far. All four are kept as strings and are set either through the
 * four-argument constructor or through the setters.
 */
package com.rentedex.ctp.common.fileupload.bean;

import java.io.Serializable;

/**
 * 上传文件信息
 */
public class UploadFileBean  implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 4289501053056511018L;

	//文件名称
	private String fileName;//fileName
	//文件最后修改时间 
	private String lastModifiedDate;//lastModifiedDate
	//文件大小
	private String fileSize;//fileSize
	//当前上传到的位置
	private String start;//start
	
	/**
	 * Leaves all four fields null; callers fill them through the setters.
	 */
	public UploadFileBean() {
		super();
	}
	
	/**
	 * 构造函数
	 * @param fileName 要上传的文件名称
	 * @param lastModifiedDate 文件最后修改时间
	 * @param fileSize 文件大小
	 * @param start 当前已经上传到的位置
	 */
	public UploadFileBean(String fileName, String lastModifiedDate,
			String fileSize, String start) {
		super();
		this.fileName = fileName;
		this.lastModifiedDate = lastModifiedDate;
		this.fileSize = fileSize;
		this.start = start;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	/**
	 * The position is stored as text, like the size, so callers must convert it before doing
	 * arithmetic with it.
	 */
	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

}
