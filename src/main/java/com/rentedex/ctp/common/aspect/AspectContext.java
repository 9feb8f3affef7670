package com.rentedex.ctp.common.aspect;

/**
 * Per-thread context for execution units. AspectManager.initContext binds it to the current
 * thread.
 */
public interface AspectContext {

	/**
	 * Where the current operation came from. It is reported through getSourceType.
	 */
	public enum SourceType {
		Controller,
		Ajax,
		Rest,
		Background,
		Unknown
	}
	
	/**
	 * 返回上下文的相关信息，比如URL等。
	 * @return
	 */
	Object getParameter(String name);
	
	/**
	 * 返回上下文的相关信息，对于Controller或者Ajax来说，参数0指REQUEST，1指RESPONSE，
	 * 2指Spring ModelAndView。
	 * 
	 * @param index
	 * @return
	 */
	Object getParameter(int index);
	
	/**
	 * 返回执行aspectInvoke、aspectParameters、aspectSkip操作所需要的具体信息。
	 * 
	 * @return
	 */
	String getSourceName();
	
	/**
	 * 返回执行操作的类型，包括Controller、Ajax、Rest、Background（后台多线程执行）。
	 * 
	 * @return
	 */
	SourceType getSourceType();
	
	/**
	 * 返回当前operation对应的用户，如果用户尚未登录或者无法获取，则为-1L。
	 * 
	 * @return
	 */
	long getSourceUserId();
	
}
