/*
 * Renders chart options from Smarty templates. init builds one template engine per SourceEnum
 * value, each rooted at a folder under the config home chosen by the handler type and the source's
 * name. build picks the engine for the chart template's source, merges the template named by its
 * method with its parameters, and wraps the resulting text in a ChartVO for the same type. setType
 * must be called before init, since the type fixes every engine's path.
 */
package com.rentedex.ctp.report.chart2.core;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.chart2.enums.SourceEnum;
import com.rentedex.ctp.report.chart2.exception.TemplateNotFoundException;
import com.rentedex.ctp.report.chart2.vo.ChartVO;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.lilystudio.smarty4j.Context;
import org.lilystudio.smarty4j.Engine;
import org.lilystudio.smarty4j.Template;
import org.lilystudio.smarty4j.TemplateException;

public class SmartyTemplateHandler implements TemplateHandler{
	
	private static final Log LOG = CtpLogFactory.getLog(SmartyTemplateHandler.class);
	
	private String type;
	
	private EnumMap<SourceEnum, TemplateUtil> map = new EnumMap<SourceEnum, TemplateUtil>(SourceEnum.class);
	
	/**
	 * If type is empty, createInstance yields null for each source, so every later build fails on
	 * lookup.
	 */
	public void init(){
		for(SourceEnum se : SourceEnum.values()){
			map.put(se, TemplateUtil.createInstance(type, se));
		}
	}
	
	@Override
	public ChartVO build(ChartTemplate chartTemplate) throws BusinessException {
		SourceEnum se = chartTemplate.getSource();
		String method = chartTemplate.getMethod();
		Map<String, Object> parameters = chartTemplate.getParameters();
		// The template method names the file without its suffix, and the merged output is a
		// String.
		Object option = map.get(se).merge(method, parameters);
		return ChartVO.createInstance(type, option);
	}
	
	public void setType(String type) {
		this.type = type;
	}

	private static class TemplateUtil {
		
		private Engine engine;
		
		private static TemplateUtil createInstance(String type, SourceEnum se){
			TemplateUtil instance = null;
			if(StringUtils.isNotEmpty(type) && se != null){
				instance = new TemplateUtil();
				Map<String, String> config = new HashMap<String, String>();
				// Example: type x and a source named A give cfgHome/chartTemplate/x/A/ as the
				// template root.
				config.put("template.path", AppContext.getCfgHome() + File.separator + "chartTemplate" + File.separator + type + File.separator + se.name() + File.separator);
				config.put("encoding", "UTF-8");
				instance.engine = new Engine(config);
			}
			return instance;
		}
		
		/**
		 * Loading and parse errors are logged and rethrown as TemplateNotFoundException, so
		 * callers see one checked type.
		 */
		public Template getTemplate(String templateFile) throws TemplateNotFoundException{
			Template template = null;
			try {
				//smartyTemplate default suffix .tpl
				template = engine.getTemplate(templateFile + ".tpl");
			} catch (IOException e) {
				LOG.error("smarty4j template not fould.", e);
				throw new TemplateNotFoundException(e);
			} catch (TemplateException e) {
				LOG.error("smarty4j template not fould.", e);
				throw new TemplateNotFoundException(e);
			}
			return template;
		}
		
		public String merge(String templateFile, Map<String, Object> map) throws BusinessException{
			Writer writer = new StringWriter();
			Template template = getTemplate(templateFile);
			try{
				Context ctx = new Context();
				// Every parameter becomes a template variable; runtime failures while merging are
				// wrapped as BusinessException.
				ctx.putAll(map);
				template.merge(ctx, writer);
			}catch(RuntimeException e){
				throw new BusinessException(e);
			}
			return writer.toString();
		}
	}
}
