/*
 * Adds product-line resources on top of another Loader. loadResource first runs the wrapped loader
 * and then scans i18nPoductLine/<edition value> under the config home. The entries found there are
 * copied into the same map the wrapped loader fills, so for a shared key the product value
 * overwrites the earlier one.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class ProductLoader extends Loader {
    private static final Log log = CtpLogFactory.getLog(ProductLoader.class);
    private Loader loader;
    private static final String LEVEL_TYPE = "product";

    public ProductLoader(Loader loader) {
        this.loader = loader;
        // getResourceMap returns the field itself, so this loader and the wrapped loader write to
        // one map object.
        this.setResourceMap(loader.getResourceMap());
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
        this.setResourceMap(loader.getResourceMap());
    }

    public void process() {
        File levelFile = getI18nBase(AppContext.getCfgHome());
        if (levelFile != null && levelFile.exists() && levelFile.isDirectory()) {
            Map<String, ResourceInfo> resMap = new HashMap<String, ResourceInfo>();
            // This passes the config home rather than levelFile, because loadI18nResources
            // resolves it again through getI18nBase. A null pluginId makes export files group by
            // their parent folder name.
            this.loadI18nResources(LEVEL_TYPE, AppContext.getCfgHome(), resMap, null);
            if (!resMap.isEmpty()) {
                this.getResourceMap().putAll(resMap);
            }
        }
    }

    @Override
    public void loadResource() {
        loader.loadResource();
        this.process();
    }

    @Override
    protected File getI18nBase(File i18nBase) {
        ProductEditionEnum productEditionEnum = ProductEditionEnum.getCurrentProductEditionEnum();
        String version = productEditionEnum.getValue();
        // For an edition value X, this gives <cfgHome>/i18nPoductLine/X.
        return new File(i18nBase, File.separator + "i18nPoductLine" + File.separator + version);
    }

}
