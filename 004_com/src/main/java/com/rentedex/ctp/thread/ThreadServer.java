/*
 * Base for port-driven services. Its own run is the serial mode, handling one request at a time on
 * the server thread. It calls init once, registers the port with ThreadManager, then passes each
 * request to doService until a StopThreadServerMsg runs finit and unregisters it. Subclasses
 * override run and reuse the flags and port kept here.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;

import common.Logger;

/**
 * 异步线程服务抽象类，继承此类，并使用ThreadManager对象启动线程服务。
 * 在{@link #doService(java.lang.Object)}中编写对应的业务处理逻辑。
 * 
 */
public abstract class ThreadServer implements Runnable {
	private final static Logger LOGGER = Logger.getLogger(ThreadServer.class);
	/**
	 * BlockThreadServer starts this flag false and polls it. ThreadPort sets it during a blocking
	 * run and clears it on close.
	 */
	protected boolean startFlag = true; //线程启动标识，对应异步串行处理方式
	
	private Object portName = null;
	private ThreadPort port = null;
	private Object parameter = null;
	/**
	 * Cleared when a stop message is handled, which ends the loop after the current pass.
	 */
	protected boolean continueFlag = true; //是否继续下次循环标识
	protected String threadID = null; //线程ID
	private String description = "后台服务线程";

	public ThreadServer() {
	}

	public ThreadPort getPort() {
		return this.port;
	}

	public void setPort(ThreadPort port) {
		this.port = port;
	}

	public Object getPortName() {
		return this.portName;
	}

	public void setPortName(Object portName) {
		this.portName = portName;
	}

	public Object getParameter() {
		return this.parameter;
	}

	public void setParameter(Object parameter) {
		this.parameter = parameter;
	}
	
	protected void setContinueFlag(boolean continueFlag) {
		this.continueFlag = continueFlag;
	}

	public boolean isContinueFlag() {
		return continueFlag;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * 获取线程ID
	 * @return 线程ID
	 */
	public String getThreadID() {
		return this.threadID;
	}
	
	/**
	 * @return the startFlag
	 */
	public boolean isStartFlag() {
		return startFlag;
	}

	/**
	 * @param startFlag the startFlag to set
	 */
	public void setStartFlag(boolean startFlag) {
		this.startFlag = startFlag;
	}

	/**
	 * 启动一个线程，并启动线程服务，此方法将循环执行，并不断监听request数据包。
	 */
	public void run() {
		LOGGER.info("启动线程[Thread Server]:" + this.portName);
		threadID = ThreadValue.getThreadId();
		try {
			// If init throws, the thread ends before registering, so ThreadManager holds no entry
			// under this port name.
			init(this.parameter);
		} catch (Exception e) {
			LOGGER.error("初始化线程变量时错误",e);
			return;
		}
				
		ThreadManager.getInstance().register(this.portName, this.port);
		ThreadResult result = null;
		ThreadRequest request = null;
		while (this.continueFlag) {
			try {
				request = this.port.getRequest();
			} catch (InterruptedException e) {
				// An interrupt while waiting only logs and retries. The loop breaks only if the
				// log call itself throws.
				try{
					LOGGER.info("线程[" + description + "]已经终止");
				}catch (Throwable e1) {
					Thread.currentThread().interrupt();
					break;
				}
				continue;
			} catch (Throwable ex) {
				LOGGER.error("线程[" + description + "]取请求数据包时错误",ex);
				continue;
			}
			try {
				Object rst = null;
				Object data = request.getData();
				// The stop message is recognized by its type, so it never reaches doService.
				if(data instanceof StopThreadServerMsg) {
					this.continueFlag = false;
					this.finit();
					ThreadManager.getInstance().remove(this.portName);
				} else {
					doService(data);
				}
				// A result with the request id is built for every request. A BusinessException is
				// attached as it is, and any other failure is wrapped first.
				result = new ThreadResult(request.getId(), rst);
			} catch (BusinessException e) {
				LOGGER.error("线程[" + description + "]处理请求时错误", e);
				result = new ThreadResult(request.getId(), null);
				result.setException(e);
			} catch (Throwable ex) {		
				result = new ThreadResult(request.getId(), null);
				Exception x = new Exception("调用JAVA服务时异常错误:", ex);
				LOGGER.error("线程[" + description + "]调用JAVA服务时异常错误", x);
				result.setException(x);
			}
		}
		ThreadMonitor.stopMonitor();
		LOGGER.info("线程:"+description+"已经终止");
	}
	
	/**
	 * 线程启动时执行的初始化动作
	 * @param context 用户参数
	 */
	protected abstract void init(Object context) throws Exception;
	/**
	 * 在终止之前,执行一些收尾动作，如：向某个固定端口或线程发信息（关闭连接）
	 */
	protected abstract void finit();
	/**
	 * 线程服务中的业务处理函数
	 * @param data 请求指令数据包
	 * @throws Exception
	 */
	protected abstract void doService(Object data) throws Exception;

}
