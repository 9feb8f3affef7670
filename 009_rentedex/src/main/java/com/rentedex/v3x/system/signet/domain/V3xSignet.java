/*
 * Plain serializable entity for a signet record: a user name and password, a mark name and numeric
 * type, an image type, two separate byte arrays for mark content, a path, a date, a size, an
 * organization account id and a deleted flag. The id is inherited from BaseModel and assigned
 * directly by the constructors and setId. Every other member is a getter or setter that stores or
 * returns the value as passed.
 */
package com.rentedex.v3x.system.signet.domain;

import com.rentedex.v3x.common.domain.BaseModel;

import java.io.Serializable;
import java.util.Date;

public class V3xSignet extends BaseModel implements Serializable {
	
	/**
	 * Fixed serial version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -1074860643805559516L;
	private String userName;
	private String password;
	private String markName;
	/**
	 * Starts at 0 for the no-argument and id-only constructors; the full constructor replaces it
	 * with its argument, even null.
	 */
	private Integer markType = 0;
	private String imgType;
	/**
	 * Only this array is filled by the full constructor; markBodyByte stays null until
	 * setMarkBodyByte is called.
	 */
	private byte[] markBody;
	private byte[] markBodyByte;
	private String markPath;
	private Date markDate;
	private Integer markSize;
	private Long orgAccountId;
	/**
	 * Defaults to FALSE, and no constructor changes it, so new instances start as not deleted.
	 */
	private Boolean isDeleted=Boolean.FALSE;

	// Constructors
	/** default constructor */
	public V3xSignet() {
	}
		
	/** minimal constructor */
	public V3xSignet(Long id) {
		// The id field comes from BaseModel; no other field is set, so markType is 0 and isDeleted
		// is FALSE.
		this.id= id;
	}
	
	/** full constructor */
	public V3xSignet(Long id, String userName, String password, String markName,
			Integer markType, String imgType, byte[] markBody, String markPath,
			Date markDate, Integer markSize, Long orgAccountId) {
		// All arguments are stored as given with no checks; markBodyByte and isDeleted keep their
		// defaults.
		this.id= id;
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

	// Property accessors

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMarkName() {
		return this.markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public Integer getMarkType() {
		return this.markType;
	}

	public void setMarkType(Integer markType) {
		this.markType = markType;
	}

	public String getImgType() {
		return this.imgType;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}

	public byte[] getMarkBody() {
		// Returns the array held by the entity itself, so changes to it by the caller change this
		// record.
		return this.markBody;
	}

	public void setMarkBody(byte[] markBody) {
		this.markBody = markBody;
	}

	public byte[] getMarkBodyByte() {
		return this.markBodyByte;
	}

	public void setMarkBodyByte(byte[] markBodyByte) {
		this.markBodyByte = markBodyByte;
	}

	public String getMarkPath() {
		return this.markPath;
	}

	public void setMarkPath(String markPath) {
		this.markPath = markPath;
	}

	public Date getMarkDate() {
		return this.markDate;
	}

	public void setMarkDate(Date markDate) {
		this.markDate = markDate;
	}

	public Integer getMarkSize() {
		return this.markSize;
	}

	public void setMarkSize(Integer markSize) {
		this.markSize = markSize;
	}

	public Long getOrgAccountId() {
		return this.orgAccountId;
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
