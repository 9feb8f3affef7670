/*
 * Declares the operations on report administrators. These include paged listing, saving, updating
 * and deleting, either directly or from Ajax parameter maps, and lookups by id, member or unit. It
 * also declares checks on names, database users, workspaces, login status and existing report
 * files, plus setup of the report system's base data and organisation view. The department-move
 * listener calls checkIsReportAdmin for each member and then calls updateReportAdmin4DeptMove for
 * each member who is an administrator.
 */
package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.ReportAdmin;
import com.rentedex.ctp.seeyonreport.vo.ReportAdminVo;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 报表管理员
 *
 */
public interface RentedexReportAdminManager {
	/**
	 * 获取报表管理员列表
	 */
	public FlipInfo getReportAdmin(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;
	/**
	 * 保存报表管理员
	 */
	public void saveReportAdmin(ReportAdmin reportAdmin) throws BusinessException;
	/**
	 * ajax保存报表管理员
	 */
	public void saveReportAdminForAjax(ReportAdminVo reportAdminVo) throws BusinessException;
	/**
	 * 检查报表管理员是否已存在
	 */
	public boolean checkReportAdminExists(String name) throws BusinessException;
	/**
	 * 获取单个报表管理员
	 */
	public List<ReportAdmin> getReportAdmin(String id) throws BusinessException;
	/**
	 * 修改报表管理员页面，获取报表管理员
	 */
	public ReportAdmin getReportAdmin(Long id) throws BusinessException;
	/**
	 * 根据用户id获取报表管理员
	 */
	public List<ReportAdmin> getReportAdminByMemberId(Long memberId) throws BusinessException;
	/**
	 * ajax删除报表管理员
	 */
	public void deleteReportAdminForAjax(Map<String, Object> paramsMap) throws BusinessException;
	/**
	 * 删除报表管理员
	 */
	public void deleteReportAdmin(List<Long> ids) throws BusinessException;
	/**
	 * ajax更新报表管理员状态，包括有效和无效
	 */
	public void updateReportAdminForAjax(Map<String, Object> paramsMap) throws BusinessException;
	/**
	 * 更新报表管理员
	 */
	public void updateReportAdmin(ReportAdmin reportAdmin) throws BusinessException;
	/**
	 * 检查报表系统数据库是否存在报表管理员数据
	 */
	public boolean getExistsReportAdminData() throws BusinessException;
	/**
	 * 获取成员的登录名
	 */
	public String getMemberLoginName(String id) throws BusinessException;
	/**
	 * 根据所属单位获取报表管理员
	 */
	public List<ReportAdmin> getReportAdminByAccountId(Long accountId) throws BusinessException;
	/**
	 * 获取报表管理员的上限数目
	 */
	public Integer getMaxReportAdminNum() throws BusinessException;
	/**
	 * 保存报表模块对应的组织模型视图
	 */
	public void saveReportOrgView() throws BusinessException;
	/**
	 * 检查报表管理员数据集用户名是否已存在
	 */
	public boolean checkReportAdminDbUserExists(String dbUser) throws BusinessException;
	/**
	 * 检查报表管理员workspace名是否已存在
	 */
	public boolean checkReportAdminWorkspaceExists(String workspace) throws BusinessException;
	/**
	 * 向报表系统造基础数据
	 */
	public void saveReportInitEnv() throws BusinessException;
	/**
	 * 判断用户账号是否是报表管理员
	 */
	public boolean checkIsReportAdmin(Long id) throws BusinessException;

	/**
	 * 判断报表系统是否存在同名的报表文件
	 */

	public Map<String,String> checkCptExists(List<String> cptName) throws BusinessException;

	/**
	 * 根据id集获取对象
	 * @param ids
	 */
	public List<ReportAdmin> getReportAdmins(List<Long> ids) throws BusinessException;

	/**
	 * 检查报表管理员此时是否能够登录报表系统
	 * @param ids
	 * @throws BusinessException
	 */
	public String checkLoginStatus(List<String> ids) throws BusinessException;
	/**
	 * The department-move listener calls this with a member id, and only after checkIsReportAdmin
	 * returned true for that same id, once the member's department has moved to another unit.
	 */
	public void updateReportAdmin4DeptMove(Long id) throws BusinessException ;
}
