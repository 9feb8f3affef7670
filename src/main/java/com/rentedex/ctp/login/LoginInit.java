/*
 * Builds three maps of login extension beans (authentications, interceptors and ActiveX beans),
 * keyed by String, when the system initializes. It first points the extension loader at the config
 * home directory, then fills each map in turn: it reads the configured beans of that type and
 * keeps the map the loader returns for them. The getters expose the maps, which stay null until
 * their fill method runs.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class LoginInit extends AbstractSystemInitializer {  
    private static final Logger   LOGGER           = Logger.getLogger(LoginInit.class);

    private Map<String, LoginAuthentication> loginAuthentications;
    
    private Map<String, LoginInterceptor> loginIntercepters;
    
    private Map<String, LoginActiveX> loginActiveXes;

    //Login扩展包加载类
    private LoginExtensionBeanLoader loader;
    
    @Override
    public void initialize() {
        // The loader must be set here, before the fill calls, because each fill method
        // dereferences it.
        this.loader = LoginExtensionBeanLoader.getInstance();
        try {
            // A failed loader init is only logged, and the fill methods below still run against
            // the loader.
            this.loader.init(AppContext.getCfgHome().getAbsolutePath());
        } catch (Exception e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        }
        
        // Each fill first reads the configured beans, then keeps the map the loader returns for
        // them.
        fillLoginAuthentication();
        fillLoginInterceptor();
        fillLoginActiveX();
        
        // The logging reads all three maps, so it must come after all three fills.
        if (LOGGER.isInfoEnabled()) {
            // Only runs when info logging is on, so the loaded keys are reported without affecting
            // how the maps are built.
            Iterator<String> ite = this.loginAuthentications.keySet().iterator();
            while(ite.hasNext()){
                String key = ite.next();
                LOGGER.info("加载LoginAuthentication["+key+"]");
            }
            
            ite = this.loginIntercepters.keySet().iterator();
            while(ite.hasNext()){
                String key = ite.next();
                LOGGER.info("加载LoginIntercepter["+key+"]");
            }
            
            ite = this.loginActiveXes.keySet().iterator();
            while(ite.hasNext()){
                String key = ite.next();
                LOGGER.info("加载loginActiveX["+key+"]");
            }
        }
    }

    /**
     * Returns the field itself, so a later fill that reassigns the field leaves callers holding
     * the earlier map.
     */
    public Map<String, LoginAuthentication> getLoginAuthentications() {
        return loginAuthentications;
    }

    public Map<String, LoginInterceptor> getLoginIntercepters() {
        return loginIntercepters;
    }

    public Map<String, LoginActiveX> getLoginActiveXes() {
        return loginActiveXes;
    }

    /**
     * 初始化Springbean，加载LoginAuthentication配置的bean。
     */
    public void fillLoginAuthentication() {
        // The first assignment only supplies the input for the loader call; the field ends up
        // holding the loader's result.
        this.loginAuthentications = SystemProperties.getBeansOfTypeAndSysConfig(LoginAuthentication.class, SystemProperties.CONFIG_LOGIN_AUTHENTICATION);
        this.loginAuthentications = this.loader.getLoginAuthentications(this.loginAuthentications, LoginAuthentication.class);
    }
    
    /**
     * Unlike fillLoginAuthentication, this method and fillLoginActiveX carry the annotation, each
     * naming the interface whose map it rebuilds.
     */
    @RefreshInterfacesAfterUpdate(inface=LoginInterceptor.class)
    public void fillLoginInterceptor() {
        this.loginIntercepters = SystemProperties.getBeansOfTypeAndSysConfig(LoginInterceptor.class, SystemProperties.CONFIG_LOGIN_INTERCEPTER);
        // The same loader method serves interceptors and ActiveX beans, with the class argument
        // selecting the type.
        this.loginIntercepters = this.loader.getLoginAuthentications(this.loginIntercepters, LoginInterceptor.class);
    }
    
    @RefreshInterfacesAfterUpdate(inface=LoginActiveX.class)
    public void fillLoginActiveX() {
        this.loginActiveXes = SystemProperties.getBeansOfTypeAndSysConfig(LoginActiveX.class, SystemProperties.CONFIG_LOGIN_ACTIVEX);
        // The raw configured map is replaced, so the field ends up holding whatever the loader
        // returns for the ActiveX type.
        this.loginActiveXes = this.loader.getLoginAuthentications(this.loginActiveXes, LoginActiveX.class);
    }
}
