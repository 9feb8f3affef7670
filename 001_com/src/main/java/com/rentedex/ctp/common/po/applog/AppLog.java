/*
 * Holds one application log record: which action a user performed, from which department, account
 * and IP, plus up to six text parameters. The constructors derive moduleId from actionId and store
 * the parameters through setParams. The display getters then build resource keys from the ids,
 * look them up and cache the text in actionType, actionDesc and moduleName on first call.
 * getActionDesc feeds the parameters, each resolved through ResourceUtil, into the action's
 * message. getActionType and getModuleName choose key variants by SysFlag edition flags.
 */
package com.rentedex.ctp.common.po.applog;

import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日志
 */
public class AppLog extends BasePO implements Serializable {

    private static final long serialVersionUID = -11849061388999971L;

	/**
	 * Bundle searched first by getString; keys it does not contain fall back to ResourceUtil.
	 */
	private static final String resource_common_baseName = "com.rentedex.v3x.system.resources.i18n.SysMgrResources";

    /** 分类ID */
    private Integer moduleId;
    /** 操作ID */
    private Integer actionId;
    /** 操作用户ID */
    private Long actionUserId;
    /** 操作部门ID */
    private Long actionDepartmentId = -1L;
    /** 操作单位ID */
    private Long actionAccountId = -1L;
    /** 操作用户IP地址 */
    private String IP;

    /**
     * Raw parameter text as stored by setParams; getParams resolves each slot only when read, and
     * param0 becomes the first element of that array.
     */
    private String param0;
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    /** 操作时间 */
    private Date actionDate;
    /** 操作所属分类描述 */
    private String actionType;
    /** 操作描述 */
    private String actionDesc;
    /** 模块名 */
    private String moduleName;
    /**
     * Only the second constructor and its setter fill this; otherwise it stays null.
     */
    private Integer actionUserType;

    /**
     * Leaves moduleId and actionId null, so setModuleId must be called before getModuleName, which
     * unboxes moduleId.
     */
    public AppLog() {
    }
    public AppLog(Integer actionId, Long actionUserId, Long actionDepartmentId, Long actionAccountId, String IP, String... params) {
        super();

        // Integer division truncates toward zero and drops the last two digits: actionId 1234
        // gives 1200, and -1234 gives -1200, which the next step makes positive. A null actionId
        // throws NullPointerException on unboxing.
        this.moduleId = ((actionId / 100) * 100);
        if (this.moduleId < 0)
            this.moduleId = 0 - this.moduleId;
        this.actionId = actionId;
        // Null department and account ids are stored as -1, matching the field defaults; the
        // setters do not apply this mapping.
        this.actionDepartmentId = actionDepartmentId == null ? -1L : actionDepartmentId;
        this.actionUserId = actionUserId;
        this.actionAccountId = actionAccountId == null ? -1L : actionAccountId;
        this.IP = IP;
        setParams(params);
    }

    /**
     * Same as the constructor above but also records actionUserType; the Integer argument before
     * the varargs selects this overload.
     */
    public AppLog(Integer actionId, Long actionUserId, Long actionDepartmentId, Long actionAccountId,
                  String IP,Integer actionUserType,String... params) {
        super();

        this.moduleId = ((actionId / 100) * 100);
        if (this.moduleId < 0)
            this.moduleId = 0 - this.moduleId;
        this.actionId = actionId;
        this.actionDepartmentId = actionDepartmentId == null ? -1L : actionDepartmentId;
        this.actionUserId = actionUserId;
        this.actionAccountId = actionAccountId == null ? -1L : actionAccountId;
        this.IP = IP;
        this.actionUserType = actionUserType;
        setParams(params);
    }

    public Long getActionAccountId() {
        return actionAccountId;
    }

    public void setActionAccountId(Long actionAccountId) {
        this.actionAccountId = actionAccountId;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.actionDate = actionDate;
    }

    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    public Long getActionUserId() {
        return actionUserId;
    }

