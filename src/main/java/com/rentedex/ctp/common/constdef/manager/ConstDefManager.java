/*
 * Declares the service operations on constant definitions: listing all records or one page,
 * lookups by description, key or id, and insert, update and delete that may throw
 * ConstDefException.
 */
package com.rentedex.ctp.common.constdef.manager;

import com.rentedex.ctp.common.constdef.exception.ConstDefException;
import com.rentedex.ctp.common.dao.support.page.Page;
import com.rentedex.ctp.common.po.constdef.ConstDef;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface ConstDefManager {

	List<ConstDef> getAll();
	
	Page listPage(int pageNo, int pageSize);
	
	FlipInfo listPage(FlipInfo flipInfo, Map params);
	
	List<ConstDef> findByDescription(String description);
	
	ConstDef findByConstKey(String constKey);
	
	ConstDef findById(Long id);
	
	void insertConstDef(ConstDef constDef) throws ConstDefException;
	
	void updateConstDef(ConstDef constDef) throws ConstDefException;
	
	void deleteConstDef(ConstDef constDef) throws ConstDefException;
	
	

}
