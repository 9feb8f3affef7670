/*
 * Loads the "custom" level of resources for a locale from the partition's public folder, in the
 * i18n subfolder that CustomSaver writes to. If the folder location cannot be resolved, the error
 * is logged and nothing is loaded.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.util.Locale;

import org.apache.commons.logging.Log;

public class CustomLoader extends Loader {
    private static final Log  log        = CtpLogFactory.getLog(CustomLoader.class);
    private static final String levelType  = "custom";
    
    @Override
    public void loadResource(Locale locale) {
        try {
            String filePath = SystemEnvironment.getPartitionPublicFolder();
            CtpLocalFile customFile = new CtpLocalFile(filePath);
            super.loadI18nResources(levelType, locale, customFile, null);
        } catch(BusinessException e) {
            log.error("获取共享目录位置出错" + e.getMessage());
        }

    }
 
    /**
     * Sends the base loader to the i18n subdirectory of the public folder.
     */
    @Override
    protected CtpLocalFile getI18nBase(CtpLocalFile i18nBase){
        return new CtpLocalFile(i18nBase, "i18n" + File.separator);
    }

}
