/*
 * Defines the sub-process node of a process definition: the child process to start, how many child
 * cases to start, and how data moves between parent and child. fromXML and toXML move the node's
 * scalar settings to and from XML attributes, and the base class handles the shared node
 * attributes first. getInputDataMap builds the child's input parameters from node and case data
 * through inputDataMapping. getReturnDataMap copies child results back, using the mapping stored
 * under the end status the child finished in. getNextNodes looks past this node into the child
 * definition to find the next human activities.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.StringUtil;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.NodeInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 子流程节点
 */

public class BPMSubProcess extends BPMActivity {

    /**
     * Used only by fromXML, to log a subCaseNum attribute that fails to parse.
     */
    private static final Log logger = LogFactory.getLog(BPMSubProcess.class);

	// 域
	private String domain;
	// 启动用户编号
	private String startUser;
	// 启动案例名称
	private String subCaseName;
	// 定义的子流程编号
	private String subProcessId;
	// 定义的子流程 组织ID 组织ID#子流程ID
	private String subProcessOrgId;
	// 启动定义子流程名称
	private String subProcessName;
	// 启动子流程状态编号
	private String startStatusId;
	// 数据Map，子流程与当前流程间的数据映射
	private Map inputDataMapping = new HashMap();
	// 返回结束状态及返回数据,做一个节点可能会返回不同的信息
	private Map returnDataMapping = new HashMap();
	// 创建子流程数量
	private int subCaseNum;
	// 是一个表达式,通过此表达式返回一个整数
	private boolean subCaseNumIsVar;
	// 表达式中包含的变量
	private String subCaseNumVar;
	// 方法
	private java.lang.reflect.Method subCaseNumMethod;
	// 方法名称
	private String subCaseNumMethodName;

	// 类编号
	static final long serialVersionUID = 1;

	/**
	 * Starts with one child case and a fixed, non-expression count; fromXML later overwrites these
	 * from the node's attributes.
	 */
	public BPMSubProcess(String id, String name) {
		super(id, name);
		subCaseNum = 1;
		subCaseNumIsVar = false;
		subCaseNumVar = "";
		// 保持原有node节点存储的信息 会没有此属性
		this.subProcessOrgId = "";
	}

	public int getBPMObjectType() {
		return ObjectName.BPMSubProcess;
	}

	/**
	 * The base class reads its attributes first, then this node's own attributes are read from the
	 * same element.
	 */
	public void fromXML(Element node) {
		super.fromXML(node);
		Map nodeAttributeMap = Utils.getNodeAttributes(node);
		domain = Utils.getAttr(nodeAttributeMap, "domain");
		// domain 暂定为null
		domain = null;
		subProcessId = Utils.getAttr(nodeAttributeMap, "subProcessId");
		subProcessName = Utils.getAttr(nodeAttributeMap, "subProcessName");
		subCaseNum = 1;
		String str = Utils.getAttr(nodeAttributeMap, "subCaseNum");
		if (str != null) {
			try {
				// A value such as "3" gives 3; a value such as "abc" throws, is logged, and
				// subCaseNum keeps the 1 set above.
				subCaseNum = new Integer(str).intValue();
			} catch (Exception e) {
                logger.error("发生异常!", e);
            }
        }
		str = Utils.getAttr(nodeAttributeMap, "subCaseNumIsVar");
		if (str == null || str.equals("")) {
			subCaseNumIsVar = false;
		} else {
			// Any non-empty value other than "false" in any letter case counts as true, so "FALSE"
			// gives false and "yes" gives true.
			if (str.equalsIgnoreCase("false")) {
				subCaseNumIsVar = false;
			} else {
				subCaseNumIsVar = true;
			}
		}
		
		subCaseNumVar = Utils.getAttr(nodeAttributeMap, "subCaseNumVar");
		startStatusId = Utils.getAttr(nodeAttributeMap, "status");
		// 子流程id组织id
		subProcessOrgId = Utils.getAttr(nodeAttributeMap, "subProcessOrgId");
	}

