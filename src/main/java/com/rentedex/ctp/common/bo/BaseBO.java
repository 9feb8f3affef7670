/*
 * Empty abstract base that types business objects as Serializable and Cloneable.
 */
package com.rentedex.ctp.common.bo;

import java.io.Serializable;

/**
 * BO(Business Object)基类
 *
 */
public abstract class BaseBO implements Serializable, Cloneable{
	
	private static final long serialVersionUID = 418635369852814586L;

}
