package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;

import java.util.List;
import java.util.Map;

/**
 * 类描述：查询设计接口
 */
public interface FormQueryDesignManager {

	/**
	 * 保存查询设置
	 * @param pam
	 * @throws BusinessException
	 */
	public void saveQuerySet(Map<String,String> pam) throws BusinessException;
		
	/**
	 * 删除查询
	 * @param sList
	 * @return
	 */
	public String deleteQuerySet(List<String> sList) throws BusinessException;
		
	/**
	 * 编辑查询
	 * @param query
	 * @return
	 * @throws BusinessException
	 */
	public Map<String,Object> editQuery(String query) throws BusinessException;
	/**
	 * 功能描述：保存查询授权
	 * @param paramMap
	 * @throws BusinessException
	 */
    void queryAuthSave(Map<String,String> paramMap) throws BusinessException;
    /**
     * 查询重复名称的查询
     */
    public String validateHasSameNameQuery(String queryName,String queryId)throws BusinessException;
    /**
     * 删除我的查询
     */
    public void deleteMyQuery(FormBean fb)throws BusinessException;
    /**
     * 功能描述：保存定制手机查询
     * @param paramMap
     * @throws BusinessException
     */
    public void savePhoneQuerySet(Map<String,Object> paramMap) throws BusinessException;
    /**
     * 功能描述：删除手机查询定义
     * @param queryId
     * @throws BusinessException
     */
    public void deletePhoneQuery(String queryId) throws BusinessException;
}
