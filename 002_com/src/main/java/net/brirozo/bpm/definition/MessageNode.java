/*
 * Holds one message rule with three text settings: a message id, a condition expression and a
 * handling expression. fromXML and toXML read and write these settings under the same three
 * attribute names, so a round trip keeps them. The reflection Method objects and their names are
 * set only through setters and are never written to or read from XML.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

import org.dom4j.Element;

public class MessageNode implements Serializable {
	// 序列化版本号
	public static final long serialVersionUID = 1;

	// 消息编号
	private String messageId;
	// 条件表达式
	private String condition;
	// 处理方式
	private String handly;

	private Method conditionMethod;
	private String conditionMethodName;
	private Method handlyMethod;
	private String handlyMethodName;

	/**
	 * All fields stay null until fromXML or the setters fill them.
	 */
	public MessageNode() {
	}

	public void fromXML(Element node) {
		Map nodeAttributeMap = Utils.getNodeAttributes(node);
		messageId = Utils.getAttr(nodeAttributeMap, "messageId");
		condition = Utils.getAttr(nodeAttributeMap, "condition");
		handly = Utils.getAttr(nodeAttributeMap, "handly");
	}

	public void toXML(StringXMLElement retRoot) {
		// The names written here are the ones fromXML reads.
		retRoot.addAttribute("messageId", messageId);
		retRoot.addAttribute("condition", condition);
		retRoot.addAttribute("handly", handly);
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
		condition = value;
	}

	public void setHandly(String value) {
		handly = value;
	}

	public void setMessageId(String value) {
		messageId = value;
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

	/** 设置条件对应的方法 */
	public void setConditionMethod(Method method) {
		this.conditionMethod = method;
	}

	/** 设置条件对应的方法名称 */
	public void setConditionMethodName(String value) {
		this.conditionMethodName = value;
	}

	/** 设置处理对应的方法 */
	public void setHandlyMethod(Method method) {
		this.handlyMethod = method;
	}

	/** 设置处理对应的方法名称 */
	public void setHandlyMethodName(String value) {
		this.handlyMethodName = value;
	}

}
