/*
 * Declares reads and deletes of ReportTemplateAuth rows, keyed either by module id with a module
 * type, optionally narrowed by account, or by auth id; the overloads take a single id or a list.
 */
package com.rentedex.ctp.seeyonreport.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.ReportTemplateAuth;

import java.util.List;

public interface RentedexReportTemplateAuthDao {
    
    List<ReportTemplateAuth> getReportTemplateAuths(Long moduleId, Integer moduleType, Long accountId) throws BusinessException;
    
    void deleteReportTemplateAuths(Long moduleId, Integer moduleType) throws BusinessException;
    
    void deleteReportTemplateAuths(List<Long> moduleId, Integer moduleType) throws BusinessException;
    
    List<ReportTemplateAuth> getReportTemplateAuths(List<Long> moduleId, Integer moduleType) throws BusinessException;
    
    void deleteReportAuths(List<Long> authId, Integer moduleType) throws BusinessException;
    
    List<ReportTemplateAuth> getReportTemplateAuthsByAuthId(Long authId, Integer moduleType) throws BusinessException;
    
}
