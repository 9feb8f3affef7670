/*
 * Looks up the template cache manager bean from the application context and runs its initialize
 * step during system start. A BusinessException is logged instead of rethrown, so startup goes on.
 * destroy does nothing.
 */
package com.rentedex.ctp.common.template.systeminitializer;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.manager.TemplateCacheManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 初始化调用
 *
 */
public class TemplateSystemInitializer extends AbstractSystemInitializer {
    private static Log LOGGER         = LogFactory.getLog(TemplateSystemInitializer.class);

    @Override
    public void initialize() {
    	TemplateCacheManager templateCacheManager = (TemplateCacheManager)AppContext.getBean("templateCacheManager");
    	try{
    		templateCacheManager.initialize();
    	}catch(BusinessException e){
    		LOGGER.error("",e);
    	}
    }

    @Override
    public void destroy() {
    }

    @Override
    public int getSortOrder() {
        // Fixed ordering value reported to the initializer framework; its effect depends on how
        // the caller sorts initializers.
        return -2;
    }
}
