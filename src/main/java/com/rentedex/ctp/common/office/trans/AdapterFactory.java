/*
 * Chooses the office-transformation adapter that supplies config, filter and manager, and caches
 * it in a static field. The first getInstance call runs init and logs the chosen class; later
 * calls return the cached adapter. init tries type-and-plugin rules in order, then the
 * officeOnlineTrans.switch property, then the last type rule, and falls back to EmptyAdapter.
 */
package com.rentedex.ctp.common.office.trans;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.office.trans.adapter.OfficeOnlineAdapter;
import com.rentedex.ctp.common.office.trans.adapter.RentedexOpenAdapter;
import com.rentedex.ctp.common.office.trans.adapter.StaticFileAdapter;
import com.rentedex.ctp.common.office.trans.manager.OfficeTransManager;

import org.apache.commons.logging.Log;

public abstract class AdapterFactory {
    private static final Log LOG          = CtpLogFactory.getLog(AdapterFactory.class);
    private static AdapterFactory          instance;
    
    /**
     * 获取设置
     */
    abstract public Config getConfig();
    /**
     * 获取过滤器
     */
    abstract public Filter getFilter();
    /**
     * 获取管理器
     */
    abstract public OfficeTransformable getManager();
    
    static public synchronized AdapterFactory getInstance(){
    	if(instance==null){
    		instance = init();
            LOG.info("init officeTrans Adapter OK["+instance.getClass().getName()+"]");
    	}
    	return instance;
    }
    
    private static synchronized AdapterFactory init() {
        OfficeTransManager officeTransManager = (OfficeTransManager)AppContext.getBean("officeTransManager");
        String transType = officeTransManager.getOfficeTransType();
        // This type needs either of the two plugins; with it, StaticFileAdapter is chosen before
        // any other rule.
        if ("yongzhong".equals(transType)
                && (AppContext.hasPlugin("baseOfficeTrans") || AppContext.hasPlugin("yongzhongOfficeTrans"))) {
          return new StaticFileAdapter();
        }
    	//wps要放在OfficeOnline上前面
        if ("wps".equals(transType)
        		&&(AppContext.hasPlugin("baseOfficeTrans") || AppContext.hasPlugin("yongzhongOfficeTrans"))) {
            // This adapter comes from the application context rather than from new; if the bean is
            // null the code logs it and falls through to the later rules.
            AdapterFactory  wpsWebOfficePreviewAdapter=(AdapterFactory)AppContext.getBean("wpsWebOfficePreviewAdapter");
            if(wpsWebOfficePreviewAdapter!=null){
            	return wpsWebOfficePreviewAdapter;
            }
            LOG.info("wpsWebOfficePreviewAdapter is null");
        }
    	// Checked before the last type rule, so with the switch set to "true" an
    	// OfficeOnlineAdapter wins even when the type would have picked RentedexOpenAdapter.
    	String officeSwitch=SystemProperties.getInstance().getProperty("officeOnlineTrans.switch");
    	if("true".equals(officeSwitch)){
    		return new OfficeOnlineAdapter();
    	}
        if ("rentedex".equals(transType)&&AppContext.hasPlugin("rentedexOfficeTrans")) { 
            return new RentedexOpenAdapter();
        }
        
        // Fallback when nothing matches, e.g. an unknown type with the switch off.
        return new EmptyAdapter();
    }
}
