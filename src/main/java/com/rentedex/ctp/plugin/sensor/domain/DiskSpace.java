package com.rentedex.ctp.plugin.sensor.domain;

import com.rentedex.ctp.util.Datetimes;

import java.util.Date;
import java.util.List;

public class DiskSpace {
	private long appSpace = 0;
	private List<KeyValue> attSpace = null;// 以附件类型，存储的空间大小
	private long officeSpace = 0;
	private long tempSpace = 0;
	
	public String getCt(){
		return Datetimes.formatDatetime(new Date());
	}
	
	private long webmailSpace = 0;
	
	private long indexSpace;
	private long ucSpace;

	public long getW11() {
		return indexSpace;
	}

	public void setIndexSpace(long indexSpace) {
		this.indexSpace = indexSpace;
	}

	public long getW12() {
		return ucSpace;
	}

	public void setUcSpace(long ucSpace) {
		this.ucSpace = ucSpace;
	}

	public long getW5() {
		return appSpace;
	}

	public void setAppSpace(long appSpace) {
		this.appSpace = appSpace;
	}

	public List<KeyValue> getW_1() {
		return attSpace;
	}

	public void setAttSpace(List<KeyValue> attSpace) {
		this.attSpace = attSpace;
	}

	public long getW7() {
		return officeSpace;
	}

	public void setOfficeSpace(long officeSpace) {
		this.officeSpace = officeSpace;
	}

	public long getW8() {
		return tempSpace;
	}

	public void setTempSpace(long tempSpace) {
		this.tempSpace = tempSpace;
	}

	public long getW9() {
		return webmailSpace;
	}

	public void setWebmailSpace(long webmailSpace) {
		this.webmailSpace = webmailSpace;
	}

	
}
