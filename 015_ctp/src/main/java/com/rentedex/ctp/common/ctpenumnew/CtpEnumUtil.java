/*
 * Converts enum metadata between the persistent CtpEnum form and the CtpEnumBean form, and makes
 * field-by-field copies of beans and items. Each method builds a new object and fills it through
 * setters from the argument's getters, so the class keeps no state and its methods can be called
 * in any order. The two conversions copy the same fourteen fields, and a field added to either
 * class is dropped until it is added here by hand. A null argument fails with a
 * NullPointerException at its first getter.
 */
package com.rentedex.ctp.common.ctpenumnew;

import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;

public class CtpEnumUtil {

    /**
     * Fills a new bean from the persistent enum. maxDepth and items are not set here, so they keep
     * the bean's initial values, and callers that need them must set them afterward.
     */
    public static CtpEnumBean transCtpEnumToBean(CtpEnum ctpEnum){
        CtpEnumBean ctpEnumBean = new CtpEnumBean();
        ctpEnumBean.setId(ctpEnum.getId());
        ctpEnumBean.setEnumtype(ctpEnum.getEnumtype());
        ctpEnumBean.setSortnumber(ctpEnum.getSortnumber());
        ctpEnumBean.setIfuse(ctpEnum.getIfuse());
        ctpEnumBean.setEnumstate(ctpEnum.getEnumstate());
        ctpEnumBean.setDescription(ctpEnum.getDescription());
        ctpEnumBean.setOrgAccountId(ctpEnum.getOrgAccountId());
        ctpEnumBean.setParentId(ctpEnum.getParentId());
        ctpEnumBean.setProgramCode(ctpEnum.getProgramCode());
        ctpEnumBean.setCategory(ctpEnum.getCategory());
        ctpEnumBean.setEdit(ctpEnum.isEdit());
        ctpEnumBean.setRuleCtp(ctpEnum.getRuleCtp());
        ctpEnumBean.setEnumname(ctpEnum.getEnumname());
        ctpEnumBean.setI18n(ctpEnum.getI18n());
        return ctpEnumBean;
    }

    /**
     * Reverses transCtpEnumToBean over the same fourteen fields. The local names are swapped:
     * ctpEnum is the bean being read and ctpEnumBean is the new CtpEnum being written.
     */
    public static CtpEnum transBeanToCtpEnum(CtpEnumBean ctpEnum){
        CtpEnum ctpEnumBean = new CtpEnum();
        ctpEnumBean.setId(ctpEnum.getId());
        ctpEnumBean.setEnumtype(ctpEnum.getEnumtype());
        ctpEnumBean.setSortnumber(ctpEnum.getSortnumber());
        ctpEnumBean.setIfuse(ctpEnum.getIfuse());
        ctpEnumBean.setEnumstate(ctpEnum.getEnumstate());
        ctpEnumBean.setDescription(ctpEnum.getDescription());
        ctpEnumBean.setOrgAccountId(ctpEnum.getOrgAccountId());
        ctpEnumBean.setParentId(ctpEnum.getParentId());
        ctpEnumBean.setProgramCode(ctpEnum.getProgramCode());
        ctpEnumBean.setCategory(ctpEnum.getCategory());
        ctpEnumBean.setEdit(ctpEnum.isEdit());
        ctpEnumBean.setRuleCtp(ctpEnum.getRuleCtp());
        ctpEnumBean.setEnumname(ctpEnum.getEnumname());
        ctpEnumBean.setI18n(ctpEnum.getI18n());
        return ctpEnumBean;
    }

    /**
     * Copies the fields the conversions copy, plus maxDepth and items. The items value goes
     * straight from getItems to setItems and is not rebuilt item by item here.
     */
    public static CtpEnumBean cloneEnumBean(CtpEnumBean ctpEnum){
        CtpEnumBean ctpEnumBean = new CtpEnumBean();
        ctpEnumBean.setId(ctpEnum.getId());
        ctpEnumBean.setEnumtype(ctpEnum.getEnumtype());
        ctpEnumBean.setSortnumber(ctpEnum.getSortnumber());
        ctpEnumBean.setIfuse(ctpEnum.getIfuse());
        ctpEnumBean.setEnumstate(ctpEnum.getEnumstate());
        ctpEnumBean.setDescription(ctpEnum.getDescription());
        ctpEnumBean.setOrgAccountId(ctpEnum.getOrgAccountId());
        ctpEnumBean.setParentId(ctpEnum.getParentId());
        ctpEnumBean.setProgramCode(ctpEnum.getProgramCode());
        ctpEnumBean.setCategory(ctpEnum.getCategory());
        ctpEnumBean.setEdit(ctpEnum.isEdit());
        ctpEnumBean.setRuleCtp(ctpEnum.getRuleCtp());
        ctpEnumBean.setEnumname(ctpEnum.getEnumname());
        ctpEnumBean.setI18n(ctpEnum.getI18n());
        ctpEnumBean.setMaxDepth(ctpEnum.getMaxDepth());
        ctpEnumBean.setItems(ctpEnum.getItems());
        return ctpEnumBean;
    }

    /**
     * Copies fifteen item fields into a new CtpEnumItem, including the tree links parentId and
     * rootId and the depth levelNum.
     */
    public static CtpEnumItem cloneEnumItem(CtpEnumItem cei){
        CtpEnumItem newCei = new CtpEnumItem();
        newCei.setId(cei.getId());
        newCei.setDescription(cei.getDescription());
        newCei.setEnumvalue(cei.getEnumvalue());
        newCei.setI18n(cei.getI18n());
        newCei.setIfuse(cei.getIfuse());
        newCei.setLevelNum(cei.getLevelNum());
        newCei.setOrgAccountId(cei.getOrgAccountId());
        newCei.setOutputSwitch(cei.getOutputSwitch());
        newCei.setParentId(cei.getParentId());
        newCei.setRefEnumid(cei.getRefEnumid());
        newCei.setRootId(cei.getRootId());
        newCei.setShowvalue(cei.getShowvalue());
        newCei.setSortnumber(cei.getSortnumber());
        newCei.setState(cei.getState());
        newCei.setImageId(cei.getImageId());
        return newCei;
    }
}
