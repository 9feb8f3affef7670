/*
 * An application log record stating who acted (user, department, account, user type), from which
 * IP, which action in which module, and with up to six text parameters. The constructors fill
 * these fields, derive the module from the action id unless one is given, and pass parameters
 * through setParams, which limits their length and encrypts them before storing. getActionDesc,
 * getActionType and getModuleName build resource keys from the ids, look the text up once and
 * cache it in the matching field. getActionType and getModuleName try the SysMgrResources bundle
 * before ResourceUtil.
 */
package com.rentedex.ctp.common.po.applog;

import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.security.EncryptActionEnum;
import com.rentedex.ctp.security.EncryptCoder;
import com.rentedex.ctp.security.EncryptCoderFactory;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;

public class AppLog extends BasePO implements Serializable {
    private static final Log log = CtpLogFactory.getLog(AppLog.class);
    private static final long serialVersionUID = -11849061388999971L;

    /**
     * Base name of the bundle that getString tries before falling back to ResourceUtil.
     */
    private static final String resource_common_baseName = "com.rentedex.v3x.system.resources.i18n.SysMgrResources";
    public AppLog() {

    }
    /**
     * @return Returns the result.
     */
    public Integer getResult() {
        return result;
    }
    /**
     * @param result The result to set.
     */
    public void setResult(Integer result) {
        this.result = result;
    }
    /**
     * 操作信息.
     */
    private Integer moduleId;
    private Integer actionId;
    private Long actionUserId;
    /**
     * This and actionAccountId start at -1, and the constructors also map a null argument to -1.
     */
    private Long actionDepartmentId = -1L;
    private Long actionAccountId = -1L;
    private String IP;
    private String param0;
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    private Date actionDate;
    private String actionType;
    private String actionDesc;
    private String moduleName;

    // 操作用户类型
    private Integer actionUserType;

    private Integer result;

    public AppLog(Integer pActionId, Long pActionUserId, Long pActionDepartmentId, Long pActionAccountId, String pIP,
            String... params) {
        // Integer division truncates toward zero and keeps the hundreds: action 1203 gives module
        // 1200, and -1203 gives -1200, which the sign flip turns into 1200. pActionId must not be
        // null, since it is unboxed here.
        this.moduleId = pActionId / 100 * 100;
        if (moduleId < 0) {
            moduleId = 0 - moduleId;
        }
        this.actionId = pActionId;
        this.actionDepartmentId = pActionDepartmentId == null ? -1L : pActionDepartmentId;
        this.actionUserId = pActionUserId;
        this.actionAccountId = pActionAccountId == null ? -1L : pActionAccountId;
        this.IP = pIP;
        this.setParams(params);
    }

    public AppLog(Integer pActionId, Long pActionUserId, Long pActionDepartmentId, Long pActionAccountId, String pIP,
            Integer actionUserType, String... params) {
        // Same module derivation as the constructor above; this one also records the acting user
        // type.
        this.moduleId = pActionId / 100 * 100;
        if (moduleId < 0) {
            moduleId = 0 - moduleId;
        }
        this.actionId = pActionId;
        this.actionDepartmentId = pActionDepartmentId == null ? -1L : pActionDepartmentId;
        this.actionUserId = pActionUserId;
        this.actionAccountId = pActionAccountId == null ? -1L : pActionAccountId;
        this.IP = pIP;
        this.actionUserType = actionUserType;
        this.setParams(params);
    }

    public AppLog(Integer pModuleId, Integer pActionId, Long pActionUserId, Long pActionDepartmentId,
            Long pActionAccountId, String pIP, String... params) {
        // The module is taken as given here, with no derivation from the action id.
        this.moduleId = pModuleId;
        this.actionId = pActionId;
        this.actionDepartmentId = pActionDepartmentId == null ? -1L : pActionDepartmentId;
        this.actionUserId = pActionUserId;
        this.actionAccountId = pActionAccountId == null ? -1L : pActionAccountId;
        this.IP = pIP;
        this.setParams(params);
    }

    /**
     * @return Returns the actionAccountId.
     */
    public Long getActionAccountId() {
        return actionAccountId;
    }

    /**
     * @param actionAccountId
     *            The actionAccountId to set.
     */
    public void setActionAccountId(Long actionAccountId) {
        this.actionAccountId = actionAccountId;
    }

    /**
     * @return Returns the actionDate.
     */
    public Date getActionDate() {
        return actionDate;
    }

    /**
     * @param actionDate
     *            The actionDate to set.
     */
    public void setActionDate(Date actionDate) {
        // No constructor sets actionDate, so it stays null until this setter runs.
        this.actionDate = actionDate;
    }

