/*
 * A history-of-history case record that decodes a blob or JSON text into a map and copies its keys
 * into the inherited BPMCase fields. setCaseObject2 and setCaseContent both feed setCaseObject.
 * That method replaces the map reference only while it is null or empty, but it copies the fields
 * from every non-null map, so the two can diverge. fillData has an empty body.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.WorkflowUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

public class HisHistoryCaseRunDAO extends BPMCase implements Serializable {

  public static final long serialVersionUID = 1L;

  private String            caseContent;

  private byte[]            caseObject2;

  public byte[] getCaseObject2() {
    return caseObject2;
  }

  /**
   * Bytes that WorkflowUtil turns into null leave all state as it was. Anything else is cast to
   * Map, and a non-Map throws ClassCastException.
   */
  public void setCaseObject2(byte[] caseObject2) {
    this.caseObject2 = caseObject2;
    Object obj = WorkflowUtil.getObjectFromBlob(caseObject2);

    if (obj != null) {
      Map map = (Map) obj;
      this.setCaseObject(map);
    }
  }

  public Map getCaseObject() {
    return this.caseObject;
  }

  /**
   * Example: a non-empty map set first through setCaseObject2 stays the returned case object even
   * after setCaseContent. The later JSON still overwrites readyActivityList and the other fields
   * wherever its values are non-null.
   */
  public void setCaseObject(Map caseObject) {
    // only the first non-empty case object is kept
    if(this.caseObject == null || this.caseObject.isEmpty()){
      this.caseObject = caseObject;
    }

    // Only non-null values are copied, so a key missing from a later map keeps whatever an earlier
    // map put into that field. A null argument skips this block, although it has already replaced
    // an empty stored map.
    if (null != caseObject) {
      if (null != caseObject.get("status")) {
        this.readyStatusList = (List) caseObject.get("status");
      }
      if (null != caseObject.get("datamap")) {
        this.dataMap = (Map) caseObject.get("datamap");
      }
      if (null != caseObject.get("subdatamap")) {
        this.nodeDataMap = (Map) caseObject.get("subdatamap");
      }
      if (null != caseObject.get("activity")) {
        this.readyActivityList = (List) caseObject.get("activity");
      }
      if (null != caseObject.get("readyInformActivityList")) {
        this.readyInformActivityList = (List) caseObject.get("readyInformActivityList");
      }
      if (null != caseObject.get("subCase")) {
        this.subCaseList = (List) caseObject.get("subCase");
      }
      if (null != caseObject.get("caseLog")) {
        this.caseLogList = (List) caseObject.get("caseLog");
      }
    }
  }

  public String getCaseContent() {
    return caseContent;
  }

  /**
   * Parsing happens only for non-blank text. Whether the parsed map becomes the stored case object
   * depends on the null-or-empty check in setCaseObject.
   */
  public void setCaseContent(String caseContent) {
    this.caseContent = caseContent;
    if (Strings.isNotBlank(caseContent)) {
      CaseContent content = JSONUtil.parseJSONString(caseContent, CaseContent.class);

      this.setCaseObject(content.toMap());
    }
  }

  /**
   * The body is empty, so calling it changes no state and throws nothing.
   */
  public void fillData() throws BPMException {
  }

}
