/*
 * Groups the BPMPolicy actions attached to one definition object, reading them from child action
 * elements and writing them under a single actions element. The list is created lazily and stays
 * null until a policy is parsed or added. The lookup methods treat a null list as empty.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * <pre>
 * 对于业务的处理接口
 * 调用外部定义好的类进行相应的业务操作
 * </pre>
 */
public class BPMPolicies extends BPMObject {

	/**
	 * 父对象
	 */
	private BPMObject parent = null;

	/**
	 * 策略列表
	 */
	private ArrayList policies = null;

	static final long serialVersionUID = 1;

	/**
	 * 父类的构造函数
	 */
	public BPMPolicies() {
		super("id", "policies");
	}

	/**
	 * 转成XML
	 */
	public void toXML(StringXMLElement retRoot) {
		// Writes no actions element at all when the list is null or empty, and never calls the
		// base toXML.
		if (policies == null || policies.size() <= 0)
			return;
		StringXMLElement actions = retRoot.addElement("actions");
		for (int i = 0; i < policies.size(); i++) {
		    BPMPolicy policie = (BPMPolicy) policies.get(i);
			policie.toXML(actions);
		}
	}

	/**
	 * XML转成对象
	 */
	public void fromXML(Element node) {
		List elements = Utils.getChildElements(node, "action");
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Element actionNode = (Element) iter.next();
			// fromXML appends to any existing list instead of replacing it, so parsing twice
			// duplicates the entries.
			if (this.policies == null)
				this.policies = new ArrayList();
			BPMPolicy policy = new BPMPolicy("", "");
			policy.fromXML(actionNode);
			policies.add(policy);
		}

	}

	/**
	 * 校验名称是否重复
	 * 
	 * @param id
	 * @return
	 */
	public int checkId(String id) {
		// Counts the policies whose id equals the given one, so a result above 1 means the id is
		// duplicated.
		if (policies == null)
			return 0;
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
		return this.parent;
	}

	public void setParent(BPMObject object) {
		this.parent = object;
	}

	public void addPolicy(BPMPolicy add) {
		if (policies == null)
			policies = new ArrayList();
		policies.add(add);
	}

	public void removePolicy(BPMPolicy remove) {
		if (this.policies == null)
			return;
		// Neither BPMPolicy nor BPMObject overrides equals, so only the same instance is removed,
		// and only its first occurrence.
		policies.remove(remove);
	}

	public ArrayList getPolicieList() {
		// Returns the internal list itself, so changes the caller makes alter this object.
		return policies;
	}

	public BPMPolicy getPoliciesByEventId(int eventId) {
		if (policies == null)
			return null;
		BPMPolicy policy;
		for (int i = 0; i < policies.size(); i++) {
			policy = (BPMPolicy) policies.get(i);
			// The first policy with a matching event id is returned, so later policies with the
			// same event id cannot be reached here.
			if (policy.getEventId() == eventId) {
				return policy;
			}
		}
		return null;
	}



	public void setPolicieList(ArrayList policyList) {
		this.policies = policyList;
	}

	public int getBPMObjectType() {

		return 0;
	}

}
