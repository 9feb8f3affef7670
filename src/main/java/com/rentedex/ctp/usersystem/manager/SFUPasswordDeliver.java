/*
 * Copies password changes of two fixed REST accounts into configuration storage. When a
 * ChangePasswordEvent arrives for either login name, the new password is passed through
 * TextEncoder.encode and stored in the sfu_rest_info category under the login name, updating the
 * existing item or creating one. configManager must be injected before any event is handled.
 */
package com.rentedex.ctp.usersystem.manager;

import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.usersystem.event.ChangePasswordEvent;
import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.TextEncoder;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SFU账号密码分发处理
 *
 */
public class SFUPasswordDeliver {
    private static final Log log = LogFactory.getLog(SFUPasswordDeliver.class);
    private ConfigManager configManager;

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @ListenEvent(event = ChangePasswordEvent.class)
    public void onPasswordReset(ChangePasswordEvent event) {
        RestUser user = event.getRestUser();
        // Every other user's password change is ignored here.
        if ("seeyons1".equals(user.getLoginName()) ||
                "seeyonbiinside".equals(user.getLoginName()) ) {
            saveOrUpdate(user.getPassWord(), user.getLoginName());
        }
    }

    private void saveOrUpdate(String passWord, String loginName) {
        // One item per login name within the sfu_rest_info category decides between update and
        // insert.
        ConfigItem configItem = configManager.getConfigItem("sfu_rest_info",loginName);
        if (configItem != null) {
            configItem.setConfigValue(TextEncoder.encode(passWord));
            // Both branches pin the item to organisation account 1 regardless of the user's own
            // account.
            configItem.setOrgAccountId(1L);
            configManager.updateConfigItem(configItem);
        } else {
            ConfigItem item = new ConfigItem();
            // A new item gets its id and creation time here, while the update path keeps the
            // existing ones.
            item.setIdIfNew();
            item.setConfigCategory("sfu_rest_info");
            item.setConfigItem(loginName);
            item.setConfigValue(TextEncoder.encode(passWord));
            Timestamp stamp = new Timestamp(new Date().getTime());
            item.setCreateDate(stamp);
            item.setOrgAccountId(1L);
            configManager.addConfigItem(item);
        }
    }
}
