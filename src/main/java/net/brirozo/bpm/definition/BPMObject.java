/*
 * Abstract base for workflow definition objects: it holds an id, name and description, reads them
 * from a dom4j element and writes them as short attributes onto a StringXMLElement. fromXML reads
 * the long names "id", "name" and "desc", while toDBXML writes "i", "n", "t" and "d", and
 * subclasses extend both by overriding and calling up. getBpmObjectDefaultAttr supplies per-type
 * defaults that fill missing values on read and let compact output drop unchanged ones. A second,
 * opt-in attribute table (attrs with nameToAttr) maps internal names to XML aliases for subclasses
 * that set up both fields.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

import org.dom4j.Element;

/**
 * <p>
 * <strong>Summary: </strong> The base API of workflow design .
 * </p>
 * 
 * 
 * <p>
 * <strong>Sense: </strong> It provides the feature to convert xml string to bpm
 * object .
 * </p>
 */

public abstract class BPMObject implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * @uml.property name="id"
	 */
	private String id;
	/**
	 * @uml.property name="name"
	 */
	private String name;
	private String desc;

	/**
	 * Both stay null unless a subclass creates them; while attrs is null the table helpers below
	 * do nothing, and once attrs is set nameToAttr must be set too.
	 */
	protected List<BPMNodeAttribute> attrs = null;
	protected Map<String, BPMNodeAttribute> nameToAttr = null;

	/**
	 * Copies only id, name and desc; the attribute table fields keep their null initial values.
	 */
	public BPMObject(BPMObject o) {
		id = o.id;
		name = o.name;
		desc = o.desc;
	}

	public BPMObject(String id, String name) {
		this.id = id;
		this.name = name;
		this.desc = "";
	}

	/**
	 * @return Returns the String.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(this.getBPMObjectType()).append(":").append(id)
				.append(":").append(this.name).append("]");
		return sb.toString();
	}

	/**
	 * Reads id, name and desc from a <b>dom4j</b> element.
	 * 
	 * @param node
	 */
	public void fromXML(Element node) {
		Map<String, String> nodeAttributeMap = WorkflowApiUtil
				.getNodeAttributes(node);
		// Each fallback comes from getDefalutValue, so a subclass's defaults apply when the
		// attribute is absent.
		this.id = WorkflowApiUtil.getAttr(nodeAttributeMap, "id",getDefalutValue("id"));
		this.name = WorkflowApiUtil.getAttr(nodeAttributeMap, "name",getDefalutValue("name"));
		this.desc = WorkflowApiUtil.getAttr(nodeAttributeMap, "desc",getDefalutValue("desc"));

	}

	/**
	 * Writes this object into the given XML element, including empty values.
	 * 
	 * @param retRoot
	 */
	public void toXML(StringXMLElement retRoot) {
		toDBXML(retRoot, true);
	}

	/**
	 * needNull true writes every attribute, even empty ones; false takes the compact path in
	 * addAttr. The "t" type code is always written because it passes true whatever needNull is.
	 */
	public void toDBXML(StringXMLElement retRoot, boolean needNull) {
		addAttr(retRoot, "i", this.id, needNull);
		String name = "";
		// The name written depends on the runtime subtype: these node types supply their own node
		// name, BPMRentedexPolicy objects are named from their id, and all others use the stored
		// name.
		if (this instanceof BPMHumenActivity || this instanceof BPMStart) {
			name = ((BPMAbstractNode) this).getBPMAbstractNodeName();
		} else if (this instanceof BPMRentedexPolicy) {
			name = BPMRentedexPolicy.getShowName(this.id);
		} else {
			name = this.name;
		}
		addAttr(retRoot, "n", name, needNull);
		addAttr(retRoot, "t", String.valueOf(this.getBPMObjectType()), true);
		addAttr(retRoot, "d", this.desc, needNull);
	}

	public void addAttr(StringXMLElement retRoot, String key, String value,
			boolean needNull) {
		String valueStr = Strings.isBlank(value) ? "" : value;
		Map<String, String> defaultAttrMap = getBpmObjectDefaultAttr();
		// without needNull, blank values and values equal to the default are skipped
		if(needNull){
			retRoot.addAttribute(key, valueStr);
		}else{
			// Example: for a BPMPolicy, key "eventId" with value "0" equals its default "0" and is
			// dropped, while "5" is written; a null default map, as in BPMPolicies, makes the
			// default empty so only blank values are dropped.
			String defaultValue = "";
			if(null!=defaultAttrMap){
				defaultValue = defaultAttrMap.get(key);
				if(defaultValue==null){
					defaultValue = "";
				}
			}
			if(Strings.isNotBlank(value) && !value.equals(defaultValue) ){
				retRoot.addAttribute(key, valueStr);
			}
		}		
	}

	public String getValue(Map<String, String> nodeAttr, String oldAttrName) {
		String defaultAttrValue = getDefalutValue(oldAttrName);
		return WorkflowApiUtil.getAttr(nodeAttr, oldAttrName, defaultAttrValue) ;
	}

	/**
	 * Translates the old attribute name through WorkflowApiUtil.oldAttribute2newAttributeMap to
	 * the short key used by getBpmObjectDefaultAttr before looking up the default; a null map,
	 * blank name or blank default yields the empty string.
	 */
	private String getDefalutValue(String oldAttrName) {
		Map<String, String> defaultAttrMap = this.getBpmObjectDefaultAttr();
		String defaultValue = "";
		if (defaultAttrMap != null && !Strings.isBlank(oldAttrName)) {
			defaultValue = defaultAttrMap.get(WorkflowApiUtil.oldAttribute2newAttributeMap.get(oldAttrName));
			if(Strings.isBlank(defaultValue)){
				return "";
			}
			return defaultValue;
		}
		return defaultValue;
	}
	
	/**
	 * Base defaults are empty for id, name and description; overriders call this and add entries,
	 * and a new map is built on each call so they may change it freely.
	 */
	public Map<String, String>getBpmObjectDefaultAttr(){
		Map<String, String> defaultAttr = new HashMap<String, String>();
		defaultAttr.put("i", "");
		defaultAttr.put("n", "");
		defaultAttr.put("d", "");
		return defaultAttr;
	}

	/**
	 * @return
	 * @uml.property name="id"
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return
	 * @uml.property name="name"
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param string
	 * @uml.property name="id"
	 */
	public void setId(String string) {
		id = string;
	}

	/**
	 * @param string
	 * @uml.property name="name"
	 */
	public void setName(String string) {
		name = string;
	}

	/**
	 * 
	 * @return BPMObject.start/actor/branch...
	 */
	public abstract int getBPMObjectType();

	/**
	 * @return
	 * @uml.property name="desc"
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param string
	 * @uml.property name="desc"
	 */
	public void setDesc(String string) {
		desc = string;
	}

	/**
	 * Reads the case data under "wf_node_condition_change_key" as a map from node id to that
	 * node's condition map; the stored value must have that shape since it is cast unchecked, and
	 * a null case, missing data or unknown node id gives a new empty map.
	 */
	public Map<String, String> getConditionMapFromCase(BPMCase theCase,
			String nodeId) {
		Object result = null;
		if (null != theCase) {
			result = theCase.getData("wf_node_condition_change_key");
		}
		Map<String, Map<String, String>> map = result == null ? new HashMap<String, Map<String, String>>()
				: (Map<String, Map<String, String>>) result;
		if (null != map.get(nodeId)) {
			return map.get(nodeId);
		} else {
			return new HashMap<String, String>();
		}
	}

	/**
	 * Registers a table attribute under its internal name with the given XML alias and default
	 * value; calls are ignored while attrs is null.
	 */
	protected void addAttr(String name, String alias, String defaultValue) {
		if (attrs != null) {
			BPMNodeAttribute attr = new BPMNodeAttribute(name, alias,
					defaultValue);
			attrs.add(attr);
			nameToAttr.put(attr.getName(), attr);
		}
	}

	protected void addAttr(String name, String alias) {
		addAttr(name, alias, "");
	}

	/**
	 * The name must already be registered through addAttr, since an unknown name finds no entry
	 * and the call fails with a NullPointerException; getAttr below has the same precondition.
	 */
	protected void setAttr(String name, String value) {
		BPMNodeAttribute attr = nameToAttr.get(name);
		attr.setValue(value);
	}

	protected String getAttr(String name) {
		BPMNodeAttribute attr = nameToAttr.get(name);
		return attr.getValue();
	}

	/**
	 * Writes each table attribute under its alias; with needDefalutValue false, values equal to
	 * their default are left out, so each default must be non-null.
	 */
	protected void parseAttr2Node(StringXMLElement retRoot,
			boolean needDefalutValue) {
		if (attrs == null) {
			return;
		}
		for (BPMNodeAttribute attr : attrs) {
			String value = attr.getValue();
			String defalutValue = attr.getDefaultValue();
			String alias = attr.getAlias();
			if (!needDefalutValue && defalutValue.equals(value)) {
				continue;
			}
			retRoot.addAttribute(alias, value);
		}
	}

	/**
	 * 转化成BPMObject
	 * 
	 * @param node
	 */
	protected void transXMLNode2BPMObject(Element node) {
		if (attrs == null) {
			return;
		}
		Map<String, String> nodeAttributeMap = WorkflowApiUtil
				.getNodeAttributes(node);
		// Each value is read by alias first and, when that is blank and the internal name differs,
		// by internal name; whatever the last lookup returned, possibly null, replaces the
		// previous value.
		for (BPMNodeAttribute attr : attrs) {
			String name = attr.getName();
			String alias = attr.getAlias();
			String value = nodeAttributeMap.get(alias);
			if (Strings.isBlank(value)) {
				if (!name.equals(alias)) {
					value = nodeAttributeMap.get(name);
				}
			}
			attr.setValue(value);
		}
	}
}