    public void setActionUserId(Long actionUserId) {
        this.actionUserId = actionUserId;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public Long getActionDepartmentId() {
        return actionDepartmentId;
    }

    public void setActionDepartmentId(Long actionDepartmentId) {
        this.actionDepartmentId = actionDepartmentId;
    }

    /**
     * Always returns six elements in order param0 to param5. A null slot becomes "" and each
     * non-null value is passed through ResourceUtil.getString, so positions stay fixed even when
     * earlier slots are empty.
     */
    public String[] getParams() {
    	List<String> params = new ArrayList<String>();
    	collectParam(params, param0);
    	collectParam(params, param1);
    	collectParam(params, param2);
    	collectParam(params, param3);
        collectParam(params, param4);
        collectParam(params, param5);
    	return (String[])params.toArray(new String[params.size()]);
    }
    
    private void collectParam(List<String> params,String param){
        if( param != null){
        	params.add(ResourceUtil.getString(param));
        }
        else {
        	params.add("");
        }
    }

    /**
     * Fills slots from the array's end down: the switch falls through, so three values set param2,
     * param1 and param0 and leave param3 to param5 untouched. Each value goes through
     * Strings.getLimitLengthString with the "..." symbol, with a limit of 1000 except 330 for the
     * fifth. A null or empty array changes nothing.
     */
    public void setParams(String... params) {
        // 最多6个参数，超过则不记录
        if(params != null && params.length > 0){
        String symbol = "...";
        switch (params.length) {
            case 6:
                param5 = Strings.getLimitLengthString(params[5], 1000, symbol);
            case 5:
                param4 = Strings.getLimitLengthString(params[4], 330, symbol);
            case 4:
                param3 = Strings.getLimitLengthString(params[3], 1000, symbol);
            case 3:
                param2 = Strings.getLimitLengthString(params[2], 1000, symbol);
            case 2:
                param1 = Strings.getLimitLengthString(params[1], 1000, symbol);
            case 1:
                param0 = Strings.getLimitLengthString(params[0], 1000, symbol);
                break;
            default:
                return;
            }
        }
    }

    public String getParam0() {
        return param0;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

    public String getParam4() {
        return param4;
    }

    public String getParam5() {
        return param5;
    }

    public void setParam0(String param0) {
        this.param0 = param0;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public void setParam4(String param4) {
        this.param4 = param4;
    }

    public void setParam5(String param5) {
        this.param5 = param5;
    }
    
    /**
     * Computed once from the key "appLog.action." + actionId (e.g. appLog.action.1234) and the six
     * resolved parameters, then cached. Later setParams or setActionId calls do not refresh it.
     */
    public String getActionDesc() {
    	if(this.actionDesc == null){
            actionDesc = ResourceUtil.getString("appLog.action." + actionId, this.getParams());
    	}
        return actionDesc;
    }
    

    public Integer getActionUserType() {
        return actionUserType;
    }

    public void setActionUserType(Integer actionUserType) {
        this.actionUserType = actionUserType;
    }

    /**
     * True only for the five Organization actions listed; getActionType uses it to pick the .GOV
     * key.
     */
    private boolean inThis(int actionId){
        //政务版本上的几个ID特殊处理
        if(actionId == AppLogAction.Organization_UpdateGroupAccount.getKey()){
            return true;
        }
        if(actionId == AppLogAction.Organization_UpdateGroupAdminPassword.getKey()){
            return true;
        }
        if(actionId == AppLogAction.Organization_GroupAdminAddCntPost.getKey()){
            return true;
        }
        if(actionId == AppLogAction.Organization_GroupAdminUpdateCntPost.getKey()){
            return true;
        }
        if(actionId == AppLogAction.Organization_GroupAdminDeleteCntPost.getKey()){
            return true;
        }
        return false;
    }
    public String getActionType() {
    	if (this.actionType == null) {
            // The flag's value is cast to boolean, so getFlag must yield a Boolean here. With that
            // flag on and a listed action the key ends in .GOV, e.g. appLog.actionType.1234.GOV;
            // otherwise the plain key is used. The result is cached like actionDesc.
            if ((boolean)SysFlag.sys_isGovVer.getFlag() && inThis(this.actionId)) {
                actionType = getString("appLog.actionType." + actionId + ".GOV");
            } else {
                actionType = getString("appLog.actionType." + actionId);
            }
    	}
        return actionType;
    }

    /**
     * A lookup counts as missing when ResourceBundleUtil returns the key itself. Only then is
     * ResourceUtil consulted, and its answer is returned as is.
     */
    private String getString(String key){
        String value = ResourceBundleUtil.getString(resource_common_baseName,key);
        if(key.equals(value)){
            value = ResourceUtil.getString(key);
        }
        return value;
    }
    
    /**
     * Cached after the first call. Module 400 appends ".A6" on the A6 edition and otherwise
     * appends whatever SysFlag.EditionSuffix yields. Module 6000 appends lowercase ".a6" on A6.
     * Module 600 switches to the "appLog.moduleName.new." prefix. Every other module uses
     * appLog.moduleName.<moduleId>.
     */
    public String getModuleName() {
    	if(moduleName == null){
            if (moduleId == 400) {
                if ((boolean)SysFlag.sys_isA6Ver.getFlag()) {
                    moduleName = getString("appLog.moduleName." + moduleId + ".A6");
                } else {
                    moduleName = getString("appLog.moduleName." + moduleId + SysFlag.EditionSuffix.getFlag());
                }
            } else if (moduleId == 6000) {
                if ((boolean)SysFlag.sys_isA6Ver.getFlag()) {
                    moduleName = getString("appLog.moduleName." + moduleId + ".a6");
                } else {
                    moduleName = getString("appLog.moduleName." + moduleId);
                }
            } else if(moduleId == 600){
                moduleName = getString("appLog.moduleName.new." + moduleId);
            } else {
                moduleName = getString("appLog.moduleName." + moduleId);
            }
    	}
        return moduleName;
    }

}
