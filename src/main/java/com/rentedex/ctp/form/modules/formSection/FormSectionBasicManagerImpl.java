/*
 * Supplies the basic-data branch of the form section tree: one root node, then a leaf for each
 * unflow template of every enabled basic-info form the caller has a right to. The right comes from
 * the template's own check for ordinary users, from the user's account for administrators, or from
 * an explicit account id. A search key keeps only templates whose name contains it. The categories
 * of the kept leaves are passed to FormSectionUtil.getCatgNode along with the root.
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

/**
 * 版块选择器——表单单板，基础数据单板选择器，实现类
 *
 */
public class FormSectionBasicManagerImpl implements FormSectionBaseManager {

	private String[] spaceTypes; //需要支持的spacetype
	private TemplateManager templateManager;
	private FormCacheManager  formCacheManager;
	private OrgManager orgManager;
	/**
	 * 用于spring注入
	 * @param templateManager 模板配置类
	 */
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	/**
	 * 用于spring注入
	 * @param formCacheManager  表单缓存管理
	 */
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	/**
	 * 用于spring注入
	 * @param orgManager  组织机构
	 */
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	@Override
	public boolean isEnableUsed(){
		// Usable by administrators or by holders of the T05_unflowBasicData resource code.
		return AppContext.isAdministrator() || AppContext.hasResourceCode("T05_unflowBasicData");
	}

	public List<SectionTreeNode> getTreeNodeList(String parentId) throws BusinessException {
		// Overload with no search key and no account id, so rights are checked against the current
		// user.
		return (List<SectionTreeNode>) this.getTreeNodeList(parentId,null,null);
	}

	@Override
	public String[] getSpaceTypes() {
		return this.spaceTypes;
	}

	public void setSpaceTypes(String[] spaceTypes) {
		this.spaceTypes = spaceTypes;
	}

	@Override
	public List<?> getTreeNodeList(String parentId, String searchKey, Long accountId) throws BusinessException {

		User user = AppContext.getCurrentUser();
		List<SectionTreeNode> nodes = new ArrayList<SectionTreeNode>();
		SectionTreeNode rootBaseNode = new SectionTreeNode();
		rootBaseNode.setId(UUIDLong.longUUID()+"");
		rootBaseNode.setSectionName(ResourceUtil.getString("form.base.formtype.basedata" ));
		rootBaseNode.setParentId(parentId);
		nodes.add(rootBaseNode);
		//生成表单树节点
		List<FormBean> formList = formCacheManager.getFormsByType(Enums.FormType.baseInfo.getKey());
    	// A HashMap keyed by category name, so categories reach getCatgNode in no fixed order and
    	// only one entry remains per name.
    	Map<String,CtpTemplateCategory> catgMap = new HashMap<String,CtpTemplateCategory>();
		for (FormBean fbean : formList) {
			if(!formCacheManager.isEnabled(fbean.getId())){
				continue;
			}
			CtpTemplateCategory category = templateManager.getCtpTemplateCategory(fbean.getCategoryId());
			FormBindBean bindBean = fbean.getBind();
			Map<String,FormBindAuthBean> templates = bindBean.getUnFlowTemplateMap();
			for (Map.Entry<String,FormBindAuthBean> entry : templates.entrySet()) {
				FormBindAuthBean template = entry.getValue();
				final SectionTreeNode baseNode = new SectionTreeNode();
				boolean hasRight = false;
				// Without an account id the template's right check applies, but for administrators
				// it is replaced by whether the category's account equals the user's account. With
				// an account id, only a match with that account counts.
				if(accountId==null){
					hasRight = template.checkRight(AppContext.currentUserId());
					if(user.isAdministrator()){
						hasRight = category.getOrgAccountId().equals(user.getAccountId());
					}
				}else{
					hasRight = category.getOrgAccountId().equals(accountId);
				}
				if(hasRight){
					baseNode.setId(UUIDLong.longUUID()+"");
					baseNode.setParentId(category.getName()+"baseInfo" );
					String templateName = template.getName();
					// The search filter runs after id and parent are set but before the node is
					// added, so a non-matching template is dropped without registering its
					// category.
					if(Strings.isNotBlank(searchKey)){
						if(templateName.indexOf(searchKey)==-1){
							continue;
						}
					}
					// Categories of another account get that account's name appended, e.g.
					// "Leave(Branch)".
					if(AppContext.currentAccountId()!=category.getOrgAccountId()){
						templateName+="(" + orgManager.getAccountById( category.getOrgAccountId()).getName() + ")";
					}
					baseNode.setSectionName(templateName);
					// The single-board id joins form id and template id with "|", e.g. "101|202".
					baseNode.setSingleBoardId(fbean.getId()+"|"+String.valueOf(template.getId()));
					baseNode.setSectionBeanId("unflowQueryResultSection");
		     		nodes.add(baseNode);
		    		catgMap.put(category.getName(),category);
				}
			}
		}
		FormSectionUtil.getCatgNode(catgMap,rootBaseNode,nodes,catgMap);
		// With a search key, a list still holding only the root after getCatgNode means nothing
		// matched, so an empty list is returned.
		if(Strings.isNotBlank(searchKey)){
			if(nodes.size()==1){
				nodes.clear();
			}
		}
		return nodes;
	}

	public Integer getSort() {
		return 5;
	}

}
