/*
 * Holds the workflow properties for one process or template id: one map of process-level
 * properties, and one property map per activity id. The chained add calls fill these maps, and the
 * activity map for an id is created on its first use. fromJson and fromXML decode into a temporary
 * instance and then copy its three fields into this one, so the old contents are replaced, not
 * merged. The two has...Event checks both read a "WorkflowEvent" entry holding a JSON string,
 * parse it into a map, and look for the given type inside its values.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WFPropertyBean implements Serializable{

    private static final long serialVersionUID = 6000706194320335990L;
    /**
     * Stays -1 unless the id constructor or the setter supplies a value.
     */
    private Long processIdOrTemplateId=-1L;
	private Map<String, Object> processProps = new HashMap<String, Object>();
	private Map<String, Map<String, Object>> activityProps = new HashMap<String, Map<String, Object>>();

	public WFPropertyBean(){}

	public WFPropertyBean(long processIdOrTemplateId){
		this.processIdOrTemplateId=processIdOrTemplateId;
	}

	/**
	 * Overwrites any earlier value under the same key and returns this bean, so calls can be
	 * chained.
	 */
	public WFPropertyBean add(String k,String v){
		processProps.put(k, v);
		return this;
	}

	public WFPropertyBean add(String activityId,String k,Object v){
		// Reuses the map already created for this activity, so add("A","K1",..) followed by
		// add("A","K2",..) leaves one map for "A" holding both keys.
		Map<String,Object>p=activityProps.get(activityId);
		if(p==null){
			p=new HashMap<String,Object>();
			activityProps.put(activityId, p);
		}
		p.put(k, v);
		return this;
	}

	public Long getProcessIdOrTemplateId() {
		return processIdOrTemplateId;
	}

	public void setProcessIdOrTemplateId(Long processIdOrTemplateId) {
		this.processIdOrTemplateId = processIdOrTemplateId;
	}

	/**
	 * Returns the internal map itself, so changes made through it change this bean.
	 */
	public Map<String, Object> getProcessProps() {
		return processProps;
	}

	public void setProcessProps(Map<String, Object> processProps) {
		this.processProps = processProps;
	}

	public Map<String, Map<String, Object>> getActivityProps() {
		return activityProps;
	}

	public void setActivityProps(Map<String, Map<String, Object>> activityProps) {
		this.activityProps = activityProps;
	}

	/**
	 * Returns null for an activity id that was never added.
	 */
	public Map<String, Object> getByActivityId(String activityId){
		return activityProps.get(activityId);
	}

	public void fromJson(String json){
		WFPropertyBean b = JSONUtil.parseJSONString(json, WFPropertyBean.class);
		this.processIdOrTemplateId = b.processIdOrTemplateId;
		// The maps are taken over from the decoded instance, not copied entry by entry.
		this.processProps = b.processProps;
		this.activityProps = b.activityProps;
	}

	public String toJson(){
		return JSONUtil.toJSONString(this);
	}

	public void fromXML(String xml){
		// The decoded object must be a WFPropertyBean, or the cast throws ClassCastException.
		WFPropertyBean b = (WFPropertyBean)XMLCoder.decoder(xml);
		this.processIdOrTemplateId = b.processIdOrTemplateId;
		this.processProps = b.processProps;
		this.activityProps = b.activityProps;
	}

	public String toXML(){
		return XMLCoder.encoder(this);
	}

    /**
     * 判断当前流程的配置属性中是否存在processProperties的类型
     * @param processPropertyType
     * @return
     */
    public boolean hasProcessEventByPropsType(String processPropertyType) {
        boolean hasPropsType = false;
        if (processProps == null) {
            return hasPropsType;
        }
        String workflowEventStr = (String) processProps.get("WorkflowEvent");
        // If parsing yields null, the method returns false whatever type was asked for.
        Map<String, String> workflowEventMap = (Map<String, String>) JSONUtil.parseJSONString(workflowEventStr);
        if (null != workflowEventMap) {
            // A blank type counts as a match as soon as any event map parses.
            if (Strings.isBlank(processPropertyType)) {
                hasPropsType = true;
            } else {
                Iterator it = workflowEventMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                    String workflowEventValue = entry.getValue();
                    // This is a substring test on each value, so type "end" matches a value such
                    // as "start,end" and stops the loop at the first hit.
                    if (Strings.isNotBlank(workflowEventValue) && workflowEventValue.contains(processPropertyType)) {
                        hasPropsType = true;
                        break;
                    }
                }
            }
        }

        return hasPropsType;
    }


    /**
     * 判断指定节点的配置属性中是否存在该事件类型
     * @param processPropertyType
     * @param activityId
     * @return
     */
    public boolean hasActivityEventByType(String processPropertyType,String activityId) {
        boolean hasActivityEvent = false;
        // A blank activity id returns false before any lookup is made.
        if (Strings.isBlank(activityId)) {
            return hasActivityEvent;
        }
        // An activity with no properties gives null here, and the method then returns false.
        Map<String, Object> nodeEvent = this.getByActivityId(activityId);
        if(nodeEvent!=null) {
            String  workflowEventStr = (String)nodeEvent.get("WorkflowEvent");
            Map<String, String> workflowEventMap = (Map<String, String>) JSONUtil.parseJSONString(workflowEventStr);
            if (null != workflowEventMap) {
                if(Strings.isBlank(processPropertyType)){
                    hasActivityEvent=true;
                }else{
                    Iterator it = workflowEventMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                        String workflowEventValue = entry.getValue();
                        if (Strings.isNotBlank(workflowEventValue) && workflowEventValue.contains(processPropertyType)) {
                            hasActivityEvent = true;
                            break;
                        }
                    }
                }

            }
        }

        return hasActivityEvent;
    }

	/**
	 * Builds a sample bean with two process properties and two properties under each of two
	 * activities, using the chained add calls.
	 */
	public static void main(String[] args){
		WFPropertyBean p=new WFPropertyBean(2939283921213234L);
		p.add("Key1", "Value1")
		.add("Key2", "Value2");
		p.add("Activity1","Key1","Value1")
		.add("Activity1","Key2","Value2")
		.add("Activity2","Key1","Value1")
		.add("Activity2","Key2","Value2");
	}
}
