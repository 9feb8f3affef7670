/*
 * Describes a message binding of a process definition: a message id plus condition and handler
 * strings, read from and written to XML attributes of the same names. fromXML and toXML cover only
 * these three strings. The Method fields and their names are filled and read only through the
 * setters and getters, holding reflection handles alongside the text.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

import org.dom4j.Element;

public class MessageNode implements Serializable{
    public static final long serialVersionUID = 1L;
    private String messageId;
    private String condition;
    private String handly;
    private Method conditionMethod;
    private String conditionMethodName;
    private Method handlyMethod;
    private String handlyMethodName;

	public void fromXML(Element node) {
		// Attributes are read into a map first, then each field is looked up by name. What an
		// absent attribute yields depends on WorkflowApiUtil.getAttr.
		Map<String, String> nodeAttributeMap = WorkflowApiUtil.getNodeAttributes(node);
		this.messageId = WorkflowApiUtil.getAttr(nodeAttributeMap, "messageId");
        this.condition = WorkflowApiUtil.getAttr(nodeAttributeMap, "condition");
        this.handly = WorkflowApiUtil.getAttr(nodeAttributeMap, "handly");
    }
    /**
     * Writes into the given element rather than creating a child, so the caller chooses the
     * element name.
     */
    public void toXML(StringXMLElement retRoot){
        retRoot.addAttribute("messageId", this.messageId);
        retRoot.addAttribute("condition", this.condition);
        retRoot.addAttribute("handly", this.handly);
    }
    public String getCondition() {
        return condition;
    }
    public String getHandly() {
        return handly;
    }
    public String getMessageId() {
        return messageId;
    }
    public void setCondition(String value) {
        this.condition = value;
    }
    public void setHandly(String value) {
        this.handly = value;
    }
    public void setMessageId(String value) {
        this.messageId = value;
    }
    public Method getConditionMethod() {
		return conditionMethod; 
	}
	public String getConditionMethodName() {
		return conditionMethodName; 
	}
	public Method getHandlyMethod() {
		return handlyMethod; 
	}
	public String getHandlyMethodName() {
		return handlyMethodName; 
	}
	public void setConditionMethod(Method method) {
		this.conditionMethod = method; 
	}
	public void setConditionMethodName(String value) {
		this.conditionMethodName = value; 
	}
	public void setHandlyMethod(Method method) {
		this.handlyMethod = method; 
	}
	public void setHandlyMethodName(String value) {
		this.handlyMethodName = value; 
	}
}
