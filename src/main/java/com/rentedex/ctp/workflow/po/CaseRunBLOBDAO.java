/*
 * Keeps the raw case blob and, whenever it is set, decodes it into the inherited case map.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.workflow.util.DataUtil;

import java.util.Map;

public class CaseRunBLOBDAO extends CaseRunDAO {

  private static final long serialVersionUID = 1L;

  private byte[] caseObject2;

  public byte[] getCaseObject2() {
    return caseObject2;
  }

  public void setCaseObject2(byte[] caseobject) {
    caseObject2 = caseobject;
    // Decoding runs on every set; a non-null result must be a Map, or the cast throws
    // ClassCastException.
    Object obj = DataUtil.getObjectFromBlob(caseObject2);
    if (obj != null) {
        Map map = (Map)obj;
       this.setCaseObject(map);
    }
  }
}
