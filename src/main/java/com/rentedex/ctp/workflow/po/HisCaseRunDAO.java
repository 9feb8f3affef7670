/*
 * A history case record that fills the inherited BPMCase fields from a serialized blob or from
 * JSON text, with both paths routed into setCaseObject. Unlike a plain run record, the stored map
 * reference and the spread-out fields can come from different sources. After a blob and then JSON
 * are both set, getCaseObject returns the blob's map, while fields such as dataMap take the JSON's
 * values wherever those are non-null.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.util.WorkflowUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

public class HisCaseRunDAO extends BPMCase implements Serializable {

  private static final long serialVersionUID = 1L;
  private String            caseContent;
  private byte[]            caseObject2;

  public byte[] getCaseObject2() {

    return caseObject2;
  }

  /**
   * A null result from WorkflowUtil changes nothing. A non-null result that is not a Map throws
   * ClassCastException at the cast.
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
   * Example: first a blob map holding status and datamap, then a JSON map with only datamap
   * non-null. caseObject stays the blob map and readyStatusList keeps the blob's status, but
   * dataMap takes the JSON's value.
   */
  public void setCaseObject(Map caseObject) {
    // only the first non-empty case object is kept
    if(this.caseObject == null || this.caseObject.isEmpty()){
      this.caseObject = caseObject;
    }

    // Field copying runs for every non-null map, even when the reference above was kept. A null
    // argument copies nothing, yet it does overwrite a caseObject that was empty.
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
   * Non-blank text is parsed and passed to setCaseObject. It becomes the stored case object only
   * if the current one is null or empty.
   */
  public void setCaseContent(String caseContent) {
    this.caseContent = caseContent;
    if (Strings.isNotBlank(caseContent)) {
      CaseContent content = JSONUtil.parseJSONString(caseContent, CaseContent.class);

      this.setCaseObject(content.toMap());
    }
  }

}
