/*
 * Declares the steps a business module takes part in during application export and import: export,
 * import, refresh of import info, save, rollback, cache refresh, organization redirect with merge
 * and final save, and clearing of temporary data. Each step works on a BusinessDataBean or
 * BizConfigBean, and seven of the nine may throw BusinessException.
 */
package com.rentedex.cap4.form.modules.importandexport;

import com.rentedex.cap4.form.modules.business.BizConfigBean;
import com.rentedex.cap4.form.modules.component.FormCollectionSortInterface;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

public interface BusinessModuleExportManager extends FormCollectionSortInterface {

    void exportData(BusinessDataBean bizDataBean, Map<String, Object> params) throws BusinessException;

    void importData(BusinessDataBean excelDataBean, Map<String, Object> params) throws BusinessException;
    
    /**
	 * 刷新导入信息数据
	 * @param bizDataBean
	 */
    void refreshImportInfo(BusinessDataBean bizDataBean);
    
    /**
     * Save and rollback take the same BusinessDataBean and raw List signature, so the data list
     * handed to save can also be handed to rollback.
     */
    void saveImportData(BusinessDataBean bizDataBean, List dataList) throws BusinessException;

    void rollBackImportData(BusinessDataBean bizDataBean, List dataList) throws BusinessException;

    void refreshCache(BusinessDataBean bizDataBean) throws BusinessException;

    void redirectBusiness(BusinessRedirectDataBean redirectDataBean, BusinessDataBean bizDataBean) throws BusinessException;

    void mergeRedirectData(Map<String, List<Map<String, Object>>> redirectInfo, BizConfigBean bizBean) throws BusinessException;

    void finalSaveRedirectData(BizConfigBean bizBean) throws BusinessException;

    /**
     * 清除应用导出相关临时数据
     * @param bizBeans
     */
    void clearBusinessData(BizConfigBean bizBeans);
}
