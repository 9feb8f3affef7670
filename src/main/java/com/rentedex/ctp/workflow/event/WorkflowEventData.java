/*
 * Mutable holder for data about a workflow event. It holds summary and affair ids, the current
 * activity id, form settings, a summary object, and two maps: businessData and extData.
 * addBusinessData checks its key and guards against a null map. addExtData puts directly into
 * extData. Everything else is a plain field accessor.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class WorkflowEventData {
  /**
   * These key constants are not read anywhere in this class.
   */
  public final static String WORKFLOW_EVENT_COMMENT_CONTENT = "commentContent";
  public final static String WORKFLOW_EVENT_ATTRITUDE = "attribute";
  /**
   * Primitive ids read 0 until their setters run.
   */
  private long summaryId;
  private long affairId;
  private String currentActivityId;
  private String formApp = null;
  private String formViewOperation = null;
  private Object summaryObj = null;
  private String advanceCfgId = null;
  private String currentNodeLast;
  /**
   * Starts empty; setBusinessData can replace it, even with null.
   */
  private Map<String, Object> businessData = new HashMap<String, Object>();
    /**
     * There is no setter for this field, so it stays this same non-null map and changes only
     * through addExtData.
     */
    private Map<String, Object> extData = new HashMap<String,Object>();

    public long getSummaryId() {
        return summaryId;
    }

    public String getAdvanceCfgId() {
        return advanceCfgId;
    }

    public void setAdvanceCfgId(String advanceCfgId) {
        this.advanceCfgId = advanceCfgId;
    }

    public String getCurrentNodeLast() {
        return currentNodeLast;
    }

    public void setCurrentNodeLast(String currentNodeLast) {
        this.currentNodeLast = currentNodeLast;
    }
        
    public void setSummaryId(long summaryId) {
        this.summaryId = summaryId;
    }

    public long getAffairId() {
        return affairId;
    }

    public void setAffairId(long affairId) {
        this.affairId = affairId;
    }
    
    /**
     * A repeated key overwrites the earlier value; the key is not checked here.
     */
    public void addExtData(String key,Object obj){
        extData.put(key, obj);
    }

    public String getFormApp() {
        return formApp;
    }

    public void setFormApp(String formApp) {
        this.formApp = formApp;
    }

    /**
     * Returns the live map, which may be null after setBusinessData(null).
     */
    public Map<String, Object> getBusinessData() {
        return businessData;
    }

    public void setBusinessData(Map<String, Object> businessData) {
        this.businessData = businessData;
    }

    public void addBusinessData(String key, Object value) {
      // Keys that Strings.isBlank rejects are dropped without notice, and nothing is stored for
      // them.
      if (Strings.isBlank(key)) {
        return;
      }
      // Handles a map nulled by setBusinessData(null): a new empty map is created before the put,
      // so the value is kept.
      if (businessData == null) {
        businessData = new HashMap<String, Object>();
      }
      businessData.put(key, value);
    }

    public Object getSummaryObj() {
        return summaryObj;
    }

    public void setSummaryObj(Object summaryObj) {
        this.summaryObj = summaryObj;
    }

    public String getFormViewOperation() {
        return formViewOperation;
    }

    public void setFormViewOperation(String formViewOperation) {
        this.formViewOperation = formViewOperation;
    }

    /**
     * Returns the live map, so callers' puts are visible in later reads.
     */
    public Map<String, Object> getExtData() {
        return extData;
    }

    public void setCurrentActivityId(String currentActivityId) {
        this.currentActivityId = currentActivityId;
    }

    public String getCurrentActivityId() {
        return currentActivityId;
    }
}
