/*
 * Supplies template strings for a key and type, reading them from XML files under the
 * configuration home. They are kept in a bounded concurrent cache keyed by type and key. A lookup
 * tries the cache first, then falls back to scanning the files, and caches only what it found.
 * Callers can also put templates into the cache directly. init must run before any lookup, because
 * the cache map stays null until then.
 */
package com.rentedex.ctp.report.chart2.core;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.googlecode.concurrentlinkedhashmap.Weighers;
import com.rentedex.ctp.common.AppContext;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartTemplateLoaderImpl implements ChartTemplateLoader {
	
	private static Logger logger = LoggerFactory.getLogger(ChartTemplateLoaderImpl.class);
	
	private int capacity;
	
	private Map<String, String> templates;
	
	private String directory;
	
	private String type;
	
	private void init(){
		// The singleton weigher gives every entry a weight of one, so capacity is the largest
		// number of templates held. Beyond that, the least recently used entry is evicted.
		this.templates =new ConcurrentLinkedHashMap.Builder<String, String>()
				.weigher(Weighers.<String> singleton())
				.initialCapacity(capacity)
				.maximumWeightedCapacity(capacity).build();
	}

	public String getTemplate(String key) {
		String generateKey=generateKey(key, getType());
		String template = this.templates.get(generateKey);
		// Misses are not cached, so a key that is absent from every file is searched for on disk
		// again on each call.
		if (template == null) {
			template = loadTemplate(key);
			if (template != null) {
				this.templates.put(generateKey, template);
			}
		}
		// Callers get an empty string, never null, when no template exists.
		return template != null ? template : "";
	}

	public String getTemplate(String key, String type) {
		String generateKey=generateKey(key, type);
		String template = this.templates.get(generateKey);
		if (template == null) {
			template = loadTemplate(key, type);
			if (template != null) {
				this.templates.put(generateKey, template);
			}
		}
		return template != null ? template : "";
	}

	private String generateKey(String key, String type) {
		// The type comes first: key bar with type t is stored as t_bar.
		return new StringBuilder().append(type).append("_").append(key).toString();
	}
	
	/**
	 * 从配置目录加载指定key模板json
	 * @param key
	 * @return
	 */
	public String loadTemplate(String key) {
		return loadTemplate(key, getType());
	}
	
	public String loadTemplate(String key, String type) {
		return new TemplateLoaderUtil().loadTemplate(key, type);
	}

	public boolean putTemplate(String key, String template, boolean needReplace) {
		return putTemplateInCache(key, template, getType(), needReplace);
	}

	public boolean putTemplateInCache(String key, String template, String type, boolean needReplace) {
		String generateKey=generateKey(key, type);
		// Without needReplace, an existing entry is kept and false is returned. Otherwise the
		// template is stored, replacing any old one.
		if (!needReplace && (this.templates.get(generateKey) != null))
			return false;
		this.templates.put(generateKey, template);
		return true;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public String getDirectory() {
		return directory;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * An inner class, so it can reach getDirectory and the logger of the enclosing loader.
	 */
	private class TemplateLoaderUtil {

		private FilenameFilter filter = new SuffixFileFilter(".xml");

		public String loadTemplate(String key, String type) {
			// The templates for a type live in the folder cfg home, then directory, then type.
			File directory = new File(AppContext.getCfgHome() 
					+ File.separator  
					+ getDirectory() 
					+ File.separator  
					+ type);
			String template = null;
			File[] files = directory.listFiles(this.filter);
			// listFiles returns null when the directory is missing or is not a directory, which
			// leaves the result null.
			if (files != null) {

				for (File f : files) {
					XMLConfiguration config = new XMLConfiguration();
					// Disabling delimiter parsing keeps commas in a template value from splitting
					// it into a list.
					config.setDelimiterParsingDisabled(true);
					try {
						config.load(f);
					} catch (ConfigurationException e) {
						// A file that fails to load is logged and skipped, and the empty
						// configuration then returns null for the key.
						logger.error(e.getLocalizedMessage());
					}
					template = config.getString(key);
					// The first file that holds the key wins. listFiles gives no fixed order, so
					// when several files hold the key, which one wins is not determined.
					if (template != null) {
						break;
					}
				}
			}
			return template;
		}
	}

}
