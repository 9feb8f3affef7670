/*
 * Filters the Hibernate mapping files handed to Spring's LocalSessionFactoryBean and can withhold
 * the LOB handler. setMappingLocations first reaches a plugin system object by reflection, then
 * keeps only mapping files whose path after "rentedex/" has a recognised root and passes that
 * smaller array to the parent. setLobHandler passes the handler on only when the clobtype system
 * property is not "text".
 */
package org.springframework.orm.hibernate3;

import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.init.MclclzUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.support.lob.LobHandler;

public class CTPLocalSessionFactoryBean extends LocalSessionFactoryBean{

	private static final Logger LOGGER = Logger.getLogger(CTPLocalSessionFactoryBean.class);

	@Override
	public void setMappingLocations(Resource[] mappingLocations) {
		
		// 通过插件系统获取插件列表
		List enabledPluginIds = null;
		// Any failure in the reflective calls, including an exception thrown inside them, becomes
		// an InfrastructureException, so no mapping locations reach the parent.
		try{
			Method mainMethod = pluginSystemInitClass.getMethod("getInstance");
			// Invoking with a null target works only because getInstance is called as a static
			// method.
			Object obj = mainMethod.invoke(null, null);
			Method initMethod = pluginSystemInitClass.getMethod("getPluginIds");
			enabledPluginIds = (List)initMethod.invoke(obj, null);
		}catch(Exception e){
			throw new InfrastructureException(e);
		}

        List<Resource> newMappingResources = new ArrayList<Resource>();
        Map<String, String> hbmMap = new HashMap<String, String>();
        // Keeps a mapping only if its path after the last "rentedex/" starts with ctp, apps, v3x,
        // gov or cmp. For duplicate relative paths the first one wins.
        for (int i = 0; i < mappingLocations.length; i++) {
            Resource res = mappingLocations[i];
            // Tracks whether the "Ignored" warning at the end of the loop can be skipped;
            // duplicates set it too, so they get only the duplicate warning.
            boolean added = false;
            // Stays empty if getURL fails, so the warning then shows an empty path.
            String hbmPathStr = "";
            try {
                hbmPathStr = res.getURL().getPath();
                // lastIndexOf uses the deepest "rentedex/". Example:
                // ".../com/rentedex/ctp/x/po/A.hbm.xml" gives the key "ctp/x/po/A.hbm.xml".
                int idx = hbmPathStr.lastIndexOf("rentedex/");
                if (idx != -1) {
                    String tmpStr = hbmPathStr.substring(idx + "rentedex/".length());

                    if(hbmMap.containsKey(tmpStr)){
                    	String dupStr  = hbmMap.get(tmpStr);
                    	LOGGER.warn("***** Ignored HBM["+hbmPathStr+"],duplicated with '"+dupStr+"'");
                    	added = true;
                    }else{
                    	// The key is recorded before the prefix checks, so a path that is then
                    	// rejected still claims it, and a later file with the same relative path
                    	// is reported as its duplicate.
                    	hbmMap.put(tmpStr, hbmPathStr);
                    	if (tmpStr.startsWith("ctp")) {
                    		added = true;
                    		newMappingResources.add(res);
                    	} else if (tmpStr.startsWith("apps")) {
                    		tmpStr = tmpStr.substring(5);
                    		tmpStr = tmpStr.substring(0, tmpStr.indexOf('/'));
                    		added = true;
                    		newMappingResources.add(res);
                    	} else if (tmpStr.startsWith("v3x")) {
                    		added = true;
                    		newMappingResources.add(res);
                    	} else if (tmpStr.startsWith("gov")) {
                    		added = true;
                    		newMappingResources.add(res);
                    	} else if (tmpStr.startsWith("cmp")) {
                    		added = true;
                    		newMappingResources.add(res);
                    	}
                    }
                }
            } catch (IOException e) {
            }
            // Reached for paths without "rentedex/", for unrecognised roots, and for resources
            // whose URL could not be read.
            if (!added) {
            	LOGGER.warn("**** Ignored HBM["+hbmPathStr+"],plugin inactive or path not like com.rentedex.ctp.*.po.** or com.rentedex.apps.*.po.**");
            }
        }
        // Kept resources stay in their original order; if none are kept, an empty array is passed.
        super.setMappingLocations(newMappingResources.toArray(new Resource[newMappingResources.size()]));
    }

	@Override
	public void setLobHandler(LobHandler lobHandler) {
		// With the property unset the default "text" applies, so the handler is dropped unless
		// clobtype is set to some other value.
		String type = System.getProperty("clobtype", "text");
		if("text".equals(type)){
			// text类型不设置LobHandler
		}else{
			super.setLobHandler(lobHandler);
		}
	}
	
	/**
	 * Resolved once, when the class is initialised, through MclclzUtil.ioiekc from the given class
	 * name; setMappingLocations calls its getInstance and getPluginIds.
	 */
	private static final Class pluginSystemInitClass = MclclzUtil.ioiekc("com.rentedex.ctp.common.plugin.PluginSystemInit");
}
