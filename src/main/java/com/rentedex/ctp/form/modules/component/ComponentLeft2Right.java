package com.rentedex.ctp.form.modules.component;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;

import java.util.List;

/**
 * Supplies the left/right field and system-variable lists for one named caller. Implementations
 * are ordered by getSort(); the portal variants also take a queryId to look up the bind-auth
 * entry.
 */
public interface ComponentLeft2Right extends FormCollectionSortInterface {

	/**
	 * 调用组件名称
	 * @return
	 */
	String getName();

	/**
	 * 过滤字段
	 * @param formBean
	 */
	List<Left2RightVO> filterFieldList(FormBean formBean) throws BusinessException;

	/**
	 * 过滤门户Portal的字段内容
	 * @param formBean
	 * @param queryId
	 * @return
	 */
	List<Left2RightVO> filterFieldList4Portal(FormBean formBean, Long queryId) throws BusinessException ;
	/**
	 * 过滤系统变量
	 * @param formBean
	 */
	List<Left2RightVO> filterSystemVarList(FormBean formBean);

	/**
	 * 过滤门户Portal的系统变量
	 * @param formBean
	 * @param queryId
	 * @return
	 */
	List<Left2RightVO> filterSystemVarList4Portal(FormBean formBean, Long queryId) throws BusinessException ;
	/**
	 * 设置过滤器
	 * @return
	 */
	Left2RightFilterVO getFilterVO();

}
