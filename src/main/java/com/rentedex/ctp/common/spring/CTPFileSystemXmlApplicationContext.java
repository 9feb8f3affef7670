package com.rentedex.ctp.common.spring;

import com.rentedex.ctp.common.AppContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class CTPFileSystemXmlApplicationContext extends
		AbstractXmlApplicationContext {

	public CTPFileSystemXmlApplicationContext() {
		// This constructor and the parent-only one do not register with AppContext and set no
		// locations.
		super();
	}

	/**
	 * Create a new CTPFileSystemXmlApplicationContext with the given parent.
	 * 
	 * @param parent
	 *            the parent context
	 */
	public CTPFileSystemXmlApplicationContext(ApplicationContext parent) {
		super(parent);
	}

	/**
	 * Create a new CTPFileSystemXmlApplicationContext, loading the definitions from the
	 * given XML file and automatically refreshing the context.
	 * 
	 * @param configLocation
	 *            file path
	 */
	public CTPFileSystemXmlApplicationContext(String configLocation)
			throws BeansException {
		// A single path is loaded with automatic refresh and no parent context.
		this(new String[] { configLocation }, true, null);
	}

	/**
	 * Create a new CTPFileSystemXmlApplicationContext, loading the definitions from the
	 * given XML files and automatically refreshing the context.
	 * 
	 * @param configLocations
	 *            array of file paths
	 */
	public CTPFileSystemXmlApplicationContext(String... configLocations)
			throws BeansException {
		this(configLocations, true, null);
	}

	/**
	 * Create a new CTPFileSystemXmlApplicationContext with the given parent, loading the
	 * definitions from the given XML files and automatically refreshing the context.
	 * 
	 * @param configLocations
	 *            array of file paths
	 * @param parent
	 *            the parent context
	 * @throws BeansException
	 *             if context creation failed
	 */
	public CTPFileSystemXmlApplicationContext(String[] configLocations,
			ApplicationContext parent) throws BeansException {

		this(configLocations, true, parent);
	}

	/**
	 * Create a new CTPFileSystemXmlApplicationContext, loading the definitions from the
	 * given XML files.
	 * 
	 * @param configLocations
	 *            array of file paths
	 * @param refresh
	 *            whether to automatically refresh the context,
	 *            loading all bean definitions and creating all singletons.
	 *            Alternatively, call refresh manually after further configuring the
	 *            context.
	 * @throws BeansException
	 *             if context creation failed
	 * @see #refresh()
	 */
	public CTPFileSystemXmlApplicationContext(String[] configLocations,
			boolean refresh) throws BeansException {

		this(configLocations, refresh, null);
	}

	/**
	 * Create a new CTPFileSystemXmlApplicationContext with the given parent, loading the
	 * definitions from the given XML files.
	 * 
	 * @param configLocations
	 *            array of file paths
	 * @param refresh
	 *            whether to automatically refresh the context,
	 *            loading all bean definitions and creating all singletons.
	 *            Alternatively, call refresh manually after further configuring the
	 *            context.
	 * @param parent
	 *            the parent context
	 * @throws BeansException
	 *             if context creation failed
	 * @see #refresh()
	 */
	public CTPFileSystemXmlApplicationContext(String[] configLocations,
			boolean refresh, ApplicationContext parent) throws BeansException {
		super(parent);
		// The context is registered with AppContext before the config locations are set and before
		// refresh, so it is already registered while singletons are being created.
		AppContext.init(this, AppContext.getCfgHome());
		setConfigLocations(configLocations);
		// When refresh is false, the caller must call refresh() before asking for beans.
		if (refresh) {
			refresh();
		}
	}

	/**
	 * Resolve resource paths as file system paths.
	 * <p>Note: a leading slash is removed before the path is resolved.
	 * 
	 * @see org.springframework.core.io.FileSystemResource
	 */
	@Override
	protected Resource getResourceByPath(String path) {
		//去掉路径开头的一个斜杠
		if (path != null && path.startsWith("/")) {
			// Only one leading slash is removed, so "/conf/a.xml" becomes the relative path
			// "conf/a.xml" and "//opt/a.xml" stays absolute as "/opt/a.xml".
			path = path.substring(1);
		}
		return new FileSystemResource(path);
	}
}
