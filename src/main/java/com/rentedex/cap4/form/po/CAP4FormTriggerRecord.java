/*
 * Maps one trigger execution record between its database row form and typed fields. The map
 * constructor reads a row keyed by snake_case column names, getKeySet lists those same thirteen
 * column names, and getValueMap2DB writes the fields back under them, so all three must stay in
 * step when a column is added. The record ties a source master row and a detail row to a target
 * form, a trigger and an action, with a state, a last trigger time and an execution trace.
 */
package com.rentedex.cap4.form.po;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CAP4FormTriggerRecord extends BasePO {

	private static final long serialVersionUID = -2907173128774620809L;

	private Long sourceMasterId;		// 主体表单数据ID
	
	private Long sourceSubId;			// 明细表单数据ID
	
	private Long targetFormId;		// 目标表单ID
	
	private Integer state;                 // 触发状态:-0-待创建，1-创建成功, 2-创建失败
	
	private Date lastTriggerTime;      // 最后触发时间
	
	private Long triggerId;           // 触发器ID
	
	private Long actionId;	// 动作ID
	
	private String triggerJson;		// 触发器配置JSON，流程事件触发器时此属性有值
	
	private String actionType;       // 动作类型，枚举值：createData-新建，multiIterate-多维迭代
	
	private Long triggerContentId;     // 流程事件触发器执行流水ID，如创建新数据，则为新数据的 master_id
	
	private String triggerContentDesc; // 流程事件触发器执行流水说明，如：创建新数据 {文本字段2=张三}
	
	private Long createId;     		// 新建人
	
	// 构造函数
	public CAP4FormTriggerRecord() {}
	
	/**
	 * Numeric columns go through toString and then Long.valueOf or Integer.valueOf. So id,
	 * source_master_id, source_sub_id, target_form_id, state, trigger_id, action_id, create_id and
	 * last_trigger_time must be present and non-null, or a NullPointerException is thrown. A value
	 * whose text has a decimal part, such as 3.0, throws NumberFormatException. Only
	 * trigger_content_id is null-checked, and the three text columns are cast straight to String,
	 * so they may be null.
	 */
	public CAP4FormTriggerRecord(Map<String, Object> valueMap) throws BusinessException  {
		setId(Long.valueOf(valueMap.get("id").toString()));
		setSourceMasterId(Long.valueOf(valueMap.get("source_master_id").toString()));
		setSourceSubId(Long.valueOf(valueMap.get("source_sub_id").toString()));
		setTargetFormId(Long.valueOf(valueMap.get("target_form_id").toString()));
		setState(Integer.valueOf(valueMap.get("state").toString()));
		setTriggerId(Long.valueOf(valueMap.get("trigger_id").toString()));
		setActionId(Long.valueOf(valueMap.get("action_id").toString()));
		setTriggerJson((String) valueMap.get("trigger_json"));
		setActionType((String) valueMap.get("action_type"));
		setTriggerContentId(valueMap.get("trigger_content_id") == null ? null: Long.valueOf(valueMap.get("trigger_content_id").toString()));
		setTriggerContentDesc((String) valueMap.get("trigger_content_desc"));
		setCreateId(Long.valueOf(valueMap.get("create_id").toString()));
		// Only the date parse is wrapped: any failure in DateUtil.parse surfaces as a
		// BusinessException, while errors from the numeric columns above leave the constructor
		// unwrapped.
		try {
			setLastTriggerTime(DateUtil.parse(valueMap.get("last_trigger_time").toString()));
		} catch (Exception e) {
			throw new BusinessException(e);
		}
		
	}
	
	/**
	 * Builds a new mutable set on each call, so a caller may change it without affecting other
	 * callers.
	 */
	public static Set<String> getKeySet() {
		Set<String> keySet = new HashSet<String>();
		keySet.add("id");
		keySet.add("source_master_id");
		keySet.add("source_sub_id");
		keySet.add("target_form_id");
		keySet.add("state");
		keySet.add("last_trigger_time");
		keySet.add("trigger_id");
		keySet.add("action_id");
		keySet.add("trigger_json");
		keySet.add("action_type");
		keySet.add("trigger_content_id");
		keySet.add("trigger_content_desc");
		keySet.add("create_id");
		return keySet;
	}
	/**
	 * The keys match getKeySet. lastTriggerTime goes in as a Date, whereas the map constructor
	 * reads that column back through toString and DateUtil.parse. Null fields are put as null
	 * values rather than left out.
	 */
	public Map<String, Object> getValueMap2DB() {
		Map<String, Object> valueMap = new HashMap<String, Object>();
		valueMap.put("id", this.getId());
		valueMap.put("source_master_id", this.getSourceMasterId());
		valueMap.put("source_sub_id", this.getSourceSubId());
		valueMap.put("target_form_id", this.getTargetFormId());
		valueMap.put("state", this.getState());
		valueMap.put("last_trigger_time", this.getLastTriggerTime());
		valueMap.put("trigger_id", this.getTriggerId());
		valueMap.put("action_id", this.getActionId());
		valueMap.put("trigger_json", this.getTriggerJson());
		valueMap.put("action_type", this.getActionType());
		valueMap.put("trigger_content_id", this.getTriggerContentId());
		valueMap.put("trigger_content_desc", this.getTriggerContentDesc());
		valueMap.put("create_id", this.getCreateId());
		return valueMap;
	}
	
	public Long getSourceMasterId() {
		return sourceMasterId;
	}



	public void setSourceMasterId(Long sourceMasterId) {
		this.sourceMasterId = sourceMasterId;
	}



	public Long getSourceSubId() {
		return sourceSubId;
	}



	public void setSourceSubId(Long sourceSubId) {
		this.sourceSubId = sourceSubId;
	}



	public Long getTargetFormId() {
		return targetFormId;
	}



	public void setTargetFormId(Long targetFormId) {
		this.targetFormId = targetFormId;
	}



	public Integer getState() {
		return state;
	}



	public void setState(Integer state) {
		this.state = state;
	}



	public Date getLastTriggerTime() {
		return lastTriggerTime;
	}



	public void setLastTriggerTime(Date lastTriggerTime) {
		this.lastTriggerTime = lastTriggerTime;
	}



	public Long getTriggerId() {
		return triggerId;
	}



	public void setTriggerId(Long triggerId) {
		this.triggerId = triggerId;
	}



	public Long getActionId() {
		return actionId;
	}



	public void setActionId(Long actionId) {
		this.actionId = actionId;
	}



	public String getTriggerJson() {
		return triggerJson;
	}



	public void setTriggerJson(String triggerJson) {
		this.triggerJson = triggerJson;
	}



	public String getActionType() {
		return actionType;
	}



	public void setActionType(String actionType) {
		this.actionType = actionType;
	}



	public Long getTriggerContentId() {
		return triggerContentId;
	}



	public void setTriggerContentId(Long triggerContentId) {
		this.triggerContentId = triggerContentId;
	}



	public String getTriggerContentDesc() {
		return triggerContentDesc;
	}



	public void setTriggerContentDesc(String triggerContentDesc) {
		this.triggerContentDesc = triggerContentDesc;
	}



	public Long getCreateId() {
		return createId;
	}



	public void setCreateId(Long createId) {
		this.createId = createId;
	}
	


}
