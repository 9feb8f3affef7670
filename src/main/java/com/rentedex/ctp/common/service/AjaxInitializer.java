/*
 * Loads Ajax whitelist definitions from the XML files in the "ajax" folder under the config home.
 * It registers them with the "ajaxAccessInterceptor" bean and then generates the stub file.
 * Nothing happens when the folder is missing. Each file is parsed separately, and a file that
 * fails to parse is logged and skipped.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;

public class AjaxInitializer extends AbstractSystemInitializer {
	private static final Log logger = CtpLogFactory.getLog(AjaxInitializer.class);
	
	@Override
	public void destroy() {

	}
	
	@Override
	public void initialize(){
		File dir = new File(AppContext.getCfgHome().getAbsolutePath() + "/ajax/");
		if(dir.exists() && dir.isDirectory()){
			File[] files = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Any name ending in "xml" matches, with or without a dot before it.
					return name.endsWith("xml");
				}
			});
			AjaxAccessInterceptor interceptor = (AjaxAccessInterceptor)AppContext.getBean("ajaxAccessInterceptor");
			List<AjaxAccessBean> beans = new ArrayList<AjaxAccessBean>();
			for (File file : files) {
				try {
					beans.addAll(parseAjaxBean(file));
				} catch (Exception e) {
					logger.error(e.getLocalizedMessage(), e);
				}
			}
			// init runs only after every file has been parsed, and generateStub runs after it, so
			// the stub includes these beans.
			interceptor.init(beans);
			AjaxAccessInterceptor.generateStub();
		}
	}
	
	@SuppressWarnings("unchecked")
	private List<AjaxAccessBean> parseAjaxBean(File file) throws Exception {
		Digester d = new Digester();
		d.setValidating(false);
		// 不解析外部实体
		d.setFeature("http://xml.org/sax/features/external-general-entities", false);
		d.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The list pushed here sits at the bottom of the stack, and parse returns it. Each bean is
		// added to it through add, and each operation goes to its bean through addOperation.
		d.push(new ArrayList<AjaxAccessBean>());
		d.addSetProperties("beans");
		d.addObjectCreate("beans/bean", AjaxAccessBean.class);
		d.addBeanPropertySetter("beans/bean/serviceName");
		d.addObjectCreate("beans/bean/operations/op", AjaxOperation.class);
		d.addBeanPropertySetter("beans/bean/operations/op", "name");
		d.addBeanPropertySetter("beans/bean/operations/op/alias");
		d.addSetNext("beans/bean/operations/op", "addOperation");
		d.addSetNext("beans/bean", "add");
		return (List<AjaxAccessBean>)d.parse(file);
	}
	
}
