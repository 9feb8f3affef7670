/*
 * Declares persistence operations for formula records: lookups by version, module or id, single
 * and batch inserts that return Long values, and deletes by entity, list or module id, the module
 * delete also taking an extra parameter map.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.CtpFormula;

import java.util.List;
import java.util.Map;

public interface FormulaDAO {
	
	List<CtpFormula> selectAll() throws BusinessException ;
	
	List<CtpFormula> selectAllByVersion(String version)throws BusinessException ;
	
	List<CtpFormula> selectByModuleId(Long moduleId)throws BusinessException ;
	
	CtpFormula selectById(Long id)throws BusinessException ;
	
	Long  insert(CtpFormula formula) throws BusinessException ;
	
	List<Long>  insertList(List<CtpFormula> formulaList) throws BusinessException ;
	
	void delete(CtpFormula formula)throws BusinessException ;
	
	void deleteByModuleId(Long moduleId)throws BusinessException ;
	
	void deleteByModuleId(Long moduleId, Map<String,Object> params) throws BusinessException ;
	
	void deleteList(List<CtpFormula> formulaList)throws BusinessException ;

}
