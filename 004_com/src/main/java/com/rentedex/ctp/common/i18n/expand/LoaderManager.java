/*
 * Builds the chain of default and plugin, then common, then product, then custom, and runs it once
 * into resourceMap. Later levels override earlier ones when keys clash.
 */
package com.rentedex.ctp.common.i18n.expand;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LoaderManager {
	
	public static void loadResource(Map<String, String> resourceMap, Locale locale, Set<String> exportJSKeyList) {
		Loader f = new FileResourceLoader(resourceMap, locale, exportJSKeyList);
		Loader comm = new CommonLoader(f);
		Loader product = new ProductLoader(comm);
		Loader custom = new CustomLoader(product);
		// The outermost loader runs each inner loader first through its own loadResource.
		custom.loadResource();
	}

}
