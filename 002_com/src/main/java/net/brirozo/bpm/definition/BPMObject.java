package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

import org.dom4j.Element;

/**
 * <p>
 * Description: 流程构造信息类，所有需要持久化的流程构造的信息都从这个类派生
 * </p>
 * 
 */
abstract public class BPMObject implements Serializable {

	public static final long serialVersionUID = 1L;

	private String id; // identifier of the object

	private String name; // name of the object

	private String desc; // description of the object

    /**
     * Copies only id, name and desc.
     */
    public BPMObject(BPMObject object) {
    	this.id = object.id;
    	this.name = object.name;
    	this.desc = object.desc;
    }
	
	public BPMObject(String id, String name) {
		this.id = id;
		this.name = name;
		// desc starts as an empty string, not null.
		this.desc = "";
	}

	/**
	 * 返回当前object的类
	 */
	public String toString() {
		return "[" + getBPMObjectType() + ":" + id + ":" + name + "]";
	}

	/**
	 * 从xml中初始化object属性的值
	 */
	public void fromXML(Element node) {
		// Reads the long names "id", "name" and "desc", while toXML writes "i", "n", "t" and "d".
		// All three fields are overwritten, even when an attribute is missing.
		Map<String, String> nodeAttributeMap = Utils.getNodeAttributes(node);

		id = Utils.getAttr(nodeAttributeMap, "id");
		name =  Utils.getAttr(nodeAttributeMap, "name");
		desc =  Utils.getAttr(nodeAttributeMap, "desc");

	}

	/**
	 * 产生Xml格式并将其加入到retRoot中
	 * 
	 * @param retRoot
	 */
	public void toXML(StringXMLElement retRoot) {
		retRoot.addAttribute("i", id);
		// The shown name is the node name for human activities and start nodes, or the name
		// derived from the id for policies. The cast relies on both classes extending
		// BPMAbstractNode.
		if(this instanceof BPMHumenActivity || this instanceof BPMStart){
			retRoot.addAttribute("n", ((BPMAbstractNode)this).getBPMAbstractNodeName());
		}else if(this instanceof BPMRentedexPolicy){
			retRoot.addAttribute("n", BPMRentedexPolicy.getShowName(id));
		}else{
			retRoot.addAttribute("n", name);
		}
		retRoot.addAttribute("t", String.valueOf(getBPMObjectType()));
		retRoot.addAttribute("d", desc);
	}

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param string
	 *            The id to set.
	 */
	public void setId(String string) {
		id = string;
	}

	/**
	 * @param string
	 *            The name to set.
	 */
	public void setName(String string) {
		name = string;
	}

	/**
	 * @return Returns the bpmType.
	 */
	public abstract int getBPMObjectType();
	
	/**
	 * @return Returns the desc.
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * @param string The desc to set.
	 */
	public void setDesc(String string) {
		desc = string;
	}
	
	/**
	 * Case data under "wf_node_condition_change_key" maps a node id to its condition map. A null
	 * case or a missing entry gives a new empty map, never null. Data of another type throws
	 * ClassCastException.
	 */
	public Map<String, String> getConditionMapFromCase(BPMCase theCase,
			String nodeId) {
		Object result = null;
		if (theCase != null) {
			result = theCase
					.getData("wf_node_condition_change_key");
		}
		Map<String, Map<String, String>> map = result == null ? new HashMap()
				: (Map<String, Map<String, String>>) result;

		if (map.get(nodeId) != null) {
			return map.get(nodeId);
		}

		return new HashMap();
	}

}