    /**
     * @return Returns the actionId.
     */
    public Integer getActionId() {
        return actionId;
    }

    /**
     * @param actionId
     *            The actionId to set.
     */
    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    /**
     * @return Returns the actionUserId.
     */
    public Long getActionUserId() {
        return actionUserId;
    }

    /**
     * @param actionUserId
     *            The actionUserId to set.
     */
    public void setActionUserId(Long actionUserId) {
        this.actionUserId = actionUserId;
    }

    /**
     * @return Returns the IP.
     */
    public String getIP() {
        return IP;
    }

    /**
     * @param IP
     *            The IP to set.
     */
    public void setIP(String IP) {
        this.IP = IP;
    }

    /**
     * @return Returns the moduleId.
     */
    public Integer getModuleId() {
        return moduleId;
    }

    /**
     * @param moduleId
     *            The moduleId to set.
     */
    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * @return Returns the actionDepartmentId.
     */
    public Long getActionDepartmentId() {
        return actionDepartmentId;
    }

    /**
     * @param actionDepartmentId
     *            The actionDepartmentId to set.
     */
    public void setActionDepartmentId(Long actionDepartmentId) {
        this.actionDepartmentId = actionDepartmentId;
    }

    /**
     * @return Returns param0 to param5, resolved through the resources.
     */
    public String[] getParams() {
        // Always returns six entries in param0 to param5 order: a null param becomes "", and any
        // other passes through ResourceUtil.getString. Example: with only param0 and param2 set,
        // the result is {r0, "", r2, "", "", ""}.
        List<String> params = new ArrayList<String>();
        collectParam(params, param0);
        collectParam(params, param1);
        collectParam(params, param2);
        collectParam(params, param3);
        collectParam(params, param4);
        collectParam(params, param5);
        return params.toArray(new String[params.size()]);
    }

    private void collectParam(List<String> params, String param) {
        if (param != null) {
            params.add(ResourceUtil.getString(param));
        } else {
            params.add("");
        }
    }

    /**
     * @param params
     *            Up to six values for param0 to param5; more are ignored.
     */
    public void setParams(String... params) {
        // A null or empty call changes nothing.
        if(params != null && params.length > 0) {
            try{
                //加密日志内容
                EncryptCoderFactory factory = EncryptCoderFactory.getInstance();
                // Every value is encrypted with the coder registered for ENCRYPT_APP_LOG.
                EncryptCoder encryptCoder = factory.getByEncryptActionEnum(EncryptActionEnum.ENCRYPT_APP_LOG);
                
                String symbol = "...";
                // The cases fall through on purpose. A call with n values sets param(n-1) down to
                // param0, each truncated with "..." to 1000 characters (param4 to 330) and then
                // encrypted. Values beyond the sixth are ignored. Params
                // beyond n keep their earlier values.
                switch(Math.min(params.length, 6)) {
                    case 6:
                        param5 = encryptCoder.encrypt(Strings.getLimitLengthString(params[5],1000,symbol));
                    case 5:
                        param4 = encryptCoder.encrypt(Strings.getLimitLengthString(params[4],330,symbol));
                    case 4:
                        param3 = encryptCoder.encrypt(Strings.getLimitLengthString(params[3],1000,symbol));
                    case 3:
                        param2 = encryptCoder.encrypt(Strings.getLimitLengthString(params[2],1000,symbol));
                    case 2:
                        param1 = encryptCoder.encrypt(Strings.getLimitLengthString(params[1],1000,symbol));
                    case 1:
                        param0 = encryptCoder.encrypt(Strings.getLimitLengthString(params[0],1000,symbol));
                        break;
                }
            }catch(Exception e){
                // An exception stops the fall-through: params already written in this call, which
                // are the higher-numbered ones, keep their new values, and the rest keep their old
                // ones. The error is logged only at debug level and not rethrown.
                if (log.isDebugEnabled()) {
                    log.debug(e.getMessage());
                }
            }
        }
    }

    /**
     * @return Returns the param0.
     */
    public String getParam0() {
        return param0;
    }

    /**
     * @return Returns the param1.
     */
    public String getParam1() {
        return param1;
    }

    /**
     * @return Returns the param2.
     */
    public String getParam2() {
        return param2;
    }

    /**
     * @return Returns the param3.
     */
    public String getParam3() {
        return param3;
    }

    /**
     * @return Returns the param4.
     */
    public String getParam4() {
        return param4;
    }

    /**
     * @return Returns the param5.
     */
    public String getParam5() {
        return param5;
    }

