/*
 * Persistence contract for report datasets. It covers a paged search, single and batch save, bulk
 * delete and state change by id list, and finders by parameter map, by login name with form id, by
 * form id with state, or by one or many form ids. Overloads differ only in argument types, so
 * passing a Long or a List<Long> selects a different method.
 */
package com.rentedex.ctp.seeyonreport.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.ReportDataSet;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface RentedexReportDao {

    public FlipInfo getReportDataset(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;

    public void saveReportDataset(ReportDataSet conf) throws BusinessException;

    public void saveReportDataset(List<ReportDataSet> confList) throws BusinessException;

    public void deleteFormDataset(List<Long> datasetIds) throws BusinessException;

    public void updateReportDatasetState(List<Long> datasetIds, Integer state)throws BusinessException;

    public List<ReportDataSet> getReportDataSet(Map<String, Object> params) throws BusinessException;
    
    public List<ReportDataSet> getReportDataSet(String loginName, Long formId) throws BusinessException;
    
    public List<ReportDataSet> getReportDataSet(Long formId, Integer state) throws BusinessException;

    public List<ReportDataSet> getReportDataSetByFormId(Long formId)throws BusinessException;

    public List<ReportDataSet> getReportDataSetByFormId(List<Long> formId)throws BusinessException;

}
