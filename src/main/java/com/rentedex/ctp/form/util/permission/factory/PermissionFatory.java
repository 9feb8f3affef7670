/*
 * Resolves the PagePermission for a form type, a sub-app key or an app name from the map that
 * PermissionLoad reads out of permCfg.xml. PermRelation ties four government-document form types
 * to their sub-app keys and app names. Sub-app and app-name lookups are first turned into a form
 * type key and then go through getPermByFormType. When a key is unknown or any step throws, the
 * shared annotation-built default permission is used.
 */
package com.rentedex.ctp.form.util.permission.factory;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.ApplicationSubCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.PagePermission;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.permission.vo.PermissionNewVO;

public class PermissionFatory {

    /**
     * Built once at class load; every fallback returns this same instance, so changes a caller
     * makes to it affect later callers.
     */
    private static PagePermission defaultPerm = PermissionLoad.getDefaultPermission();

    public static PagePermission getPermByFormType(int formTypeKey)  {
        PagePermission pagePermission = null;
        try {
            Enums.FormType curType = Enums.FormType.getEnumByKey(formTypeKey);
            // The map key is the form type key as a string, e.g. key 3 is looked up as "3".
            PermissionNewVO curVo = PermissionLoad.getMapPermVOs().get(String.valueOf(curType.getKey()));
            // A missing entry or a null map makes this dereference throw, so the catch returns
            // defaultPerm; an entry whose pagePermission is null is returned as null.
            pagePermission  = curVo.getPagePermission();
        } catch (Exception e) {
            return defaultPerm;
        }
        return pagePermission;
    }

    /**
     * Each getEnumBy method scans values() in declaration order and returns the first constant
     * whose field matches, or null when none does.
     */
    public enum PermRelation{

        /***
         * 功能主键 对应 类型 对应Permission
         */
        Send(Enums.FormType.govDocSendForm.getKey(), ApplicationSubCategoryEnum.edoc_fawen.getKey(), ApplicationCategoryEnum.govdocSend.name()),
        Receive(Enums.FormType.govDocReceiveForm.getKey(), ApplicationSubCategoryEnum.edoc_shouwen.getKey(), ApplicationCategoryEnum.govdocRec.name()),
        ExChange(Enums.FormType.govDocExchangeForm.getKey(), ApplicationSubCategoryEnum.edoc_jiaohuan.getKey(), ApplicationCategoryEnum.govdocExchange.name()),
        Sign(Enums.FormType.govDocSignForm.getKey(), ApplicationSubCategoryEnum.edoc_qianbao.getKey(), ApplicationCategoryEnum.govdocSign.name());

        private Integer formTypeKey;
        private Integer subAppKey;
        private String appName;
 
        public Integer getFormTypeKey() {
            return formTypeKey;
        }

        public void setFormTypeKey(Integer formTypeKey) {
            this.formTypeKey = formTypeKey;
        }

        public Integer getSubAppKey() {
            return subAppKey;
        }

        public void setSubAppKey(Integer subAppKey) {
            this.subAppKey = subAppKey;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        PermRelation(Integer formTypeKey, Integer subAppKey, String appName) {
            this.formTypeKey = formTypeKey;
            this.subAppKey = subAppKey;
            this.appName = appName;

        }

        public static PermRelation getEnumBySubKey(int subAppKey){
            for(PermRelation e : values()){
                if(e.getSubAppKey()==subAppKey){
                    return e;
                }
            }
            return null;
        }

        public static PermRelation getEnumByFormTypeKey(int formTypeKey){
            for(PermRelation e : values()){
                if(e.getFormTypeKey()==formTypeKey){
                    return e;
                }
            }
            return null;
        }

        public static PermRelation getEnumByAppKey(String appName){
            for(PermRelation e : values()){
                if(e.getAppName().equals(appName)){
                    return e;
                }
            }
            return null;
        }

    }

    public static PagePermission getPermBySubApp(Object subApp) throws BusinessException {

        PagePermission pagePermission = null;
        try {
            // String.valueOf lets both an Integer and a numeric String through; null becomes
            // "null", fails to parse and returns defaultPerm from the catch.
            Integer subAppKey = Integer.valueOf(String.valueOf(subApp));
            PermRelation permRelation = PermRelation.getEnumBySubKey(subAppKey);
            if(null!=permRelation){
                pagePermission = PermissionFatory.getPermByFormType(permRelation.getFormTypeKey());
            }else{
                // Sub-app keys outside the four govdoc types skip the map entirely.
                pagePermission = defaultPerm;
            }
        } catch (Exception e) {
            return defaultPerm;
        }
        return pagePermission;
    }

    /**
     * 获取要做事权限自定义category的分类名，默认取默认权限的分类名
     * @param appName
     * @return
     */
    public  static  String getCategoryNameByAppName(String appName){
        // Any other app name, null included, keeps this default category, col_flow_perm_policy
        // from PermDefaultAnno.
        String categotyName = defaultPerm.getCategorty();
        if(ApplicationCategoryEnum.govdocSend.name().equals(appName)
                ||ApplicationCategoryEnum.govdocRec.name().equals(appName)
                ||ApplicationCategoryEnum.govdocExchange.name().equals(appName)
                ||ApplicationCategoryEnum.govdocSign.name().equals(appName)){
            try {
                // Goes from app name to form type key to that type's permission; a null permission
                // makes getCategorty throw, and the default category is returned.
                categotyName = getPermByFormType(PermRelation.getEnumByAppKey(appName).getFormTypeKey()).getCategorty();
            } catch (Exception e) {
                return  defaultPerm.getCategorty();
            }
        }
        return categotyName;
    }


    /***
     * 配置项为zhihui时，交换类型按收文取权限
     * @param govdocType
     * @param configItem
     * @return
     * @throws BusinessException
     */
    public static PagePermission getPermBySubApp(Integer govdocType, String configItem) throws BusinessException {
        // With config item zhihui, an exchange sub-app key is replaced by the receive key, so
        // exchange documents get receive permissions; other keys pass through unchanged.
        if ("zhihui".equals(configItem)) {
            if (govdocType.equals(ApplicationSubCategoryEnum.edoc_jiaohuan.getKey())) {
                govdocType = ApplicationSubCategoryEnum.edoc_shouwen.getKey();
            }
        }
        // This single-argument call resolves to the Object overload.
        return getPermBySubApp(govdocType);
    }


}
