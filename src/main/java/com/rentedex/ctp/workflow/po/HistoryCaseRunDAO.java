/*
 * A history case record that decodes either a serialized blob or JSON text into a map and spreads
 * that map into the inherited BPMCase fields. Both setCaseObject2 and setCaseContent end in
 * setCaseObject, which always replaces the stored map. Fields whose key is missing or null in the
 * new map keep their old values, so they can still reflect an earlier map. fillData has an empty
 * body.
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

public class HistoryCaseRunDAO extends BPMCase implements Serializable {

  private static final long serialVersionUID = 1L;
  private String            caseContent;
  private byte[]            caseObject2;

  public byte[] getCaseObject2() {

    return caseObject2;
  }

  /**
   * A null decode result leaves the record unchanged. A non-null result must be a Map, or the cast
   * throws ClassCastException.
   */
  public void setCaseObject2(byte[] caseObject2) {

    this.caseObject2 = caseObject2;
    Object obj = WorkflowUtil.getObjectFromBlob(caseObject2);

    if (obj != null) {
      Map map = (Map) obj;
      this.setCaseObject(map);
    }
  }

  public String getCaseContent() {
    return caseContent;
  }

  /**
   * Blank or null text stores only the string. Otherwise the parsed CaseContent map replaces the
   * case object through setCaseObject.
   */
  public void setCaseContent(String caseContent) {
    this.caseContent = caseContent;
    if (Strings.isNotBlank(caseContent)) {
      CaseContent content = JSONUtil.parseJSONString(caseContent, CaseContent.class);

      this.setCaseObject(content.toMap());
    }
  }

  public Map getCaseObject() {
    return this.caseObject;
  }

  /**
   * Setting null clears the stored map but leaves every field as it was. For a non-null map, each
   * key updates its field only when its value is non-null; for example, a map with a null subCase
   * keeps the old subCaseList.
   */
  public void setCaseObject(Map caseObject) {
    this.caseObject = caseObject;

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

  /**
   * The body is empty, so a call changes nothing and never throws.
   */
  public void fillData() throws BPMException {
  }
}
