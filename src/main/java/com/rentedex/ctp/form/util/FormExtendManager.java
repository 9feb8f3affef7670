/*
 * Keeps a registry of objects of type E keyed by name in a HashMap. It can be filled in bulk by
 * setInitList, either from Properties whose values are class names instantiated by reflection, or
 * from a Map whose entries are copied as they are. It can also be changed one entry at a time
 * through reg and unReg, which call the overridable onAfterReg and onAfterUnreg hooks after
 * changing the map. Registering a name that already exists replaces its object.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;

public abstract class FormExtendManager<E> {

	private static final Log LOGGER = CtpLogFactory.getLog(FormExtendManager.class);

	protected Map<String, E> list = new HashMap<>();

	// 返回注册的名称列表
	public List<String> getNames() {
		// The result is a fresh list, so callers may change it without touching the registry; its
		// order follows the HashMap and is not stable.
		List<String> result = new ArrayList<>(list.size());
		result.addAll(list.keySet());
		return result;
	}

	// 通过名称查找数据
	public E findByName(String aName) {
		return list.get(aName);
	}

	// 通过指定集合，初始化注册表
	public void setInitList(Object aList) throws BusinessException {
		// Any other argument type, including null, is ignored and leaves the registry unchanged.
		if (aList instanceof Properties) {
			initFromProperties((Properties) aList);
		} else if (aList instanceof Map) {
			initFromHashMap((Map) aList);
		}
	}

	private void initFromHashMap(Map<String, E> initHashMap) throws BusinessException {
		for (Object fobj : initHashMap.keySet()) {
			String fName = (String) fobj;
			E fClass = initHashMap.get(fName);
			internalReg(fName, fClass);
		}
	}

	private Object newSubInstanc(String aClassName) throws BusinessException {
		Class<?> fclass = null;
		Object result = null;
		try {
			// If the class cannot be loaded or instantiated, the error is logged and null is
			// returned, so the name is registered with a null value.
			fclass = Class.forName(aClassName);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		try {
			if (null != fclass) {
				result = fclass.newInstance();
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private void initFromProperties(Properties initProperties) throws BusinessException {
		Enumeration<?> e = initProperties.propertyNames();
		while (e.hasMoreElements()) {
			String fName = (String) e.nextElement();
			String fClassName = initProperties.getProperty(fName);
			Object fobj = newSubInstanc(fClassName);

			// This is an unchecked cast, so an instance of the wrong type is not detected here.
			E fClass = (E) fobj;

			internalReg(fName, fClass);
		}
	}

	// 初始化方法
	public void init() throws BusinessException {

	}

	// 内部注册
	protected final void internalReg(String aName, E aObject) throws BusinessException {
		list.put(aName, aObject);
	}

	// 内部反注册
	protected final E internalUnreg(String aName) throws BusinessException {
		return list.remove(aName);
	}

	// 注册
	public final void reg(String aName, E aObject) throws BusinessException {
		internalReg(aName, aObject);
		onAfterReg(aName, aObject);
	}

	// 销毁方法
	public void unInit() throws BusinessException {

	}

	// 反注册
	public final void unReg(String aName) throws BusinessException {
		onAfterUnreg(aName, internalUnreg(aName));
	}

	// 在注册后的处理方法
	protected void onAfterReg(String aName, E aObject) {

	}

	// 在反注册后的处理方法
	protected void onAfterUnreg(String aName, E aObject) {

	}

	@Override
	public String toString() {
		StringBuilder fbuilder = new StringBuilder(300);
		for (String fName : this.getNames()) {
			fbuilder.append(fName + "\r\n");
		}
		return fbuilder.toString();
	}

}
