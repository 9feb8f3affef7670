/*
 * Builds one application log record from an action id, the acting user, department, unit, client
 * IP and up to six text parameters, and turns it into display text on demand. The constructor
 * derives the module from the action id and caps the parameters through setParams. getActionDesc,
 * getActionType and getModuleName each build a resource key from actionId or moduleId on their
 * first call and then cache the resulting string in a field. Set actionId, moduleId and the
 * parameters before calling those getters, because later changes do not reach an already cached
 * value.
 */
package com.rentedex.ctp.common.po.applog;

import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.Date;

public class AppLog extends BasePO implements Serializable
{

	private static final long serialVersionUID = -11849061388999971L;

	/**
	 * getString searches this bundle first; keys missing here fall back to ResourceUtil.
	 */
	private static final String resource_common_baseName = "com.rentedex.v3x.system.resources.i18n.SysMgrResources";

	// 参数被截断时追加的省略符
	private static final String SPLIT_FLAG = "...";

	private Integer moduleId;
	
	private Integer actionId;
	
	private Long actionUserId;
	
	/**
	 * Defaults to -1, the same value the constructor substitutes for a null department.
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
	private java.util.Date actionDate;
	
	private String actionType;
	
	private String actionDesc;
	
	private String moduleName;

	public AppLog()
	{
		
	}
	
	public AppLog(Integer actionId, Long actionUserId, Long actionDepartmentId,
			Long actionAccountId, String IP, String... params) {
		super();
		// Integer division rounds the action id down to its hundred, so action 412 gives module
		// 400 and action 699 gives module 600; getModuleName keys off this value.
		moduleId =actionId/100*100;
		
		this.actionId = actionId;
		this.actionDepartmentId = actionDepartmentId==null?-1L:actionDepartmentId;//对于日志操作人员部门和单位为null的做下处理
		this.actionUserId = actionUserId;
		this.actionAccountId = actionAccountId==null?-1L:actionAccountId;
		this.IP = IP;
		this.setParams(params);
	}

	public Long getActionAccountId()
	{
		return actionAccountId;
	}

	public void setActionAccountId(Long actionAccountId)
	{
		this.actionAccountId = actionAccountId;
	}

	public Date getActionDate()
	{
		return actionDate;
	}

	public void setActionDate(Date actionDate)
	{
		this.actionDate = actionDate;
	}

	public Integer getActionId()
	{
		return actionId;
	}

	public void setActionId(Integer actionId)
	{
		this.actionId = actionId;
	}

	public Long getActionUserId()
	{
		return actionUserId;
	}

	public void setActionUserId(Long actionUserId)
	{
		this.actionUserId = actionUserId;
	}
	

	public String getIP()
	{
		return IP;
	}

	public void setIP(String IP)
	{
		this.IP = IP;
	}

	public Integer getModuleId()
	{
		return moduleId;
	}

	public void setModuleId(Integer moduleId)
	{
		this.moduleId = moduleId;
	}

	public Long getActionDepartmentId()
	{
		return actionDepartmentId;
	}

	public void setActionDepartmentId(Long actionDepartmentId)
	{
		this.actionDepartmentId = actionDepartmentId;
	}
	
	
	/**
	 * 获取变量参数
	 */
	public String[] getParams() {
		// Always yields exactly six entries in param0 to param5 order, so positional placeholders
		// in a message keep their index even when some parameters are unset.
		java.util.List<String> params = new java.util.ArrayList<String>();
		this.collectParam(params, param0);
		this.collectParam(params, param1);
		this.collectParam(params, param2);
		this.collectParam(params, param3);
		this.collectParam(params, param4);
		this.collectParam(params, param5);
		return params.toArray(new String[params.size()]);
	}
	
