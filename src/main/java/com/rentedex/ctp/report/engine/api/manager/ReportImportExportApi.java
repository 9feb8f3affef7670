/*
 * Operations behind report import and export. They read designs, their authorizations and indexes,
 * and save imported designs, authorizations and indexes. They also fix up values left unresolved
 * in imported designs, set up scheduled statistics for a design, and delete the designs of an
 * account and user.
 */
package com.rentedex.ctp.report.engine.api.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.report.engine.po.ReportAuthInfo;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportIndex;

import java.util.List;
import java.util.Map;

public interface ReportImportExportApi {

    /**
     * 查询报表
     * 使用的地方：报表导入导出
     * @param param
     * @return
     * @throws BusinessException
     */
    List<ReportDesign> findDesign(Map<String, Object> param) throws BusinessException;
    /**
     * 查询报表权限
     * 使用的地方：报表导入导出
     * @param designIds
     * @return
     */
    List<ReportAuthInfo> findDesignAuth(List<Long> designIds);
    /**
     * 保存导入的报表
     * 使用的地方：报表导入导出
     * @param list
     */
    void saveReportDesigns(List<ReportDesign> list);
    
    /**
     * 报表中未被解析的数据或值，根据名称转ID （分类、应用字段）
     * 使用的地方：报表导入导出
     * @param list
     */
    void update(List<ReportDesign> list);

    /**
     * 保存导入的报表权限
     * 使用的地方：报表导入导出
     * @param authList
     * @throws BusinessException
     */
    void saveDesignAuths(List<ReportAuthInfo> authList) throws BusinessException;
    
    /**
     * Has the same signature as ReportApi.deleteReportDesign, taking an account id and a user id.
     */
    void deleteReportDesign(String accountId, Long userId) throws BusinessException;
    
    void initSchStats(ReportDesign design);
    
	List<ReportIndex> findReportIndex(Map<String, Object> paramMap) throws BusinessException;
	
	void saveReportIndex(List<ReportIndex> indexList);
	
	/**
	 * Takes formulas keyed by Long and returns one string map per entry. getDesignAuthNeedReplace
	 * returns a single such map for one authorization.
	 */
	List<Map<String, String>> getDesignNeedReplaces(ReportDesign design, Map<Long, Formula> formulaMap) throws BusinessException;
	
	Map<String, String> getDesignAuthNeedReplace(ReportAuthInfo rai);

}
