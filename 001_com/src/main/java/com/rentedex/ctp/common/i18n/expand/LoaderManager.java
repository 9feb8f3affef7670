/*
 * Builds a chain of loaders for one locale: CustomLoader wraps ProductLoader, which wraps the file
 * loader that shares resourceMap and the export collections, and loadResource starts at the
 * outermost loader. After that, JsI18nLoader loads the JavaScript resources.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LoaderManager {


    public static void loadResource(Map<String, ResourceInfo> resourceMap, Locale locale, Set<String> exportJSKeyList, Map<String, List<String>> pluginResourceMap) {
        Loader fileLoader = new FileResourceLoader(resourceMap, locale, exportJSKeyList, pluginResourceMap);
        Loader product = new ProductLoader(fileLoader);
        Loader custom = new CustomLoader(product);
        custom.loadResource();
        Loader jsLoader = new JsI18nLoader(locale);
        jsLoader.loadResource();
    }
}
