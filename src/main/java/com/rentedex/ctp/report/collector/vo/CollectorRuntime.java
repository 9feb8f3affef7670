/*
 * Holds a time of day for a named run-time type and turns it into a Date on the current day.
 * getDefaultByType gives startTime 00:05:00 and endTime 05:00:00, and any other name fails. The
 * display label is looked up from a resource key built from the type.
 */
package com.rentedex.ctp.report.collector.vo;

import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CollectorRuntime {
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	
	private String type;
	private int hour;
	private int minute;
	private int second;

	public Date getRuntime(){
		Calendar now = Calendar.getInstance();
		// Combines today's year, month and day with the stored fields, so hour 5 gives today at
		// 05:00:00 with zero milliseconds. Because the calendar is lenient, an out-of-range value
		// such as hour 25 rolls over into the next day.
		Calendar runtime= new GregorianCalendar(now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH),hour,minute,second);
		return runtime.getTime();
	}
	
	public static CollectorRuntime getDefaultByType(String type){
		CollectorRuntime cf = null;
		if(START_TIME.equals(type)){
			cf = new CollectorRuntime(type,0,5,0);
		}
		else if(END_TIME.equals(type)){
			cf = new CollectorRuntime(type,5,0,0);
		}
		else{
			// Any other type, including null, throws.
			throw new RuntimeException("unknown type");
		}
		return cf;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}
	
	public String getTypeI18n(){
		// For example, the type startTime reads the key report.collector.runtime.type.startTime.
		return ResourceUtil.getString("report.collector.runtime.type."+type);
	}

	public CollectorRuntime(String type, int hour, int minute, int second) {
		super();
		this.type = type;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	/**
	 * Leaves type null and all time fields at 0.
	 */
	public CollectorRuntime() {
		super();
	}
	
	
}
