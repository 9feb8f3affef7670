package com.rentedex.ctp.common.formula.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.formula.ExportFormula;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

/**
 * Service contract over formula records. The methods marked AjaxAccess are the ones whose notes
 * say they serve the front end or the admin form pages.
 */
public interface FormulaManager {

	/**
	 * 通过Groovy解析加载公式
	 */
	public void initAll() throws BusinessException;

	/**
	 * 根据公式的模板code和其他过滤条件，判断是否有可用的公式
	 * @param templateCode 模板code
	 * @param category  过滤公式的类型，如果为null时，不作为查询过来条件
	 * @return true表示有可用的公式，false表示没有
	 */
	public boolean hasFormulasByType(String templateCode, String category);

	/**
	 * 根据公式ID得到公式对象
	 * @param formulaId
	 * @return
	 */
	public Formula getFormula(Long formulaId);

	public Object checkLoadFormula(Long formulaId);

	/**
	 * 根据ID执行公式
	 * @param formulaId 公式id
	 * @return
	 * @throws BusinessException
	 */
	public Object getFormulaExpressionValueById(Long formulaId) throws BusinessException;

	/**
	 * 保存公式
	 */
	public void saveFormula(Formula formula) throws BusinessException;

	/**
	 * 删除公式
	 * 
	 * @param formulaId
	 */
	public void deleteFormula(Long formulaId) throws BusinessException;

	/**
	 * 批量更新常量
	 * @param constants
	 */
	public void saveConstantBatch(String constants) throws BusinessException;
	
	/**
	 * 判断是否有公式
	 */
	public Map<Long, Boolean> hasFormulaByIds(String ids);

	/**
	 * 查询所有变量，无参数
	 * @return
	 */
	public List<Formula> getAllVariable();
	/**
	 * 查询指定的变量
	 * @return
	 */
	public List<Formula> getAllVariable(List<String> formulaCodeList);
	/**
	 * 根据模板类型和类别，查询常量和变量
	 * @param type
	 * @param templateCode
	 * @return
	 */
	public List<Formula> getFormulaByType(String type, String templateCode);
	
	/**
	 * 根据模板类型和类别，查询常量和变量
	 * @param type
	 * @param templateCode
	 * @return
	 */
	public List<Formula> getFormulaByType(String type, String templateCode, String category,String initParent);
	
	/**
	 * 验证公式
	 * @param formula
	 * @return
	 */
	public boolean validate(Formula formula, boolean isEdit) throws BusinessException;

	/**
	 * 验证公式
	 * @param formula
	 * @return
	 */
	public boolean validate(Formula formula, String formulaExpression, Map env, boolean isEdit) throws BusinessException;
	
	public boolean validateName(Formula formula) throws BusinessException;

	/**
	 * 根据参数查询
	 * @param params
	 * @return
	 */
	public List<Formula> findFormulas(Map<String, Object> params);

	public FlipInfo showFormulaList(FlipInfo fi, Map params) throws BusinessException;

	/**
	 * 根据模板类型和类别，查询常量和变量
	 * @param type
	 * @param templateCode
	 * @return
	 */
	public List<Formula> getFunctions(String type, String templateCode);

	/**
	 * 根据模板类型和类别，查询常量和变量
	 * @param type
	 * @param templateCode
	 * @return
	 */
	public List<Formula> getFunctions(String type, String templateCode,String initEnv);
	
	
	/**
	 * 根据所属类别查询可用的公式-只查询全局公式和输入参数的类别值相等的公式
	 * @param category 类别值
	 * @return
	 */
	public List<Formula> getByCategory(String category);
	/**
	 * 根据所属类别查询可用的公式-只查询全局公式和输入参数的类别值相等的公式
	 * @param category 类别值
	 * @param initEnv 是否表单的环境，和是否表单的设计有直接关系，如果为true，只获取表单的变量，false获取全量的变量。
	 * @return
	 */
	public List<Formula> getByCategory(String category,String initEnv);

	/**
	 * 根据模板Code查询可用的公式，只查询全局公式和输入参数的类别值相等的公式
	 * @param templateCode 模板Code
	 * @param category
	 * @return
	 */
	public List<Formula> getByTemplateCode(String templateCode, String category);
	/**
	 * 根据模板Code查询可用的公式，只查询全局公式和输入参数的类别值相等的公式
	 * @param templateCode 模板Code
	 * @param category
	 * @return
	 */
	public List<Formula> getByTemplateCode(String templateCode, String category,String initEnv);
	/**
	 * 根据模板Code查询可用的公式，只查询全局公式和输入参数的类别值相等的公式
	 * @param templateCode 模板Code
	 * @return
	 */
	public List<Formula> getByTemplateCode(String templateCode);

	/**
	 * 当前环境中是否有指定名称的函数
	 * @param category
	 * @param name
	 * @return
	 */
	public boolean hasFunction(String category, String name);

	/**
	 * 获取ACE编辑器所需的自动提示，注意目前只能输入变量和常量的值！
	 * @return
	 * @throws BusinessException 
	 */
	public String getAceTipInfo() throws BusinessException;

	/**
	 * 通过名称得到公式对象
	 * @param formulaName 公式名称
	 * @return Formula 公式对象
	 */
	public Formula getFormulaByName(String formulaName);

	/**
	 * 模板导入用
	 * @param formula
	 */
	public void saveFormula4Import(Formula formula) throws BusinessException;
	
	/**
	 *  模板、公式一起导出时用的保存
	 * @param constantJSON
	 * @throws BusinessException
	 */
	public void exportFormula(ExportFormula constantJSON) throws BusinessException;
	
	/**
	 * 用于模板复制公式用。
	 * @param formula
	 * @throws BusinessException
	 */
	public void saveFormula4Cloud(Formula formula) throws BusinessException;

	/**
	 * <ul>
	 * <li>加载后台表单公式列表</li>
	 * <li>参数：</li>
	 * <li>--分页参数；</li>
	 * <li>--Map类型查询条件（公式名称、公式别名、公式类型，）；</li>
	 * </ul>
	 * 传回参数FlipInfo对象
	 */
	@AjaxAccess
	public FlipInfo getFormulaList4Admin(FlipInfo fi, Map<String, Object> params) throws BusinessException;

	/**
	 * <ul>
	 * <li>提供后台表单使用的公式列表查询</li>
	 * <li>参数：</li>
	 * <li>--分页参数；</li>
	 * <li>--Map类型查询条件（带查询条件：公式名称、公式别名）；</li>
	 * <li>传回参数FlipInfo对象</li>
	 * </ul>
	 */
	@AjaxAccess
	public FlipInfo getFormulaList4Use(FlipInfo fi, Map<String, Object> params) throws BusinessException;

	/**
	 * 表单暴露给前端的接口
	 */
	@AjaxAccess
	public List<Formula> filterFormula4Use(Map<String, Object> conditions);

}