    /**
     * @param params
     *            The param0 to set.
     */
    public void setParam0(String params) {
        this.param0 = params;
    }

    /**
     * @param params
     *            The param1 to set.
     */
    public void setParam1(String params) {
        this.param1 = params;
    }

    /**
     * @param params
     *            The param2 to set.
     */
    public void setParam2(String params) {
        this.param2 = params;
    }

    /**
     * @param params
     *            The param3 to set.
     */
    public void setParam3(String params) {
        this.param3 = params;
    }

    /**
     * @param params
     *            The param4 to set.
     */
    public void setParam4(String params) {
        this.param4 = params;
    }

    /**
     * @param params
     *            The param5 to set.
     */
    public void setParam5(String params) {
        this.param5 = params;
    }

    /**
     * @return Returns the actionDesc.
     */
    public String getActionDesc() {
        if (actionDesc == null) {
            // Built once from "appLog.action." plus the action id, with getParams as arguments,
            // for example "appLog.action.1203". Later changes to actionId or to the params do not
            // refresh the cached text.
            actionDesc = ResourceUtil.getString("appLog.action." + actionId, this.getParams());
        }
        return actionDesc;
    }

    /**
     * @return Returns the actionUserType.
     */
    public Integer getActionUserType() {
        return actionUserType;
    }

    /**
     * @param actionUserType
     *            The actionUserType to set.
     */
    public void setActionUserType(Integer actionUserType) {
        this.actionUserType = actionUserType;
    }

    /**
     * Returns true for the five AppLogAction keys listed; getActionType consults it only when the
     * government-version flag is set.
     */
    private boolean inThis(int actionId) {

        if (actionId == AppLogAction.Organization_UpdateGroupAccount.getKey()) {// 更新集团管理员对单位信息修改
            return true;
        }
        if (actionId == AppLogAction.Organization_UpdateGroupAdminPassword.getKey()) {// 更新集团管理员密码
            return true;
        }
        if (actionId == AppLogAction.Organization_GroupAdminAddCntPost.getKey()) {// 集团管理员新建兼任岗位
            return true;
        }

        if (actionId == AppLogAction.Organization_GroupAdminUpdateCntPost.getKey()) {// 集团管理员修改兼任岗位
            return true;
        }
        if (actionId == AppLogAction.Organization_GroupAdminDeleteCntPost.getKey()) {// 集团管理员删除兼任岗位
            return true;
        }
        return false;
    }

    /**
     * @return Returns the actionType.
     */
    public String getActionType() {
        if (actionType == null) {

            // Example: action 1203 uses the key "appLog.actionType.1203.GOV" when the government
            // flag is on and inThis accepts 1203, and "appLog.actionType.1203" otherwise. The
            // result is cached after the first call.
            if ((Boolean) SysFlag.sys_isGovVer.getFlag() && inThis(actionId)) {
                actionType = this.getString("appLog.actionType." + actionId + ".GOV");
            } else {
                actionType = this.getString("appLog.actionType." + actionId);
            }
        }
        return actionType;
    }

    private String getString(String key) {
        String value = ResourceBundleUtil.getString(resource_common_baseName, key);
        // A bundle lookup that returns the key itself is treated as missing, and ResourceUtil is
        // asked instead.
        if (key.equals(value)) {
            value = ResourceUtil.getString(key);
        }
        return value;
    }

    /**
     * @return Returns the moduleName.
     */
    public String getModuleName() {
        if (moduleName == null) {
            // Module 400 takes ".A6" when the A6 flag is set, and otherwise appends whatever
            // SysFlag.EditionSuffix holds. Module 6000 takes lowercase ".a6" only under the A6
            // flag. Module 600 uses the "appLog.moduleName.new." prefix. Every other module,
            // including 6000 with the flag off, uses "appLog.moduleName." plus the id, for example
            // "appLog.moduleName.1200". The result is cached.
            if (moduleId == 400) {
                if ((Boolean) SysFlag.sys_isA6Ver.getFlag()) {
                    moduleName = this.getString("appLog.moduleName." + moduleId + ".A6");
                } else {
                    moduleName = this.getString("appLog.moduleName." + moduleId + SysFlag.EditionSuffix.getFlag());
                }
            }
            else if(moduleId == 6000&&(Boolean) SysFlag.sys_isA6Ver.getFlag()){
                moduleName = this.getString("appLog.moduleName." + moduleId+".a6");

            } else if (moduleId == 600) {
                moduleName = this.getString("appLog.moduleName.new." + moduleId);
            } else {
                moduleName = this.getString("appLog.moduleName." + moduleId);
            }

        }
        return moduleName;
    }
}
