package com.rentedex.ctp.form.shelf.factoryProxy;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Wraps a ShelfFactoryProxy so every call is logged before and after.
 */
public class InvocationShelfHandlerImpl implements InvocationHandler{
	
	private static final Log logger = CtpLogFactory.getLog(InvocationShelfHandlerImpl.class);
	
	private ShelfFactoryProxy shelf;
	public InvocationShelfHandlerImpl(ShelfFactoryProxy shelf) {
		this.shelf = shelf;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		logger.info("G6-V6.1初始化单位之文单数据开始......");
		// For a void method such as saveV3xFile, invoke returns null, so null is returned.
		// Exceptions from the target arrive wrapped in InvocationTargetException and are rethrown unwrapped.
		Map<String,Object> map;
		try {
			map = (Map<String,Object>) method.invoke(shelf, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		logger.info("G6-V6.1初始化单位：文单数据结束...");
		return map;
	}

}
