/*
 * Holds the ordered list of BPMPolicy actions for a parent definition object and maps it to and
 * from an "actions" XML element with one "action" child per policy. The list is created lazily by
 * fromXML or addPolicy, so it can be null until then, and the lookups treat null as empty. Its own
 * id and name keep the constructor values because fromXML reads only the children.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class BPMPolicies extends BPMObject {
    private BPMObject parent = null;

    /**
     * Raw list whose elements are cast to BPMPolicy wherever they are read, so a list passed to
     * setPolicieList must hold only BPMPolicy instances.
     */
    private ArrayList policies = null;
    static final long serialVersionUID = 1L;

    public BPMPolicies() {
        super("id", "policies");
    }    
 
    public void toXML(StringXMLElement retRoot) {
    	 toDBXML(retRoot, true);
    }

    public void toDBXML(StringXMLElement retRoot, boolean needNull) {
        // A null or empty list writes nothing, not even an empty "actions" element.
        if( this.policies == null || this.policies.size() <= 0 ) {
            return;
        }

        StringXMLElement actions = retRoot.addElement("actions");
        
        for (int i = 0; i < policies.size(); i++) {
            BPMPolicy policie = (BPMPolicy) policies.get(i);
            policie.toDBXML(actions, needNull);
        }
    }

	public void fromXML(Element node) {
        List<Element> elements = WorkflowApiUtil.getChildElements(node, "action");
        for(Element actionNode : elements){
	        	if (policies == null) {
	        		policies = new ArrayList();
	        	}
	            BPMPolicy policy = new BPMPolicy("", "");
	            policy.fromXML(actionNode);
	            policies.add(policy);
        }
    }

    /**
     * Counts the policies with this id, for example 2 when two actions share it; each stored
     * policy must have a non-null id.
     */
    public int checkId(String id) {
        if (policies == null) {
            return 0;
        }
        int num = 0;
        for (int i = 0; i < policies.size(); i++) {
            if (((BPMPolicy) policies.get(i)).getId().equals(id)) {
                num++;
            }
        }
        return num;
    }

    public String getSmallIcon() {
        return "policy_small";
    }

    public String getLargeIcon() {
        return "policy_large";
    }

    public BPMObject getParent() {
        return parent;
    }

    public void setParent(BPMObject object) {
        this.parent = object;
    }

    public void addPolicy(BPMPolicy add) {
        if (policies == null) {
            policies = new ArrayList();
        }
        policies.add(add);
    }

    public void removePolicy(BPMPolicy remove) {
        if (policies == null) {
            return;
        }
        policies.remove(remove);
    }

    /**
     * Returns the stored list itself, and null before any policy has been added or read.
     */
    public ArrayList getPolicieList() {
        return policies;
    }
    
    /**
     * Returns the first policy whose event id matches, or null when none does.
     */
    public BPMPolicy getPoliciesByEventId(int eventId) {
        if (policies == null) {
            return null;
        }
        for (int i = 0; i < policies.size(); i++) {
        	BPMPolicy policy =  (BPMPolicy) policies.get(i);
        	if(policy.getEventId() == eventId){
        		return policy;
        	}            
        }
        return null;
    }

    public void setPolicieList(ArrayList policyList) {
        policies = policyList;
    }

    public int getBPMObjectType() {
        return 0;
    }

	/**
	 * Null means no defaults, which BPMObject's helpers treat as every default being empty.
	 */
	@Override
	public Map<String, String> getBpmObjectDefaultAttr() {
		return null;
	}
}
