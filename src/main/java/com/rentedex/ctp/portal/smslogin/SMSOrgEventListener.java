/*
 * Reacts to UpdateMemberEvent. When the acting user is an administrator of the current account and
 * the member's phone number changed, it writes "false" to the member's "smsLoginEnabled" customize
 * row, updating the row or creating it. It then records an SmsLogin_Disable app log entry naming
 * the member. Its managers are injected through the setters.
 */
package com.rentedex.ctp.portal.smslogin;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.event.UpdateMemberEvent;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.util.Date;

public class SMSOrgEventListener {
    private OrgManager orgManager;
    private AppLogManager appLogManager;
    private CustomizeManager customizeManager;

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    public void setCustomizeManager(CustomizeManager customizeManager) {
        this.customizeManager = customizeManager;
    }

    /**
     * 更新成员事件引导方法
     *
     * @param evt UpdateMemberEvent
     * @throws Exception
     */
    @ListenEvent(event = UpdateMemberEvent.class)
    public void onUpdateMember(UpdateMemberEvent evt) throws Exception {
        long currentAccountId = AppContext.currentAccountId();
        long currentUserId = AppContext.currentUserId();
        V3xOrgMember oldMember = evt.getOldMember();

        V3xOrgMember newMember = evt.getMember();
        // Edits made by non-administrators leave the SMS login setting untouched.
        if (orgManager.isAdministratorById(currentUserId, currentAccountId)) {// 管理员才能操作关闭手机号登录
            // 修改成员时如果是修改了成员的telNumber，将成员的手机号登陆关闭操作
            String oldTelNumber = oldMember.getTelNumber();
            // Null numbers are normalised to "" so the comparison below cannot throw and treats
            // null and empty as the same.
            oldTelNumber = oldTelNumber == null ? "" : oldTelNumber;
            String newTelNumber = newMember.getTelNumber();
            newTelNumber = newTelNumber == null ? "" : newTelNumber;
            // && binds tighter than ||, and after normalisation the first operand implies the
            // second. The condition therefore comes down to the two numbers differing: "A" to ""
            // triggers it, while null to "" does not.
            if (Strings.isNotBlank(oldTelNumber) && Strings.isBlank(newTelNumber) || !oldTelNumber.equals(newTelNumber)) {// 原手机号码和修改后的号码不一致
                User user = AppContext.getCurrentUser();
                CtpCustomize ctpCustomize;
                // The lookup uses the old member's id, while a newly created row takes newMember's
                // id.
                ctpCustomize = customizeManager.getCustomizeInfo(oldMember.getId(), "smsLoginEnabled");
                if (ctpCustomize != null) {
                    ctpCustomize.setCkey("smsLoginEnabled");
                    ctpCustomize.setCvalue("false");
                    customizeManager.updateCustomize(ctpCustomize);// 如果用户在个人设置里已经开启了启用短信登录，则关闭，
                } else {
                    ctpCustomize = new CtpCustomize();
                    ctpCustomize.setCkey("smsLoginEnabled");
                    ctpCustomize.setCvalue("false");
                    // Only the new row gets a fresh id and an update date; an existing row keeps
                    // its stored dates.
                    ctpCustomize.setNewId();
                    ctpCustomize.setUserId(newMember.getId());
                    ctpCustomize.setUpdateDate(new Date());
                    customizeManager.saveCustomize(ctpCustomize);
                }
                // Logged on both paths, with the administrator as actor and the member's new name
                // as the parameter.
                appLogManager.insertLog(user, AppLogAction.SmsLogin_Disable, new String[]{newMember.getName()});
            }
        }
    }
}
