/*
 * Declares persistence operations for formula condition records: single and batch save, merge and
 * delete, bulk deletes and lookups keyed by field id, serial number or module id, and lookups by
 * version. FormulaConditionDAOImpl in this package implements it with DBAgent and matches the
 * module id against the ownerId property.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.CtpFormulaCondition;

import java.util.List;

public interface FormulaConditionDAO {
	
	public void saveOrUpdate(CtpFormulaCondition formulaCondition) throws BusinessException;
	
	public void insertList(List<CtpFormulaCondition> formulaConditionList) throws BusinessException;
	
	public void delete(CtpFormulaCondition formulaCondition) throws BusinessException;
	
	/**
	 * The implementation deletes every matching condition in one HQL statement.
	 */
	public void deleteByFieldId(Long fieldId) throws BusinessException;
	
	public void deleteBySerialNumber(Long serialNumber) throws BusinessException;
	
	public void deleteByModuleId(Long moduleId) throws BusinessException;
	
	public CtpFormulaCondition selectById(Long id) throws BusinessException;
	
	public List<CtpFormulaCondition> selectAll() throws BusinessException;
	
	public List<CtpFormulaCondition> selectAllByVersion(String version) throws BusinessException;
	
	public List<CtpFormulaCondition> selectByModuleId(Long moduleId) throws BusinessException;
	
	public List<CtpFormulaCondition> selectByFieldId(Long fieldId) throws BusinessException;
	
	public List<CtpFormulaCondition> selectBySerialNumber(Long serialNumber) throws BusinessException;
	
	public void updateAll(List<CtpFormulaCondition> formulaConditionList) throws BusinessException;
	
}
