/*
 * Contract for a source of report tables. It lists tables by key and category, lists the fields of
 * one table, and describes penetration for a table together with the field names penetration uses.
 * AbstractTableDataSource fixes getType to "TABLE" and supplies defaults for availability, the PC
 * login check and the penetration field names.
 */
package com.rentedex.ctp.report.engine.api.interfaces;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bean.FieldBean;
import com.rentedex.ctp.report.engine.api.bean.TableBean;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.api.bo.PenetrateInfo;

import java.util.List;

public interface TableDataSource extends DataSource{

    String getType();
    
    String getCategory();
    
    List<TableBean> findTableList(String key,String category) throws BusinessException;
    
    List<FieldBean> findFieldList(TableBean table) throws BusinessException ;
    
    TablePenetrate getTablePenetrate(TableBean table) throws BusinessException;
    
    List<PenetrateInfo> getTablePenetrateInfo(TablePenetrate tablePenet, String str) throws BusinessException;

    String getDataSourceEntityName(String str);

    Boolean hasDataSource(TableBean table);

    boolean isLoginAgentFromPc();

    List<String> findPenetrateFieldNames(TablePenetrate tablePenet);
}
