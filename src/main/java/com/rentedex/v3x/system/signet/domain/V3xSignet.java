/*
 * Holds one seal record as a serializable bean on top of BaseModel's id: the owner's login
 * credentials, descriptive attributes, image bytes and where the image is kept. Three constructors
 * build it: empty, id only, or everything but the second byte array and the delete flag. Getters
 * return the stored field itself and setters store the argument as passed, so byte arrays handed
 * in or out are the same objects the record holds.
 */
package com.rentedex.v3x.system.signet.domain;

import com.rentedex.v3x.common.domain.BaseModel;

import java.io.Serializable;
import java.util.Date;

public class V3xSignet extends BaseModel implements Serializable {
	
	private static final long serialVersionUID = -1074860643805559516L;
	
	private String userName;// X 登录名
	
	private String password;// 密碼
	
	private String markName;// 印章名称

	/**
	 * Defaults to 0, so a seal built with the no-arg or id-only constructor has a type. The full
	 * constructor can overwrite it with null.
	 */
	private Integer markType = Integer.valueOf(0);// X 印章代表的类型
	private String imgType;// 图片格式

	/**
	 * markBody and markBodyByte are separate fields. Nothing here fills one from the other, so
	 * each must be set on its own.
	 */
	private byte[] markBody;// X 存放印章的数据。

	private byte[] markBodyByte;// X 存放二进制印章的数据。

	private String markPath;// 保存路径

	private Date markDate;// X 印章创建的日期

	private Integer markSize;// X 印章大小
	
	private Long orgAccountId;// X 单位ID

	/**
	 * Defaults to false. No constructor sets it, so only setIsDeleted marks a record deleted.
	 */
	private Boolean isDeleted = false;//X 是否删除

	public V3xSignet() {
	}

	public V3xSignet(Long id) {
		this.id = id;
	}

	/**
	 * Leaves markBodyByte null and isDeleted false. Several neighbouring parameters share a type,
	 * so callers must keep the argument order exactly as declared.
	 */
	public V3xSignet(Long id, String userName, String password,String markName, Integer markType, String imgType,byte[] markBody, String markPath, Date markDate,Integer markSize, Long orgAccountId) {
		this.id = id;
		this.userName = userName;
		this.password = password;
		this.markName = markName;
		this.markType = markType;
		this.imgType = imgType;
		this.markBody = markBody;
		this.markPath = markPath;
		this.markDate = markDate;
		this.markSize = markSize;
		this.orgAccountId = orgAccountId;
	}

	/**
	 * Reads the id field declared in BaseModel.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public Integer getMarkType() {
		return markType;
	}

	public void setMarkType(Integer markType) {
		this.markType = markType;
	}

	public String getImgType() {
		return imgType;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}

	public byte[] getMarkBody() {
		return markBody;
	}

	public void setMarkBody(byte[] markBody) {
		this.markBody = markBody;
	}
	
	public byte[] getMarkBodyByte() {
		return markBodyByte;
	}

	public void setMarkBodyByte(byte[] markBodyByte) {
		this.markBodyByte = markBodyByte;
	}


	public String getMarkPath() {
		return markPath;
	}

	public void setMarkPath(String markPath) {
		this.markPath = markPath;
	}


	public Date getMarkDate() {
		return markDate;
	}

	public void setMarkDate(Date markDate) {
		this.markDate = markDate;
	}

	public Integer getMarkSize() {
		return markSize;
	}

	public void setMarkSize(Integer markSize) {
		this.markSize = markSize;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

}
