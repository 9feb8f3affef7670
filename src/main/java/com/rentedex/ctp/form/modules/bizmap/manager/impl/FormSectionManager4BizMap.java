/*
 * Builds the portal section tree for business maps: one group node followed by one child node per
 * enabled map the user can reach. Each child points to the bizMapSection bean, with the map ID as
 * its board ID. Administrators see the maps of their account, and other users see the maps
 * authorised to their organisation domains. An optional search key narrows the children by name.
 */
package com.rentedex.ctp.form.modules.bizmap.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.formSection.FormSectionBaseManager;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务地图：栏目管理类
 */
public class FormSectionManager4BizMap implements FormSectionBaseManager {

	private String[] spaceTypes;
	private BizMapManager bizMapManager;
	
	@Override
	public boolean isEnableUsed() {
		// Enabled when any one of the three plugins is present.
		return AppContext.hasPlugin("formAdvanced")||AppContext.hasPlugin("cap_advance")|| AppContext.hasPlugin("cap_base");
	}
	
	public List<SectionTreeNode> getTreeNodeList(String parentId) throws BusinessException {
		// Passes no search key, so every enabled map is listed.
		return getTreeNodeList(parentId,null,null);
	}
	
	@Override
	public List<SectionTreeNode> getTreeNodeList(String parentId, String searchKey, Long accountId) throws BusinessException {
		User user = AppContext.getCurrentUser();
		List<SectionTreeNode> nodes = new ArrayList<SectionTreeNode>();
		SectionTreeNode bizNode = new SectionTreeNode();
		// Node IDs are fresh random longs on each call, so they differ between calls; children
		// link to the group only through this ID.
		bizNode.setId(UUIDLong.longUUID()+"");
		bizNode.setSectionName(ResourceUtil.getString("form.bizmap.link.tab.formMap.label"));
		bizNode.setParentId(parentId);
		bizNode.setIcon("ico_close");
		nodes.add(bizNode);
		
		List<CtpBizMap> CtpBizMaps;
		if(user.isAdministrator()) {//如果是管理员
			CtpBizMaps = bizMapManager.getBizMapListByAccountId(user.getAccountId(), 2);//只取单位下二级权限的业务地图
		} else {
			CtpBizMaps = bizMapManager.getBizMapListWithAuth(2, FormService.getUserDomainIDs(null));
		}
		
		List<SectionTreeNode> subNodes = new ArrayList<SectionTreeNode>(); 
		if(Strings.isNotEmpty(CtpBizMaps)){
			for(CtpBizMap CtpBizMap : CtpBizMaps){
				if ((Strings.isNotBlank(searchKey) && !CtpBizMap.getName().contains(searchKey)) || !CtpBizMap.isEnable()) {
					continue;
				}
				SectionTreeNode sectionNode = new SectionTreeNode();
				sectionNode.setId(UUIDLong.longUUID()+"");
				sectionNode.setParentId(bizNode.getId());
				sectionNode.setSectionName(CtpBizMap.getName());
				sectionNode.setSingleBoardId(CtpBizMap.getId()+"");
				sectionNode.setSectionBeanId("bizMapSection");
				subNodes.add(sectionNode);
			}
		}
		nodes.addAll(subNodes);
		// With a search key and no match, even the group node is removed, giving an empty list.
		// Without a search key, the group node is returned even when it has no children.
		if(Strings.isNotBlank(searchKey) && subNodes.isEmpty()) {
			nodes.clear();
		}
		return nodes;
	}

	@Override
	public Integer getSort() {
		return 2;
	}

	public void setBizMapManager(BizMapManager bizMapManager) {
		this.bizMapManager = bizMapManager;
	}

	@Override
	public String[] getSpaceTypes() {
		return spaceTypes;
	}

	public void setSpaceTypes(String[] spaceTypes) {
		this.spaceTypes = spaceTypes;
	}

}
