/*
 * Keeps named progress bars in one static synchronized map shared by every caller in the JVM. A
 * task creates a bar under a unique name, advances it with addOne or addMany and updates its text
 * with setProgressBarMsg, while readers poll it with getProgressBar or count bars of one type with
 * getCount4Type. Creating a name that is still present fails unless reset is true, so each creator
 * is expected to call clearProgressBar when finished.
 */
package com.rentedex.ctp.common.progressBar;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * <p>Title       : 进度条</p>
 */

public class CTPProgressUtil {
	private static final Log logger = CtpLogFactory.getLog(CTPProgressUtil.class);
	
	/**
	 * Maps bar name to bar. The static block wraps it in Collections.synchronizedMap so single
	 * get, put and remove calls are atomic; the get-then-put steps in the methods below are
	 * separate calls.
	 */
	private static Map<String, CTPProgressBar> progressBars = null;
	static{
		if(progressBars == null) progressBars = Collections.synchronizedMap(new HashMap<String, CTPProgressBar>());
	}
	
	/**
	 * 新建进度条
	 * @param progressBarName 进度条的名称，唯一标识，就和Session的id一样
	 * @param total 总数
	 * @param type 任务类型
	 * @param reset 重复创建的时候，是否重置
	 * @throws BusinessException 
	 */
	public static void createNewProgressBar(String progressBarName, int total, String type, boolean reset) throws BusinessException{
		// With reset true an existing bar is replaced by a fresh one counting from 0 toward total.
		CTPProgressBar ctpProgressBar = progressBars.get(progressBarName);
		
		//这个一定要判断是否创建了同名的进度条，导致旧的进度条不能释放
		if(ctpProgressBar != null && !reset){
			throw new BusinessException("已存在同名的进度条，或者之前的进度条没有释放");
		}
		
		CTPProgressBar ctpProgressBar2 = new CTPProgressBar(total, 0, type);
		progressBars.put(progressBarName, ctpProgressBar2);
	}
	
	/**
	 * 新建进度条
	 * @param progressBarName
	 * @param msg 摘要，就是进度条的描述
	 * @param type
	 * @param reset 重复创建的时候，是否重置
	 * @throws BusinessException
	 */
	public static void createNewProgressBar(String progressBarName, String msg, String type, boolean reset) throws BusinessException{
		CTPProgressBar ctpProgressBar = progressBars.get(progressBarName);
		//这个一定要判断是否创建了同名的进度条，导致旧的进度条不能释放
		if(ctpProgressBar != null) {
			if(!reset){
				throw new BusinessException("已存在同名的进度条，或者之前的进度条没有释放");
			}else{
				logger.info("找到相同名称【" + progressBarName + "】的进度条，类型：" + type + ",被重置了！");
			}
		}
		
		// Unlike the other overload, this bar is built from a description message and a type
		// instead of a total.
		CTPProgressBar ctpProgressBar2 = new CTPProgressBar(msg, type);
		progressBars.put(progressBarName, ctpProgressBar2);
	}
	
	/**
	 * 取一个类型下的进度条数量
	 * @param type
	 * @return
	 */
	public static int getCount4Type(String type){
		int count = 0;
		
		// The list constructor copies through the synchronized view's toArray, so the loop runs
		// over a snapshot taken under the map lock.
		List<CTPProgressBar> list = new ArrayList<CTPProgressBar>(progressBars.values());
		for (Iterator<CTPProgressBar> it = list.iterator(); it.hasNext();) {
			CTPProgressBar progress = it.next();
			// Matching calls equals on each bar's own type, so it is exact and case-sensitive.
			if(progress.getType().equals(type)){
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * 进度条 + 1
	 * @param progressBarName 进度条的名称，唯一标识
	 * @throws BusinessException 
	 */
	public static void addOne(String progressBarName) throws BusinessException{
		CTPProgressBar ctpProgressBar = progressBars.get(progressBarName);
		if(ctpProgressBar == null){
			throw new BusinessException("未找到对应的进度条");
		}
		
		// Locking the bar makes the read, increment and write atomic among concurrent addOne calls
		// on the same bar.
		synchronized (ctpProgressBar) {
			int current = ctpProgressBar.getCurrent();
			current++;
			ctpProgressBar.setCurrent(current);
		}
		// Stores the same instance again, so if the entry was removed between the get and this
		// line it is put back.
		progressBars.put(progressBarName, ctpProgressBar);
	}
	
	/**
	 * 设置进度条的当前进度
	 * @param progressBarName 进度条的名称，唯一标识
	 * @param current 当前数量
	 * @throws BusinessException 
	 */
	public static void addMany(String progressBarName, int current) throws BusinessException{
		CTPProgressBar ctpProgressBar = progressBars.get(progressBarName);
		if(ctpProgressBar == null){
			throw new BusinessException("未找到对应的进度条");
		}
		
		// Sets the absolute value given, not an increment: addMany(name, 5) leaves current at 5
		// whatever it was before.
		ctpProgressBar.setCurrent(current);
		progressBars.put(progressBarName, ctpProgressBar);
	}
	
	/**
	 * 输出消息
	 * @param progressBarName
	 * @param msg
	 * @throws BusinessException
	 */
	public static void setProgressBarMsg(String progressBarName, String msg) throws BusinessException {
		CTPProgressBar ctpProgressBar = progressBars.get(progressBarName);
		// Unlike addOne and addMany, a missing bar is only logged and the method returns without
		// error.
		if(ctpProgressBar == null){
			logger.info("未找到进度条：" + (progressBarName==null?"":progressBarName) +">>"+ msg );
			return;
		}
		
		ctpProgressBar.setMsg(msg);
		progressBars.put(progressBarName, ctpProgressBar);
	}
	
	/**
	 * 获取进度条
	 * @param progressBarName
	 * @return
	 */
	public static CTPProgressBar getProgressBar(String progressBarName) {
		// Returns null when no bar has that name, including after clearProgressBar.
		return progressBars.get(progressBarName);
	}
	
	/**
	 * 释放进度条
	 * @param progressBarName
	 */
	public static void clearProgressBar(String progressBarName) {
		// Removing the entry frees the name so createNewProgressBar with reset false can use it
		// again.
		progressBars.remove(progressBarName);
	}

}
