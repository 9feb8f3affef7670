/*
 * Loads Ajax whitelist definitions at startup. It reads each file under the config home's ajax
 * directory whose name ends in "xml" and parses it with Digester into AjaxAccessBean objects. All
 * of them go to the shared ajaxAccessInterceptor bean, which then writes the stub script. A file
 * that fails to parse is logged and skipped, and MenuManagerImpl.init runs whether or not the
 * directory exists.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.menu.manager.MenuManagerImpl;

import common.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;

/**
 * Ajax接口初始化类
 * 
 */
public class AjaxInitializer extends AbstractSystemInitializer {
	private static final Logger logger = Logger
			.getLogger(AjaxInitializer.class);

	@Override
	public void destroy() {

	}

	@Override
	public void initialize() {
		File dir = new File(AppContext.getCfgHome().getAbsolutePath()
				+ "/ajax/");
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith("xml");
				}
			});

			AjaxAccessInterceptor interceptor = (AjaxAccessInterceptor) AppContext
					.getBean("ajaxAccessInterceptor");
			List<AjaxAccessBean> beans = new ArrayList<AjaxAccessBean>();
			for (File file : files) {
				try {
					beans.addAll(parseAjaxBean(file));
				} catch (Exception e) {
					logger.error(e.getLocalizedMessage(), e);
				}
			}

			interceptor.init(beans);
			interceptor.generateStub();
		}
		MenuManagerImpl.init();
	}

	private List<AjaxAccessBean> parseAjaxBean(File file) throws Exception {
		// The pushed list is the root that parse returns. Each bean element becomes an
		// AjaxAccessBean with serviceName taken from its child. Each op becomes an AjaxOperation
		// named by its body text, with alias from its child, and is attached through addOperation.
		// Each bean is then added to the list.
		Digester d = new Digester();
		d.setValidating(false);
		d.push(new ArrayList<AjaxAccessBean>());
		d.addSetProperties("beans");
		d.addObjectCreate("beans/bean", AjaxAccessBean.class);
		d.addBeanPropertySetter("beans/bean/serviceName");
		d.addObjectCreate("beans/bean/operations/op", AjaxOperation.class);
		d.addBeanPropertySetter("beans/bean/operations/op", "name");
		d.addBeanPropertySetter("beans/bean/operations/op/alias");
		d.addSetNext("beans/bean/operations/op", "addOperation");
		d.addSetNext("beans/bean", "add");

		return (List<AjaxAccessBean>) d.parse(file);
	}
}
