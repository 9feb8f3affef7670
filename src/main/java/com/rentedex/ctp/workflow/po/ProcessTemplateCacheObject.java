/*
 * Builds a serializable snapshot of a workflow template from a template object, its XML or an
 * already parsed BPMProcess. init copies the id and name, then walks every activity and records
 * its first actor's party id and type, policy deadline and id, description and display name in
 * activityMap, keyed by activity id. It also joins the party ids and every non-blank transition
 * form condition into one comma-terminated string, which isContainsOrgId searches.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.BPMTransition;

public class ProcessTemplateCacheObject implements Serializable {
    private static final long serialVersionUID = -5037447263851429374L;
    private long id;
    private String processName;
    private String processOrgIds;
    
    /**
     * Keyed by BPM activity id; only activities whose actor, party and policy could all be read
     * get an entry.
     */
    private Map<String,ProcessTemplateCacheActivity> activityMap = new HashMap<String,ProcessTemplateCacheActivity>();
    
    public ProcessTemplateCacheObject(ProcessTemplete processTemplete){
        // Delegates with the template's id, name and workflow value; a null template throws before
        // any other constructor runs.
        this(processTemplete.getId(), processTemplete.getProcessName(), processTemplete.getWorkflow());
    }
    
    public ProcessTemplateCacheObject(Long id, String processName,String processXml){
        // The XML is parsed once here; the object keeps only the extracted fields, not the
        // BPMProcess itself.
        BPMProcess process = BPMProcess.fromXML(processXml);
        init(id, processName, process);
    }
    
    public ProcessTemplateCacheObject(Long id, String processName, BPMProcess process){
        init(id, processName, process);
    }
    
    private void init(Long id, String processName, BPMProcess process){
        this.id = id;
        this.processName = processName;
        // With a null process the map stays empty and processOrgIds stays null, so isContainsOrgId
        // returns false for every input.
        if(process != null) {
            StringBuilder processOrgIdSB = new StringBuilder();
            List<BPMActivity> activityList = process.getActivitiesList();
            for(BPMActivity bpmActivity : activityList) {
                try {
                    // Only the first actor is read; an empty actor list or a missing party throws,
                    // and the catch below drops the activity.
                    String partyId = ((BPMActor)bpmActivity.getActorList().get(0)).getParty().getId();
                    // The party id is appended before the policy is read, so an activity whose
                    // policy fails still adds its id to processOrgIds but gets no map entry.
                    processOrgIdSB.append(partyId+",");
                    BPMRentedexPolicy policy = bpmActivity.getRentedexPolicy();
                    ProcessTemplateCacheActivity cacheActivity = new ProcessTemplateCacheActivity();
                    cacheActivity.setDesc(bpmActivity.getDesc());
                    // A blank custom name falls back to the activity's plain name.
                    cacheActivity.setCustomName(Strings.isBlank(bpmActivity.getCustomName()) ? bpmActivity.getName(): bpmActivity.getCustomName());
                    cacheActivity.setPartyId(partyId);
                    cacheActivity.setDeadline(policy.getdealTerm());
                    cacheActivity.setPermissionId(policy.getId());
                    cacheActivity.setPartyType(((BPMActor)bpmActivity.getActorList().get(0)).getParty().getType().id);
                    activityMap.put(bpmActivity.getId(), cacheActivity);
                }
                catch (Exception e) {
                   continue;
                }
            }
            List<BPMTransition> links = process.getLinks();
            // Form conditions are appended after all party ids; for example parties "A" and "B"
            // with one condition "C" give "A,B,C,".
            for(BPMTransition t : links){
            	String fc = t.getFormCondition();
            	if(Strings.isNotBlank(fc)){
            		processOrgIdSB.append(fc + ",");
            	}
            }
            this.processOrgIds = processOrgIdSB.toString();
        }
    }
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public String getProcessName() {
        return processName;
    }
    
    public void setProcessName(String processName) {
        this.processName = processName;
    }
    
    //判断组织ID当前流程中是否存在，返回是否存在
    public boolean isContainsOrgId(String orgId){
        // Uses indexOf on the joined string, so orgId counts as present wherever it occurs as text
        // within it.
        return (this.processOrgIds != null && this.processOrgIds.indexOf(orgId)>=0);
    }
    
    public Map<String, ProcessTemplateCacheActivity> getActivityMap() {
        return activityMap;
    }

    public void setActivityMap(Map<String, ProcessTemplateCacheActivity> activityMap) {
        this.activityMap = activityMap;
    }
    
}
