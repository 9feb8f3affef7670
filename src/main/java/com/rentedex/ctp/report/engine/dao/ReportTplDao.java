/*
 * Declares persistence operations for report templates, including clearing design references to a
 * template when it is deleted.
 */
package com.rentedex.ctp.report.engine.dao;

import com.rentedex.ctp.report.engine.po.ReportTpl;

import java.util.List;
import java.util.Map;

public interface ReportTplDao {
    
    void save(ReportTpl reportTpl);
    
    void update(ReportTpl reportTpl);
    
    void delate(Long id); 
    
    ReportTpl get(Long id);
    
    List<ReportTpl> find(Map<String, Object> params);
    
    /**
     * 模板删除，需要设定报表设计中的模板为空
     * @param tplId
     */
    void updateDesignTemplate(Long tplId);

}
