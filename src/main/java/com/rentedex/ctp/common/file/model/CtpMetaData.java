package com.rentedex.ctp.common.file.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * The metadata of a file in a remote store (object storage): what HTTP headers it is served
 * with, its size, time and tag, and the user's own metadata.
 */
public class CtpMetaData implements Serializable {

	private static final long serialVersionUID = -2417430096531818851L;

	private boolean appendable;
	private String cacheControl;
	private String contentDisposition;
	private String contentEncoding;
	private String contentLanguage;
	private Long contentLength;
	private String contentMd5;
	private String contentType;
	private String etag;
	private String expires;
	private Date lastModified;
	private Long nextPosition;
	private Map<String, Object> userMetadata;
	private String webSiteRedirectLocation;

	public boolean isAppendable() {
		return appendable;
	}

	public void setAppendable(boolean appendable) {
		this.appendable = appendable;
	}

	public String getCacheControl() {
		return cacheControl;
	}

	public void setCacheControl(String cacheControl) {
		this.cacheControl = cacheControl;
	}

	public String getContentDisposition() {
		return contentDisposition;
	}

	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public String getContentLanguage() {
		return contentLanguage;
	}

	public void setContentLanguage(String contentLanguage) {
		this.contentLanguage = contentLanguage;
	}

	public Long getContentLength() {
		return contentLength;
	}

	public void setContentLength(Long contentLength) {
		this.contentLength = contentLength;
	}

	public String getContentMd5() {
		return contentMd5;
	}

	public void setContentMd5(String contentMd5) {
		this.contentMd5 = contentMd5;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public Long getNextPosition() {
		return nextPosition;
	}

	public void setNextPosition(Long nextPosition) {
		this.nextPosition = nextPosition;
	}

	public Map<String, Object> getUserMetadata() {
		return userMetadata;
	}

	public void setUserMetadata(Map<String, Object> userMetadata) {
		this.userMetadata = userMetadata;
	}

	public String getWebSiteRedirectLocation() {
		return webSiteRedirectLocation;
	}

	public void setWebSiteRedirectLocation(String webSiteRedirectLocation) {
		this.webSiteRedirectLocation = webSiteRedirectLocation;
	}

	/** All the user metadata (the same map as getUserMetadata). */
	public Map<String, Object> getAllMetadata() {
		return userMetadata;
	}

}
