package com.rentedex.ctp.menu.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.MenuManager;
import com.rentedex.ctp.util.json.JSONUtil;

/**
 * The menus granted to the administrators' roles (system, group and unit administrator), read at
 * the start as JSON text: {role name: [{id, name, url, parentId}, ...]}.
 */
public class AdminMenuManagerImpl implements AdminMenuManager {

    private static final Log LOG = LogFactory.getLog(AdminMenuManagerImpl.class);

    private static final OrgConstants.Role_NAME[] ADMIN_ROLES = { OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin, OrgConstants.Role_NAME.AccountAdministrator };

    private OrgManager orgManager;

    /** the privilege system's menus of roles (bean menuManager) */
    private MenuManager menuManager;

    private volatile String menus;

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setMenuManager(MenuManager menuManager) {
        this.menuManager = menuManager;
    }

    @Override
    public void init() {
        try {
            menus = load();
        } catch (BusinessException e) {
            LOG.error("管理员菜单加载出错", e);
        }
    }

    @Override
    public String getMenus() throws BusinessException {
        if (menus == null) {
            menus = load();
        }
        return menus;
    }

    private String load() throws BusinessException {
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<String, List<Map<String, Object>>>();
        for (OrgConstants.Role_NAME roleName : ADMIN_ROLES) {
            V3xOrgRole role = orgManager.getRoleByName(roleName.name(), OrgConstants.GROUPID);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            if (role != null) {
                for (PrivMenuBO m : menuManager.getListByRole(new Long[] { role.getId() })) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("id", String.valueOf(m.getId()));
                    item.put("name", m.getName());
                    item.put("url", m.getResourceNavurl() != null ? m.getResourceNavurl() : m.getUrl());
                    item.put("parentId", m.getParentId() == null ? null : String.valueOf(m.getParentId()));
                    list.add(item);
                }
            }
            result.put(roleName.name(), list);
        }
        return JSONUtil.toJSONString(result);
    }
}
