/*
 * Serializable value holding one click: the clicking user's id and the click timestamp.
 */
package com.rentedex.ctp.util.cache;

import java.io.Serializable;
import java.sql.Timestamp;

public class ClickDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Timestamp clickDate;
	private Long userId;
	
	public Timestamp getClickDate() {
		return clickDate;
	}
	public void setClickDate(Timestamp clickDate) {
		this.clickDate = clickDate;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
	public ClickDetail(Long userId,Timestamp clickDate) {
		this.userId = userId;
		this.clickDate = clickDate;
	}
	
	@Override
	public String toString(){
		// clickDate must be non-null here. Date.toLocaleString formats it with the JVM's default
		// locale.
		return "userId："+userId+" clickDate: "+clickDate.toLocaleString();
	}
	
}
