/*
 * Declares the persistence operations for saved report quick queries: save, save-or-update, get by
 * id, permission-filtered listing, bulk logical deletion and filtered lookup.
 */
package com.rentedex.ctp.form.formreport.dao;

import com.rentedex.ctp.form.formreport.po.ReportSave;

import java.util.List;
import java.util.Map;

/**
 * 报表快捷查询Dao
 */
public interface ReportSaveDao {

    public Object save(ReportSave rs);

    public void saveOrUpdate(ReportSave rs);

    public ReportSave get(Long reportSaveId);

    public List getMemberAll(Map myQueryparams);

    public void deleteAll(Map params);

    public List<ReportSave> selectQueryReport(Map args);

}
