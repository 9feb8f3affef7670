/*
 * Fills chart templates through FreeMarker. When compression is enabled, each call wraps the
 * source in a single-line compress block. It then prefixes the shared macro definitions, parses
 * the result as a fresh in-memory template and renders it with the given parameters. The macro set
 * is filled lazily from the enum on first use and is shared across calls. Failures in parsing or
 * rendering come out as BusinessException.
 */
package com.rentedex.ctp.report.chart2.core;

import com.rentedex.ctp.common.exceptions.BusinessException;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartTemplateReplacerImpl implements ChartTemplateReplacer {

	/**
	 * Each constant carries FreeMarker macro source. toJson prints a sequence as a bracketed list
	 * with string items in single quotes. It prints a string as it is if the string contains a
	 * double quote, a single quote or [, and quotes it otherwise. Any other value is printed raw.
	 */
	protected static enum FreemarkerMacroEnum{
		/**
		 * JSON转换或者控制输出
		 */
		toJson("<#macro toJson items><#if items?is_sequence>[<#list items as item><#if item?is_string> '${item}'<#else>${item}</#if><#if (item_has_next)>,</#if></#list>]<#elseif items?is_string> <#if items?contains(\"\\\"\") || items?contains(\"'\") || items?contains(\"[\")>${items}<#else>'${items}'</#if><#else> ${items}</#if></#macro>");
		
		private String text;
		private FreemarkerMacroEnum(String text){
			this.text = text;
		}
		public String getText() {
			return text;
		}
		/**
		 * Changing the text only takes effect before the macro set is first filled, and it changes
		 * the text for every user of the constant.
		 */
		public void setText(String text) {
			this.text = text;
		}
	}
	
	private Logger logger = LoggerFactory.getLogger(ChartTemplateReplacerImpl.class);
	/**
	 * 需要进行压缩
	 */
	private boolean needCompress = true;
	
	/**
	 * A concurrent set that addMacro fills from the enum while it is empty. A non-empty set given
	 * through setMacros is used as it is, and the enum macros are then not added.
	 */
	private Set<String> macros = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	
	@Override
	public String replace(String source, Map<Object, Object> params) throws BusinessException {

		Template template = null;
		try {
			// A null template means parsing failed, and it is reported like an I/O error.
			template = getTemplate(source);
			if (template == null)
				throw new IOException("Freemarker template could not be created");
			StringWriter writer = new StringWriter();
			template.process(params, writer);
			writer.flush();
			return writer.toString();
		} catch (IOException e) {
			logger.error("#Freemaker模板配置器获取失败!#");
			logger.error(e.getLocalizedMessage());
			throw new BusinessException(e);
		} catch (TemplateException e) {
			logger.error("#Freemaker模板配置器获取失败!#");
			logger.error(e.getLocalizedMessage());
			throw new BusinessException(e);
		}
	}

	/**
	 * Builds a new Configuration on each call, so nothing is cached between templates. A
	 * FreeMarker syntax error arrives as a ParseException, which is an IOException subtype; it is
	 * logged here and null is returned.
	 */
	protected Template getTemplate(String source) {
	
		source=prepareGetTemplate(source);
		
		/* stringLoader用来监听String内容,便于重新获得Template实例 */
		StringTemplateLoader strLoader = new StringTemplateLoader();
		// The source is registered under the name content, which is the name requested below.
		strLoader.putTemplate("content", source);

		Configuration configuration = new Configuration();
		configuration.setTemplateLoader(strLoader);
		configuration.setObjectWrapper(new DefaultObjectWrapper());
		configuration.setDefaultEncoding("UTF-8");
		Template template = null;
		try {
			template = configuration.getTemplate("content");
		} catch (IOException e) {
			logger.error(e.getLocalizedMessage());
		}
		return template;
	}
	
	protected String prepareGetTemplate(String source){
		
		if (this.needCompress)
			source = compressTemplate(source);
		
		// Macros are prepended after compression, so their definitions sit outside the compress
		// block.
		source=addMacro(source);
		
		return source;
	}
	
	private String addMacro(String source) {
		StringBuilder sb = new StringBuilder();
		// The check repeats inside the lock, so concurrent first calls add the enum macros only
		// once.
		if(macros == null || macros.size() == 0){
			synchronized (this) {
				if(macros!=null && macros.size() == 0){
					for(FreemarkerMacroEnum macroEnum  : FreemarkerMacroEnum.values()){
						macros.add(macroEnum.getText());
					}
				}
			}
		}
		// The macros are joined with single spaces, and the source follows the last one directly.
		sb.append(StringUtils.join(macros," ")).append(source);
		return sb.toString();
	}

	/**
	 * 单行输出
	 * 
	 * @param source
	 * @return
	 */
	private String compressTemplate(String source) {
		// A null or empty source is returned without the wrapper.
		if (this.needCompress && !StringUtils.isEmpty(source)) {
			// The 50 extra characters cover the 40 characters of the wrapper tags.
			StringBuilder sb = new StringBuilder(source.length()+50);
			// single_line=true turns each run of whitespace, line breaks included, into one space,
			// so a template written over several lines renders as a single line.
			sb.append("<@compress single_line=true>").append(source).append("</@compress>");
			return sb.toString();
		}
		return source;
	}

	public boolean isNeedCompress() {
		return needCompress;
	}

	public void setNeedCompress(boolean needCompress) {
		this.needCompress = needCompress;
	}

	public Set<String> getMacros() {
		return macros;
	}

	public void setMacros(Set<String> macros) {
		this.macros = macros;
	}

}
