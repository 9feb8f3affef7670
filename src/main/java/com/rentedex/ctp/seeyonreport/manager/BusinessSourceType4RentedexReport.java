/*
 * Supplies the report branch of the business-data tree. It returns a fixed id, type code, search
 * type and icon, is usable only when the seeyonreport plugin is present, and turns the template
 * manager's tree rows into FormAppBO nodes. Each row map must carry id, pId and name. A root node
 * named from the toolbar resource is appended after the rows.
 */
package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.business.BusinessSourceType;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.Enums;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 返回"业务数据"界面报表树的数据
 *
 */
public class BusinessSourceType4RentedexReport extends BusinessSourceType{
	private RentedexReportTemplateManager rentedexReportTemplateManager;

	@Override
	public String getId() {
		return "rentedexReport";
	}

	@Override
	public String getName() {
        return ResourceUtil.getString("seeyonreport.report.template.menu.label");
	}

	@Override
	public String getSupportedTypeCode() {

		return "16";
	}

	@Override
	public String getSupportedSearchType() {
		return "1";
	}

	@Override
	public String getIcon() {
		return "common_second_4.png";
	}

	public boolean canUse(){
		return AppContext.hasPlugin("seeyonreport");
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<FormAppBO> getFormAppBOList(User user,String conditionType, String conditionValue,boolean isAll) throws BusinessException {
		List<FormAppBO> result = new ArrayList<FormAppBO>();

		List<Map<String,Object>> treeList = this.rentedexReportTemplateManager.getReportTemplate(conditionType,conditionValue,isAll);

		// If there are no rows, the result is empty and the root node is not added.
		if(treeList == null || treeList.size() == 0) {
			return result;
		}
		for (Map map : treeList) {
			//增加了真正的报表树的根节点，在前台显示时不显示
			if("1".equals(map.get("id").toString()) && "0".equals(map.get("pId").toString())){continue;}
			FormAppBO bo = new FormAppBO();
			bo.setId(map.get("id").toString());
			// Rows whose parent is the hidden root (pId "1") are reattached under the form module
			// key, which is the same id given to the root node appended below. Other rows keep
			// their own parent id.
			if("1".equals(map.get("pId").toString())){
				bo.setCategoryId(ModuleType.form.getKey()+"");
			}else{
				bo.setCategoryId(map.get("pId").toString());
			}
			bo.setFormAppmainId(0L);
			bo.setName(map.get("name").toString());
			bo.setSourceType(Enums.SourceType.SOURCE_TYPE_SEEYONREPORT.getKey());
			// The id must parse as a long, so a non-numeric id throws NumberFormatException. A
			// missing id, pId or name key fails earlier, at toString.
			bo.setSourceValue(Long.parseLong(map.get("id").toString()));
			result.add(bo);
		}
      // The root node is added after the child nodes and has no category id, so it sits at the top
      // of the tree.
      FormAppBO formAppObject = new FormAppBO();
      formAppObject.setName(ResourceUtil.getString("seeyonreport.report.toolbar.template"));
      formAppObject.setId(ModuleType.form.getKey()+"");
      formAppObject.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
      result.add(formAppObject);

		return result;
	}

	public RentedexReportTemplateManager getRentedexReportTemplateManager() {
		return rentedexReportTemplateManager;
	}

	public void setRentedexReportTemplateManager(
			RentedexReportTemplateManager rentedexReportTemplateManager) {
		this.rentedexReportTemplateManager = rentedexReportTemplateManager;
	}


}
