/*
 * Singleton queue of "beanId|methodName" strings that InitMethodAbstractSystemInitializer invokes
 * and then clears. The list is static and unsynchronized, and getInitBean hands it out live.
 */
package com.rentedex.ctp.common.initmethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要执行initmethod的bean
 *
 */
public class InitMethodHolder {
	private InitMethodHolder(){}
	private static InitMethodHolder instance = new InitMethodHolder();
	private static List<String> initMethodBean = new ArrayList<String>();
	public static InitMethodHolder getInstance(){
		return instance;
	}

	public void addInitBean(String beanId){
		initMethodBean.add(beanId);
	}
	public List<String> getInitBean(){
		return initMethodBean;
	}
	public void clear(){
		if(initMethodBean != null){
			initMethodBean.clear();
		}
	}
}
