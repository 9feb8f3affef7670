/*
 * Routes portal requests to beans looked up in the application context on every call. Portlet data
 * and counts go to the BasePortlet bean whose getId equals the "portletBeanId" parameter. Quick
 * workitem completion and collaboration lookups go to the DeskCollaborationProcessManager whose
 * comma-separated app list contains the name of the ApplicationCategoryEnum at the ordinal given
 * in "app". getData also checks plugin and resource-code permission on the layout and localizes
 * its display name before returning it.
 */
package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.portlet.BasePortlet;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.bo.CollaborationInfo;
import com.rentedex.ctp.util.EnumUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Title: 接口跳转实现类
 */
public class PortletManagerImpl implements PortletManager {

    private static final Log    log = LogFactory.getLog(PortletManagerImpl.class);

    public CustomizeManager customizeManager;

    public void setCustomizeManager(CustomizeManager customizeManager) {
        this.customizeManager = customizeManager;
    }

    /**
     * Returns null when no bean matches, when every matching bean refuses the portletId, when a
     * bean returns a null layout (logged, and the search stops there), or when the permission
     * checks fail. A matching bean that refuses the portletId or fails the checks does not end the
     * loop, so another bean with the same id may still answer.
     */
    @Override
    public ImagePortletLayout getData(Map params) throws BusinessException {
        String portletBeanId = (String) params.get("portletBeanId");
        String portletId = (String) params.get("portletId");
        Map<String, BasePortlet> portletCreaters = AppContext.getBeansOfType(BasePortlet.class);
        if (portletCreaters != null && portletCreaters.size() > 0) {
            for (Map.Entry<String, BasePortlet> entry : portletCreaters.entrySet()) {
                BasePortlet portletCreater = entry.getValue();
                String beanId = portletCreater.getId();
                if (beanId.equals(portletBeanId) && portletCreater.isAllowDataUsed(portletId)) {
                    ImagePortletLayout layout = portletCreater.getPortlet(portletId);
                    if (layout == null) {
                        log.error("Portlet 数据获取失败，PortletCreater:" + portletCreater.getId() + " \t PortletId:"
                                + portletId);
                        return null;
                    }
                    String resourceCode = layout.getResourceCode();
                    /**
                     * 如果获取到的图标数据还有插件id的限制 则需要验证权限，字段有可能没有数据。
                     */
                    String pluginId = layout.getPluginId();
                    if (Strings.isBlank(pluginId) || AppContext.hasPlugin(pluginId)) {
                        // 没有pluginId 或者插件存在 继续执行
                        if (Strings.isBlank(resourceCode) || AppContext.hasResourceCode(resourceCode)
                                || AppContext.isAdministrator()) {
                            // 如果用户有权限并且资源直接可以点进去
                            if (Strings.isNotBlank(layout.getDisplayName())) {
                                // The display name is treated as a resource key, and the localized
                                // text is set on the layout object the bean returned.
                                layout.setDisplayName(ResourceUtil.getString(layout.getDisplayName()));
                            }
                            return layout;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike getData, the first bean whose id matches answers, with no isAllowDataUsed or
     * permission check; -1 means no bean has the given id.
     */
    @Override
    public int getDataCount(Map params) throws BusinessException {
        String portletBeanId = (String) params.get("portletBeanId");
        String portletId = (String) params.get("portletId");
        Map<String, BasePortlet> portletCreaters = AppContext.getBeansOfType(BasePortlet.class);
        if (portletCreaters != null && portletCreaters.size() > 0) {
            for (Map.Entry<String, BasePortlet> entry : portletCreaters.entrySet()) {
                BasePortlet portletCreater = entry.getValue();
                String beanId = portletCreater.getId();
                if (beanId.equals(portletBeanId)) {
                    return portletCreater.getDataCount(portletId);
                }
            }
        }
        return -1;
    }

    @Override
    public void finishWorkitemQuick(Map<String, String> param) throws BusinessException {
        String app = param.get("app");
        // "app" must be a numeric string, or Integer.valueOf throws NumberFormatException, null
        // included; when no manager handles the app the call does nothing.
        DeskCollaborationProcessManager processManager = getApplicationProcessManager(Integer.valueOf(app));
        if (processManager != null) {
            processManager.finishWorkitemQuick(param);
        }
    }

    @Override
    public CollaborationInfo getCollaboration(Map<String, String> param) throws BusinessException {
        String app = param.get("app");
        DeskCollaborationProcessManager processManager = getApplicationProcessManager(Integer.valueOf(app));
        if (processManager != null) {
            // Null is returned instead when no manager handles the app.
            return processManager.getCollaboration(param);
        }
        return null;
    }

    /**
     * Returns the first bean in iteration order whose getApp list holds the enum name exactly;
     * entries are not trimmed, so "A, B" matches A but not B.
     */
    private DeskCollaborationProcessManager getApplicationProcessManager(Integer app) throws BusinessException {
        ApplicationCategoryEnum appEnum = EnumUtil.getEnumByOrdinal(ApplicationCategoryEnum.class, app);
        Map<String, DeskCollaborationProcessManager> processManagers = AppContext.getBeansOfType(DeskCollaborationProcessManager.class);
        if (processManagers != null && processManagers.size() > 0) {
            for (Map.Entry<String, DeskCollaborationProcessManager> processManagerEntry : processManagers.entrySet()) {
                DeskCollaborationProcessManager processManager = processManagerEntry.getValue();
                String _app = processManager.getApp();
                if (Strings.isNotBlank(_app)) {
                    String[] _apps = _app.split(",");
                    for (String _ap : _apps) {
                        if (appEnum.name().equals(_ap)) {
                            return processManager;
                        }
                    }
                }
            }
        }
        return null;
    }
}
