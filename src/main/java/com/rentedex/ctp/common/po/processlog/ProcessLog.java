/*
 * Records one step of a workflow: the process, the activity node, the acting user, the action id
 * and up to six string parameters. The action name, description and type are display texts built
 * on first read from i18n resources. Their keys are derived from actionId, the parameters are
 * filled in, and the results are cached in fields. An approval opinion set through setDesc
 * overrides the description. Parameters pass through setParams, which truncates a long first
 * parameter, and come back out through getParams, which drops trailing blank slots.
 */
package com.rentedex.ctp.common.po.processlog;

import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.Date;

public class ProcessLog extends BasePO implements Serializable {
	
    private static final long serialVersionUID = -1054352368858693364L;

    // 行为描述列显示内容
    private String actionDesc;

    //审核意见，并且它的显示优先于所有的显示
    private String desc;
	
	// 行为名称列显示内容
	private String actionName;
	
	// 行为 
	private Integer actionId;
	
	// 操作时间
	private Date actionTime;
	
	// 类型
	private String actionType;
	
	// 处理人
	private Long actionUserId;
	
	// 处理节点
	private Long activityId;
	
	/**
	 * Parameter slots default to "", so unset slots count as blank and getParams leaves them off
	 * the end.
	 */
	private String param0 = "";  
	
	private String param1 = ""; 
	private String param2 = "";
	private String param3 = "";
	private String param4 = "";

	private String param5 = "";
	
	// 流程ID
	private Long processId;

	/**
	 * Bundle used by getActionType and by the edoc branch of getActionDesc; the other lookups go
	 * through ResourceUtil.
	 */
	private final String resource_common_baseName = "com.rentedex.v3x.common.resources.i18n.RentedexCommonResources";
	
	public ProcessLog() {
		
	}
	
	/**
	 * 构造函数
	 */
	public ProcessLog( long processId, long activityId, ProcessLogAction pl, long actionUserId, String... params ) {
		// actionTime is not set here. The params go through setParams, so the 84-character cut on
		// the first one applies.
		this.setProcessId(processId);
		this.setActivityId(activityId);
		this.setActionId(pl.getKey()); 
		this.setActionUserId(actionUserId);
		this.setParams(params);
	}
	
	/**
	 * 取行为名称的国际化显示内容
	 */
	public String getActionName(){
		if( actionName == null ) {
			// Key is "processLog.action.name." plus the id, e.g. "processLog.action.name.3" for
			// actionId 3. A null lookup result leaves the field null, so the next call looks it up
			// again.
			this.actionName = ResourceUtil.getString("processLog.action.name."+actionId, this.getParams());
		}
		return actionName;
	}
	
	public Integer getActionId() {
		return actionId;
	}
	
	public String getActionDesc() {
		//优先显示审核意见
		if (Strings.isNotBlank(desc)) {
			// An approval opinion wins and is returned without touching the cached actionDesc.
			return desc;
		}

		if( actionDesc == null ) {
			if( actionId == ProcessLogAction.commit.getKey() && Strings.isBlank(param0) ){
				// A commit with a blank first parameter gives "" and caches nothing.
				return "";
			}
			String[] param = this.getParams();
			// For processEdoc the first parameter selects the key suffix and the remaining ones
			// become arguments. Example: params {"send","Doc A"} give key
			// "processLog.action.edoc.send" with arguments {"Doc A"}. If param0 is null,
			// actionDesc stays null.
			if(actionId == ProcessLogAction.processEdoc.getKey()){
				if(param0 != null){
					//去掉第一个参数，其余作为资源参数
					String[] newParam = new String[param.length - 1];
					for(int i = 0;i < newParam.length;i ++){
						newParam[i] = param[i+1];
					}
					this.actionDesc = ResourceBundleUtil.getString (
							resource_common_baseName,"processLog.action.edoc." + param0, newParam );
				}
			}else{
				// Every other action uses key "processLog.action." plus the id, with all
				// non-trailing parameters as arguments.
				this.actionDesc = ResourceUtil.getString ( "processLog.action." + actionId, param );
			}
		}
		return actionDesc;
	}

	/**
	 * 审核意见
	 * @return
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * 审核意见
	 * @param desc
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Date getActionTime() {
		return actionTime;
	}

	public String getActionType() {
		// Looked up once per instance and cached; the key is "processLog.actionType." plus
		// actionId.
		if( actionType == null ) {
			this.actionType = ResourceBundleUtil.getString ( 
					resource_common_baseName, "processLog.actionType." + actionId );
		}
		return actionType;
	}

	public Long getActionUserId() {
		return actionUserId;
	}

	public Long getActivityId() {
		return activityId;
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

	//仅返回还存放有值的数组，尽量少占用空间	
	public String[] getParams(){
		// The array ends at the highest non-blank slot, and blanks before it are kept. Example:
		// param0 "a", param1 "", param2 "c" give {"a","","c"}. param0 is always included, even
		// when blank.
		String[] param = null;
		if (Strings.isNotBlank(param5)) {
			param = new String[] {param0, param1, param2, param3, param4, param5};
		} else if (Strings.isNotBlank(param4)) {
			param = new String[] {param0, param1, param2, param3, param4};
		} else if (Strings.isNotBlank(param3)) {
			param = new String[] {param0, param1, param2, param3};
		} else if (Strings.isNotBlank(param2)) {
			param = new String[] {param0, param1, param2};
		} else if (Strings.isNotBlank(param1)) {
			param = new String[] {param0, param1};
		} else {
			param = new String[] {param0};
		}
		return param;
	}

	public Long getProcessId() {
		return processId;
	}

	public void setActionId(Integer actionId) {
		this.actionId = actionId;
	}

	public void setActionTime(Date actionTime) {
		this.actionTime = actionTime;
	}

	public void setActionUserId(Long actionUserId) {
		this.actionUserId = actionUserId;
	}

	public void setActivityId(Long activityId) {
		this.activityId = activityId;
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

	public void setParams(String... params){
		// A null or empty argument leaves all slots unchanged. Slots beyond the argument count
		// also keep their earlier values, and arguments past index 5 are ignored.
		if(params==null || params.length==0 ){
			return ;
		}
		for(int i=params.length-1;i>=0;i--){
			String p=params[i];
			switch(i){
				case 0:
					param0=p;
					// A first parameter over 84 characters is cut to 84, then cut back to its last
					// comma if one sits after index 0. Example: 100 characters with the last comma
					// within the first 84 at index 70 keep the first 70 characters.
					if (param0.length() > 84) {
						param0 = param0.substring(0, 84);
						
						int index = param0.lastIndexOf(",");
						if (index > 0) {
							param0 = param0.substring(0, index);
						}
					}
					break;
				case 1:param1=p;break;
				case 2:param2=p;break;
				case 3:param3=p;break;
				case 4:param4=p;break;
				case 5:param5=p;break;
				default:break;
			}
		}
	}

	public void setProcessId(Long processId) {
		this.processId = processId;
	}

}
