package com.rentedex.ctp.common.datarelation.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * The preview of a web address that a data relation links (table ctp_data_relation_url_map):
 * the page's title (subject) and the start of its text, and the stored image (imgSrc, a
 * V3XFile id, of the date imgDate); found by the hash code of the address.
 */
public class DataRelationUrlMapPO extends BasePO implements Serializable {

	private static final long serialVersionUID = 8941372269519300414L;

	private String url;
	private Integer urlHashCode;
	private String subject;
	private String content;
	private String imgSrc;
	private String imgDate;
	private Date createDate;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getUrlHashCode() {
		return urlHashCode;
	}

	public void setUrlHashCode(Integer urlHashCode) {
		this.urlHashCode = urlHashCode;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getImgDate() {
		return imgDate;
	}

	public void setImgDate(String imgDate) {
		this.imgDate = imgDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