	/**
	 * 收集变量参数
	 * @param param
	 */
	private void collectParam(java.util.List<String> params,
			String param) {
		// A null parameter becomes an empty string rather than being skipped, which would shift
		// later placeholders; a non-null one is resolved through ResourceUtil.getString.
		if (param != null) {
			params.add(ResourceUtil.getString(param));
		} else {
			params.add("");
		}
	}
	
	
	
	/**
	 * 设置变量参数，（过长会被截断）
	 */
	public void setParams(String... params) {
		// Maximum stored length for every parameter except the fifth, which is capped at 330.
		int end = 1000;
		if (params != null && params.length > 0) {
			// Cases fall through on purpose: with three arguments the switch enters at case 3 and
			// fills param2, param1 and param0. More than six arguments hit the default and store
			// nothing, and fields past the argument count keep whatever they held before.
			switch (params.length) {
				case 6:
					this.param5 = Strings.getLimitLengthString(params[5], end, SPLIT_FLAG);
				case 5:
					this.param4 = Strings.getLimitLengthString(params[4], 330, SPLIT_FLAG);
				case 4:
					this.param3 = Strings.getLimitLengthString(params[3], end, SPLIT_FLAG);
				case 3:
					this.param2 = Strings.getLimitLengthString(params[2], end, SPLIT_FLAG);
				case 2:
					this.param1 = Strings.getLimitLengthString(params[1], end, SPLIT_FLAG);
				case 1:
					this.param0 = Strings.getLimitLengthString(params[0], end, SPLIT_FLAG);
					break;
				default:
					break;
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

	public String getActionDesc()
	{
		// Resolved once with all six parameters as message arguments; afterwards the cached text
		// is returned even if the parameters change.
		if(actionDesc == null)
			actionDesc = ResourceUtil.getString("appLog.action." + actionId,getParams());
		return actionDesc;
	}
	
	/**
	 * True for five organization actions whose type label has a separate government-edition key.
	 */
	private boolean inThis(int id) {
		if(id == AppLogAction.Organization_UpdateGroupAccount.getKey()) return true;
		if(id == AppLogAction.Organization_UpdateGroupAdminPassword.getKey()) return true;
		if(id == AppLogAction.Organization_GroupAdminAddCntPost.getKey()) return true;
		if(id == AppLogAction.Organization_GroupAdminUpdateCntPost.getKey()) return true;
		if(id == AppLogAction.Organization_GroupAdminDeleteCntPost.getKey()) return true;
		
		return false;
	}

	public String getActionType() {
		if(actionType == null) {
            // For one of those actions on a government edition the key gains a ".GOV" suffix;
            // every other case uses the plain "appLog.actionType.<id>" key.
            if((Boolean)SysFlag.sys_isGovVer.getFlag() && inThis(actionId)) {
                actionType = this.getString("appLog.actionType." + actionId + ".GOV");
            } else {
                actionType = this.getString("appLog.actionType." + actionId);
            }
        }
		return actionType;
	}
	
	private String getString(String actionType) {
		String res = ResourceBundleUtil.getString(resource_common_baseName, actionType);
		//防止i18n资源文件取不到值
		if(actionType.equals(res)){
			res = ResourceUtil.getString(actionType);
		}				 
		return res;
	}

	public String getModuleName() {
		if(moduleName == null) {
            moduleName = this.getString("appLog.moduleName." + moduleId);
            // Module 400 replaces the plain lookup with an edition-specific key: ".A6" when the A6
            // flag is set, otherwise the suffix from Functions.suffix().
            if (moduleId == 400) {
                if((Boolean)SysFlag.sys_isA6Ver.getFlag()) {
                    moduleName = this.getString("appLog.moduleName." + moduleId + ".A6");
                } else {
                    moduleName = this.getString("appLog.moduleName." + moduleId + Functions.suffix());
                }
            }
            // Module 600 uses the "appLog.moduleName.new.600" key in place of the plain one.
            if(moduleId == 600) {
                moduleName = this.getString("appLog.moduleName.new." + moduleId);
            }
        }
		return moduleName;
	}

}
