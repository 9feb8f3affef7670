package com.rentedex.ctp.form.util.infopath;

/**
 * 表单定义文件（InfoPath 的 xsd、xsl）的基类：fileName 为包内文件名，fileInfo 为文件内容。
 */
public class InfoPath_File {

	protected String fileName;

	protected String fileInfo;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(String fileInfo) {
		this.fileInfo = fileInfo;
	}
}
