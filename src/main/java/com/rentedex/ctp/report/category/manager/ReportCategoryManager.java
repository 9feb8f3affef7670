package com.rentedex.ctp.report.category.manager;

import com.rentedex.apps.common.bean.TreeNode;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.category.ReportCategoryConstants;
import com.rentedex.ctp.report.category.po.ReportCategory;
import com.rentedex.ctp.report.category.po.ReportRecord;
import com.rentedex.ctp.report.category.po.ReportRecordAuth;
import com.rentedex.ctp.report.category.po.ReportRecordRead;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Storage for categories, report records, their auth rows and read marks. ReportCategoryHelper
 * reaches it through the bean "reportCategoryManager".
 */
public interface ReportCategoryManager {
	/**
	 * 查找当前单位的v=1的节点
	 * @return
	 * @throws BusinessException
	 */
	public List<TreeNode<Long>> findCurrentVReportCategory() throws BusinessException;
	
	/**
	 * 查找某单位的分类信息
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportCategory> findReportCategoryByAccountId(Long accountId) throws BusinessException;

	/**
	 * 查找某个分类信息
	 * @return
	 * @throws BusinessException
	 */
	public ReportCategory getReportCategory(Long id) throws BusinessException;
	
	/**
	 * 根据分类查找记录
	 * @param categroyId
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportRecord> findReportRecordByCategoryId(Long categroyId) throws BusinessException;
	
	/**
	 * 查找分类信息
	 * @param ids
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportCategory> findReportCategory(List<Long> ids) throws BusinessException;
	
	/**
	 * 保存分类信息
	 * @param list
	 * @throws BusinessException
	 */
	public void saveReportCategory(List<ReportCategory> list) throws BusinessException;
	
	/**
	 * 根据分类名称和单位id查找有效分类，判断分类名称是否存在
	 * @param name
	 * @param accountId
	 * @return
	 */
	public List<ReportCategory> findReportCategoryByName(String name, Long accountId) throws BusinessException;
	
	/**
	 * 保存记录
	 * @param list
	 * @throws BusinessException
	 */
	public void saveReportRecord(List<ReportRecord> list) throws BusinessException;
	
	/**
	 * 保存记录权限
	 * @param list
	 * @throws BusinessException
	 */
	public void saveReportRecordAuth(List<ReportRecordAuth> list) throws BusinessException;
	
	/**
	 * 查找某个记录
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public ReportRecord getReportRecord(Long id) throws BusinessException;
	
	/**
	 * 更新记录
	 * @param record
	 * @throws BusinessException
	 */
	public void updateReportRecord(ReportRecord record) throws BusinessException;
	
	/**
	 * 查找某些记录
	 * @param ids
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportRecord> findReportRecord(List<Long> ids) throws BusinessException;
	
	/**
	 * 更新某些记录
	 * @param list
	 * @throws BusinessException
	 */
	public void updateReportRecord(List<ReportRecord> list) throws BusinessException;
	
	/**
	 * 根据记录删除对应的权限
	 * @param recordIds
	 * @throws BusinessException
	 */
	public void deleteReportRecordAuthByRecordId(List<Long> recordIds) throws BusinessException;
	
	/**
	 * 根据条件查找记录
	 * @param conditions
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportRecord> findReportRecord(Map<String, Object> conditions, FlipInfo flipInfo) throws BusinessException;
	
	/**
	 * 根据条件查找记录
	 * @param conditions
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportRecord> findReportRecord(Map<String, Object> conditions) throws BusinessException;
	
	/**
	 * 删除记录和对应auth记录
	 * @param ids
	 * @throws BusinessException
	 */
	public void deleteReportRecordAndAuth(List<Long> ids) throws BusinessException;
	
	/**
	 * 保存记录
	 * @param record
	 * @throws BusinessException
	 */
	public void saveReportRecord(ReportRecord record) throws BusinessException;
	
	/**
	 * 查找用户可见的记录
	 * @param user
	 * @param platforms（PC，MPC，Mobile）
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportRecord> findAuthReportRecord(User user, ReportCategoryConstants.RecordPlatform... platforms) throws BusinessException;
	
	/**
	 * 判断是否是根分类
	 * @param categoryId
	 * @return
	 */
		public boolean isRootCategoryId(Long categoryId)throws BusinessException;
	
	/**
	 * 转移记录给别人
	 * @param recordIds 转移的记录ID
	 * @param oldOwner 原来拥有者ID
	 * @param newOwner 新的拥有者ID
	 * @throws BusinessException
	 */
	public void changeReportRecordOwner(List<Long> recordIds, Long oldOwner, Long newOwner) throws BusinessException;
	
	/**
	 * 查找分类节点的子节点
	 * @param category
	 * @param v 是否查找v=1的子节点
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportCategory> findChidrenReportCategory(ReportCategory category, boolean v) throws BusinessException;
	
	/**
	 * 根据用户权限和条件查找记录
	 * @param user
	 * @param conditions
	 * @param platforms
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportRecord> findAuthReportRecord(User user, Map<String, Object> conditions, ReportCategoryConstants.RecordPlatform... platforms) throws BusinessException;
	
	/**
	 * 查找单位绑定报表记录
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportRecord> findReportRecordByAccountId(Long accountId) throws BusinessException;
	
	/**
	 * 查找单位的可用绑定信息
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public List<Map.Entry<Integer, String>> findReportBinding(Long accountId, Long roleId) throws BusinessException;
	
	/**
	 * 查找对接类型
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	public ReportCategoryBinding getReportCategoryBinding(Integer type) throws BusinessException;
	
	/**
	 * 查找可用的记录模块
	 * @return
	 */
	public List<Integer> findAvailableRecordModule();
	
	/**
	 * 根据报表ID查找记录集合
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportRecord> findReportRecordByReportId(Long reportId) throws BusinessException;
	
	
	/**
	 * 保存已看信息
	 * @param read
	 * @throws BusinessException
	 */
	public void saveReportRecordRead(ReportRecordRead read) throws BusinessException;
	
	/**
	 * 查询报表都已经看信息列表
	 * @param userId
	 * @param reportRecordIds
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportRecordRead> findReportRecordReads(Long userId, List<Long> reportRecordIds) throws BusinessException;
	
	/**
	 * 查看已看信息
	 * @param userId
	 * @param ReportRecordId
	 * @return
	 * @throws BusinessException
	 */
	public ReportRecordRead findReportRecordRead(Long userId, Long ReportRecordId) throws BusinessException;
	
	/**
	 * 保存已看信息
	 * @param userId
	 * @param reportRecordId
	 * @throws BusinessException
	 */
	public void saveReportRecordReadIfNew(Long userId, Long reportRecordId) throws BusinessException;
	
	/**
	 * 是否有新的报表记录
	 * @param userId
	 * @param reportRecordId
	 * @return
	 * @throws BusinessException
	 */
	public  boolean isReportRecordRemindNew(Long userId, Long reportRecordId)throws BusinessException;
	
	/**
	 * 报表日志
	 * @param record
	 * @param action
	 * @throws BusinessException
	 */
	public void saveReportRecordLog(ReportRecord record, int action) throws BusinessException;
	
}
