package com.rentedex.ctp.util;

import com.rentedex.ctp.common.exceptions.BusinessException;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;

/**
 * 页面片段模板：按名称取类路径 /template/&lt;name&gt;.ftl（FreeMarker）并以数据合并成文本。
 * 没有该模板或合并失败时抛 BusinessException，调用方各自退回。
 */
public class TemplateUtil {

	private static final Configuration CFG = new Configuration(Configuration.VERSION_2_3_31);

	static {
		CFG.setClassForTemplateLoading(TemplateUtil.class, "/template");
		CFG.setDefaultEncoding("UTF-8");
	}

	private TemplateUtil() {
	}

	public static String merge(String name, Object data) throws BusinessException {
		try {
			Template template = CFG.getTemplate(name + ".ftl");
			StringWriter out = new StringWriter();
			template.process(data, out);
			return out.toString();
		} catch (IOException e) {
			throw new BusinessException("template " + name + ": " + e.getMessage(), e);
		} catch (freemarker.template.TemplateException e) {
			throw new BusinessException("template " + name + ": " + e.getMessage(), e);
		}
	}
}
