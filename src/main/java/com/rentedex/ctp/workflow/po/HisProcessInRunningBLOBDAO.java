/*
 * Keeps the raw process blob and copies the string it decodes to into the inherited process XML.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.workflow.util.DataUtil;

public class HisProcessInRunningBLOBDAO extends HisProcessInRunningDAO {
    public static final long serialVersionUID = 1L;

    private byte[] processObject2;

    public byte[] getProcessObject2() {
        return processObject2;
    }

    public void setProcessObject2(byte[] _processObject2) {
        this.processObject2 = _processObject2;
        if(this.processObject2!=null){
            Object obj = DataUtil.getObjectFromBlob(processObject2);
            if(obj!=null){
                // The decoded string goes in unchanged, whereas ProcessInRunningBLOBDAO
                // uncompresses it first; a non-String value throws ClassCastException.
                String processXML1 = (String)obj;
                this.setProcessXML(processXML1);
            }
        }
    }

}
