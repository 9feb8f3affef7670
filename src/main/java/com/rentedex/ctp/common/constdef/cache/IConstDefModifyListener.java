/*
 * Callbacks a constant cache receives: one startup load, then add, delete and modify events, each
 * of which may be refused with ConstDefException.
 */
package com.rentedex.ctp.common.constdef.cache;

import com.rentedex.ctp.common.constdef.exception.ConstDefException;
import com.rentedex.ctp.common.po.constdef.ConstDef;

public interface IConstDefModifyListener {

	/**
	 * 触发时机: 系统启动时<br>
	 * 说明: 加载常量缓存并建立引用关系
	 */
	public void onSystemStartup();
	
	public void onAdd(ConstDef def) throws ConstDefException;
	
	public void onDelete(ConstDef def) throws ConstDefException;
	
	public void onModify(ConstDef def) throws ConstDefException;
}
