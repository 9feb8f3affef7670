/*
 * Declares the storage operations for report permission records. These cover lookups and deletes
 * by one or many report design ids, a batch save, a delete by system id, and queries that match
 * records against a list of domain ids.
 */
package com.rentedex.ctp.report.engine.dao;

import com.rentedex.ctp.report.engine.po.ReportAuthInfo;

import java.util.List;

public interface ReportAuthInfoDao {
    List<ReportAuthInfo> findByDesignId(Long reportId);
    List<ReportAuthInfo> findReportAuthInfoByDesignId(List<Long> designIds);
	void saveReportAuthInfo(List<ReportAuthInfo> list);
	/**
	 * Removes the permission records of a single report design. The next method does the same for
	 * several design ids in one call.
	 */
	void deleteAuthByDesignId(Long reportId);
    void deleteReportAuthInfoBatchByDesignId(List<Long> reportIds);
    
    /**
     * 查询有权限的报表
     * @param domainIds
     * @return
     */
    List<Long> findAuthReportDesignIds(List<Long> domainIds);

    /**
     * 检查权限
     * @param domainIds
     * @param designId
     * @return
     */
    boolean checkReportAuth(List<Long> domainIds, Long designId);

    /**
     * 根据子集id删除底下的权限数据
     * @param subIds
     */
    void deleteReportAuthInfoBySystemId(List<Long> subIds);
    
}
