/*
 * Supplies the portal section tree entries for flow data: a root node under the caller's parent,
 * plus one child bound to the "formTemplateSection" bean whose presence depends on the search key.
 * Node ids are new UUID-based longs on each call, so they differ between calls. The entries are
 * usable with the F01_newColl resource code or as administrator; the sort order is fixed at 7 and
 * the space types are injected.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.List;

// 流程数据区域
public class FormSectionFlowManagerImpl implements FormSectionBaseManager {
    /**
     * Injected through setSpaceTypes and returned unchanged by getSpaceTypes.
     */
    private String[] spaceTypes;

    @Override
    public boolean isEnableUsed() {
        return AppContext.hasResourceCode("F01_newColl") || AppContext.isAdministrator();
    }

    /**
     * Delegates with no search key and no account, so the child node is always included.
     */
    public List<?> getTreeNodeList(String parentId) throws BusinessException {
         return getTreeNodeList( parentId, null, null);
    }

    @Override
    public List<?> getTreeNodeList( String parentId, String searchKey, Long accountId) throws BusinessException {
        List<SectionTreeNode> nodes = new ArrayList<SectionTreeNode>();
        SectionTreeNode rootFlowNode = new SectionTreeNode();
        rootFlowNode.setId(UUIDLong.longUUID() + "");
        rootFlowNode.setSectionName(ResourceUtil.getString("form.base.formtype.flowdata"));
        rootFlowNode.setParentId(parentId);
        nodes.add(rootFlowNode);
        String sectionName = ResourceUtil.getString("formtemplete.section.name");
        // The child is kept when no search key is given or when the key occurs in its localized
        // name, matched case-sensitively with indexOf.
        if(Strings.isBlank(searchKey)||(Strings.isNotBlank(searchKey)&&sectionName.indexOf(searchKey)!=-1)){
        	SectionTreeNode recentNode = new SectionTreeNode();
            recentNode.setId(UUIDLong.longUUID() + "");
            recentNode.setSectionName(sectionName);
            recentNode.setParentId(rootFlowNode.getId());
            recentNode.setSectionBeanId("formTemplateSection");
            nodes.add(recentNode);
        }
        // 查询关键字时，如果不包含当前节点或子节点，这子节点为空
        if (Strings.isNotBlank(searchKey) && nodes.size() == 1) {
            nodes.clear();
        }
        return nodes;
    }

    public Integer getSort() {
        return 7;
    }

    @Override
    public String[] getSpaceTypes() {
        return spaceTypes;
    }

    public void setSpaceTypes(String[] spaceTypes) {
        this.spaceTypes = spaceTypes;
    }
}
