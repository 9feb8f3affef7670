/*
 * Loads "product"-level resources from the cfghome folder of the current product edition, with
 * plugin ids taken from the export files' folder names.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.file.model.CtpLocalFile;

import java.io.File;
import java.util.Locale;

public class ProductLoader  extends Loader{

	private static final String LEVEL_TYPE = "product";
	
	/**
     * 加载资源
     */
	@Override
    public void loadResource(Locale locale){
        // A null pluginId makes each export file's folder name serve as its plugin id.
        super.loadI18nResources(LEVEL_TYPE, locale,new CtpLocalFile(AppContext.getCfgHome()), null);
    }

	@Override
	protected CtpLocalFile getI18nBase(CtpLocalFile i18nBase) {
		ProductEditionEnum productEditionEnum = ProductEditionEnum.getCurrentProductEditionEnum();
		String version = productEditionEnum.getValue();
		// Resolves to cfgHome/i18nPoductLine/<edition value> for the running edition.
		return new CtpLocalFile(i18nBase, File.separator + "i18nPoductLine" + File.separator + version);
	}
	

	

 
}
