package com.rentedex.ctp.portal.section;

import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.formSection.FormSectionManager;
import com.rentedex.ctp.form.po.FormSection;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.IframeTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.Strings;

/**
 * 门户模板单页显示某业务配置下的表单栏目（栏目 id 由偏好 singleBoardId 给出）。
 */
public class FormSectionForPortal extends BaseSectionImpl {

	private static final Log LOGGER = CtpLogFactory.getLog(FormSectionForPortal.class);
	private FormSectionManager formSectionManager;

	@Override
	public String getId() {
		return FormSectionManager.FORM_SECTION_BEAN_ID;
	}

	@Override
	public String getResolveFunction(Map<String, String> preference) {
		return "iframeTemplete";
	}

	@Override
	public String getBaseName(Map<String, String> preference) {
		return getName(preference);
	}

	@Override
	public String getName(Map<String, String> preference) {
		try {
			FormSection section = formSectionManager.getFormSectionBeanById(sectionId(preference));
			return section == null ? null : section.getSectionName();
		} catch (BusinessException e) {
			LOGGER.error("取表单栏目名称异常", e);
			return null;
		}
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}

	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {
		String height = preference.get("height");
		IframeTemplete h = new IframeTemplete();
		h.setFrameborder("0");
		h.setHeight(Strings.isBlank(height) ? "208" : height);
		h.setScrolling("auto");
		h.setUrl("/rentedex/form/formSection.do?method=show&id=" + sectionId(preference));
		return h;
	}

	private static Long sectionId(Map<String, String> preference) {
		return NumberUtils.toLong(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()), -1L);
	}

	public void setFormSectionManager(FormSectionManager formSectionManager) {
		this.formSectionManager = formSectionManager;
	}
}
