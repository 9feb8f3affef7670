/*
 * Holds per-thread paging settings that DAO code reads while building a paged query. Setters store
 * one-shot overrides in ThreadLocals, and most getters remove the value as they read it. When no
 * override is set, the getters fall back to the current HTTP request's parameters and then to a
 * configured default. removeAll clears every slot for the thread.
 */
package com.rentedex.ctp.common.dao.paginate;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.web.util.WebUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 分页信息
 *
 */
public class Pagination {
	private static ThreadLocal<Boolean> _isPagination = new ThreadLocal<Boolean>();
	private static ThreadLocal<Integer> _maxResults = new ThreadLocal<Integer>();
	private static ThreadLocal<Integer> _firstResult = new ThreadLocal<Integer>();
	private static ThreadLocal<Integer> _rowCount = new ThreadLocal<Integer>();
	private static ThreadLocal<Boolean> _needCount = new ThreadLocal<Boolean>();
	
	/**
	 * Default page size, read once at class load from the "paginate.page.size" property; a
	 * non-numeric value makes parseInt throw during class initialisation.
	 */
	private static int PAGE_SIZE = 20;
	static {
		SystemProperties sp = SystemProperties.getInstance();
		String ps = sp.getProperty("paginate.page.size", "20");
		PAGE_SIZE = Integer.parseInt(ps);
	}
	
	public static void withPagination(Class clazz) {
		_isPagination.set(Boolean.TRUE);
	}
	
	public static void withoutPagination(Class clazz) {
		_isPagination.set(Boolean.FALSE);
	}

	/**
	 * Unlike the other flags, this one is not removed on read, so it stays set until removeAll; it
	 * defaults to true.
	 */
	public static boolean isPagination()  {
		Boolean value = _isPagination.get();
		if(null != value) {
			return value.booleanValue();
		}
		return true;
	}
	
	/**
	 * 设置总记录数
	 * @param rowCount
	 */
	public static void setRowCount(int rowCount) {
		_rowCount.set(rowCount);
	}
	
	/**
	 * 获得分页的记录数
	 * @return
	 */
	public static int getRowCount() {
		return getRowCount(true);
	}
	
	/**
	 * 获得分页的记录数
	 * @return
	 */
	public static int getRowCount(boolean isRemove) {
	    Integer rowCount = _rowCount.get();
		if(isRemove){
			_rowCount.remove();
		}
		if(null == rowCount){
			rowCount = 0;
		}
		return rowCount;
	}
	
	/**
	 * 是否需要去查总记录数
	 * @return
	 */
	public static Boolean isNeedCount() {
		if(_needCount.get() != null){
			boolean needCount = _needCount.get();
			_needCount.remove();
			return needCount;
		}
		return true;
	}
	
	/**
	 * 获得起始记录数
	 * @return
	 */
	public static int getFirstResult() {
		// A stored override wins and is consumed; otherwise the offset comes from the request's
		// "page" parameter.
		if(_firstResult.get() != null){
			int value = _firstResult.get();
			_firstResult.remove();
			return value;
		}
		
		HttpServletRequest request = WebUtil.getRequest();
		int page = 0;
		try {
			page = Integer.parseInt(request.getParameter("page"));
		}catch (Exception e) {}
		if(page < 2){
			return 0;
		}
		
		// getMaxResults removes a stored page size, so it is saved first and put back, leaving it
		// for the caller's own getMaxResults call.
		Integer maxResults = _maxResults.get();
		int pageSize = getMaxResults();
		if(maxResults != null){
			_maxResults.set(maxResults);
		}
		// Example: page=3 with page size 20 gives (3-1)*20 = 40.
		return (page - 1)*pageSize;
	}
	
	/**
	 * 获得页大小
	 * @return
	 */
	public static int getMaxResults() {
		if(_maxResults.get() != null){
			int value = _maxResults.get();
			_maxResults.remove();
			return value;
		}
		
		HttpServletRequest request = WebUtil.getRequest();
		int pageSize = 0;
		try {
			pageSize = Integer.parseInt(request.getParameter("pageSize"));
		}catch (Exception e) {}
		
		// Zero, negative, missing or unparseable "pageSize" values fall through to PAGE_SIZE.
		if(pageSize > 0){
			return pageSize;
		}
		
		return PAGE_SIZE;
	}
	
	public static void setFirstResult(Integer firstResult) {
		 _firstResult.set(firstResult);
	}
	
	public static void setMaxResults(Integer maxResults) {
		_maxResults.set(maxResults);
	}
	
	public static void setNeedCount(boolean needCount) {
		 _needCount.set(needCount);
	}
	
	/**
	 * 获得排序列
	 * @return
	 */
	public static String getOrderByColumn() {
		HttpServletRequest request = WebUtil.getRequest();
		// With no request this returns "", and with a request but no parameter it returns null.
		if(request ==null){
			return "";
		}else{
			return request.getParameter("orderByColumn");
		}
		
	}
	
	/**
	 * 获得排序方向，未指定时为ASC
	 * @return
	 */
	public static String getOrderByDESC() {
		HttpServletRequest request = WebUtil.getRequest();
		if(request == null){
			return "";
		}else{
			String orderByDESC = request.getParameter("orderByDESC");
			return null==orderByDESC?"ASC":orderByDESC;
		}
		
	}
	
	/**
	 * 清除所有数据
	 */
	public static void removeAll() {
		_isPagination.remove();
		_maxResults.remove();
		_firstResult.remove();
		_rowCount.remove();
		_needCount.remove();
	}
}
