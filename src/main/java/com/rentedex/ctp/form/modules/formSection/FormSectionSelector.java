/*
 * Assembles the form section tree shown by the section picker for one space type. It starts with a
 * root whose id is "0", then adds a mobile general-indicator entry when that section is allowed
 * for the space. Next come the nodes of every FormSectionBaseManager that
 * FormSectionUtil.getManagerBySort returns for the space type, with government-document nodes
 * filtered out. For the big-screen and before-login spaces, the query-list and report-list
 * sections are removed last.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.util.FormSectionUtil;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.portal.section.manager.BaseAbstractSectionSelector;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class FormSectionSelector extends BaseAbstractSectionSelector {

    public List<SectionTreeNode> selectSectionTreeData(String spaceType, String spaceId) throws BusinessException {
        // Same tree with no search word.
        return this.selectSectionTreeDataSearch(spaceType, spaceId, null);
    }

    public List<SectionTreeNode> selectSectionTreeDataSearch(String spaceType, String spaceId, String searchWord) throws BusinessException {
        List<SectionTreeNode> nodes = new ArrayList<SectionTreeNode>();
        SectionTreeNode rootNode = new SectionTreeNode();
        rootNode.setId("0");
        rootNode.setSectionName(ResourceUtil.getString("publicManager.select"));
        nodes.add(rootNode);
        
        // Each allowed entry is read by position: index 0 is the section bean id and index 2 its
        // category; only formGeneralIndicatorSection4Vjoin becomes a node here.
        List<String[]> sections = super.selectAllowedSections(spaceType);
		if (CollectionUtils.isNotEmpty(sections)) {
			for (String[] str : sections) {
				// 移动OA版栏目空间
				if("formGeneralIndicatorSection4Vjoin".equals(str[0])){
					SectionTreeNode node = new SectionTreeNode();
					node.setId(String.valueOf(UUIDLong.longUUID()));
					node.setSectionBeanId(str[0]);// 模版bean
					node.setSectionName(ResourceUtil.getString("vjoinPortal.form.biz.mobile.dashboard.general.indicator.section"));
					node.setSectionCategory(str[2]);// 模块类别
					node.setParentId(rootNode.getId());
					nodes.add(node);
				}
			}
		}
		
        // Manager nodes are added after the indicator entry and all attach to the root id "0".
        nodes.addAll(this.getFormSectionList(rootNode.getId(), searchWord, spaceType));
        
        boolean isBigScreen = Constants.SpaceType.big_screen.name().equals(spaceType);
        boolean isBeforeLogin = Constants.SpaceType.before_login.name().equals(spaceType);
        // Removal runs after the manager nodes are added, so it also catches the table manager's
        // report-list entry; removing through the iterator avoids a
        // ConcurrentModificationException.
        if(isBigScreen || isBeforeLogin) {
        	//数据大屏和登录前页面去除表单查询和表单报表栏目可选。
        	
        	/** 表单查询 singleBoardFormQueryListSection 表单报表singleBoardFormReportListSection */
            Iterator<SectionTreeNode> iterator = nodes.iterator();
            while(iterator.hasNext()) {
            	SectionTreeNode sectionTreeNode = iterator.next();
            	if("singleBoardFormQueryListSection".equals(sectionTreeNode.getSectionBeanId())
            			|| "singleBoardFormReportListSection".equals(sectionTreeNode.getSectionBeanId())) {
            		iterator.remove();
            	}
            }
        }
        
        return nodes;
    }
    
    /**
     * Concatenates each manager's nodes in the order getManagerBySort returns, keeping only nodes
     * whose section category is none of the four government-document keys; this drops the
     * managers' edoc roots and document leaves, while untagged nodes such as saved-report leaves
     * stay.
     */
    private List<SectionTreeNode> getFormSectionList(String parentId,String searchKey, String spaceType) throws BusinessException {
        List<SectionTreeNode> nodes = new ArrayList<SectionTreeNode>();
        List<FormSectionBaseManager> managerList = FormSectionUtil.getManagerBySort(spaceType);
        if (!managerList.isEmpty()) {
            for (FormSectionBaseManager manager : managerList) {
                // Managers are called with a null account id, so they use their per-user listing;
                // the chart manager declares List<?>, hence the cast, and both managers fill their
                // lists with SectionTreeNode.
                List<SectionTreeNode> nodeList = (List<SectionTreeNode>) manager.getTreeNodeList(parentId, searchKey, null);
                List<SectionTreeNode> tempList = new ArrayList<SectionTreeNode>();
                for (SectionTreeNode node : nodeList) {
                	if(!String.valueOf(ApplicationCategoryEnum.govdocSend.getKey()).equals(node.getSectionCategory()) 
                			&& !String.valueOf(ApplicationCategoryEnum.govdocSign.getKey()).equals(node.getSectionCategory())
                			&& !String.valueOf(ApplicationCategoryEnum.govdocRec.getKey()).equals(node.getSectionCategory())
                			&& !String.valueOf(ApplicationCategoryEnum.govdocExchange.getKey()).equals(node.getSectionCategory())){
                		tempList.add(node);
                	}
                }
                nodes.addAll(tempList);
            }
        }
        return nodes;
    }

}
