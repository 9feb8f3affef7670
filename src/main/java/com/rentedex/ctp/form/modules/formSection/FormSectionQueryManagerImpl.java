/*
 * Builds the portal section tree for form queries: a "form query" root, a document-query root when
 * the edoc plugin is present, a fixed query-list node in the per-user view, and one leaf per saved
 * query under category nodes. The account is resolved first: a null accountId means the current
 * user, and a V5 member who is an administrator is switched to their own account. Queries then
 * come from formQueryResultManager, from getMyQueryList or getAccountQueryList and from
 * listMyQuery. They are grouped by category name and passed to FormSectionUtil.getCatgNode. The
 * edoc branch adds document queries plus fixed document categories sorted by their sort number.
 * The template, query-result and organization managers are set through setters, which must run
 * before getTreeNodeList.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.modules.query.FormQueryResultManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormSectionUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSectionQueryManagerImpl implements FormSectionBaseManager {
    /**
     * Injected through setSpaceTypes and returned unchanged by getSpaceTypes; it is null until
     * set.
     */
    private String[] spaceTypes;
    private TemplateManager templateManager;
    private FormQueryResultManager formQueryResultManager;
    private OrgManager orgManager;

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setFormQueryResultManager(FormQueryResultManager formQueryResultManager) {
        this.formQueryResultManager = formQueryResultManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    @Override
    public boolean isEnableUsed() {
        // The section is usable by holders of resource code "T05_formQuery" or by administrators.
        return AppContext.hasResourceCode("T05_formQuery") || AppContext.isAdministrator();
    }

    public List<?> getTreeNodeList(String parentId) throws BusinessException {
        // Passing no search key and no account gives the current user's view.
        return getTreeNodeList(parentId, null, null);
    }

    @Override
    public List<?> getTreeNodeList(String parentId, String searchKey, Long accountId) throws BusinessException {

        List<SectionTreeNode> nodes = new ArrayList<SectionTreeNode>();

        SectionTreeNode bizNode = new SectionTreeNode();
        // Ids are random longs made on each call, so they differ between calls.
        bizNode.setId(UUIDLong.longUUID() + "");
        //表单查询
        bizNode.setSectionName(ResourceUtil.getString("menu.formquery.label"));
        bizNode.setParentId(parentId);
        nodes.add(bizNode);

        // bizNode1 always exists, but it only gets an id and joins the list when the edoc plugin
        // is present, and it is only used as a parent in that same case.
        SectionTreeNode bizNode1 = new SectionTreeNode();

        if (AppContext.hasPlugin("edoc")) {
            bizNode1.setId(UUIDLong.longUUID() + "");
            bizNode1.setSectionCategory((ApplicationCategoryEnum.govdocSend.getKey()) + "");
            //公文查询
            bizNode1.setSectionName(ResourceUtil.getString("form.formgovdocquery.label"));
            bizNode1.setParentId(parentId);
            nodes.add(bizNode1);
        }

        User user = AppContext.getCurrentUser();
        // In the per-user view the fixed query-list node is added unless a search key is set and
        // does not occur in its label.
        if (accountId == null) {
            String name = ResourceUtil.getString("FormQuery.section.name.label");
            if (Strings.isBlank(searchKey) ||
                    (Strings.isNotBlank(searchKey) && (name.indexOf(searchKey) != -1))) {
                SectionTreeNode queryNode = new SectionTreeNode();
                queryNode.setId(UUIDLong.longUUID() + "");
                queryNode.setSectionName(name);
                queryNode.setParentId(bizNode.getId());
                queryNode.setSectionBeanId("singleBoardFormQueryListSection");
                nodes.add(queryNode);
            }
            // A V5 administrator is moved to their own account here, so the branch below loads
            // account-wide queries. The fixed node above was already added.
            if (user.isV5Member() && user.isAdministrator()) {
                accountId = user.getAccountId();
            }
        }

        // Query leaves are built only for an account or for holders of "T05_formQuery". Otherwise
        // the tree holds just the root nodes and, perhaps, the fixed node.
        if (accountId != null || AppContext.hasResourceCode("T05_formQuery")) {
            // 表单查询的模板分类
            Map<String, CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();
            List<Map<String, Object>> maps = null;
            if (accountId == null) {
                maps = formQueryResultManager.getMyQueryList(null);
            } else {
                maps = formQueryResultManager.getAccountQueryList(accountId, null);
            }
            for (Map<String, Object> map : maps) {
                // String.valueOf turns a missing "queryName" into the text "null", which is then
                // matched against the search key like any other name.
                String sectionName = String.valueOf(map.get("queryName"));
                if (Strings.isNotBlank(searchKey) && (sectionName.indexOf(searchKey) == -1)) {
                    continue;
                }
                CtpTemplateCategory category = templateManager.getCtpTemplateCategory((Long) map
                        .get("categoryId"));
                SectionTreeNode myQueryNode = new SectionTreeNode();
                myQueryNode.setId(UUIDLong.longUUID() + "");
                // Parent id is the category name plus "query", e.g. "Finance" gives
                // "Financequery". Both query sources and the document branch use this pattern.
                myQueryNode.setParentId(category.getName() + "query");
                myQueryNode.setSectionName(sectionName);
                // The leaf carries the query id as a string.
                myQueryNode.setSingleBoardId(String.valueOf(map.get("queryId")));
                myQueryNode.setSectionBeanId("singleBoardformqueryResultSection");
                nodes.add(myQueryNode);
                catgMap.put(category.getName(), category);
            }
            // The second source lists the user's queries on base-info, manage-info and process
            // forms. Its leaves are added beside those of the first source with no de-duplication.
            List<Enums.FormType> types = new ArrayList<Enums.FormType>();
            types.add(Enums.FormType.baseInfo);
            types.add(Enums.FormType.manageInfo);
            types.add(Enums.FormType.processesForm);
            List<FormQueryBean> queryBeans = formQueryResultManager.listMyQuery(types);
            for (FormQueryBean formQueryBean : queryBeans) {
                String sectionName = formQueryBean.getName();
                if (Strings.isNotBlank(searchKey) && (sectionName.indexOf(searchKey) == -1)) {
                    continue;
                }
                // Here the category comes from the query's form bean and not from a map entry.
                CtpTemplateCategory category = templateManager.getCtpTemplateCategory(formQueryBean
                        .getFormBean().getCategoryId());
                SectionTreeNode listQueryNode = new SectionTreeNode();
                listQueryNode.setId(UUIDLong.longUUID() + "");
                listQueryNode.setParentId(category.getName() + "query");
                listQueryNode.setSectionName(sectionName);
                listQueryNode.setSingleBoardId(String.valueOf(formQueryBean.getId()));
                listQueryNode.setSectionBeanId("singleBoardformqueryResultSection");
                nodes.add(listQueryNode);
                catgMap.put(category.getName(), category);
            }

            //表单查询的模板分类节点处理
            FormSectionUtil.getCatgNode(catgMap, bizNode, nodes, catgMap);

            if (AppContext.hasPlugin("edoc")) {
                // 公文查询的模板分类
                Map<String, CtpTemplateCategory> catgMap1 = new HashMap<String, CtpTemplateCategory>();
                List<CtpTemplateCategory> categorieListCatgMap1 = new ArrayList<CtpTemplateCategory>();

                // The argument is the four government-document form type keys joined by commas.
                List<Map<String, Object>> maps1 = formQueryResultManager.getMyQueryList(Enums.FormType.govDocSignForm
                        .getKey()
                        + ","
                        + Enums.FormType.govDocSendForm.getKey()
                        + ","
                        + Enums.FormType.govDocExchangeForm.getKey()
                        + ","
                        + Enums.FormType.govDocReceiveForm.getKey());
                for (Map<String, Object> map : maps1) {
                    String sectionName = String.valueOf(map.get("queryName"));
                    if (Strings.isNotBlank(searchKey) && (sectionName.indexOf(searchKey) == -1)) {
                        continue;
                    }
                    // Document categories are looked up with getCategorybyId, not
                    // getCtpTemplateCategory as above.
                    CtpTemplateCategory category = templateManager.getCategorybyId((Long) map
                            .get("categoryId"));
                    SectionTreeNode myQueryNode = new SectionTreeNode();
                    myQueryNode.setId(UUIDLong.longUUID() + "");
                    myQueryNode.setParentId(category.getName() + "query");
                    myQueryNode.setSectionName(sectionName);
                    //分类的Type传上去。
                    myQueryNode.setSectionCategory(category.getType().toString());
                    myQueryNode.setSingleBoardId(String.valueOf(map.get("queryId")));
                    myQueryNode.setSectionBeanId("singleBoardformqueryResultSection");
                    nodes.add(myQueryNode);
                    // Categories go into a list first, duplicates included, so they can be sorted
                    // before going into the map.
                    categorieListCatgMap1.add(category);
                }

                // 非G6S时加入发文和签报分类
                if (!(Boolean) SysFlag.sys_isG6S.getFlag()) {
                    CtpTemplateCategory govdocSendCategory = templateManager
                            .getCategorybyId((long) ModuleType.govdocSend.getKey());
                    categorieListCatgMap1.add(govdocSendCategory);

                    CtpTemplateCategory govdocSignCategory = templateManager
                            .getCategorybyId((long) ModuleType.govdocSign.getKey());
                    categorieListCatgMap1.add(govdocSignCategory);
                }

                CtpTemplateCategory govdocRecCategory = templateManager
                        .getCategorybyId((long) ModuleType.govdocRec.getKey());
                categorieListCatgMap1.add(govdocRecCategory);

                //分类按排序号排序
                Collections.sort(categorieListCatgMap1, new Comparator<CtpTemplateCategory>() {
                    @Override
                    public int compare(CtpTemplateCategory category1, CtpTemplateCategory category2) {
                        if (category1 != null && category2 != null) {
                            return new Integer(category1.getSort()).compareTo(new Integer(category2.getSort()));
                        }
                        return 0;
                    }
                });

                // Null categories from the lookups are skipped. A category with a name already
                // present replaces the earlier entry.
                for (CtpTemplateCategory ctpTemplateCategory : categorieListCatgMap1) {
                    if (ctpTemplateCategory != null) {
                        catgMap1.put(ctpTemplateCategory.getName(), ctpTemplateCategory);
                    }
                }

                //公文查询的模板分类节点处理
                FormSectionUtil.getCatgNode(catgMap1, bizNode1, nodes, catgMap1);
            }
        }
        // 如果搜索框不为空,而且只剩下一个节点, 去掉
        if (Strings.isNotBlank(searchKey) && nodes.size() == 1) {
            // A search that leaves only one node yields an empty list.
            nodes.clear();
        }
        return nodes;
    }

    public Integer getSort() {
        // Fixed value returned for this section type.
        return 2;
    }

    @Override
    public String[] getSpaceTypes() {
        return spaceTypes;
    }

    public void setSpaceTypes(String[] spaceTypes) {
        this.spaceTypes = spaceTypes;
    }

}
