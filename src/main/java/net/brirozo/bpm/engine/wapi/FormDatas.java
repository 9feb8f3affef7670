/*
 * Raw ArrayList whose elements are FormData entries, carrying case, process, node and page
 * metadata alongside them. The metadata fields are protected and have no setters here, so they are
 * filled by subclasses or same-package code, such as FormDatas2, which reads the template fields
 * directly. Lookup by id is a linear scan.
 */
package net.brirozo.bpm.engine.wapi;

import java.util.ArrayList;
import java.util.List;

public class FormDatas extends ArrayList{
   protected long caseId;
   protected String caseName;
   protected String processId;
   protected String processIndex;
   protected String processName;
   protected String processFlowType = null;
   protected String nodeId;
   protected String nodeName;
   protected String statement;
   protected List transitionList = null;
   protected List statusList = null;
   protected String UIType;
   public static final String UITYPE_FORM = "form";
   public static final String UITYPE_FLOW = "flow";
   protected String startPage = null;
   protected String returnPage = null;
   protected String startPageTemplate=null;
   protected String returnPageTemplate=null;

   /**
    * Returns the first element whose id equals the argument, so with duplicate ids later entries
    * are never reached, and it returns null when none matches. Each element scanned is cast to
    * FormData, so a non-FormData element before the match throws ClassCastException. A null id
    * throws NullPointerException unless the list is empty.
    */
   public FormData getFormData(String id) {
       for (int i = 0; i < size(); i++) {
           FormData data = (FormData) get(i);
           if (id.equals(data.getId())) {
               return data;
           }
       }
       return null;
   }
   public long getCaseId() {
       return caseId;
   }

   public String getCaseName() {
       return caseName;
   }

   public String getProcessId() {
       return processId;
   }

   public String getProcessIndex() {
       return processIndex;
   }

   public String getProcessName() {
       return processName;
   }

   public String getStatement() {
       return statement;
   }

   public String getNodeId() {
       return nodeId;
   }

   public String getNodeName() {
       return nodeName;
   }

    public List getStatusList() {
        return statusList;
    }
    public List getTransitionList(){
        return transitionList;
    }
    /**
     * Same value as size(); it counts the FormData elements, not the metadata fields.
     */
    public int getFormDataNum(){
        return size();
    }
    public String getReturnPage(){
       return returnPage;
    }
    public String getStartPage(){
       return startPage;
    }
    public String getProcessFlowType(){
       return processFlowType;
    }
    public String getUIType() {
       return UIType;
   }
   public String getReturnPageTemplate() {
		return returnPageTemplate;
	}
	public String getStartPageTemplate() {
		return startPageTemplate;
	}
}
