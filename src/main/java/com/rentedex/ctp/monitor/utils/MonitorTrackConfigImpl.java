package com.rentedex.ctp.monitor.utils;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.service.FormCacheManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Form data tracing ("monitorTrackConfig"): it follows the monitor switch monitor.enable of systemProperties.xml.
 * With the monitor on, the data of every form of the form cache is traced (FormService.dataTrace writes its
 * history) and the SQL tracking watches the tables of those forms, each named by its form; with it off nothing is.
 */
public class MonitorTrackConfigImpl implements MonitorTrackConfig {

    private FormCacheManager formCacheManager;

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    private static boolean monitorOn() {
        return "on".equalsIgnoreCase(SystemProperties.getInstance().getProperty("monitor.enable"));
    }

    @Override
    public boolean needDataTrace(long fid) throws BusinessException {
        return monitorOn() && formCacheManager.getForm(fid) != null;
    }

    /** table name of each cached form's tables to the form's name, while the monitor is on */
    @Override
    public Map<String, String> getTrackTables() throws BusinessException {
        Map<String, String> tables = new HashMap<String, String>();
        if (!monitorOn()) {
            return tables;
        }
        for (FormBean form : formCacheManager.getForms().values()) {
            for (FormTableBean table : form.getTableList()) {
                tables.put(table.getTableName(), form.getFormName() == null ? table.getTableName() : form.getFormName());
            }
        }
        return tables;
    }
}
