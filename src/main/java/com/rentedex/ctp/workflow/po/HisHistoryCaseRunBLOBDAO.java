/*
 * Keeps the raw case blob and mirrors its decoded content into the inherited case map through
 * setCaseObject.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.workflow.util.DataUtil;

import java.util.Map;

public class HisHistoryCaseRunBLOBDAO extends HisHistoryCaseRunDAO {
    public static final long serialVersionUID = 1L;

    private byte[] caseObject2;

    public byte[] getCaseObject2() {
        return caseObject2;
    }

    public void setCaseObject2(byte[] caseobject) {
        this.caseObject2 = caseobject;
        // A null blob is still stored but leaves the current case map untouched; a decoded value
        // that is not a Map throws ClassCastException.
        if (caseObject2 != null) {
            Object obj = DataUtil.getObjectFromBlob(caseObject2);
            if (obj != null) {
                Map map = (Map) obj;
                this.setCaseObject(map);
            }
        }

    }

}
