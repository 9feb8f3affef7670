package com.rentedex.ctp.common.formula.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Persistence contract for Formula records. Name lookups return a list because nothing here makes
 * names unique. Id lookups return a single record.
 */
public interface FormulasDao {

	/**
	 * 根据公式名称得到公式对象
	 * 
	 * @param formulaName
	 * @return
	 */
	public List<Formula> getFormula(String formulaName);

	/**
	 * 根据公式ID得到公式对象
	 * 
	 * @param formulaId
	 * @return
	 */
	public Formula getFormula(Long formulaId);

	/**
	 * 保存公式
	 */
	public void saveFormula(Formula formula);

	/**
	 * 删除公式
	 */
	public void deleteFormula(Long formulaCode);

	/**
	 * 更新公式
	 */
	public void updateFormula(Formula formula);

	/**
	 * 得到所有变量
	 * 
	 * @return
	 */
	public List<Formula> getAllVariable();

	/**
	 * 根据类型得到公式列表
	 * 
	 * @param params
	 * @return
	 */
	public List<Formula> getAllFormula(Map<String, Object> params);

	/**
	 * 列表
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public List<Formula> getAllFornulaList(FlipInfo fi, Map param) throws BusinessException;

	/**
	 * 根据状态为空的字段，补充默认默认值：正常
	 */
	public void updateEnableState();

}
