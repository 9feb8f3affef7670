/*
 * Builds the portal section tree for unflowed info-management form templates: one root node, one
 * leaf per template the caller may see, and category nodes added by FormSectionUtil.getCatgNode.
 * The template, form-cache and organization managers come in through setters and must all be set
 * before getTreeNodeList runs. Forms come from the form cache, and each form's category decides
 * both the account check and which category node a leaf hangs under. isEnableUsed gates the whole
 * section, and getSort returns the fixed value 6.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormSectionUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSectionInfoManagerImpl implements FormSectionBaseManager {
    /**
     * Injected through setSpaceTypes and returned unchanged by getSpaceTypes; it stays null until
     * the setter is called.
     */
    private String[] spaceTypes;

    private TemplateManager templateManager;

    private FormCacheManager formCacheManager;

    private OrgManager orgManager;

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    @Override
    public boolean isEnableUsed() {
        // The section is usable by administrators or by anyone holding resource code
        // "T05_unflowInfoData".
        return AppContext.isAdministrator() || AppContext.hasResourceCode("T05_unflowInfoData");
    }

    public List<?> getTreeNodeList(String parentId) throws BusinessException {
        // Passing no search key and no account makes rights depend on the current user rather than
        // on an account.
        return getTreeNodeList(parentId, null, null);
    }

    @Override
    public List<?> getTreeNodeList(String parentId, String searchKey, Long accountId) throws BusinessException {
        User user = AppContext.getCurrentUser();

        List<SectionTreeNode> nodes = new ArrayList<SectionTreeNode>();

        // 信息管理

        SectionTreeNode rootInfoNode = new SectionTreeNode();
        // Node ids are fresh random longs on every call, so ids are not stable between calls.
        rootInfoNode.setId(UUIDLong.longUUID() + "");
        rootInfoNode.setSectionName(ResourceUtil.getString("form.base.formtype.message"));
        rootInfoNode.setParentId(parentId);
        nodes.add(rootInfoNode);

        List<FormBean> formList = formCacheManager.getFormsByType(Enums.FormType.manageInfo.getKey());

        // 信息管理的模板分类
        Map<String, CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();

        for (FormBean fbean : formList) {

            // Disabled forms contribute no leaves and no category.
            if (!formCacheManager.isEnabled(fbean.getId())) {
                continue;
            }

            CtpTemplateCategory category = templateManager.getCtpTemplateCategory(fbean.getCategoryId());

            FormBindBean bindBean = fbean.getBind();
            Map<String, FormBindAuthBean> templates = bindBean.getUnFlowTemplateMap();

            for (Map.Entry<String, FormBindAuthBean> entry : templates.entrySet()) {
                FormBindAuthBean template = entry.getValue();

                // Rights rule: with an accountId, the template's category must belong to that
                // account; without one, an administrator sees templates of their own account and
                // anyone else needs template.checkRight for their user id.
                boolean hasRight = false;
                if (accountId == null) {
                    if (user.isAdministrator()) {
                        hasRight = category.getOrgAccountId().equals(user.getAccountId());
                    } else {
                        hasRight = template.checkRight(AppContext.currentUserId());
                    }
                } else {
                    hasRight = category.getOrgAccountId().equals(accountId);
                }

                if (hasRight) {
                    SectionTreeNode baseNode = new SectionTreeNode();
                    baseNode.setId(UUIDLong.longUUID() + "");
                    // The leaf points at its category by name plus "manageInfo", e.g. category
                    // "HR" gives "HRmanageInfo", so two categories sharing a name share a parent
                    // id.
                    baseNode.setParentId(category.getName() + "manageInfo");
                    String templateName = template.getName();
                    // The search is a case-sensitive substring test, e.g. key "Order" keeps "Sales
                    // Order" but drops "sales order".
                    if (Strings.isNotBlank(searchKey) && templateName.indexOf(searchKey) == -1) {
                        continue;
                    }
                    // A template from another account gets that account's name appended, e.g.
                    // "Leave(Branch A)".
                    if (AppContext.currentAccountId() != category.getOrgAccountId().longValue()) {
                        templateName += "(" + orgManager.getAccountById(category.getOrgAccountId()).getName() + ")";
                    }
                    baseNode.setSectionName(templateName);
                    // Form id and template id are joined with "|", e.g. "123|456".
                    baseNode.setSingleBoardId(fbean.getId() + "|" + template.getId());
                    baseNode.setSectionBeanId("unflowQueryResultSection");

                    nodes.add(baseNode);

                    // Only categories that produced at least one visible leaf get into catgMap; a
                    // later put with the same name replaces the earlier one.
                    catgMap.put(category.getName(), category);

                }
            }
        }
        // 模板分类节点的处理。
        FormSectionUtil.getCatgNode(catgMap, rootInfoNode, nodes, catgMap);

        // 如果搜索框不为空,而且只剩下根节点, 去掉
        if (Strings.isNotBlank(searchKey) && nodes.size() == 1) {
            // When a search leaves only the root, an empty list is returned so no empty branch is
            // shown.
            nodes.clear();
        }
        return nodes;
    }

    public Integer getSort() {
        // Fixed value returned for this section type.
        return 6;
    }

    @Override
    public String[] getSpaceTypes() {
        return spaceTypes;
    }

    public void setSpaceTypes(String[] spaceTypes) {
        this.spaceTypes = spaceTypes;
    }

}
