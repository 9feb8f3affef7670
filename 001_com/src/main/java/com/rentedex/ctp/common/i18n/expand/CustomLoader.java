/*
 * Wraps another Loader so that message entries found in the i18n folder of the shared partition
 * folder are loaded after the wrapped loader's entries and merged over them, at level type custom.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 共享目录自定义资源加载
 */
public class CustomLoader extends Loader {
	private static final Log log = CtpLogFactory.getLog(CustomLoader.class);
	private Loader loader;
	private static final String LEVEL_TYPE="custom";

	/**
	 * Adopts the map returned by the wrapped loader's getResourceMap, so custom entries land in
	 * the same map.
	 */
	public CustomLoader(Loader loader){
		this.loader=loader;
		this.setResourceMap(loader.getResourceMap());
	}

	/**
	 * Runs only when the i18n directory under the shared folder exists. Entries are collected in a
	 * separate map and copied in with putAll, which replaces any entries with the same key. If the
	 * shared folder cannot be resolved, the error is logged and the step is skipped.
	 */
	public void process(){
		try {
			File levelFile=this.getI18nBase(new File(SystemEnvironment.getPartitionPublicFolder()));
			if(levelFile!=null && levelFile.exists() && levelFile.isDirectory() ){
				Map<String, ResourceInfo> resMap = new HashMap<String, ResourceInfo>();
				this.loadI18nResources(LEVEL_TYPE,new File(SystemEnvironment.getPartitionPublicFolder()),resMap,null);

				if(!resMap.isEmpty()){
					this.getResourceMap().putAll(resMap);
				}
			}

		} catch (BusinessException e) {
			log.error("获取共享目录位置出错" + e.getMessage());
		}



	}

	@Override
	public void loadResource() {
		// The wrapped load runs first, so the custom entries are merged on top of what it loaded.
		loader.loadResource();
		this.process();
	}

	@Override
	protected File getI18nBase(File i18nBase) {
		return new File(i18nBase, "i18n" + File.separator);
	}

}
