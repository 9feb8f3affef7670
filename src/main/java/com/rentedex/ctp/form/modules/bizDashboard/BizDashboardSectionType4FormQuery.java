/*
 * Registers the form-query category of business dashboard sections, with its label read from the
 * i18n resources, sort position 2, its index and edit URLs and search type "2"; its sections come
 * from BizUtil's query lookup.
 */
package com.rentedex.ctp.form.modules.bizDashboard;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.BizUtil;

import java.util.List;

public class BizDashboardSectionType4FormQuery implements BizDashboardSectionType {

	@Override
	public String getId() {
		return "formQuery";
	}

	public String getName() {
		return ResourceUtil.getString("form.bizconfig.link.label.formquery");
	}

	public Integer getSort() {
		return 2;
	}

	public String getURL() {
		return "form/bizDashboard.do?method=sectionTypeIndex&type=formQuery";
	}

	@Override
	public List<FormAppBO> getSections(Long userId, Long accountId,
			boolean isAll, String conditionType, String conditionValue)
			throws BusinessException {
		// userId is not used here: a null user is passed, so the query list depends only on the
		// account, the isAll flag and the search condition.
		return BizUtil.getFormAppBo4Query(null,accountId,isAll, conditionType, conditionValue,null,false);
	}

	@Override
	public String getSupportedSearchType() {
		return "2";
	}

	@Override
    public boolean isShow() {
		return true;
    }

	@Override
    public boolean getSuportLink() {
		return true;
    }

	public String getEditUrl() {
		return "form/bizDashboard.do?method=editQuerySection";
	}

}
