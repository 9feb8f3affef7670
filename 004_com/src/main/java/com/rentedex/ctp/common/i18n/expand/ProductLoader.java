/*
 * A chain link that runs the wrapped loader, then treats each subdirectory of
 * i18n/_ctp_i18n/product as a separate product. It appends a dot and the upper-cased directory
 * name to any key lacking that suffix, then merges the result into the shared map. It overrides
 * loadI18nResources and uses the last parameter as the product directory name instead of a plugin
 * id. Because the override has no export step, process reads the product-level export_to_js.xml
 * itself.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.i18n.manager.I18nResourceManager;
import com.rentedex.ctp.common.i18n.manager.I18nResourceManagerImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ProductLoader extends Loader {
	
	private Loader loader;

    public ProductLoader(Loader loader) {
    	this.loader = loader;
    	// Shares the wrapped loader's map, so merged product keys reach the final result.
    	setResourceMap(loader.getResourceMap());
    }
    
    public void process() {
        File levelFile = getI18nBase(AppContext.getCfgHome());
        if (!levelFile.exists() || !levelFile.isDirectory())
        	return;
         
    	File[] files = levelFile.listFiles();
    	// Plain files directly under product are ignored. Only subdirectories count as products.
    	for (File f : files) {
    		if (!f.exists() || !f.isDirectory())
    			continue;
    		
    		String name = f.getName();
    		Map<String, String> m = new HashMap<String, String>();
    		// The directory name selects both the directory to load and the key suffix.
    		loadI18nResources(ResourceConsts.LEVEL_TYPE_PRODUCT, AppContext.getCfgHome(), m, name);
    		// When two products define the same key, the last one merged wins. File.listFiles does
    		// not promise any order.
    		if (!m.isEmpty())
    			getResourceMap().putAll(m);
		}
    	
    	// Only the export file directly under product is read, not one inside each product
    	// directory.
    	File exportJSConfigFile = new File(getI18nBase(AppContext.getCfgHome()), "export_to_js.xml");
    	if(!exportJSConfigFile.exists() || !exportJSConfigFile.isFile()) 
    		return;
    	
    	Properties props = PropertiesLoader.load(exportJSConfigFile);
    	String exportJSCfg = props.getProperty("resKey");
    	if (exportJSCfg == null || "".equals(exportJSCfg))
    		return;
    	
    	// The same |-separated format as in Loader, with each key trimmed.
    	StringTokenizer st = new StringTokenizer(exportJSCfg.trim(), "|");
    	while (st.hasMoreTokens()) {
    		String resKey = st.nextToken().trim();
    		if (!exportJSKeyList.contains(resKey)) {
    			exportJSKeyList.add(resKey);
    		}
    	}
    }

	@Override
	public void loadResource() {
		loader.loadResource();
		process();
	}
	
	@Override
    protected File getI18nBase(File i18nBase) {
        return new File(i18nBase, "i18n/_ctp_i18n/product");
    }
    
    /**
     * Directory of one product, for example product/crm for a directory named crm.
     */
    protected File getI18nBase(File i18nBase, String fileName) {
        return new File(i18nBase, "i18n/_ctp_i18n/product/"+fileName);
    }
    
    @Override
    protected void loadI18nResources(String levelType, File i18nBase, Map<String, String> resourceMap, String fileName) {
    	
    	// A directory named crm gives the suffix .CRM. fileName must be non-null.
    	String suffix = "." + fileName.toUpperCase();
    	
        File i18nBaseHome = getI18nBase(i18nBase, fileName);
        
        List<String> resources = getResources(i18nBaseHome);
        
        ResourceBundle.Control control = new CTPResourceBundleControl(i18nBaseHome);

        for (int j = 0; j < resources.size(); j++)
        {
            String baseName = (String)resources.get(j);

            ResourceBundle b = ResourceBundle.getBundle(baseName, locale, control);
            
            Iterator<String> resourceIte = b.keySet().iterator();
            while (resourceIte.hasNext()) {
                String bundleKey = resourceIte.next();
                String resourceKey = bundleKey;
                // The suffix may appear anywhere in the key, so a.CRM.title stays as it is while
                // title becomes title.CRM. The match is case-sensitive, so a.crm becomes
                // a.crm.CRM.
                if(resourceKey.lastIndexOf(suffix) < 0) {
                	resourceKey += suffix;
                }
                if(resourceMap.containsKey(resourceKey)) {
                	if(log.isInfoEnabled()) {
                		log.info("**** 重复定义资源：" + baseName + "(" + locale + ") -- " + resourceKey);
                	}
                }
                // The value is read with the original key, since the suffixed key does not exist
                // in the bundle.
                String value = b.getString(bundleKey);
                resourceMap.put(resourceKey, value);
                
                String resourceName = control.toResourceName(control.toBundleName(baseName, locale), "properties");
				// The listener receives the suffixed key, the same key stored in the map.
				I18nResourceManager listener = I18nResourceManagerImpl.getInstance();
				// 调用资源加载之后的监听器
				listener.resourceLoaded(locale, levelType, new File(i18nBaseHome,
						resourceName).getPath(), resourceName, resourceKey, value);
            }
        }
    }
}
