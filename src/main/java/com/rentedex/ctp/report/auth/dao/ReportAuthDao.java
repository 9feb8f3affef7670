package com.rentedex.ctp.report.auth.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Access to ReportAuth rows and their ReportAuthDetail entries for report permissions. A detail
 * refers to its auth by reportAuthId and to the report by reportId. Its value holds an org id as a
 * string, and resourceType says which kind of id it is.
 */
public interface ReportAuthDao {


    /**
     * 查询报表下的权限
     * @param orgs
     * @param reportId
     * @return
     */
    public long getFormreportAuthByUser(List<String> orgs,long reportId);
    /**
     * 保存
     * @param auth
     */
    public void save(ReportAuth auth);

    /**
     * 批量保存
     * @param authList
     */
    public void saveAll(List<ReportAuth> authList);

    /**
     * 删除
     * @param auth
     */
    public void delete(ReportAuth auth);

    /**
     * 查询报表的权限
     * @param fi
     * @param params
     * @return
     */
    public List<ReportAuth> findByReportId(FlipInfo fi,Map params);

    /**
     * 查询报表的权限，弹窗设置使用
     * @param fi
     * @param params
     * @return
     */
    public List<ReportAuth> findAuthByReportId(FlipInfo fi,Map params);
    /**
     * 更新
     * @param auth
     */
    public void update(ReportAuth auth);

    /**
     * 批量更新
     * @param authList
     */
    public void updateAll(List<ReportAuth> authList);

    /**
     * 根据ID查询ReportAuth的记录
     * @param id
     * @return
     */
    public ReportAuth getById(Long id);

    /**
     * 查询报表的权限
     * @param authId
     * @return
     */
    public List<ReportAuth> findReportAuth(Long authId);

    /**
     * 通过表单id和user id筛选有没有权限
     * @param userId
     * @param reportId
     * @return
     */
    public boolean checkAuthByReportIdAndUserId(Long userId, Long reportId);

    /**
     * 查询视图ID 列表
     * @param userId
     * @return
     */
    public List<Long> listAuthByReportIdAndUserId(Long userId);

    /**
	 * 根据权限ID删除权限
	 * @param authId
	 * @throws BusinessException
	 */
	public void deleteAuthByAuthId(List<Long> authId) throws BusinessException;

	/**
	 *检查人员是否在权限中
	 * @param viewId
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	public Boolean chackReportAuthReportIdAndViewId(Long viewId, Long reportId) throws BusinessException;

	/**
	 *根据部门查询视图
	 * @param orgDepartmentId
	 * @param departmentAuth
	 * @return
	 */
	public List<ReportAuth> findReportAuthByDepartmentId(Long orgDepartmentId, Integer departmentAuth);

	/**
	 *根据单位id查询有权限的视图
	 * @param accountId
	 * @return
	 */
	public List<ReportAuth> findReportAuthByAccountId(Long accountId);

	/**
	 *
	 * @param reportId
	 * @param memberId
	 * @param accountId
	 * @throws BusinessException
	 */
	public List<ReportAuthDetail> findAuthPerson(Long reportId,Long memberId,Long accountId) throws BusinessException;

	/**
	 *
	 * @param reportAuthId
	 * @param memberId
	 * @return
	 */
	public List<ReportAuthDetail> findReportDetailByIds(Long reportAuthId, Long memberId);

	/**
	 *
	 * @param s
	 * @param departmentId
	 * @return
	 * @throws BusinessException
	 */
	public String filterAuth(String s, Long departmentId) throws BusinessException;
}
