/*
 * Tracking object holding an ordered list of tag strings and a start time, used to measure elapsed
 * milliseconds from startTrack to endTrack.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import java.util.ArrayList;
import java.util.List;

import org.songjian.utils.ExceptionUtils;
import org.songjian.utils.StringUtils;

/**
 * 跟踪对象
 */
public class JMTrackObject implements IJMTrackInfo {
    /**
     * 跟踪位置列表
     */
    private List<String> fTags=new ArrayList<String>();

    /**
     * 开始时间
     */
    private long fStartTime;


    public List<String> getTags() {
		return fTags;
	}

	public void addTag(String aTag) {
		fTags.add(aTag);
	}
	
	public final void replaceLast(String aTag){
		// With no tags yet the tag is appended, so replaceLast works on an empty list.
		if(fTags.size()==0){
			fTags.add(aTag);
		}else{
			fTags.set(fTags.size()-1, aTag);
		}
		
	}
	
	
	public void addTags(String[] aTags) {
		if(aTags==null){
			return;
		}else{
			for(String fTag:aTags){
				// Tags earlier in the array are already added when a later one fails this check.
				ExceptionUtils.checkBlankStr(fTag, "has blank tag");
				fTags.add(fTag);
			}
		}
	}

	public final void startTrack(){
    	fStartTime=System.currentTimeMillis();
    }


	public final long getStartTime() {
		return fStartTime;
	}

	public final void setStartTime(long aStartTime) {
		fStartTime = aStartTime;
	}
	
	public final long endTrack(){
    	// A zero start time means startTrack was not called or endTrack already ran, and the reset
    	// below makes a second endTrack fail; starting at 1000 and ending at 1250 returns 250.
    	ExceptionUtils.assertFormat(fStartTime>0, "not call startTrack()");
    	long result=System.currentTimeMillis()-fStartTime;
    	fStartTime=0;
		return result;
	}


	public String[] getTagArry() {
		return StringUtils.list2Array(fTags);
	}
}
