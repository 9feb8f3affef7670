package com.rentedex.ctp.plugin.sensor.domain;

import com.rentedex.ctp.util.Datetimes;

import java.util.Date;
import java.util.List;

public class DiskSpaceTotal {
	
	private String appPath;
	private long appSpace=0l;    	//应用服务器文件夹总大小
	private List<KeyValue> attSpace = null;
	private String officePath;
	private long officeSpace=0l; //应用服务器Drafts总大小
	private String tempPath;
	private long tempSpace=0l; 		//应用服务器temp总大小
	private String webmailPath;
	private long webmailSpace=0l;	//应用服务器webmail总大小
	private String indexPath;
	private long indexSpace;
	private String ucPath;
	private long ucSpace;
	
	
	public String getCt() {
		return Datetimes.formatDatetime(new Date());
	}

	public String getWw17() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public String getWw19() {
		return officePath;
	}

	public void setOfficePath(String officePath) {
		this.officePath = officePath;
	}

	public String getWw20() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public String getWw21() {
		return webmailPath;
	}

	public void setWebmailPath(String webmailPath) {
		this.webmailPath = webmailPath;
	}

	public String getWw22() {
		return indexPath;
	}

	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}

	public String getWw23() {
		return ucPath;
	}

	public void setUcPath(String ucPath) {
		this.ucPath = ucPath;
	}

	public long getWw15() {
		return indexSpace;
	}
	public void setIndexSpace(long indexSpace) {
		this.indexSpace = indexSpace;
	}
	public long getWw16() {
		return ucSpace;
	}
	public void setUcSpace(long ucSpace) {
		this.ucSpace = ucSpace;
	}
	public long getWw3() {
		return appSpace;
	}
	public void setAppSpace(long appSpace) {
		this.appSpace = appSpace;
	}
	public List<KeyValue> getWw4() {
		return attSpace;
	}
	public void setAttSpace(List<KeyValue> attSpace) {
		this.attSpace = attSpace;
	}
	public long getWw5() {
		return officeSpace;
	}
	public void setOfficeSpace(long officeSpace) {
		this.officeSpace = officeSpace;
	}
	public long getWw6() {
		return tempSpace;
	}
	public void setTempSpace(long tempSpace) {
		this.tempSpace = tempSpace;
	}
	public long getWw7() {
		return webmailSpace;
	}
	public void setWebmailSpace(long webmailSpace) {
		this.webmailSpace = webmailSpace;
	}

	
}
