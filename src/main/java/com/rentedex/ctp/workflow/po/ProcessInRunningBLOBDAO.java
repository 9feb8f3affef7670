/*
 * Keeps the raw process blob and, when it is set, decodes it to a string, uncompresses that and
 * stores the result as the process XML.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.workflow.util.DataUtil;
import com.rentedex.ctp.workflow.util.Strings;

public class ProcessInRunningBLOBDAO extends ProcessInRunningDAO 
  {
    public static final long serialVersionUID = 1L;
    private byte[] processObject2;
    public byte[] getProcessObject2() {
        return processObject2;
    }

    public void setProcessObject2(byte[] _processObject2) {
        this.processObject2 = _processObject2;
        // A null blob, or one that decodes to null, leaves processXML as it was.
        if(this.processObject2!=null){
            Object obj = DataUtil.getObjectFromBlob(processObject2);
            if(obj!=null){
                 String processXML1 = (String)obj;
                this.setProcessXML2(Strings.uncompress(processXML1));
            }
        }
    }
  }
