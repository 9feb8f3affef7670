/*
 * Registers the form-statistics category of business dashboard sections, with its i18n label, sort
 * position 3, its index and edit URLs and search type "2", and loads its sections through
 * BizUtil's report lookup.
 */
package com.rentedex.ctp.form.modules.bizDashboard;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.FormTriggerUtil;

import java.util.List;

public class BizDashboardSectionType4FormReport implements BizDashboardSectionType {

	@Override
	public String getId() {
		return "formReport";
	}

	public String getName() {
		return ResourceUtil.getString("form.bizconfig.link.label.formstatistics");
	}

	public Integer getSort() {
		return 3;
	}

	public String getURL() {
		return "form/bizDashboard.do?method=sectionTypeIndex&type=formReport";
	}

	@Override
	public List<FormAppBO> getSections(Long userId, Long accountId,
			boolean isAll, String conditionType, String conditionValue)
			throws BusinessException {
		// Unlike the query section type, the report lookup receives a User resolved from userId by
		// FormTriggerUtil, alongside the account, the isAll flag and the search condition.
		User user = FormTriggerUtil.getCurrentUser4TriggerAction(userId);
		return BizUtil.getFormAppBo4Report(user, accountId, isAll, conditionType, conditionValue,null,false);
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
		return "form/bizDashboard.do?method=editReportSection";
	}

}
