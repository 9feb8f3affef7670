/*
 * Imports the business package files bundled with the application and grants their menus to the
 * account, once per installation, when the server starts and "system.ProductId" is "12". Each file
 * in apps_res/form/resource_biz_12 under the application folder is imported, its form state is
 * set, its menu is granted to the account entity, and the file is renamed with an "_imported"
 * suffix. During the loop the thread runs as a fixed member instead of the current user, who is
 * restored in a finally block. A config item written at the end stops later starts from repeating
 * the import.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.modules.business.BizConfigBean;
import com.rentedex.ctp.form.modules.business.BizDataManager;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.RoleManager;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;

import java.io.File;
import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 表单业务蛋数据：导入表单业务蛋后角色是无权限的，需后台导入并赋角色权限。
 * 服务器启动时，若尚未预置（无对应配置项），则导入资源目录下的业务包并授权给单位。
 */
public class BizImportInitializer extends AbstractSystemInitializer {

	private static final Log LOGGER = CtpLogFactory.getLog(BizImportInitializer.class);
	private BizDataManager bizDataManager;
	private BusinessManager businessManager;
	private PrivilegeMenuManager privilegeMenuManager;
	private RoleManager roleManager;
	private OrgManager orgManager;
	private ConfigManager configManager;

	public void setBizDataManager(BizDataManager bizDataManager) {
		this.bizDataManager = bizDataManager;
	}

	public void setBusinessManager(BusinessManager businessManager) {
		this.businessManager = businessManager;
	}

	public void setPrivilegeMenuManager(PrivilegeMenuManager privilegeMenuManager) {
		this.privilegeMenuManager = privilegeMenuManager;
	}

	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

  /**
   * Every exception from the import is caught and logged here, so a failed import never stops
   * startup.
   */
  public void initialize() {
    try {
      String productId = SystemProperties.getInstance().getProperty("system.ProductId");
      if ("12".equals(productId))
        initFormBiz4A6p();
    } catch (Exception e) {
      LOGGER.error("预置A6+业务蛋出错：" + e.getMessage(), e);
    }
  }

  private void initFormBiz4A6p() throws Exception {
    String configCategory = "form_biz4A6P";
    String configItem = "prefabricated_biz4A6P";
    boolean hasPrepareData = false;
    // The item in category form_biz4A6P is a done marker: if it exists, the method returns before
    // any member lookup or file work.
    ConfigItem item = this.configManager.getConfigItem(configCategory, configItem);
    if (item != null) {
      LOGGER.info("已经为A6+预制业务蛋");
      hasPrepareData = true;
    }

    if (hasPrepareData) {
      return;
    }

    // If this member is not found, the method returns before writing the marker, so the next start
    // checks again.
    V3xOrgMember member = this.orgManager.getMemberById(-7242095472026563161L);
    if (member == null) {
      return;
    }

    String importTag = "_imported";

    String folderPath = SystemEnvironment.getApplicationFolder() + File.separator + "apps_res" + File.separator + 
      "form" + File.separator + "resource_biz_12" + File.separator;
    File folder = new File(folderPath);

    // Authorization string of the form "Account|<account id>". It is passed to the role grant and
    // also stored, with its display text, on each imported config bean.
    String authVal = OrgConstants.ORGENT_TYPE.Account.name() + "|" + OrgConstants.ACCOUNTID;

    if (folder.exists()) {
      File[] files = folder.listFiles();

      if (files.length > 0) {
        // The current user is saved and their session attribute removed, so that trigger actions
        // during the import run as the member set on the next line.
        User oldUser = AppContext.getCurrentUser();
        if (null != oldUser) {
          AppContext.removeSessionArrribute("SESSION_CONTEXT_USERINFO_KEY");
        }
        FormTriggerUtil.addCurrentUser4TriggerAction(-7242095472026563161L);
        "true".equals(String.valueOf(AppContext.getThreadContext("isImpBiz")));
        try {

        for (File f : files) {
          if ((!f.exists()) || (!f.isFile())) {
            continue;
          }

          String fname = f.getName();

          // A name containing "_imported" marks a file handled on an earlier start, for example
          // "crm_imported.biz", so it is not imported twice.
          if (fname.contains(importTag))
          {
            continue;
          }
          try
          {
            Map resultM = this.bizDataManager.importBiz(f);

            this.bizDataManager.doUpdateFormBeanState((String)resultM.get("bizId"), "2");
            BizConfigBean bizConfigBean = this.businessManager.findBizConfigById(Long.valueOf((String)resultM.get("bizId")));

            this.roleManager.batchRole2EntityToEntAccount(bizConfigBean.getMenuId(), authVal);
            bizConfigBean.setAuthValue(authVal);
            bizConfigBean.setAuthText(Functions.showOrgEntities(authVal, ","));

            String pFolderPath = f.getParent();
            // Only the text before the first dot is kept, so "crm.v2.biz" becomes
            // "crm_imported.biz" in the same folder.
            File nFile = new File(pFolderPath + File.separator + fname.split("[.]")[0] + importTag + ".biz");
            f.renameTo(nFile);

          }
          catch (BusinessException e)
          {
            // A BusinessException or BizException skips only this file, which keeps its original
            // name; the loop goes on with the next file.
            LOGGER.error(e.getMessage(), e);
          } catch (BizException e) {
            LOGGER.error(e.getMessage(), e);
          }
        }
        // Menu privileges are refreshed once, after all files have been processed.
        this.privilegeMenuManager.updateBiz();
        } finally {
        // These steps run even if the loop throws, so the thread never keeps the substituted user;
        // the saved user is put back into the thread context.
        AppContext.removeThreadContext("isImpBiz");
        AppContext.removeSessionArrribute("SESSION_CONTEXT_USERINFO_KEY");
        if (null != oldUser)
          AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", oldUser);
        }
      }
    }
    // The marker is written whenever the member exists, even if the folder is missing or some
    // files failed, so the import is attempted only once.
    Timestamp stamp = new Timestamp(System.currentTimeMillis());
    item = new ConfigItem();
    item.setNewId();
    item.setConfigCategory(configCategory);
    item.setConfigItem(configItem);
    item.setConfigValue("");
    item.setCreateDate(stamp);
    item.setModifyDate(stamp);
    this.configManager.addConfigItem(item);
  }

	public void destroy() {
	}
	public int getSortOrder() {
		return 1;
	}

	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}


}
