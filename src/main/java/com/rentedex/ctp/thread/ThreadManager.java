package com.rentedex.ctp.thread;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry from port name to ThreadPort. Servers add themselves once their thread
 * starts.
 */
public class ThreadManager {
	private ConcurrentHashMap<Object, ThreadPort> pool = new ConcurrentHashMap<Object, ThreadPort>();
	private static ThreadManager instance = new ThreadManager();
	
	public static ThreadManager getInstance(){
		return instance;
	}
	
	private ThreadManager(){
	}

	public void register(Object portName, ThreadPort server){
		pool.put(portName, server);
	}

	public void remove(Object portName){
		pool.remove(portName);
	}

	public ThreadPort getPort(Object portName){
		return pool.get(portName);
	}
	
	/**
	 * 启动线程服务
	 * 
	 * @param portName
	 *            端口名
	 * @param clazz
	 *            线程服务类型
	 * @param parameter
	 *            用户参数
	 * @return 启动成功的线程
	 * @throws Exception
	 */
	public static ThreadPort startServer(Object portName, Class<?> clazz, Object parameter ,String description
) throws Exception {
		ThreadPort port = instance.getPort(portName);

		if (port != null) {
			// An existing port is returned as is only when its server is an instance of clazz.
			// Otherwise it is sent a stop message.
			if(clazz.isInstance(port.server)) {
				return port;
			}
			// Stopping is asynchronous: the message is only queued, and the old server may still
			// be running.
			port.stopService();
		}

		ThreadServer server = null;
		try {
			// Needs a public no-argument constructor; any failure is rethrown with the class name.
			server = (ThreadServer) clazz.newInstance();
			server.setDescription(description);
		} catch (Exception e) {
			throw new Exception("类" + clazz.getName() + "不能被实例化" , e);
		}
		server.setParameter(parameter);

		port = new ThreadPort();
		// Returns before the server thread has registered the port, so getPort(portName) may
		// briefly see no entry or the old one.
		port.startService(portName, server);
		return port;
	}
	
	/**
	 * 启动线程服务
	 * 
	 * @param portName
	 *            端口名
	 * @param clazz
	 *            线程服务类型
	 * @param parameter
	 *            用户参数
	 * @param count 线程数
	 * @return 启动成功的线程
	 * @throws Exception
	 */
	public static ThreadPort startServer(Object portName, Class<?> clazz, Object parameter ,String description, int count
) throws Exception {
		ThreadPort port = instance.getPort(portName);

		if (port != null) {
			if(clazz.isInstance(port.server)) {
				return port;
			}
			port.stopService();
		}

		ThreadServer server = null;
		try {
			// Needs a public constructor taking Integer, not int. MThreadServer subclasses use it
			// as the worker limit.
			Constructor<?> con = clazz.getConstructor(Integer.class);
			server = (ThreadServer) con.newInstance(new Integer(count));
			server.setDescription(description);
		} catch (Exception e) {
			throw new Exception("类" + clazz.getName() + "不能被实例化" , e);
		}
		server.setParameter(parameter);

		port = new ThreadPort();
		port.startService(portName, server);
		return port;
	}
}
