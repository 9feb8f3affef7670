/*
 * Acts as the base "formApp" source type, and builds the full tree of form-app entries. It resets
 * a static map of categories, adds a root node, and appends the entries of every sub source type
 * that BizUtil links to this id. It then lets BizUtil add one node for each category the sub types
 * registered through addCatg2Map. A class-level lock guards the shared map throughout.
 */
package com.rentedex.ctp.form.modules.business.impl;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.modules.business.BusinessSourceType;
import com.rentedex.ctp.form.modules.business.BusinessSourceTypeManager;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessSourceType4FormBindApp extends BusinessSourceType {
    
    @Override
    public String getId() {
        return "formApp";
    }
    
    @Override
    public String getName() {
        return ResourceUtil.getString("form.bizconfig.link.label.form");
    }
    
    @Override
    public String getSupportedTypeCode() {
        return "";
    }

    @Override
    public String getSupportedSearchType() {
        return "2";
    }
    
    @Override
    public String getIcon() {
        return "common_second_0.png";
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<FormAppBO> getFormAppBOList(User user, String conditionType, String conditionValue, boolean isAll)
            throws BusinessException {
        List<FormAppBO> list = new ArrayList<FormAppBO>();

        // Every call locks the class, so the reset map, the sub types' additions and the final
        // category read all belong to one call. Without the lock, a second caller could clear the
        // map halfway through. Sub types calling addCatg2Map from inside the loop take the same
        // monitor again, which works because Java locks are reentrant.
        synchronized (BusinessSourceType4FormBindApp.class) {
            //重置分类缓存
            catgMap = new HashMap<String, CtpTemplateCategory>();

            FormAppBO formAppObject = new FormAppBO();
            formAppObject.setName(ResourceUtil.getString("formsection.config.template.label"));
            // The root node's id is the form module key turned into a string.
            formAppObject.setId(ModuleType.form.getKey() + "");
            formAppObject.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT
                    .getKey());
            formAppObject.setTitle(ResourceUtil.getString("formsection.config.template.label"));
            list.add(formAppObject);

            // The sub types' entries follow the root in the order BizUtil returns the types.
            List<BusinessSourceTypeManager> sourceTypes = BizUtil.getSubSourceTypeByBaseTypeId(getId());
            for (BusinessSourceTypeManager sourceType : sourceTypes) {
                list.addAll(sourceType.getFormAppBOList(user, conditionType, conditionValue, isAll));
            }

            //在一级菜单后添加使用到的分类目录
            BizUtil.getCategoryBO(catgMap,list,catgMap);
            return list;
        }
    }
    
    @Override
    public boolean isSupportedExport() {
        return true;
    }

    /**存放所有可用的分类*/
    private static Map<String,CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();

    /**
     * Categories are keyed by name, so two categories with the same name keep only the last one
     * added.
     */
    protected void addCatg2Map(CtpTemplateCategory category){
        synchronized (BusinessSourceType4FormBindApp.class) {
            catgMap.put(category.getName(),category);
        }
    }
}
