/*
 * Defines a workflow node that starts another process definition, named by subProcessId, and holds
 * the sub-case count and the data mappings into and out of it. fromXML and toXML call BPMActivity
 * first, then read or write this node's own attributes. At run time getInputDataMap builds the
 * sub-process parameters from node and case data, and getReturnDataMap copies values back for a
 * given end status; both are driven by the two mapping maps. getNextNodes lets a look-ahead walk
 * step into the referenced sub-process before it follows this node's outgoing transitions.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.NodeInfo;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

public class BPMSubProcess extends BPMActivity {

	static final long serialVersionUID = 1L;
	private static final Log logger = CtpLogFactory.getLog(BPMSubProcess.class);
	private String domain;
	private String startUser;
	private String subProcessId;
	
	private String subProcessOrgId;

	private String subProcessName;

	private String startStatusId;
	private String subCaseName;
	/**
	 * Number of sub-cases to start. It defaults to 1 and stays 1 when the attribute is missing or
	 * is not a whole number.
	 */
	private int subCaseNum;
	/**
	 * The flag and the variable name are kept in XML next to subCaseNum. fromXML sets the flag to
	 * true for any value other than blank or "false".
	 */
	private boolean subCaseNumIsVar;
	private String subCaseNumVar;
	
	
	/**
	 * A reflective method and its name, set from outside through the setters. This class only
	 * stores them.
	 */
	private Method subCaseNumMethod;
	private String subCaseNumMethodName;

	// map-source是subProcess的datafield名, target是子流程的param名
	private Map inputDataMapping = new HashMap();

	// map-attrIds key是子流程里的status-id, value是data-fieldId到param名的映射
	private Map returnDataMapping = new HashMap();

	/**
	 * The defaults here match what fromXML falls back to: one sub-case, no variable, an empty
	 * variable name and an empty org id.
	 */
	public BPMSubProcess(String id, String name) {
		super(id, name);
		this.subCaseNum = 1;
		this.subCaseNumIsVar = false;
		this.subCaseNumVar = "";
		this.subProcessOrgId="";
	}

	/**
	 * Fixed type code for this node kind. In this package timer nodes return 10, transitions 11,
	 * sub-processes 12 and swimlanes 19.
	 */
	public int getBPMObjectType() {
		return 12;
	}

	public void fromXML(Element node) {
		super.fromXML(node);

		Map<String, String> nodeAttributeMap = WorkflowApiUtil
				.getNodeAttributes(node);
		domain = WorkflowApiUtil.getAttr(nodeAttributeMap, "domain");
		domain = null;
		subProcessId = WorkflowApiUtil.getAttr(nodeAttributeMap,
				"subProcessId");
		subProcessName = WorkflowApiUtil.getAttr(nodeAttributeMap,
				"subProcessName");

		// Reset before parsing so a reused object does not keep a count from an earlier read. For
		// example, "abc" logs the exception and leaves the count at 1.
		subCaseNum = 1;
		String value = WorkflowApiUtil.getAttr(nodeAttributeMap, "subCaseNum");
		if (value != null) {
			try {
				subCaseNum = new Integer(value);
			} catch (Exception e) {
				logger.error("发生异常!", e);
			}
		}
		
		value = WorkflowApiUtil.getAttr(nodeAttributeMap, "subCaseNumIsVar");
		// Only a missing, empty or case-insensitive "false" value gives false, so "0" or "no"
		// gives true.
		if(value == null || "".equals(value)) {
			this.subCaseNumIsVar = false;
		}
		else {
			if("false".equalsIgnoreCase(value)) {
				this.subCaseNumIsVar = false;
			}
			else {
				this.subCaseNumIsVar = true;
			}
		}
		
		this.subCaseNumVar = WorkflowApiUtil.getAttr(nodeAttributeMap, "subCaseNumVar");
		
		startStatusId = WorkflowApiUtil.getAttr(nodeAttributeMap, "status");
		subProcessOrgId=(WorkflowApiUtil.getAttr(nodeAttributeMap, "subProcessOrgId"));
		
	}

	/**
	 * Writes the same attribute names that fromXML reads, after the superclass output. The flag is
	 * always written as the literal "true" or "false".
	 */
	public void toXML(StringXMLElement retRoot) {
		super.toXML(retRoot);
		retRoot.addAttribute("domain", this.domain);
		retRoot.addAttribute("subProcessId", this.subProcessId);
		retRoot.addAttribute("subProcessOrgId", this.subProcessOrgId);
		retRoot.addAttribute("subProcessName", this.subProcessName);
		retRoot.addAttribute("status", this.startStatusId);
		retRoot.addAttribute("subCaseNum", String.valueOf(this.subCaseNum));
		if(this.subCaseNumIsVar) {
			retRoot.addAttribute("subCaseNumIsVar", "true");
		}
		else {
			retRoot.addAttribute("subCaseNumIsVar", "false");
		}
		retRoot.addAttribute("subCaseNumVar", this.subCaseNumVar);
		
	}

	public int getStartMode() {
		return 1;
	}

	public String getDomain() {
		return domain;
	}
	
	public void setDomain(String value) {
		this.domain = value;
	}

	public String getStartUser() {
		return startUser;
	}
	
	public String getSubCaseName() {
		return this.subCaseName;
	}
	
	public String getSubProcessId() {
		return this.subProcessId;
	}
	
	public int getSubCaseNum() {
		return this.subCaseNum;
	}
	
	public void setStartUser(String value) {
		this.startUser = value;
	}
	
	public void setSubCaseName(String value) {
		this.subCaseName = value;
	}
	
	public void setSubProcessId(String value) {
		this.subProcessId = value;
	}

	/**
	 * Returns the field itself, so changes a caller makes to the map change this node's input
	 * mapping.
	 */
	public Map getInputDataMapping() {
		return inputDataMapping;
	}

	public String getStartStatusId() {
		return startStatusId;
	}

	public String getSubProcessName() {
		return subProcessName;
	}

	/**
	 * Maps each source data-field id to a sub-process parameter id. For the mapping
	 * {"amount"->"p1"}, node data {"amount"->5} gives {"p1"->5}. An empty mapping returns null,
	 * not an empty map, because the result is only created inside the loop.
	 */
	public Map getInputDataMap(Map caseDataMap, Map nodeDataMap) {
		Map dataMap = null;

		if (inputDataMapping != null) {
			Iterator iter = inputDataMapping.entrySet().iterator();

			while (iter.hasNext()) {
				if (dataMap == null) {
					dataMap = new HashMap();
				}

				Map.Entry entry = (Map.Entry) iter.next();
				String dataFieldId = (String) entry.getKey();
				String paramId = (String) entry.getValue();

				Object object = null;

				if (nodeDataMap != null) {
					object = getMapDataByFieldId(nodeDataMap, dataFieldId);
				}

				// The case map is also consulted when the node map holds the key with a null
				// value, so node data wins only when it is non-null.
				if ((object == null) && (caseDataMap != null)) {
					object = getMapDataByFieldId(caseDataMap, dataFieldId);
				}

				dataMap.put(paramId, object);
			}
		}

		return dataMap;
	}

	/**
	 * The id is split on "." into a field part and an attribute part. A plain "amount" is looked
	 * up directly as "amount".
	 */
	private Object getMapDataByFieldId(Map dataMap, String fieldId) {
		String[] parts = WorkflowApiUtil.split(fieldId, ".");
		String dataFieldId = parts[0];
		String attrId = null;

		if (parts.length > 1) {
			attrId = parts[1];
		}

		Object object = dataMap.get(dataFieldId);

		if ((attrId != null) && (object != null) && !"".equals(attrId)) {
			// 如果给attrid，而object又非null，则取null
			object = null;
		}

		return object;
	}

	/**
	 * Returns null for a blank end status, for a status with no mapping, or for an empty mapping.
	 * Otherwise the result is keyed by this process's data-field ids.
	 */
	public Map getReturnDataMap(Map caseDataMap, String endStatusId) {
		Map dataMap = null;

		if ((endStatusId == null) || "".equals(endStatusId)) {
			return null;
		}

		if (returnDataMapping != null) {
			Map endDataMap = (Map) returnDataMapping.get(endStatusId);

			if (endDataMap == null) {
				return null;
			}

			Iterator iter = endDataMap.entrySet().iterator();

			while (iter.hasNext()) {
				if (dataMap == null) {
					dataMap = new HashMap();
				}

				Map.Entry entry = (Map.Entry) iter.next();
				String dataFieldId = (String) entry.getKey();
				String paramId = (String) entry.getValue();

				Object object = null;

				// The direction is reversed from getInputDataMap: the lookup uses the map's value
				// (the param name) and stores the result under the key.
				if (caseDataMap != null) {
					object = getMapDataByFieldId(caseDataMap, paramId);
				}

				dataMap.put(dataFieldId, object);
			}
		}

		return dataMap;
	}
	

	public boolean isSubCaseNumIsVar() {
		return subCaseNumIsVar;
	}

	public Method getSubCaseNumMethod() {
		return subCaseNumMethod;
	}

	public String getSubCaseNumMethodName() {
		return subCaseNumMethodName;
	}

	public String getSubCaseNumVar() {
		return subCaseNumVar;
	}

	public void setSubCaseNumMethod(Method method) {
		this.subCaseNumMethod = method;
	}

	public void setSubCaseNumMethodName(String value) {
		this.subCaseNumMethodName = value;
	}

	/**
	 * Finds the referenced sub-process by id and adds its next human activities. Only when it has
	 * none does it follow this node's outgoing transitions, adding nodes of the requested type and
	 * recursing through the others.
	 */
	public void getNextNodes(int objectType, List list, int batch, List subProcessList) { // 从子流程中取下一个节点
		if (subProcessList == null) {
			return;
		}

		BPMProcess subProcess = null;

		// The first definition whose id matches is used. If none matches, subProcess ends as null
		// and nothing is added.
		for (int i = 0; i < subProcessList.size(); i++) {
			subProcess = (BPMProcess) subProcessList.get(i);
			if (subProcess.getId().equals(this.getSubProcessId())) {
				break;
			}

			subProcess = null;
		}

		if (subProcess == null) {
			return;
		}

		// The batch is scaled by 100 before the call, so batch 2 passes 200.
		List subList = subProcess.getNextHumenActivities(null, null, batch * 100);

		if ((subList != null) && (subList.size() > 0)) {
			list.addAll(subList);

			return;
		}

		List nextLink = getDownTransitions();

		if ((nextLink == null) || (nextLink.size() == 0)) {
			return;
		}

		for (int i = 0; i < nextLink.size(); i++) {
			BPMTransition link = (BPMTransition) nextLink.get(i);
			BPMAbstractNode nextNode = link.getTo();

			if (nextNode.getBPMObjectType() == objectType) {
				NodeInfo node = new NodeInfo();
				node.id = nextNode.getId();
				node.name = nextNode.getName();
				node.desc = nextNode.getDesc();
				node.batch = batch;
				list.add(node);
			} else {
				nextNode.getNextNodes(objectType, list, batch, subProcessList);
			}
		}

		return;
	}
}