	/**
	 * subCaseNumIsVar is written as the literal "true" or "false", so reading the element back
	 * with fromXML restores the same flag.
	 */
	public void toXML(StringXMLElement retRoot) {
		super.toXML(retRoot);
		retRoot.addAttribute("domain", domain);
		retRoot.addAttribute("subProcessId", subProcessId);
		retRoot.addAttribute("subProcessOrgId", subProcessOrgId);
		retRoot.addAttribute("subProcessName", subProcessName);
		retRoot.addAttribute("status", startStatusId);
		retRoot.addAttribute("subCaseNum", String.valueOf(subCaseNum));
		if (subCaseNumIsVar) {
			retRoot.addAttribute("subCaseNumIsVar", "true");
		} else {
			retRoot.addAttribute("subCaseNumIsVar", "false");
		}
        retRoot.addAttribute("subCaseNumVar", subCaseNumVar);
    }

	/**
	 * Sub-process nodes report start mode 1; the timer node reports 2.
	 */
	public int getStartMode() {
		return 1;
	}

	/**
	 * 得到流程域
	 *
	 * @return String
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * 设置流程域
	 *
	 * @param value
	 *            String
	 */
	public void setDomain(String value) {
		domain = value;
	}

	public String getStartUser() {
		return startUser;
	}

	/**
	 * 得到子流程案例名称
	 *
	 * @return String
	 */
	public String getSubCaseName() {
		return subCaseName;
	}

	/**
	 * 得到定义的子流程
	 *
	 * @return String
	 */
	public String getSubProcessId() {
		return subProcessId;
	}

	/**
	 * 得到子流程案例启动个数
	 *
	 * @return int
	 */
	public int getSubCaseNum() {
		return subCaseNum;
	}

	/**
	 * 设置启动用户
	 *
	 * @param value
	 *            String
	 */
	public void setStartUser(String value) {
		startUser = value;
	}

	/**
	 * 设置子流程案例名称
	 *
	 * @param value
	 *            String
	 */
	public void setSubCaseName(String value) {
		subCaseName = value;
	}

	/**
	 * 设置定义的子流程
	 *
	 * @param value
	 *            String
	 */
	public void setSubProcessId(String value) {
		subProcessId = value;
	}

	/**
	 * 得到数据映射
	 *
	 * @return Map
	 */
	public Map getInputDataMapping() {
		// Returns the live map rather than a copy, so entries a caller puts into it become the
		// mapping that getInputDataMap reads.
		return inputDataMapping;
	}

	public String getStartStatusId() {
		return startStatusId;
	}

	public String getSubProcessName() {
		return subProcessName;
	}

	/**
	 * 取得输入参数与进入案例的对应集合
	 *
	 * @param caseDataMap
	 *            Map case数据
	 * @param nodeDataMap
	 *            Map node数据
	 * @return Map
	 */
	public Map getInputDataMap(Map caseDataMap, Map nodeDataMap) {
		// The result map is created only when the first mapping entry is seen, so an empty mapping
		// returns null rather than an empty map.
		Map dataMap = null;
		if (inputDataMapping != null) {
			Iterator iter = inputDataMapping.entrySet().iterator();
			while (iter.hasNext()) {
				if (dataMap == null) {
					dataMap = new HashMap();
				}
				Map.Entry entry = (Map.Entry) iter.next();
				// Each key is a data field id in the current process and each value is the child's
				// parameter id; the result is keyed by the parameter id.
				String dataFieldId = (String) entry.getKey();
				String paramId = (String) entry.getValue();
				Object object = null;
				if (nodeDataMap != null) {
					object = getMapDataByFieldId(nodeDataMap, dataFieldId);
				}
				// Node data takes priority and case data is the fallback. Example: with mapping
				// {amount -> inAmt}, no amount in node data and amount=5 in case data, the result
				// is {inAmt=5}.
				if (object == null && caseDataMap != null) {
					object = getMapDataByFieldId(caseDataMap, dataFieldId);
				}
				// A field found in neither map is still put, with a null value, so every mapped
				// parameter appears in the result.
				dataMap.put(paramId, object);
			}
			return dataMap;
		}
		return dataMap;
	}

