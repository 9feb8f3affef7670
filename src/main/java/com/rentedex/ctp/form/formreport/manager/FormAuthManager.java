package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * 表单统计权限接口
 */
public interface FormAuthManager {

    /**
     * 删除表单统计授权
     * @param results 要删除的授权记录集合
     * @throws BusinessException
     */
    public void deleteFormAuth(List<String> results) throws BusinessException;

    /**
     * 添加表单统计授权
     * @param user
     * @param params
     * @throws BusinessException
     */
    void saveFormAuth(User user,Map params) throws BusinessException;

    /**
     * 判断当前用户对某表单是否具有权限
     * @param reportId 表单统计id
     * @return true,有权限;false,无权限
     */
    public boolean isFormAccess(long reportId) throws BusinessException;

    /**
     * 判断userId对某表单是否具有权限
     * @param userId  用户id
     * @param reportId 统计Id
     * @return true,有权限;false,无权限
     * @throws BusinessException
     */
    public boolean isFormAccess(long userId,long reportId)throws BusinessException;

    
    /**
     * 表单统计授权公共接口  true,有权限;false,无权限
     * @param userId
     * @param reportId
     * @throws BusinessException
     */
	public boolean checkFormReportAccess4New(Long userId, Long reportId)
			throws BusinessException;
	
	/**
	 * 列表授权。
	 * @param userId
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	Boolean checkUserReportAuth(Long userId, Long reportId) throws BusinessException;

	/**
	 * List<Long> 出列表使用
	 * @param userId
	 * @return
	 */
	public List<Long> listAuthByReportIdAndUserId(Long userId);
}
