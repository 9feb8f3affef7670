/*
 * One workflow action: action text stored as CDATA in an "action" element, bound to an event id
 * and an error-out flag. fromXML reads the base attributes, the text and the two flags; toDBXML
 * writes them back and skips the policy completely when it has no action text. The action method
 * name and Method fields are only held here for other code to fill.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.Map;

import org.dom4j.Element;

public class BPMPolicy extends BPMObject {
    static final long serialVersionUID = 1L;
    private int eventId;
    private String action;
    private String actionMethodName;
    private Method actionMethod;
    private boolean isSynchro;
    /**
     * True unless a setter or the XML changes it; fromXML overwrites it on every read.
     */
    private boolean isErrorOut = true;

    public BPMPolicy(String id, String name) {
        super(id, name);
    }

    public void toXML(StringXMLElement Root) {
        
        toDBXML(Root, true);
    }

    public void toDBXML(StringXMLElement Root, boolean needNull) {
        // A policy with null or empty action text is not written, so it is gone after a
        // write-then-read round trip.
        if (action == null || "".equals(action)) {
            return;
        }
        StringXMLElement retRoot = Root.addElement("action");
        super.toDBXML(retRoot, needNull);
        // With needNull false, event id 0 and isErrorOut true equal the defaults below and are
        // omitted.
        addAttr(retRoot, "eventId", String.valueOf(eventId), needNull);
        addAttr(retRoot, "isErrorOut", String.valueOf(this.isErrorOut), needNull);  
        String actionText =  this.action;

        retRoot.addCDATA(actionText);
        super.toDBXML(retRoot, needNull);
    }

    public void fromXML(Element node) {
        super.fromXML(node);
        Map<String, String> nodeAttributeMap = WorkflowApiUtil
                .getNodeAttributes(node);
        this.action = node.getText();
        // getValue passes this type's default as the fallback; text that is not a decimal integer
        // makes Integer.parseInt throw NumberFormatException.
        this.eventId = Integer.parseInt(getValue(nodeAttributeMap, "eventId"));
        String errorOutValue = getValue(nodeAttributeMap, "isErrorOut");
        // Null, empty or "false" in any letter case gives false; any other text, such as "yes",
        // gives true.
        if(null == errorOutValue || "".equals(errorOutValue) || "false".equalsIgnoreCase(errorOutValue)){
        	this.isErrorOut = false;
        }else{
        	this.isErrorOut = true;
        }
    }

    public int getBPMObjectType() {
        return 7;
    }

    public boolean isSynchro() {
        return isSynchro;
    }

    public void setSynchro(boolean b) {
        isSynchro = b;
    }

    public String getAction() {
        return action;
    }

    public int getEventId() {
        return eventId;
    }

    public void setAction(String string) {
        action = string;
    }

    public void setEventId(int i) {
        eventId = i;
    }

    public boolean isErrorOut() {
        return isErrorOut;
    }

    public void setErrorOut(boolean b) {
        isErrorOut = b;
    }

    public Method getActionMethod() {
        return actionMethod;
    }

    public String getActionMethodName() {
        return actionMethodName;
    }

    public void setActionMethod(Method method) {
        actionMethod = method;
    }

    public void setActionMethodName(String string) {
        actionMethodName = string;
    }

	/**
	 * These defaults match the field defaults, so compact output omits eventId 0 and isErrorOut
	 * true.
	 */
	@Override
	public Map<String, String> getBpmObjectDefaultAttr() {
		Map<String, String> defaultAttr = super.getBpmObjectDefaultAttr();
		defaultAttr.put("eventId", "0");
		defaultAttr.put("isErrorOut", "true");
		return defaultAttr;
	}
}