	/**
	 * 通过名称得到对应数据
	 *
	 * @param dataMap
	 *            Map
	 * @param fieldId
	 *            String
	 * @return Object
	 */
	private Object getMapDataByFieldId(Map dataMap, String fieldId) {
		String dataFieldId;
		String attrId;
		// The field id may carry a dotted suffix, and only the part before the first dot is used
		// as the map key.
		String strs[] = StringUtil.split(fieldId, ".");
		dataFieldId = strs[0];
		attrId = null;
		if (strs.length > 1) {
            attrId = strs[1];
        }
		Object object = dataMap.get(dataFieldId);
		if (attrId != null && object != null && !"".equals(attrId)) {
            return null;
        }
		return object;
	}

	/**
	 * 取得输出参数与进入案例的对应集合
	 *
	 * @param caseDataMap
	 *            Map case数据
	 * @param endStatusId
	 *            String 结束状态
	 * @return Map
	 */
	public Map getReturnDataMap(Map caseDataMap, String endStatusId) {
		// The result runs in the opposite direction to getInputDataMap: it reads the child's
		// parameter ids and writes the current process's field ids.
		Map dataMap = null;
		// Without an end status there is no mapping to choose, so the method returns null.
		if (endStatusId == null || endStatusId.equals("")) {
            return null;
        }

        if (returnDataMapping != null) {
            // end状态，对应子流程结束时的节点
            Map endDataMap = (Map) returnDataMapping.get(endStatusId);
            // An end status with no stored mapping returns null. An empty inner mapping also
            // returns null, because dataMap is created only inside the loop.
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
                if (caseDataMap != null) {
                    object = getMapDataByFieldId(caseDataMap, paramId);
                }
                dataMap.put(dataFieldId, object);
            }
            return dataMap;
        } else {
            return dataMap;
        }

    }

	public boolean isSubCaseNumIsVar() {
		return subCaseNumIsVar;
	}

	public java.lang.reflect.Method getSubCaseNumMethod() {
		return subCaseNumMethod;
	}

	public String getSubCaseNumMethodName() {
		return subCaseNumMethodName;
	}

	public String getSubCaseNumVar() {
		return subCaseNumVar;
	}

	public void setSubCaseNumMethod(java.lang.reflect.Method method) {
		subCaseNumMethod = method;
	}

	public void setSubCaseNumMethodName(String value) {
		subCaseNumMethodName = value;
	}

	/**
	 * 取类型为objectType的下一节点
	 *
	 * @param objectType
	 *            int
	 * @param list
	 *            List
	 * @param batch
	 *            int
	 * @param subProcessList
	 *            List
	 */
	public void getNextNodes(int objectType, List list, int batch, List subProcessList) {
		if (subProcessList == null) {
            return;
        }
		BPMProcess subProcess = null;
		// The loop resets subProcess to null on each mismatch, so after the loop it is non-null
		// only if a definition's id equals subProcessId.
		for (int i = 0; i < subProcessList.size(); i++) {
			subProcess = (BPMProcess) subProcessList.get(i);
			if (subProcess.getId().equals(this.getSubProcessId())) {
				break;
			} else {
                subProcess = null;
            }
        }
		// When the child definition is not in the list, nothing is added and the outgoing
		// transitions are not followed.
		if (subProcess == null) {
            return;
        }

        // The child's human activities are requested with batch times 100, so batch 2 is passed as
        // 200.
        List subList = subProcess.getNextHumenActivities(null, null, batch * 100);
        if (subList != null && subList.size() > 0) {
            // If the child has its own next human activities, only those are added and this node's
            // outgoing transitions are skipped.
            list.addAll(subList);
            return;
        }

        List nextLink = getDownTransitions();
        if (nextLink == null || nextLink.size() == 0) {
            return;
        }
        for (int i = 0; i < nextLink.size(); i++) {
            BPMTransition link = (BPMTransition) nextLink.get(i);
            BPMAbstractNode nextNode = link.getTo();
            // A target of the requested type becomes a NodeInfo tagged with the caller's batch.
            // Any other target is searched through recursively with the same arguments.
            if (nextNode.getBPMObjectType() == objectType) {
                NodeInfo node = new NodeInfo();
                node.id = nextNode.getId();
                node.name = nextNode.getName();
                node.desc = nextNode.getDesc();
                node.batch = batch;
                list.add(node);
            } else {
                // 此处节点可能为外面的节点
                nextNode.getNextNodes(objectType, list, batch, subProcessList);
            }
        }
    }
}
