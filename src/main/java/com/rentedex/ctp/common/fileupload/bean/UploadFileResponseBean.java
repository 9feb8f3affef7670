/*
 * Carries the server's reply for one upload step: a status code, whether the upload has finished,
 * the current size, a message, the resulting attachment once done, and whether the client should
 * start over. The four static factories build the standard replies. The constructors that take
 * isEnd as a string accept only the exact text "true" or "false".
 */
package com.rentedex.ctp.common.fileupload.bean;

import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;

/**
 * H5文件上传在服务端返回的JSON对象信息
 *
 */
public class UploadFileResponseBean implements Serializable, Cloneable {
	private static final long serialVersionUID = 1660225270694144337L;
	/**
	 * 文件上传状态
	 */
	private int status;
	/**
	 * 判断是否本次上传结束了
	 */
	private boolean isEnd;
	/**
	 * 上传要接收的信息
	 */
	private String message;
	/***
	 * 上传文件成功后的文件信息
	 */
	private Attachment att;
	/**
	 * 当前上传位置
	 */
	private long currentSize;
	
	/**
	 * 是否需要重新上传
	 */
	private boolean reUpload = false;
	
	/**
	 * Leaves status at 0, both flags false, currentSize 0, and message and att null.
	 */
	public UploadFileResponseBean() {
		super();
	}
	/**
	 * 构造方法
	 * @param att 上传成功后带返回得文件信息
	 */
	public UploadFileResponseBean(int status, boolean isEnd, long currentSize,String message,Attachment att) {
		super();
		this.att = att;
		this.isEnd = isEnd;
		this.message = message;
		this.status = status;
		this.currentSize = currentSize;
	}
	/**
	 * 构造方法
	 * @param att 上传成功后带返回得文件信息
	 */
	public UploadFileResponseBean(int status, boolean isEnd, long currentSize,boolean reUpload,String message,Attachment att) {
		super();
		this.att = att;
		this.isEnd = isEnd;
		this.message = message;
		this.status = status;
		this.currentSize = currentSize;
		this.reUpload = reUpload;
	}
	/**
	 * Only the exact strings "true" and "false" are parsed, so "true" gives true while "false",
	 * null, "TRUE" or any other text gives false.
	 */
	public UploadFileResponseBean(int status, String isEnd, long currentSize,String message,Attachment att) {
		super();
		this.att = att;
		if("true".equals(isEnd) || "false".equals(isEnd))
			this.isEnd = Strings.isNotBlank(isEnd) ? Boolean.valueOf(isEnd) : false;
		else
			this.isEnd = false;
		this.message = message;
		this.status = status;
		this.currentSize = currentSize;
	}
	/**
	 * 构造方法
	 * @param att 上传成功后带返回得文件信息
	 */
	public UploadFileResponseBean(int status, String isEnd, long currentSize,boolean reUpload,String message,Attachment att) {
		super();
		this.att = att;
		// Same isEnd parsing as the four-argument string constructor, with reUpload set as given.
		if("true".equals(isEnd) || "false".equals(isEnd))
			this.isEnd = Strings.isNotBlank(isEnd) ? Boolean.valueOf(isEnd) : false;
		else
			this.isEnd = false;
		this.message = message;
		this.status = status;
		this.currentSize = currentSize;
		this.reUpload = reUpload;
	}	
	public boolean isEnd() {
		return this.isEnd;
	}
	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Attachment getAtt() {
		return att;
	}
	public void setAtt(Attachment att) {
		this.att = att;
	}
	public long getCurrentSize() {
		return currentSize;
	}
	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}
	public boolean isReUpload() {
		return reUpload;
	}
	public void setReUpload(boolean reUpload) {
		this.reUpload = reUpload;
	}
	/**
	 * 生成成功后的UploadFileResponseBean对象
	 */
	public static UploadFileResponseBean SUCCESS(long currentFileSize,Attachment att){
		// Status 200 with isEnd true marks the upload as complete and hands back the attachment;
		// reUpload is false and the message empty.
		return new UploadFileResponseBean(200,true,currentFileSize,false,"",att);
	}
	/**
	 * 生成上传过程中的UploadFileResponseBean对象
	 */
	public static UploadFileResponseBean CONTINUE(long currentFileSize){
		// Status 200 with isEnd false and no attachment reports the upload as still in progress,
		// echoing the size given.
		return new UploadFileResponseBean(200,false,currentFileSize,false,"",null);
	}
	/**
	 * 生成上传失败的UploadFileResponseBean对象
	 */
	public static UploadFileResponseBean FAIL(String errorMessage){
		// Reports failure with status 500, currentSize 0 and the given message.
		return new UploadFileResponseBean(500,false,0,false,errorMessage,null);
	}
	/**
	 * 生成需要重新上传的UploadFileResponseBean对象
	 */
	public static UploadFileResponseBean REUPLOAD(){
		// Shares status 500 with FAIL, so only the reUpload flag and the empty message tell the
		// two apart.
		return new UploadFileResponseBean(500,false,0,true,"",null);
	}	
	
}
