package com.rentedex.ctp.report.api;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 灵活报表权限需要实现的接口
 *
 */
public interface ReportAuth4PerformanceApi {
	
	/**
	 * 根据报表权限ID和value类型，得到指定表单下，指定角色类型对应的人员ID和name
	 * @param reportAuthId
	 * @param valueType 0代表上报范围，1代表查询范围
	 * @return left代表ID，right代表name
	 */
	public Pair<String, String> getReportAuthValue(Long reportAuthId, int valueType) throws BusinessException;
	
	
	/**
	 * 保存报表权限信息
	 * @param reportAuth
	 * @param reportAuthDetails
	 * @throws BusinessException
	 */
	public void saveReportAuth(ReportAuth reportAuth, List<ReportAuthDetail> reportAuthDetails) throws BusinessException;
	
	/**
	 * 修改报表权限信息
	 * @param reportAuth
	 * @param reportAuthDetails
	 * @throws BusinessException
	 */
	public void updateReportAuth(ReportAuth reportAuth, List<ReportAuthDetail> reportAuthDetails) throws BusinessException;
	
	/**
	 * 根据权限ID获取报表权限信息
	 * @param reportAuthId 报表权限信息ID
	 * @return
	 * @throws BusinessException
	 */
	public ReportAuth getReportAuth(Long reportAuthId) throws BusinessException;
	
	
	/**
	 * 根据报表ID，角色类型，角色ID判断报表是否有权限信息
	 * @param reportId 报表ID
	 * @param roleType 角色类型
	 * @param roleId 角色ID
	 * @return
	 * @throws BusinessException
	 */
	public boolean checkReport(Long reportId, Long roleType, Long roleId) throws BusinessException;
	
	/**
	 * 根据报表ID，角色类型，角色ID获取查询范围
	 * @param reportId
	 * @param roleType
	 * @param roleId
	 * @return
	 * @throws BusinessException
	 */
	public String getReportRangeStr(Long reportId, Long roleType, Long roleId) throws BusinessException;
	
	/**
	 * 批量新增报表权限信息
	 * @param list
	 * @param detailList
	 * @throws BusinessException
	 */
	public void saveReportAuth(List<ReportAuth> list, List<ReportAuthDetail> detailList)throws BusinessException;
	
    /**
     * 根据记录ID，角色ID查询对应的权限信息
     * 
     * @param reportId
     * @param roleId
     * @param roleType
     * @return
     * @throws BusinessException
     */
    public List<Long> findReportAuth(List<Long> reportId, List<Long> roleId, Long roleType) throws BusinessException;
    
    /**
     * 根据Id集合删除权限信息
     * @param idList
     * @throws BusinessException
     */
    public void deleteReportAuth(List<Long> idList)throws BusinessException;
	
    /**
     * 根据membId查找其拥有的角色id
     * @param memberId
     * @return
     * @throws BusinessException
     */
    public List<Long> findReportAuth(Long memberId)throws BusinessException;
    
    /**
     * 根据map中的条件查询权限明细
     * @param map
     * @throws BusinessException
     */
    public List<ReportAuthDetail> findReportAuthDetail(Map<String,Object> map)throws BusinessException;
	
    /**
     * 根据权限关联Ids删除权限信息
     * @param map
     * @throws BusinessException
     */
    @AjaxAccess
    public void deleteReportAuthAjax(Map<String,Object> map)throws BusinessException;
    
    /**
     * 将权限明细列表中的人员ID和人名分别用逗号单开后返回
     * @param list
     * @param valueType 人员类别，值为1(查询权限)、0(上报权限)
     * @return
     */
    public Pair<String,String> getPersonIdsAndNames(List<ReportAuthDetail> list, int valueType);
    
	/**
	 * 根据报表Id查询权限信息
	 * @param reportId 报表Id
	 * @param memberId 人员Id
	 * @param property 属性
	 * @return
	 */
	public List<ReportAuth> findReportAuth(Long reportId, Long memberId, FlipInfo property);

	/**
	 * 查出ReportAuthDetail表数据
	 * @param reportAuthId
	 * @return
	 */
	public List<ReportAuthDetail> findReportAuthDetail(Long reportAuthId);
	
}
