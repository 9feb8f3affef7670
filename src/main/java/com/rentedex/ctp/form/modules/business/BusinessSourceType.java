/*
 * Default implementation of BusinessSourceTypeManager. It has no id, name or type code, lists no
 * forms, passes every permission and existence check, and reports itself as a base type without
 * export support. Menu addresses come from the FormApi4Cap3 bean looked up in AppContext, and the
 * sort order is whatever setSort stored.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.po.CtpBizConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务生成器 来源类型 数据类
 */
public class BusinessSourceType implements BusinessSourceTypeManager {

    private Integer sort;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isMenuCatg() {
        return false;
    }

    @Override
    public boolean canUse() {
        return true;
    }

    @Override
    public String getIcon() {
        return "common_second_5.png ";
    }

    @Override
    public String getSupportedTypeCode() {
        return null;
    }

    @Override
    public String getURL() {
        // Appends getId(), so with the null id returned here the result is
        // "business.do?method=listbizdatatree&type=null"; an override of getId changes the tail.
        return "business.do?method=listbizdatatree&type=" + getId();
    }


    @Override
    public String getSupportedSearchType() {
        return "";
    }

    @Override
    public List<FormAppBO> getFormAppBOList(User user, String conditionType, String conditionValue, boolean isAll) throws BusinessException {
        // Delegates to the five-argument form with the last flag false.
        return getFormAppBOList(user, conditionType, conditionValue, isAll, false);
    }

    @Override
    public List<FormAppBO> getFormAppBOList(User user, String conditionType, String conditionValue, boolean isAll, boolean containCurrentForm) throws BusinessException {
        // Returns a new, empty, mutable list whatever the user or conditions.
        return new ArrayList<FormAppBO>();
    }

    @Override
    public String getMenuURL(CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig) throws BusinessException {
        // The bean is fetched by name on every call, so the application context must already hold
        // "formApi4Cap3".
        FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
        return formApi4Cap3.getAction(bizConfigItem, bizConfig);
    }

    @Override
    public boolean isSupportedExport() {
        return false;
    }

    @Override
    public boolean checkRight(User user, CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig) throws BusinessException {
        return true;
    }

    @Override
    public boolean isBaseSourceType() {
        return true;
    }

    @Override
    public String getBaseSourceTypeId() {
        return "";
    }

    @Override
    public boolean checkExist(CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig) throws BusinessException {
        return true;
    }

    @Override
    public Integer getSort() {
        // Stays null until setSort is called.
        return this.sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
