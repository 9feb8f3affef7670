/*
 * Supplies the general category of business dashboard sections, sorted first with sort value 1,
 * with no search type and no link support. Its sections are not read from stored forms but built
 * on each call as a fixed two-level tree.
 */
package com.rentedex.ctp.form.modules.bizDashboard;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.List;

public class BizDashboardSectionType4General implements BizDashboardSectionType {

	@Override
	public String getId() {
		return "generalSection";
	}

	public String getName() {
		return ResourceUtil.getString("form.biz.dashboard.general.section.lable");
	}

	public Integer getSort() {
		return 1;
	}

	public String getURL() {
		return "form/bizDashboard.do?method=sectionTypeIndex&type=generalSection";
	}

	@Override
	public List<FormAppBO> getSections(Long userId, Long accountId,
			boolean isAll, String conditionType, String conditionValue)
			throws BusinessException {
		// The returned list always holds exactly two items: a root node whose id is the form
		// module key, and a single general indicator section that points to that root through
		// categoryId.
		List<FormAppBO> items = new ArrayList<FormAppBO>();
		FormAppBO root = new FormAppBO();
		root.setId(String.valueOf(ModuleType.form.getKey()));
		root.setName(ResourceUtil.getString("form.biz.dashboard.general.section.lable"));
		//根菜单使用国际化组件，保证多语言可以使用的时候不冲突
		root.setTitle(ResourceUtil.getString("form.biz.dashboard.general.section.lable"));
		// The root's source type marks it as the tree root, which keeps it distinct from the
		// section item added below.
		root.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
		items.add(root);


		FormAppBO bo = new FormAppBO();
		// A fresh long UUID serves as both id and source value, so each call yields a section with
		// a different id; with no form app behind it, formAppmainId is 0 and the creator is empty.
		Long uuid = UUIDLong.longUUID();
		bo.setId(uuid+"");
		bo.setName(ResourceUtil.getString("form.biz.mobile.dashboard.general.indicator.section"));
		bo.setCategoryId(root.getId());
		bo.setSourceType(Enums.SourceType.SOURCE_TYPE_GENERALSECTION.getKey());
		bo.setSourceValue(uuid);
		bo.setFormAppmainId(0L);
		bo.setTitle(ResourceUtil.getString("form.biz.mobile.dashboard.general.indicator.section"));
		bo.setFormCreator("");
		items.add(bo);

		return items;
	}

	@Override
	public String getSupportedSearchType() {
		return null;
	}

	@Override
    public boolean isShow() {
		return true;
    }

	@Override
    public boolean getSuportLink() {
		return false;
    }

	public String getEditUrl() {
		return "form/bizDashboard.do?method=editGeneralSection";
	}

}
