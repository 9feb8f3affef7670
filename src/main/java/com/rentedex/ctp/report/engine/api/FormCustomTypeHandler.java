/*
 * Produces the display text of a form column. The form is found through FormCacheManager by table
 * name, then the field by name, and the field's real definition is asked for its display value.
 * The second element of the returned array is used when it is non-null and not empty.
 */
package com.rentedex.ctp.report.engine.api;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.report.engine.api.bean.FieldBean;
import com.rentedex.ctp.report.engine.api.interfaces.CustomTypeHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class FormCustomTypeHandler implements CustomTypeHandler {

    private final Log logger = CtpLogFactory.getLog(FormCustomTypeHandler.class);

    private FormCacheManager formCacheManager;

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    @Override
    public String getCategory() {
        return ApplicationCategoryEnum.form.name();
    }

    /**
     * 处理表单模块特殊转换
     */
    @Override
    public Object format(String tableName, FieldBean field, Object value) {

        // An empty string is the fallback, so callers get "" instead of null when there is no
        // display text or the conversion throws BusinessException.
        String display = "";
        FormBean form = formCacheManager.getFormByFormTableName(tableName);
        FormFieldBean fieldBean = form.getFieldBeanByName(field.getName());

        try {
            Object[] objs = fieldBean.findRealFieldBean().getDisplayValue(value, false);
            if (objs != null && objs[1]!=null && StringUtils.isNotEmpty(objs[1].toString())) {
                display = objs[1].toString();
            }
        } catch (BusinessException e) {
            logger.error("转换异常：", e);
        }

        return display;
    }

}
