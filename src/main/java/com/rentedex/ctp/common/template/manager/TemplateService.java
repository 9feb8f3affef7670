package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;

/**
 * 模板的静态入口：交给 Spring Bean templateManager。
 */
public final class TemplateService {

	private TemplateService() {
	}

	private static TemplateManager templateManager() {
		return (TemplateManager) AppContext.getBean("templateManager");
	}

	public static CtpTemplate getCtpTemplate(Long templateId) throws BusinessException {
		return templateManager().getCtpTemplate(templateId);
	}

	public static void saveCtpTemplate(CtpTemplate template) throws BusinessException {
		templateManager().saveCtpTemplate(template);
	}

	public static void updateCtpTemplate(CtpTemplate template) throws BusinessException {
		templateManager().updateCtpTemplate(template);
	}
}
