package com.rentedex.ctp.report.auth.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;

import java.util.List;

/**
 * Access to ReportAuthDetail rows, the per-resource entries of a ReportAuth. Each detail points to
 * its auth through reportAuthId and repeats the reportId. resourceType tells how its string value
 * is read, for example as a member id or a range entry.
 */
public interface ReportAuthDetailDao {

	/**
	 * 通过资源Id和资源类型字符串查询明细
	 * @param authId
	 * @param type
	 * @param typeStr
	 * @return
	 */
	public List<ReportAuthDetail> getDetailListByAuth(Long authId,Integer type,String... typeStr);

	/**
	 * 删除
	 * @param removeList
	 */
	public void delAuthDetails(List<ReportAuthDetail> removeList);
	/**
	 *  批量保存
	 * @param detailList
	 */
	public void saveAll(List<ReportAuthDetail> detailList);

	/**
	 * 批量更新
	 * @param updateList
	 */
	public void upateAuthDetails(List<ReportAuthDetail> updateList);

	/**
	 *修改单个对象
	 * @param reportAuthDetail
	 */
	public void update(ReportAuthDetail reportAuthDetail);

	/**
	 * 保存单个对象
	 * @param reportAuthDetail
	 */
	public void save(ReportAuthDetail reportAuthDetail);
	/**
	 * 查询报表权限添加成员是否存在
	 * @param parentId
	 * @param memberId
	 * @param value
	 * @return
	 */
	public List<ReportAuthDetail> existAuthMember(Long parentId, Long memberId, String value);
	/**
	 * 	 查询成员是否存在某个权限
	 * @param memberId
	 */
	public List<ReportAuthDetail> findAuthMemberByValue(Long memberId);

	/**
	 * 查询成员是否存在某个权限
	 * @param value
	 * @param reportId
	 * @return
	 */
	public List<ReportAuthDetail> findAuthMemberByValueAndReportId(Long value, Long reportId);

	/**
	 * 查询权限的视图id列表
	 * @param orgAccountId
	 * @param memberId
	 * @param resourceType
	 * @param permissionType
	 * @param reportId
	 * @throws BusinessException
	 */
	public List<ReportAuthDetail> findAuthorizedTemplateId(Long orgAccountId, Long memberId, Integer resourceType, Integer permissionType, Integer reportId) throws BusinessException;

	/**
	 *查询视图权限下是不止一个视图id
	 * @param reportId
	 * @throws BusinessException
	 */
	public List<Long> findOnlyReportAuthByTemplateId(Long reportId) throws BusinessException;

	/**
	 *
	 * @param viewId
	 * @throws BusinessException
	 */
	public void deleteAuthDetailByTemplateId(Long viewId) throws BusinessException;

	/**
	 *
	 * @param authIds
	 * @throws BusinessException
	 */
	public void deleteAuthDetailByAuthId(List<Long> authIds) throws BusinessException;

	/**
	 *更新
	 * @param detail
	 */
    public void upateAuthDetail(ReportAuthDetail detail);

    /**
	 *
	 * @param reportId
	 * @param loginId
	 * @param accountId
	 */
	public List<ReportAuthDetail> findAuthDetailByPerson(Long reportId, Long loginId,
			Long accountId);

	/**
	 * @param detailId
	 */
	public List<ReportAuthDetail> findAuthRangeByAuthId(Long detailId);

	/**
	 *
	 * @param authId
	 * @return
	 */
	public List<ReportAuthDetail> findAuthDetailPerson(Long authId);

	/**
	 *
	 * @param authList
	 * @return
	 */
	public List<ReportAuthDetail> findAuthDetailPerson(List<Long> authList);

	/**
	 *
	 * @param deleteList
	 */
	public void deleteAuthDetails(List<ReportAuthDetail> deleteList);

	/**
	 *
	 * @param resourceType
	 * @param memberId
	 * @param accountId
	 * @return
	 */
	public List<ReportAuthDetail> findAuthRange(Long resourceType, Long memberId, Long accountId);

}
