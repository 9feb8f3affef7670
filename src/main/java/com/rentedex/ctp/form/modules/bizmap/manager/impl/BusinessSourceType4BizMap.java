/*
 * Exposes business maps as a source type for business configuration. It lists selectable maps,
 * builds the URL that opens a map, and checks that a configured map still exists and that the user
 * may see it. Only maps flagged as second-level menus take part in any of these; every other map
 * is treated as absent.
 */
package com.rentedex.ctp.form.modules.bizmap.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.business.BusinessSourceType;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务地图  业务关联设置：业务栏目类型
 */
public class BusinessSourceType4BizMap extends BusinessSourceType {

private BizMapManager bizMapManager;

	@Override
	public String getId() {
		return "bizmap";
	}

	@Override
	public String getName() {
		return ResourceUtil.getString("form.bizconfig.link.label.businessmap");
	}
	
	public String getSupportedTypeCode() {
		return "17";
	}
	
	@Override
	public boolean canUse() {
		return AppContext.hasPlugin("formAdvanced");
	}

	@Override
	public String getSupportedSearchType() {
		return "1";
	}
	
	/**
	  * 获取表单应用列表
	  * @param user
	  * @param conditionType
	  * @param conditionValue
	  * @param isAll
	  * @return
	  * @throws BusinessException
	  */
	 @Override
	public List<FormAppBO> getFormAppBOList(User user,String conditionType,String conditionValue, boolean isAll) throws BusinessException {
		 // Called with the current account ID and state 1; the loop below still checks the state
		 // of each map itself.
		 List<CtpBizMap> bizMaps = bizMapManager.getBizMapList(AppContext.currentAccountId(), 1 ) ;
		List<FormAppBO> list = new ArrayList<FormAppBO>();
		if(Strings.isNotEmpty(bizMaps)){
			for (CtpBizMap bizMap: bizMaps){
				// The name filter applies only when conditionType is the subject search condition.
				// With conditionType "subject" and conditionValue "Sales", only enabled
				// second-level maps without a bizId whose names contain "Sales" are listed; a
				// blank or other conditionType lists them all.
				if(!bizMap.isSecondLevelMenu()){//二级菜单：只添加二级菜单类型的业务地图
					continue;
				}
				//地图为启用状态，且地图未关联其他业务元素
				if(bizMap.getState()!=null && bizMap.getState()==1 && bizMap.getBizId()==null &&
						(Strings.isBlank(conditionType) || !TemplateEnum.searchCondtion.subject.name().equals(conditionType) || bizMap.getName().contains(conditionValue))){				
					FormAppBO bo = new FormAppBO();
					bo.setId(bizMap.getId().toString());
					bo.setSourceValue(bizMap.getId());
					// Each map entry's category is the root key as a string, which is also the ID
					// of the root entry added after the loop, so the maps hang under it.
					bo.setCategoryId(Enums.SourceType.SOURCE_TYPE_ROOT.getKey()+"");
					bo.setName(bizMap.getName());
					bo.setTitle(bizMap.getName());
					bo.setSourceType(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey());
					bo.setSourctTypeName(this.getName());
					list.add(bo);
				}
			}
		}
		// The root entry is appended last and in every case, even when no map qualifies, so the
		// returned list is never empty.
		FormAppBO bo = new FormAppBO();
		bo.setId(Enums.SourceType.SOURCE_TYPE_ROOT.getKey()+"");
		bo.setName(this.getName());
		bo.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
		list.add(bo);
		return list;
	 }
	 
	 /**
	  * 查看业务
	  * @param bizConfigItem
	  * @param bizConfig
	  * @return
	  * @throws BusinessException
	  */
	 @Override
	 public String getMenuURL(CtpBizConfigItem bizConfigItem,CtpBizConfig bizConfig) throws BusinessException{
		 // For a sourceId of 5 this yields
		 // /form/bizMap.do?method=viewBizMap&srcFrom=bizconfig&mapId=5.
		 return "/form/bizMap.do?method=viewBizMap&srcFrom=bizconfig&mapId="+bizConfigItem.getSourceId();
	 }
	 
	 @Override
	public boolean checkRight(User user,CtpBizConfigItem bizConfigItem,CtpBizConfig bizConfig) throws BusinessException{
		CtpBizMap ctpBizMap = bizMapManager.getBizMap(bizConfigItem.getSourceId());
		if(ctpBizMap==null||!ctpBizMap.isSecondLevelMenu()){//二级菜单：只校验二级菜单类型的业务地图
			return false;
		}
		// Only second-level maps reach this point; access then depends on the BIZMAP module
		// authorisation for this map and the user's ID.
		return FormService.checkRight(Enums.FormModuleAuthModuleType.BIZMAP, bizConfigItem.getSourceId(), user.getId());
	 }
	 
	@Override
	 public boolean checkExist(CtpBizConfigItem bizConfigItem,CtpBizConfig bizConfig) throws BusinessException{
		// Same map test as checkRight, but without the authorisation check.
		CtpBizMap ctpBizMap = bizMapManager.getBizMap(bizConfigItem.getSourceId());
		if(ctpBizMap==null||!ctpBizMap.isSecondLevelMenu()){//二级菜单：只校验二级菜单类型的业务地图
			return false;
		}
		return true;
	 }
	
	public void setBizMapManager(BizMapManager bizMapManager) {
		this.bizMapManager = bizMapManager;
	}
}
