package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.codeformat.JavaCodeFormat;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.Map;

import org.dom4j.Element;

public class BPMPolicy extends BPMObject{

    static final long serialVersionUID = 1;

 
	/**
	 * 事件ID
	 */
	private int eventId;

	/**
	 * 第三方的action
	 */
	private String action;
	
	/**
	 * 第三方的ActionMethodName
	 */
	private String actionMethodName;

	/**
	 * 第三方的actionMethod
	 */
	private Method actionMethod;

	
	/**
	 * 是否同步
	 */
	private boolean isSynchro;

	/**
	 * 是否出错退出
	 */
	private boolean isErrorOut = true;

	
	/**
	 * 父类属性的构造函数
	 * @param id
	 * @param name
	 */
	public BPMPolicy(String id, String name) {
		super(id, name);
	}
	
	/**
	 * 将此对象输出到XML
	 */
	public void toXML(StringXMLElement Root) {
		if (action == null || action.equals(""))
			return;
		StringXMLElement retRoot = Root.addElement("action");
		super.toXML(retRoot);
		retRoot.addAttribute("eventId", String.valueOf(eventId));
		retRoot.addAttribute("isErrorOut", String.valueOf(isErrorOut));
		String str = action;
		try {
			// If formatting fails, the raw action is written and also printed to standard output.
			// CDATA keeps the code text from being escaped.
			str = JavaCodeFormat.formatMethod(action.trim());
		} catch (BPMException e) {
			System.out.println(action);
		} catch (Exception e) {
			System.out.println(action);
		}
		retRoot.addCDATA(str);
	}

	/**
	 * eventId must be an integer. A missing one makes parseInt throw NumberFormatException.
	 */
	public void fromXML(Element node) {
		super.fromXML(node);
		Map<String, String> nodeAttributeMap = Utils.getNodeAttributes(node);

		//action
		action = node.getText();
		//eventId
		eventId = Integer.parseInt(Utils.getAttr(nodeAttributeMap, "eventId"));
		
		String str = Utils.getAttr(nodeAttributeMap, "isErrorOut");
		// A missing or empty value, or "false" in any case, gives false. Any other value, e.g.
		// "yes", gives true. The field default of true holds only before fromXML.
		if(str != null && (!str.equals("")) && (!str.equalsIgnoreCase("false"))){
			isErrorOut = true;
		}
		else isErrorOut=false;
		
	}
	
	public int getBPMObjectType() {
		return 7;
	}

	/**
	 * @return Returns the isSynchro.
	 */
	public boolean isSynchro() {
		return isSynchro;
	}
	/**
	 * @param b The isSynchro to set.
	 */
	public void setSynchro(boolean b) {
		isSynchro = b;
	}
	/**
	 * @return Returns the action.
	 */
	public String getAction() {
		return action;
	}
	/**
	 * @return Returns the eventId.
	 */
	public int  getEventId() {
		return eventId;
	}
	/**
	 * @param string The action to set.
	 */
	public void setAction(String string) {
		action = string;
	}
	/**
	 * @param i  The eventId to set.
	 */
	public void setEventId(int i) {
		eventId = i;
	}
	
	/**
	 * @return Returns the isErrorOut.
	 */
	public boolean isErrorOut() {
		return isErrorOut;
	}
	/**
	 * @param b The isErrorOut to set.
	 */
	public void setErrorOut(boolean b) {
		isErrorOut = b;
	}
	
	/**
	 * @return Returns the actionMethod.
	 */
	public Method getActionMethod() {
		return actionMethod;
	}
	
	/**
	 * @return Returns the actionMethodName.
	 */
	public String getActionMethodName() {
		return actionMethodName;
	}
	/**
	 * @param actionMethod The actionMethod to set.
	 */
	public void setActionMethod(Method actionMethod) {
		this.actionMethod = actionMethod;
	}
	/**
	 * @param actionMethodName The actionMethodName to set.
	 */
	public void setActionMethodName(String actionMethodName) {
		this.actionMethodName = actionMethodName;
	}
	
	
	

	
}
