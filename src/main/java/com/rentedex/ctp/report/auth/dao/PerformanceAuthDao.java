package com.rentedex.ctp.report.auth.dao;

import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Persistence of report permissions: ReportAuth rows scoped to an org account, and
 * ReportAuthDetail rows linked to them by reportAuthId. Deleting an auth does not remove its
 * details, so the detail delete methods are called for the same ids. The collection-taking methods
 * bind their list into an IN clause, so callers pass at least one id.
 */
public interface PerformanceAuthDao {
	/**
	 *
	 * <b>Summary: 查询报表在单位下的权限</b>
	 *
	 * @param reportId
	 * @param orgAccountId
	 * @param fi
	 * @return List<ReportAuth>
	 */
	public List<ReportAuth> findReportAuth(Long reportId, Long orgAccountId, FlipInfo fi);

	/**
	 *
	 * <b>Summary: 查询详细信息</b>
	 *
	 * @param reportId
	 * @return List<ReportAuthDetail>
	 */
	public List<ReportAuthDetail> findReportAuthDetail(Long reportId);

	/**
	 *
	 * <B>Summary: 根据报表ids批量查询权限关联信息</B>
	 *
	 * @param reportIds
	 * @return List<ReportAuthDetail>
	 */
	public List<ReportAuthDetail> findReportAuthDetail(List<Long> reportIds);

	/**
	 *
	 * <b>Summary: 根据id查询详细信息</b>
	 *
	 * @param authId 权限id
	 * @param resourceType 资源类型
	 * @return List<ReportAuthDetail>
	 */
	public List<ReportAuthDetail> findReportAuthDetailByAuthId(Long authId, int resourceType);

	/**
	 *
	 * <b>Summary: 保存权限信息</b>
	 *
	 * @param auth
	 * @return void
	 */
	public void saveReportAuth(ReportAuth auth);

	/**
	 *
	 * <b>Summary: 保存明细权限</b>
	 *
	 * @param details
	 * @return void
	 */
	public void saveReportAuthDetail(List<ReportAuthDetail> details);

	/**
	 *
	 * <b>Summary: 根据Id删除详细权限</b>
	 *
	 * @param authId 权限id
	 * @return void
	 */
	public void deleteReportAuthDetailByAuthId(Long authId);

	/**
	 *
	 * <b>Summary: 更新权限表</b>
	 *
	 * @param auth
	 * @return void
	 */
	public void updateReportAuth(ReportAuth auth);

	/**
	 *
	 * <b>Summary: 根据Id查询权限</b>
	 *
	 * @param authId id
	 * @return ReportAuth
	 */
	public ReportAuth getReportAuth(Long authId);

	/**
	 *
	 * <b>Summary: 删除权限</b>
	 *
	 * @param authId
	 * @return void
	 */
	public void deleteReportAuth(Long authId);

	/**
	 * <b>Summary: 根据不同参数判断查询</b>
	 *
	 * @param param 1：用户查询：select * from ReportAuthDetail where resourceType = 1 and reportId = 1;
	 *              2：部门和单位查询：select * from ReportAuthDetail where resourceType in (3,5) and reportId = and value in ;
	 *              3：单位查询：select * from ReportAuthDetail where resourceType = and reportId = and value = ;
	 * @return List<ReportAuthDetail>
	 */
	public List<ReportAuthDetail> findReportAuthDetail(Map<String, Object> param);

	/**
	 *
	 * <B>Summary: 保存权限信息</B>
	 *
	 * @param authList
	 * @return void
	 */
	public void saveReportAuth(List<ReportAuth> authList);

	/**
	 *
	 * <B>Summary: 根据ids批量查询权限</B>
	 *
	 * @param authIds
	 * @return List<ReportAuth>
	 */
	public List<ReportAuth> findReportAuth(List<Long> authIds);

	/**
	 *
	 * <B>Summary: 根据批量ids删除权限</B>
	 *
	 * @param authIds
	 * @return void
	 */
	public void deleteReportAuth(List<Long> authIds);

	/**
	 *
	 * <B>Summary: 根据批量权限Id 删除详细权限</B>
	 *
	 * @param authIds
	 * @return void
	 */
	public void deleteReportAuthDetailByAuthId(List<Long> authIds);
}
