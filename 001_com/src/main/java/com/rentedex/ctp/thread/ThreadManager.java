/*
 * Registry that maps a port name to the ThreadPort that owns a running ThreadServer, held in one
 * static instance. startServer reuses a registered port when its server already has the requested
 * class. Otherwise it sends a stop message to the old server, creates a new server, and starts it
 * on a fresh port. The new port enters the registry when the server thread calls register from its
 * run loop, not inside startServer.
 */
package com.rentedex.ctp.thread;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadManager {
	/**
	 * ConcurrentHashMap, so server threads can register and remove themselves while callers look
	 * ports up. It rejects null names and null ports.
	 */
	private ConcurrentHashMap<Object, ThreadPort> pool = new ConcurrentHashMap<Object, ThreadPort>();

	private static ThreadManager instance = new ThreadManager();

	public static ThreadManager getInstance() {
		return instance;
	}

	private ThreadManager() {
	}

	public void register(Object portName, ThreadPort server) {
		pool.put(portName, server);
	}

	public void remove(Object portName) {
		pool.remove(portName);
	}

	public ThreadPort getPort(Object portName) {
		return pool.get(portName);
	}

	/**
	 * An existing port is returned only if its server is an instance of clazz. Otherwise a stop message is
	 * sent to it, and a new port and server are started. The new server registers itself once its
	 * thread runs.
	 */
	public static ThreadPort startServer(Object portName, Class<?> clazz, Object parameter, String description) throws Exception {
		ThreadPort port = instance.getPort(portName);
		if (port != null) {
			// Reuse depends on the server's class only, so the parameter and description of this
			// call are ignored for an existing port.
			if (clazz.isInstance(port.server)) {
				return port;
			}
			// Stopping only queues a StopThreadServerMsg. The old server removes the name from the
			// registry when it takes that message.
			port.stopService();
		}
		ThreadServer server = null;
		try {
			// Needs a public no-arg constructor. Any failure here, including a class that isn't a
			// ThreadServer (ClassCastException), is wrapped in one Exception that names the class.
			server = (ThreadServer) clazz.newInstance();
			server.setDescription(description);
		} catch (Exception e) {
			throw (new Exception("类" + clazz.getName() + "不能被实例化", e));
		}
		server.setParameter(parameter);
		port = new ThreadPort();
		port.startService(portName, server);
		return (port);
	}

	/**
	 * Same flow, but the class must have a public constructor taking an Integer, which receives
	 * threadCount. For a CTPThreadServer that count becomes the number of worker permits.
	 */
	public static ThreadPort startServer(Object portName, Class<?> clazz, Object parameter, String description, int threadCount) throws Exception {
		ThreadPort port = instance.getPort(portName);
		if (port != null) {
			if (clazz.isInstance(port.server)) {
				return port;
			}
			port.stopService();
		}
		ThreadServer server = null;
		try {
			Constructor<?> con = clazz.getConstructor(Integer.class);
			server = (ThreadServer) con.newInstance(new Integer(threadCount));
			server.setDescription(description);
		} catch (Exception e) {
			throw (new Exception("类" + clazz.getName() + "不能被实例化", e));
		}
		server.setParameter(parameter);
		port = new ThreadPort();
		port.startService(portName, server);
		return (port);
	}
}
