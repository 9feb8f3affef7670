/*
 * Bind design module for dynamic forms. When field display names change, it collects the show and
 * search fields of the current user's unflow bind grants and renames them through the inherited
 * changeSimpleObjectName.
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.util.Enums;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormModuleDesign4DynamicBind extends FormModuleDesign4Bind {
    private static final Log LOGGER = CtpLogFactory.getLog(FormModuleDesign4DynamicBind.class);
	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		return formType.isDynamicForm();
	}

	@Override
	public void updateFormFieldDisplayChange(FormBean formBean, final Map<String, String> editMap) throws BusinessException {
		//同步绑定中显示字段和查询字段的名称
		FormBindBean fbb = formBean.getBind();
		List<SimpleObjectBean> simpleFieldList = new ArrayList<SimpleObjectBean>();
		if(fbb != null){
			try {
				List<FormBindAuthBean> fbabList = fbb.getUnflowFormBindAuthByUserId(AppContext.currentUserId());
				for(FormBindAuthBean fbab : fbabList) {
                    simpleFieldList.addAll(fbab.getShowFieldList());
                    simpleFieldList.addAll(fbab.getSearchFieldList());
				}
			} catch (BusinessException e) {
                LOGGER.error(e.getMessage(), e);
			}
		}

		changeSimpleObjectName(simpleFieldList,editMap);
	}
}
