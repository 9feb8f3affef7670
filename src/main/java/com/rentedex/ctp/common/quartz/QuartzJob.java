package com.rentedex.ctp.common.quartz;

import java.util.Map;

/**
 * 可以用Quartz来调度的Job。
 * <p>
 * 调度Job的使用方法：
 * <ul>
 * <li>调度的Bean需要实现QuartzJob接口。</li>
 * <li>调用QuartzHolder的接口来调度Job。</li>
 * </ul>
 */
public interface QuartzJob {

	/**
	 * 要执行的任务逻辑。
	 * @param args 任务启动时的参数，在调度任务时提供和传入。
	 */
	public void execute(Map<String,String> args);
}
