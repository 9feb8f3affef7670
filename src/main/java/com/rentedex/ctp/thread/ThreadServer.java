/*
 * Base for a background worker that takes requests from a ThreadPort and hands each request's data
 * to the subclass's service method. run calls init with the stored parameter, then registers the
 * port with ThreadManager under the port name. It then loops while continueFlag holds. A
 * StopThreadServerMsg ends the loop after destroy and removal from ThreadManager, while a null
 * request returns at once. The port must be set before the thread starts.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;

import org.apache.commons.logging.Log;

public abstract class ThreadServer implements Runnable {
	private final static Log LOGGER = CtpLogFactory.getLog(ThreadServer.class);
	protected boolean startFlag = true;
	private Object portName = null;
	private ThreadPort port = null;
	private Object parameter = null;
	protected boolean continueFlag = true;
	protected String threadID = null;
	private String description="后台服务线程";
	public ThreadPort getPort() {
		return port;
	}

	public void setPort(ThreadPort port) {
		this.port = port;
	}

	public Object getPortName() {
		return portName;
	}

	public void setPortName(Object portName) {
		this.portName = portName;
	}

	public Object getParameter() {
		return parameter;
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

	public void setDescription(String description) {
		this.description = description;
	}	
	
	public String getThreadID(){
		return this.threadID;
	}
	
	public boolean isStartFlag() {
		return startFlag;
	}

	public void setStartFlag(boolean startFlag) {
		this.startFlag = startFlag;
	}

	@Override
	public void run() {
		LOGGER.info("启动线程[Thread Server]:" + this.portName);
		// The id is taken on the running thread, so it names this worker's thread, not the
		// creator's.
		this.threadID = ThreadValue.getThreadId();
		try {
			this.init(this.parameter);
		} catch (Exception e) {
			LOGGER.error("初始化线程变量时错误",e);
			// If init fails, the server is never registered and no request is read.
			return;
		}
		ThreadManager.getInstance().register(this.portName, this.port);
		ThreadRequest request = null;

		while (continueFlag) {
			
			try {
				request = port.getRequest();
			}catch(InterruptedException e){
				try {
					// An interrupt while waiting only logs and loops back to wait again; it does
					// not stop the server.
					LOGGER.info("线程[" +description+ "]已经终止");
				}catch(Throwable ex){
					// The interrupt status is restored and the loop left only when logging itself
					// throws.
					Thread.currentThread().interrupt();
					break;
				}
				continue;
			}catch(Throwable t){
				LOGGER.error("线程[" + description+ "]取请求数据包时错误",t);
				continue;
			}

			if (request == null) {
				// Returning here skips ThreadMonitor.stopMonitor and the final log line.
				return;
			}

			try {
				Object rst = null;
				Object data = request.getData();
				if(data instanceof StopThreadServerMsg){
					continueFlag = false;
					this.destroy();
					ThreadManager.getInstance().remove(this.portName);
					// With continueFlag now false, this continue leaves the loop and reaches the
					// monitor cleanup below.
					continue;
				}
				
				this.service(data);
			} catch (BusinessException e) {
				LOGGER.error(e.getLocalizedMessage(), e);
			} catch (Throwable e) {
				LOGGER.error(e.getLocalizedMessage(), e);
			}
		}
		// Reached only after continueFlag becomes false or the logging path breaks the loop.
		ThreadMonitor.stopMonitor();
		LOGGER.info("线程:" + this.description+ "已经终止");
	}
	
	protected abstract void init(Object parameter) throws Exception;

	protected abstract void destroy();

	protected abstract void service(Object request) throws Exception;
	
}
