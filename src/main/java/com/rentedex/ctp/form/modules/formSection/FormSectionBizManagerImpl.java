/*
 * Supplies the column-configuration branch of the form section tree: a root node with one direct
 * child per form section mounted as a column or as a column-and-menu. Administrators see the
 * sections created under their account, and other users see the sections returned for their user
 * id. A search key keeps only sections whose name contains it.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.po.FormSection;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块选择器——栏目配置模块
 *
 */
public class FormSectionBizManagerImpl implements FormSectionBaseManager{

	private String[] spaceTypes; //需要支持的spacetype
	private FormSectionManager formSectionManager;

	/**
	 * 用于spring注入
	 * @param formSectionManager
	 */
	public void setFormSectionManager(FormSectionManager formSectionManager) {
		this.formSectionManager = formSectionManager;
	}

	@Override
	public boolean isEnableUsed(){
		// Usable by administrators or by holders of the T05_formSection resource code.
		return AppContext.isAdministrator() || AppContext.hasResourceCode("T05_formSection");
	}

	public List<?> getTreeNodeList(String parentId) throws BusinessException {
		// Overload with no search key; the three-argument method never reads accountId.
		return this.getTreeNodeList(parentId, null,null);
	}

	@Override	
	public List<?> getTreeNodeList(String parentId, String searchKey, Long accountId) throws BusinessException {	

		User user = AppContext.getCurrentUser();
		List<SectionTreeNode> nodes = new ArrayList<SectionTreeNode>();
		final SectionTreeNode bizNode = new SectionTreeNode();
		bizNode.setId(UUIDLong.longUUID()+"");
		bizNode.setSectionName(ResourceUtil.getString("formsection.config.name.section"));
		bizNode.setParentId(parentId);
		bizNode.setIcon("ico_close");
		nodes.add(bizNode);
		List<FormSection> sections = null;
		if(user.isAdministrator()){//管理员，按所在单位查询
			sections = formSectionManager.getFormSectionByCreateAccount(user.getAccountId());
		}else{//其他角色，只针对具体的个人
			sections = formSectionManager.getFormSection4Column(AppContext.currentUserId());
		}
		List<SectionTreeNode> subNodes = new ArrayList<SectionTreeNode>();
		for (FormSection formSection : sections) {
			// isSectionType is true for any mount type other than COLUMN or COLUMNANDMENU, so only
			// those two types produce nodes.
			boolean isSectionType = !(formSection.getSectionType() == Enums.FormBusinessMountType.COLUMN.getValue() || formSection.getSectionType() == Enums.FormBusinessMountType.COLUMNANDMENU.getValue());
        	String sectionName = formSection.getSectionName();
        	// isSearch is true when a search key is given and the name lacks it; e.g. the key
        	// "fee" drops "Orders" and keeps "Travel fees".
        	boolean isSearch = Strings.isNotBlank(searchKey) && sectionName.indexOf(searchKey)==-1;
			if(!isSectionType && !isSearch){
	        	final SectionTreeNode sectionNode = new SectionTreeNode();
	        	sectionNode.setId(UUIDLong.longUUID()+"");
	        	// Children hang directly under the root's generated id, with no category level
	        	// between them.
	        	sectionNode.setParentId(bizNode.getId());
	        	sectionNode.setSectionName(sectionName);
	        	sectionNode.setSingleBoardId(formSection.getId()+"");
	        	sectionNode.setSectionBeanId("singleBoardFormBizConfigSection");
	        	subNodes.add(sectionNode);
			}
        }
		nodes.addAll(subNodes);
		// With a search key and no matching section the root is dropped as well, so the caller
		// gets an empty list.
		if(Strings.isNotBlank(searchKey)){
			if(subNodes.isEmpty()){
				nodes.clear();
			}
		}
		return nodes;
	}

	public Integer getSort() {
		return 1;
	}

	@Override
	public String[] getSpaceTypes() {
		return this.spaceTypes;
	}

	public void setSpaceTypes(String[] spaceTypes) {
		this.spaceTypes = spaceTypes;
	}
}
