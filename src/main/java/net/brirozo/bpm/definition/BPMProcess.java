/*
 * Holds a process template as a graph of nodes, links, loop links and swimlanes, and converts it
 * to and from XML. The static fromXML(String) parses text, retrying once after cleaning it. It
 * then hands the root element to the instance fromXML, which clears and refills the collections:
 * nodes come first so that links can find their endpoints through getActivityById and
 * getStatusById. Each kind of element is kept twice, in a map keyed by id for lookup and in a list
 * whose order toXML and toDBXML follow when writing, and the add and remove methods update both.
 * Other methods walk the graph for the next human steps, participants, swimlane neighbours and
 * cached node-type checks.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.util.MessageUtil;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.ProcessInfo;
import net.brirozo.bpm.engine.wapi.ProcessObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * 处理过程的 Process 对象定义
 *
 */
public class BPMProcess extends BPMActivity implements ProcessObject,Serializable{

	private static final Log log = CtpLogFactory.getLog(BPMProcess.class);
	/** 模板在工作流引擎中的索引 */
	private String index;
	/** 模板类型:工作流、协同 */
	private String type = "";
	/** 开始节点 */
	private BPMStatus start;
	/** 结束节点列表 */
	private List ends = new ArrayList();
	/** 处理环节节点, Map <环节ID, 环节对象> */
	private Map activities = new HashMap();
	/** 处理环节节点, List <环节对象> */
	private List<BPMActivity> activityList = new ArrayList<BPMActivity>();
	/** 等待节点, Map <环节ID, 等待对象> */
	private Map statuses = new HashMap();
	/** 等待节点, List <等待对象> */
	private List<BPMStatus> statusList = new ArrayList<BPMStatus>();
	/** 链接对象, Map <链接ID, 链接对象> */
	private Map links = new HashMap();
	/** 循环链接对象, Map <链接ID, 链接对象> */
	private Map clinks = new HashMap();
	/** 链接对象, List <链接对象> */
	private List<BPMTransition> linkList = new ArrayList<BPMTransition>();
	/** 循环链接对象, List <链接对象> */
	private List<BPMCircleTransition> clinkList = new ArrayList<BPMCircleTransition>();
	/** 泳道列表 */
	private List<BPMSwimlane> swimlanes = new ArrayList<BPMSwimlane>();
	/** 备注列表 */
	private List notes = new ArrayList();
	/** 创建时间 */
	private Date createDate;
	/** 修改时间 */
	private Date updateDate;
	/** 流程类型:工作流、过程、协同 */
	private String flowType;
	/** 初始化完整的类名 */
	private Class actionClass;
	/**
	 * 模板表单字段显示短名称
	 */
	private String isShowShortName;

	/**
	 * 模板的泳道是否显示
	 */
	private String showSwimlane = "false";


	private String modifyNum; //模板的修订号，默认是0，可以是数字
	private String modifyUser; //最后修改人

	/** 模板配置的非流程节点操作信息. */
	private String uns;

	/**
	 * The "workflow" default matters because createProcessInfo calls equals on flowType. The
	 * "false" default for isShowShortName is what lets fromXML take the template's own value on a
	 * fresh instance.
	 */
	public BPMProcess(String id, String name) {
		super(id, name);
		this.flowType = "workflow";
		this.isShowShortName = "false";
		this.modifyNum="0";
	}
	@Override
	public String toString() {
		return "Process: id=" + this.getId() + " name=" + this.getName();
	}
	/**
	 * @param processNode
	 * @see net.brirozo.bpm.definition.BPMAbstractNode#fromXML(org.dom4j.Element)
	 */
	@Override
	public void fromXML(Element processNode) {
		// The w attribute is read straight from the map, so a template without it keeps the
		// current showSwimlane ("false" on a new instance); every other attribute goes through
		// getAttr.
		Map<String, String> attibutes = WorkflowApiUtil.getNodeAttributes(processNode);
		String tempShowSwimlane = attibutes.get("w");
		if(tempShowSwimlane != null){
			this.showSwimlane = tempShowSwimlane;
		}
		this.setId(WorkflowApiUtil.getAttr(attibutes, "id"));
		this.setName(WorkflowApiUtil.getAttr(attibutes, "name"));
		this.setDesc(WorkflowApiUtil.getAttr(attibutes, "desc"));
		// index copies the template id, so createProcessInfo reports the same value as id and
		// processId unless setIndex is called later.
		this.setIndex(WorkflowApiUtil.getAttr(attibutes, "id"));
		this.type = WorkflowApiUtil.getAttr(attibutes, "type");
		// Only an instance whose flag is still "false" (any case) adopts the XML value; once it
		// holds "true" it is kept across re-parses.
		if("false".equalsIgnoreCase(isShowShortName)){
			this.isShowShortName = WorkflowApiUtil.getAttr(attibutes, "isShowShortName");
		};
		this.uns =WorkflowApiUtil.getAttr(attibutes, "uns");

		// Clearing every id map and its list lets the same object be read again without stale
		// nodes; start is not cleared here and is only replaced when the XML has a type 8 node.
		this.statuses.clear();
		this.links.clear();
		this.clinks.clear();
		this.swimlanes.clear();
		this.ends.clear();
		this.activities.clear();
		this.notes.clear();

		statusList.clear();
		activityList.clear();
		linkList.clear();
		clinkList.clear();

		// Nodes are built before links because link parsing looks endpoints up in activities and
		// statuses. new Integer throws NumberFormatException for a type that isn't a decimal
		// integer, and that ends the whole parse.
		List<Element> nodes = WorkflowApiUtil.getChildElements(processNode, "node");
		if (null != nodes) {
			for (Element node : nodes) {
			    Map<String, String> nodeAttributeMap = WorkflowApiUtil.getNodeAttributes(node);
				String myType = WorkflowApiUtil.getAttr(nodeAttributeMap, "type");
				int objectTypt = new Integer(myType).intValue();
				// Types 1, 2, 3, 5, 6, 10 and 12 become activities, while 4, 8 and 9 become
				// statuses. A repeated id overwrites the map entry but leaves both objects in the
				// list, and unknown types are only logged.
				switch (objectTypt) {
				case 1:
					BPMObject object = new BPMActivity("", "");
					object.fromXML(node);
					activities.put(((BPMActivity) object).getId(), object);

					BPMActivity activity_temp = (BPMActivity) object;
					activityList.add(activity_temp);
					break;

				case 2:
					object = new BPMAndRouter("", "");
					object.fromXML(node);
					activities.put(((BPMActivity) object).getId(), object);

					activity_temp = (BPMActivity) object;
					activityList.add(activity_temp);
					break;

				case 3:
					object = new BPMConRouter("", "");
					object.fromXML(node);
					activities.put(object.getId(), object);

					activity_temp = (BPMActivity) object;
					activityList.add(activity_temp);
					break;

				case 4:
					object = new BPMEnd("", "");
					object.fromXML(node);
					ends.add(object);
					statuses.put(object.getId(), object);

					statusList.add((BPMStatus) object);
					break;
				case 5:
					object = new BPMEventActivity("", "");
					object.fromXML(node);
					activities.put(((BPMActivity) object).getId(), object);

					activity_temp = (BPMActivity) object;
					activityList.add(activity_temp);
					break;
				case 6:
					object = new BPMHumenActivity("", "");
					object.fromXML(node);
					activities.put(object.getId(), object);

					activity_temp = (BPMActivity) object;
					activityList.add(activity_temp);
					break;

				case 8:
					object = new BPMStart("", "");
					object.fromXML(node);
					// A later start node replaces an earlier one in this field, while both stay in
					// statuses and statusList.
					this.start = (BPMStatus) object;
					statuses.put(object.getId(), object);

					statusList.add((BPMStatus) object);
					break;

				case 9:
					object = new BPMStatus("", "");
					object.fromXML(node);
					statuses.put(object.getId(), object);

					statusList.add((BPMStatus) object);
					break;
				case 10:
					object = new BPMTimeActivity("", "");
					object.fromXML(node);
					activities.put(object.getId(), object);

					activity_temp = (BPMActivity) object;
					activityList.add(activity_temp);
					break;
				case 12:
	        		object = new BPMSubProcess("","");
	                object.fromXML(node);
	                activities.put(object.getId(), object);

					activity_temp = (BPMActivity)object;
					activityList.add(activity_temp);
	                break;
				default:
					log.info("Unknown node type " + objectTypt);
				}
			}
		}
		List<Element> xmllinks = WorkflowApiUtil.getChildElements(processNode, "link");
		if (xmllinks != null) {
			for (Element node : xmllinks) {
			    Map<String, String> nodeAttributeMap = WorkflowApiUtil.getNodeAttributes(node);
				String myType = WorkflowApiUtil.getAttr(nodeAttributeMap, "type");
				int objectTypt = new Integer(myType).intValue();
				// Only type 11 is a regular link here; anything else is logged and skipped.
				switch (objectTypt) {
				case 11:
					BPMTransition link = new BPMTransition();
					link.fromXML(node);
					String from = WorkflowApiUtil.getAttr(nodeAttributeMap, "from");
					BPMAbstractNode fromNode = getActivityById(from);
					if (fromNode == null)
						fromNode = getStatusById(from);
					// A from id that names no node skips the link entirely. The to id is checked
					// only after the link has already been added to the from node's down
					// transitions.
					if (fromNode == null) {
						log.info("link from node:" + from + " not found!");
						continue;
					}
					link.setFrom(fromNode);
					fromNode.addDownTransition(link);
					String to = WorkflowApiUtil.getAttr(nodeAttributeMap, "to");
					BPMAbstractNode toNode = getActivityById(to);
					if (toNode == null)
						toNode = getStatusById(to);
					if (toNode == null) {
						log.info("link to node:" + to + " not found!");
						continue;
					}
					link.setTo(toNode);
					toNode.addUpTransition(link);
					// Only the first link with a given id goes into links and linkList, though
					// every parsed link is attached to its endpoint nodes.
					if (null == links.get(link.getId())) {
						links.put(link.getId(), link);
						linkList.add(link);
					}
					break;
				default:
					log.info("Unknown link type " + objectTypt);
				}
			}
		}
		//循环链接
		List<Element> xmlclinks = WorkflowApiUtil.getChildElements(processNode, "clink");
		if (xmlclinks != null) {
			for (Element node : xmlclinks) {
			    Map<String, String> nodeAttributeMap = WorkflowApiUtil.getNodeAttributes(node);
				String myType = WorkflowApiUtil.getAttr(nodeAttributeMap, "type");
				int objectTypt = new Integer(myType).intValue();
				// Loop links, type 18, resolve their endpoints the same way but go into the
				// circle-transition lists and into clinks and clinkList.
				switch (objectTypt) {
				case 18:
					BPMCircleTransition clink = new BPMCircleTransition();
					clink.fromXML(node);
					String from = WorkflowApiUtil.getAttr(nodeAttributeMap, "from");
					BPMAbstractNode fromNode = getActivityById(from);
					if (fromNode == null)
						fromNode = getStatusById(from);
					if (fromNode == null) {
						log.info("clink from node:" + from + " not found!");
						continue;
					}
					clink.setFrom(fromNode);
					fromNode.addDownCircleTransition(clink);
					String to = WorkflowApiUtil.getAttr(nodeAttributeMap, "to");
					BPMAbstractNode toNode = getActivityById(to);
					if (toNode == null)
						toNode = getStatusById(to);
					if (toNode == null) {
						log.info("clink to node:" + to + " not found!");
						continue;
					}
					clink.setTo(toNode);
					toNode.addUpCircleTransition(clink);
					if (null == clinks.get(clink.getId())) {
						clinks.put(clink.getId(), clink);
						clinkList.add(clink);
					}
					break;
				default:
					log.info("Unknown link type " + objectTypt);
				}
			}
		}

		// Swimlanes are kept in document order, and getRightSwimlane relies on that order to find
		// neighbours.
		List<Element> swimlanelsit = processNode.elements("s");
		if (swimlanelsit != null) {
			for (Element swimlaneNode : swimlanelsit) {
				BPMSwimlane swimlane = new BPMSwimlane();
				swimlane.fromXML(swimlaneNode);
				swimlanes.add(swimlane);
			}
		}
	}

	/**
	 * Returns null for blank input or when both parse attempts fail; otherwise a new process
	 * filled from the first matching root element.
	 */
	public static BPMProcess fromXML(String strxml) {
        if (Strings.isBlank(strxml)) {
            return null;
        }
        strxml = strxml.trim();
	    // The trimmed text before newline escaping is kept for the retry, which applies its own
	    // escapes after removing bad characters.
	    String backUpXml = strxml;
        // Newlines become the character reference &#x0A; before the first parse. XML
        // attribute-value normalization would otherwise turn a literal line break inside an
        // attribute into a space, and a multi-line description would come back on one line.
        strxml = strxml.replaceAll("\n","&#x0A;");
        Document doc = null;
        try {
            doc = parseXmlText(strxml);
        } catch (Exception e) {
            // The retry works on the saved copy. Control and out-of-range characters become
            // newlines, whitespace between tags is dropped, then tab, CR and LF are escaped, so a
            // character removed here ends up as &#x0A; in the parsed text.
            log.warn("第一次解析流程XML异常了" + e.getMessage() + ",可能xml中存在非法的特殊unicode字符,尝试进行第二次解析.");
            //替换特殊Unicode字符 :可能存在高于0XFFFD，还有0x00-0x1F的特殊字符
            backUpXml = trimAllSpecialUnicodeChar(backUpXml);
            //替换 多个空格
            backUpXml = WorkflowApiUtil.specailCharReplacement(backUpXml, ">\\s+?<", "><");
            //替换制表符、回车和换行符
            backUpXml = WorkflowApiUtil.specailCharReplacement(backUpXml, "\t", "&#x09;");
            backUpXml = WorkflowApiUtil.specailCharReplacement(backUpXml, "\r", "&#x0D;");
            backUpXml = WorkflowApiUtil.specailCharReplacement(backUpXml, "\n", "&#x0A;");
            //去掉特殊的还是报错
            try {
                doc = parseXmlText(backUpXml);
            } catch (Exception e1) {
                // The full cleaned text is logged with the second exception; the first exception's
                // message only appears in the earlier warning.
                log.error("解析流程XML异常: " + backUpXml,e1);
                return null;
            }
        }
        BPMProcess process = new BPMProcess("xml", "xml");
        // Full documents use processes/process, while toXML() writes the shorter ps/p shape, so
        // both shapes can be loaded.
        Node rootElement =  doc.selectSingleNode("//processes/process");
        if (null == rootElement) {
            rootElement = doc.selectSingleNode("//ps/p");
        }
        process.fromXML((Element)rootElement);
        return process;
    }

	/**
	 * External general and parameter entities and external DTD loading are switched off, so a
	 * DOCTYPE reference is not fetched while the text is parsed.
	 */
	private static Document parseXmlText(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

	/**
	 * 将高于 0xFFFD 的字符以及除制表符、换行、回车以外的 0x00-0x1F 控制字符替换为换行符
	 *
	 * @param value 原始字符串
	 * @return 替换后的字符串
	 */
	public static String trimAllSpecialUnicodeChar(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c > '\ufffd') {
				log.warn("Invalid Unicode:[" + c + "]");
				chars[i] = '\n';
			} else if (c < ' ' && c != '\t' && c != '\n' && c != '\r') {
				log.warn("Invalid Xml Characters:[" + c + "]");
				chars[i] = '\n';
			}
		}
		return String.valueOf(chars);
	}

	/**
	 * Unlike fromXML(String), this matches only processes/process, so a document in the ps/p shape
	 * yields an empty list rather than null.
	 */
	public static List fromXML(Document doc) {
		List list = new ArrayList();

		List nodelist = doc.selectNodes("//processes/process");
		if (nodelist != null) {
			for (int i = 0; i < nodelist.size(); i++) {
				BPMProcess process = new BPMProcess("xml", "xml");
				process.fromXML((Element) nodelist.get(i));
				list.add(process);
			}
		}
		return list;
	}

	private static String xmlProcess = "<process"
			+ " vender=\"www.bpm-vendor.example\""
			+ " version=2.3.1"
			+ "/>";

	/*检查是否有超时节点 */
	private Boolean hasTimeNode;
	/*检查是否有预警节点 */
	private Boolean hasDeadlineNode;
	/*检查是否有超事件节点*/
	private Boolean hasEventNode;

	/**
	 * 将工作流模板信息输出到XML文件中
	 *
	 * 输出的XML中包括的节点信息使用完整描述，包括提醒设置等，可用于完整描述工作流模板信息。
	 *
	 * @param Root 上级节点，即父节点
	 */
	@Override
	public void toXML(StringXMLElement Root) {
		// Passes a null case, so every node is written from the template alone.
		toXML(Root, null, true);
	}

	/**
	 * 将工作流程模板信息输出到XML文件中
	 * 输出的XML中包括的节点信息使用完整描述，包括提醒设置等，可用于完整描述工作流模板信息。
	 * @param Root             上级节点，即父节点
	 * @param theCase          工作流程对象，如果是从数据库中获取则传递 null 值，如果是流程执行中，则传送流程对象的引用
	 * @param isNeedFindName   是否需要查找名称（此处未使用）
	 */
	public void toXML(StringXMLElement Root, BPMCase theCase, boolean isNeedFindName) {
		StringXMLElement retRoot;
		retRoot = Root.addElement("p");
		String attrName;

		attrName = "t";
		retRoot.addAttribute(attrName, type);
		//模板表单字段，显示名称
		attrName = "s";
		// Anything other than exactly "true", null included, is written as "false".
		retRoot.addAttribute(attrName, "true".equals(isShowShortName) ? "true" : "false");

		attrName = "i";
		retRoot.addAttribute(attrName, this.getId());

		attrName = "n";
		retRoot.addAttribute(attrName, this.getName());

		attrName = "d";
		retRoot.addAttribute(attrName, this.getDesc());

		attrName = "w";
		retRoot.addAttribute(attrName, showSwimlane);

		attrName = "u";
		retRoot.addAttribute(attrName, uns);

		//处理流程节点
		for(BPMStatus status:statusList) {
		    BPMAbstractNode child = (BPMAbstractNode)status;
		    // The start node is written with its full toXML, while every other status goes through
		    // _toXML. Statuses come before activities, then links as l, loop links as cl and
		    // swimlanes as s, each in its list order.
		    if(child.getNodeType() == NodeType.start) {
				child.toXML(retRoot.addElement("n"),theCase);
			}else {
				child._toXML(retRoot.addElement("n"),theCase);
			}
		};
		//处理流程节点
		for(BPMActivity activity:activityList) {
		    BPMAbstractNode child = (BPMAbstractNode)activity;
		    child.toXML(retRoot.addElement("n"),theCase);
		};
		//处理跳转层次
		for(BPMTransition link:linkList) {
		    BPMObject child = (BPMObject)link;
	        child.toXML(retRoot.addElement("l"));
		};

		//处理循环跳转层次
		for(BPMCircleTransition link:clinkList) {
		    BPMObject child = (BPMObject)link;
	        child.toXML(retRoot.addElement("cl"));
		};
		//处理泳道层次
		for(BPMSwimlane swimlane:swimlanes) {
			swimlane.toXML(retRoot.addElement("s"));
		}
	}
	/**
	 * 将工作流程模板信息输出到XML文件中
	 * 输出的XML中包括的节点信息使用完整描述，包括提醒设置等，可用于完整描述工作流模板信息。注意：该方法与 toXML(StringXMLElement Root) 仅仅处理上有一点点不同。
	 * @param Root             上级节点，即父节点
	 * @param theCase          工作流程对象，如果是从数据库中获取则传递 null 值，如果是流程执行中，则传送流程对象的引用
	 * @param isNeedFindName   是否需要查找名称（此处未使用）
	 */
	@Override
	public void toDBXML(StringXMLElement Root, BPMCase theCase, boolean isNeedFindName) {
		// Mirrors toXML but calls each child's toDBXML or _toDBXML with false and writes u before
		// w; isNeedFindName is not passed on to the children.
		StringXMLElement retRoot;
		retRoot = Root.addElement("p");
		String attrName;

		attrName = "t";
		retRoot.addAttribute(attrName, type);
		//模板表单字段，显示名称
		attrName = "s";
		retRoot.addAttribute(attrName, "true".equals(isShowShortName) ? "true" : "false");

		attrName = "i";
		retRoot.addAttribute(attrName, this.getId());

		attrName = "n";
		retRoot.addAttribute(attrName, this.getName());

		attrName = "d";
		retRoot.addAttribute(attrName, this.getDesc());

		attrName = "u";
		retRoot.addAttribute(attrName, uns);

		attrName = "w";
		retRoot.addAttribute(attrName, showSwimlane);

		for(BPMStatus status:statusList) {
		    BPMAbstractNode child = (BPMAbstractNode)status;
		    if(child.getNodeType() == NodeType.start) {
				child.toDBXML(retRoot.addElement("n"),theCase,false);
			}else {
				child._toDBXML(retRoot.addElement("n"),theCase,false);
			}
		};
		//处理流程节点
		for(BPMActivity activity:activityList) {
		    BPMAbstractNode child = (BPMAbstractNode)activity;
		    child.toDBXML(retRoot.addElement("n"),theCase,false);
		};

		//处理跳转层次
		for(BPMTransition link:linkList) {
		    BPMObject child = (BPMObject)link;
	        child.toDBXML(retRoot.addElement("l"),false);
		};

		//处理循环跳转层次
		for(BPMCircleTransition link:clinkList) {
		    BPMObject child = (BPMObject)link;
	        child.toDBXML(retRoot.addElement("cl"),false);
		};
		//处理泳道层次
		for(BPMSwimlane swimlane:swimlanes) {
			swimlane.toDBXML(retRoot.addElement("s"),false);
		}
	}

	/**
	 * 将处理过程的XMl<b>完整</b>表达成字符串
	 * @return String
	 */
	public String toXML() {
		// Wrapping in ps gives the ps/p shape that fromXML(String) falls back to, so this string
		// can be parsed back into a process.
		StringXMLElement p = new StringXMLElement("ps");
		toXML(p, null, true);
		return p.toString();
	}

	/**
	 * 将处理过程的XMl<b>完整</b>表达成字符串
	 * @param theCase reference object of bpm case
	 * @param isNeedFindName is need find the name of participant
	 * @return String
	 */
	public String toXML(BPMCase theCase, boolean isNeedFindName) {
		StringXMLElement p = new StringXMLElement("ps");
		toXML(p, theCase, isNeedFindName);
		String processXml = p.toString();
		// Repair runs only for a running case and non-blank output. Any Throwable from the bean
		// lookup or from repairProcessData is logged, and the XML is still returned.
		if(Strings.isNotBlank(processXml) && null != theCase){
		    try{
	    		WorkflowApiManager wapi = (WorkflowApiManager) AppContext.getBean("wapi");
	    		wapi.repairProcessData(theCase, processXml, theCase.getProcessId());
	        }catch (Throwable e) {
	        	log.warn("",e);
	        }
		}
		return processXml;
	}

	/**
	 * 将处理过程的XMl<b>简单</b>表达成字符串
	 *
	 * @param theCase        工作流程对象，如果是从数据库中获取则传递 null 值，如果是流程执行中，则传送流程对象的引用
	 * @param isNeedFindName 是否需要查找名称
	 * @return {@code java.lang.String}
	 */
	public String toDBXML(BPMCase theCase, boolean isNeedFindName) {
		// Same repair rule as toXML(BPMCase, boolean), applied to the toDBXML form.
		StringXMLElement p = new StringXMLElement("ps");
		toDBXML(p, theCase, isNeedFindName);
		String processXml = p.toString();
		if(Strings.isNotBlank(processXml) && null != theCase){
			try {
				WorkflowApiManager wapi = (WorkflowApiManager) AppContext.getBean("wapi");
				wapi.repairProcessData(theCase, processXml, theCase.getProcessId());
			} catch (Throwable e) {
				log.warn("", e);
			}
		}
		return processXml;
	}

	/**
	 * 将处理过程的XMl<b>简单</b>表达成字符串
	 * @return {@code java.lang.String}
	 */
	public String toDBXml() {
		// A null case means the repair step in toDBXML is skipped.
		BPMCase theCase = null;
		return this.toDBXML(theCase,true);
	}

	/**
	 * 取得对象类型
	 *
	 * @return
	 * @see net.brirozo.bpm.definition.BPMObject#getBPMObjectType()
	 */
	@Override
	public int getBPMObjectType() {
		// 0 is not one of the type codes fromXML builds nodes or links from, so callers can tell
		// the process apart from its nodes.
		return 0;
	}

	/**
	 * 将指定节点要加入到泳道列表中去
	 *
	 * @param baseId  基准节点 ID
	 * @param newNode 新节点
	 */
	public void addNodeToSwimlane(String baseId, BPMAbstractNode newNode){
		// Nothing happens when baseId is null, there are no lanes, or no lane holds baseId; only
		// the first lane holding baseId receives the new id.
		if(baseId!=null && hasSwimlane()){
			for (BPMSwimlane swimlane: swimlanes) {
				if (swimlane.hasNodeId(baseId)) {
					swimlane.addNodeId(newNode.getId());
					break;
				}
			}
		}
	}

	/**
	 * 通过指定节点 ID 获取对应的泳道
	 *
	 * @param nodeId 节点 ID
	 * @return net.brirozo.bpm.definition.BPMSwimlane
	 */
	public BPMSwimlane getSwimlaneByNodeId(String nodeId) {
		// Returns the first lane in list order that holds the id, or null.
		for(BPMSwimlane swimlane:swimlanes){
			if(swimlane.hasNodeId(nodeId)){
				return swimlane;
			}
		}
		return null;
	}

	/**
	 * 获取当前泳道右侧的泳道
	 *
	 * @param swimlane 当前泳道, 属于该模板中的内容
	 * @return 右侧的泳道
	 */
	public BPMSwimlane getRightSwimlane (BPMSwimlane swimlane) {
		// Matches by id and returns the next lane in list order. With lanes [A, B, C], B gives C,
		// while C, or a lane not in the list, gives null.
		int len=this.swimlanes.size();
		for(int i=0;i<len;i++){
			BPMSwimlane s = this.swimlanes.get(i);
			if(s.getId().equals(swimlane.getId())){
				// 存在右侧的泳道
				if (i < len - 1 ) {
					return this.swimlanes.get(i + 1);
				}
			}
		}
		return null;
	}

	/**
	 * 是否有泳道
	 *
	 * @return
	 */
	public boolean hasSwimlane(){
		return this.swimlanes.size()>0;
	}

	/**
	 * 将节点加在指定基准节点之后
	 * @param child
	 * @param base
	 */
	public void addChildAfter(BPMAbstractNode child, BPMAbstractNode base) {
		// Type 9 is a plain status, 8 the start and 4 an end, the same codes fromXML uses; every
		// other type is treated as an activity. A node whose id already exists replaces the map
		// entry but is still added to the list.
		if(child.getBPMObjectType() == 9){
		    statuses.put(child.getId(), child);
	    }
	    else if(child.getBPMObjectType() == 8){
	    	this.start = (BPMStatus) child;
	    	statuses.put(child.getId(), child);
	    }
	    else if(child.getBPMObjectType() == 4){
	    	ends.add(child);
		    statuses.put(child.getId(), child);
	    }
	    else{
		    activities.put(child.getId(), child);
	    }


		if(child.getBPMObjectType() == 9){
			statusList.add((BPMStatus)child);
	    }
	    else if(child.getBPMObjectType() == 8){
	    	this.start = (BPMStatus) child;
	    	statusList.add((BPMStatus)child);
	    }
	    else if(child.getBPMObjectType() == 4){
	    	statusList.add((BPMStatus)child);
	    }
	    else{
		    // Only activities honour base. With activityList [a, b, c] and base b, the child goes
		    // in at index 2, giving [a, b, x, c]; a null or unknown base appends, and statuses are
		    // always appended.
		    int index = -1;
		    if (base != null) {
		    	String baseId = base.getId();
		    	for (int i=0; i<activityList.size(); i++) {
		    		if (activityList.get(i).getId().equals(baseId)) {
		    			index = i;
		    			break;
		    		}
		    	}
		    }
		    if (index == -1) {
		    	activityList.add((BPMActivity) child);
		    }
		    else {
		    	activityList.add(index + 1, (BPMActivity)child);
		    }
	    }


	}

	/**
	 * 增加节点
	 *
	 * @param child 节点对象
	 * @see net.brirozo.bpm.definition.BPMObject#addChild(net.brirozo.bpm.definition.BPMObject)
	 */
	public void addChild(BPMAbstractNode child) {
		// A null base always appends the child at the end of its list.
		addChildAfter(child, null);
	}

	/**
	 * 删除节点
	 *
	 * @param child 节点对象
	 * @see net.brirozo.bpm.definition.BPMObject#removeChild(net.brirozo.bpm.definition.BPMObject)
	 */
	public void removeChild(BPMAbstractNode child) {
		// Map removal is by id, while list removal uses List.remove(Object), which drops the first
		// equal element. start is cleared only when it is this very object, and links touching the
		// node stay in links and linkList.
		if(child.getBPMObjectType() == 9){
			statuses.remove(child.getId());
	    }
	    else if(child.getBPMObjectType() == 8){
	    	if(this.start == child) this.start = null;
	    	statuses.remove(child.getId());
	    }
	    else if(child.getBPMObjectType() == 4){
	    	ends.remove(child);
		    statuses.remove(child.getId());
	    }
	    else {
	    	activities.remove(child.getId());
	    }

		if(child.getBPMObjectType() == 9){
    		statusList.remove((BPMStatus)child);
	    }
	    else if(child.getBPMObjectType() == 8){
	    	if(this.start == child) this.start = null;
	    	statusList.remove((BPMStatus)child);
	    }
	    else if(child.getBPMObjectType() == 4){
	    	ends.remove(child);
    		statusList.remove((BPMStatus)child);
	    }
	    else {
	    	activityList.remove((BPMActivity)child);
	    }

		//如果该过程中存在节点已经从流程节点中删除了，但是又未从泳道中删除，这里需要删除
		for(BPMSwimlane swimlane:swimlanes) {
			// Only the first lane holding the id is updated.
			if(swimlane.hasNodeId(child.getId())){
				swimlane.removeNodeId(child.getId());
				break;
			}
		}
	}

	/**
	 * 将节点信息转成节点对象
	 */
	public void fillData() {
	    // Registers every transition already attached to a node, in both directions, in links and
	    // linkList. A link seen from both of its ends is added once because of the id check in
	    // fillLinks, and loop transitions are not gathered here.
	    for(BPMStatus status:statusList) {
	    	BPMAbstractNode child = (BPMAbstractNode)status;
	        fillLinks(child.getUpTransitions());
	        fillLinks(child.getDownTransitions());
	    }
	    for(BPMActivity activity:activityList) {
	    	BPMAbstractNode child = (BPMAbstractNode)activity;
	        fillLinks(child.getUpTransitions());
	        fillLinks(child.getDownTransitions());
	    }
	}

	/**
	 * 将连接关系转换成连接对象
	 *
	 * @param list 连接信息
	 */
	private void fillLinks(List list) {
		// Each element must be a BPMTransition or the cast throws ClassCastException; for new ids,
		// list order decides linkList order.
		if(list == null) {
			return;
		}
		for(int i=0; i<list.size();i++) {
			BPMTransition trans = (BPMTransition)list.get(i);
			if (null == links.get(trans.getId())) {
			    links.put(trans.getId(), trans);
		        linkList.add(trans);
		    }
		}
	}

	/**
	 * 增加链接
	 *
	 * @param trans
	 * @see net.brirozo.bpm.definition.BPMObject#addLink(net.brirozo.bpm.definition.BPMObject)
	 */
	public void addLink(BPMTransition trans) {
		addLinkAfter(trans, null);
	}

	/**
	 * 将连接加在指定连接之后
	 * @param trans
	 * @param base 基准连接
	 * @see net.brirozo.bpm.definition.BPMObject#addLink(net.brirozo.bpm.definition.BPMObject)
	 */
	public void addLinkAfter(BPMTransition trans, BPMTransition base) {
		// Endpoints are updated even when a link with this id is already registered; only the map
		// and list skip the duplicate.
		if (trans.getFrom() != null)
			trans.getFrom().addDownTransition(trans, base);
		if (trans.getTo() != null)
			trans.getTo().addUpTransition(trans);
		if (null == links.get(trans.getId())) {
		    links.put(trans.getId(), trans);
		    // Placement works like addChildAfter: right after base when base's id is in linkList,
		    // otherwise at the end.
		    int index = -1;
		    if (base != null) {
		    	String baseId = base.getId();
		    	int len = linkList.size();
		    	for (int i=0; i<len; i++) {
		    		BPMTransition t = linkList.get(i);
		    		if (t.getId().equals(baseId)) {
		    			index = i;
		    			break;
		    		}
		    	}
		    }
		    if (index == -1)
		    	linkList.add(trans);
		    else
		    	linkList.add(index + 1, trans);
	    }
	}
	/**
	 * 删除连接
	 *
	 * @param trans
	 * @see net.brirozo.bpm.definition.BPMObject#removeLink(net.brirozo.bpm.definition.BPMObject)
	 */
	public void removeLink(BPMTransition trans) {
		if (trans.getFrom() != null)
			trans.getFrom().removeDownTransition(trans);
		if (trans.getTo() != null)
			trans.getTo().removeUpTransition(trans);

		// After the map removal by id, only the first list entry with that id is dropped.
		links.remove(trans.getId());
		for (int i=0; i<linkList.size(); i++) {
			BPMTransition trans_temp = linkList.get(i);
			if (trans_temp.getId().equals(trans.getId())) {
	 		    linkList.remove(i);
			    break;
			}
		}
	}

	/**
	 * 删除循环连接
	 *
	 * @param trans
	 */
	public void removeClink(BPMCircleTransition trans) {
		if (trans.getFrom() != null)
			trans.getFrom().removeDownCircleTransition(trans);
		if (trans.getTo() != null)
			trans.getTo().removeUpCircleTransition(trans);

		// Works like removeLink but on the circle-transition lists of the endpoints and on clinks
		// and clinkList.
		clinks.remove(trans.getId());
		for (int i=0; i<clinkList.size(); i++) {
			BPMTransition trans_temp = (BPMTransition)clinkList.get(i);
			if (trans_temp.getId().equals(trans.getId())) {
	 		    clinkList.remove(i);
			    break;
			}
		}
	}
	/**
	 * 取得流程在引擎中的Index
	 *
	 * @return
	 */
	public String getIndex() {
		return index;
	}

	/**
	 * 设置流程在引擎中的Index
	 *
	 * @param i
	 */
	public void setIndex(String i) {
		index = i;
	}

	/**
	 * 取得流程类型
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置流程类型
	 *
	 * @param string
	 */
	public void setType(String string) {
		type = string;
	}

	/**
	 * 根据流程节点ID查找等待节点
	 * @param id
	 * @return
	 */
	public BPMStatus getStatusById(String id) {
		return (BPMStatus) statuses.get(id);
	}

	/**
	 * 根据流程节点ID查找处理环节节点
	 * @param id
	 * @return
	 */
	public BPMActivity getActivityById(String id) {
		return (BPMActivity) activities.get(id);
	}
	/**
	 * 查找 fromNodeId 节点下面最近的处理节点。 返回结果包括：
     * <ul>
     *     <li>人工处理节点</li>
     *     <li>超时节点</li>
     *     <li>事件节点</li>
     *     <li>子流程节点</li>
     * </ul>
     *
     * @param fromNodeId 基准节点 ID, 参考节点的 ID
     * @param subProcessList 子流程的集合
     * @param batch 批次标识
     * @return
     */
	public List getNextHumenActivities(String fromNodeId, List subProcessList,int batch) {
		// A null id means the search starts from the start node. null comes back when there is no
		// start or the id names no node, and an empty list means no such node follows.
		if (fromNodeId == null) {
			BPMStatus start = getStart();
			if (start == null)
				return null;
			fromNodeId = start.getId();
		}
		BPMAbstractNode fromNode = getStatusById(fromNodeId);
		if (fromNode == null)
			fromNode = getActivityById(fromNodeId);
		if (fromNode == null)
			return null;
		List list = new ArrayList();
		// 6 is the type code fromXML uses for BPMHumenActivity; getNextNodes fills list in place.
		fromNode.getNextNodes(6, list,batch,subProcessList);
		return list;
	}
	/**
	 * 根据连接ID查找连接对象
	 *
	 * @param id
	 * @return
	 */
	public BPMTransition getLinkById(String id) {
		return (BPMTransition) links.get(id);
	}

	/**
	 * 取得结束节点
	 * @return
	 */
	public List getEnds() {
		return ends;
	}

	/**
	 * 取得开始节点
	 * @return
	 */
	public BPMStatus getStart() {
		return start;
	}

	/**
	 * 取得节点列表
	 * @return
	 */
	public List getActivitiesList() {
		// Builds a fresh list from the map's values, so its order follows HashMap iteration rather
		// than activityList, and changing it does not touch the process.
		ArrayList list = new ArrayList();
		Iterator iter = activities.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			list.add(entry.getValue());
		}
		return list;
	}
	/**
	 * 取得等待节点列表
	 * @return
	 */
	public List getStatusesList() {
	    // Works like getActivitiesList but for statuses, which include the start and end nodes.
	    List list = new ArrayList();
		Iterator iter = statuses.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			list.add(entry.getValue());
		}
		return list;
	}

	/**
	 * 取得流程类型:协同、工作流、过程
	 * @return
	 */
	@Override
	public String getFlowType() {
		return flowType;
	}

	/**
	 * 设置流程类型:协同、工作流、过程
	 *
	 * @param string
	 */
	public void setFlowType(String string) {
		flowType = string;
	}

	/**
	 * 根据与流程相关的基本信息生成 流程信息对象
	 *
	 * @return net.brirozo.bpm.engine.wapi.ProcessInfo 新的流程对象
	 */
	public ProcessInfo createProcessInfo(){
		ProcessInfo info = new ProcessInfo();
		info.id=this.index;
		info.createDate=this.createDate;
		info.desc=this.getDesc();
		info.name=this.getName();
		info.processId=this.getId();
		info.type=this.getType();
		info.updateDate=this.updateDate;
		info.flowType=this.flowType;
		// flowType must not be null here, since equals is called on it; any value other than
		// "workflow" gets the Process.Sessionflow label.
		if(this.flowType.equals("workflow")){
			info.flowTypeName=MessageUtil.getString("Process.Workflow");
		}
		else{
			info.flowTypeName=MessageUtil.getString("Process.Sessionflow");
		}

		return info;
	}

	/**
	 * 取得流程创建日期
	 *
	 * @return
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * 取得流程修改日期
	 *
	 * @return
	 */
	public Date getUpdateDate() {
		return updateDate;
	}

	/**
	 * 设置流程创建日期
	 *
	 * @param date
	 */
	public void setCreateDate(Date date) {
		createDate = date;
	}

	/**
	 * 设置流程修改日期
	 *
	 * @param date
	 */
	public void setUpdateDate(Date date) {
		updateDate = date;
	}

	public Class getActionClass() {
		return this.actionClass;
	}
	public void setActionClass(Class clazz) {
		this.actionClass = clazz;
	}
	/**
	 * 取得流程的实现类对象
	 * @return
	 */
	public Object getActionClassObject() {
		// newInstance needs an accessible no-argument constructor. Instantiation and access
		// failures are logged and give null, as does an unset class.
		if(this.actionClass==null)
			return null;
		try {
			return this.actionClass.newInstance();
		} catch (InstantiationException e) {
			log.error("发生异常!",e);
		} catch (IllegalAccessException e) {
			log.error("发生异常!",e);
		}

		return null;
	}

	/**
	 * 是否存在等待着节点
	 * @return
	 */
	public boolean hasTimeNode(){
		// The answer is worked out on the first call by scanning for type 10 (BPMTimeActivity),
		// then cached. fromXML, addChild and removeChild do not reset the cache, so later edits
		// don't change the result.
		if(this.hasTimeNode!=null){
			return this.hasTimeNode.booleanValue();
		}
		Iterator iter = activities.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			BPMActivity activity = (BPMActivity)entry.getValue();
			if(activity.getBPMObjectType()==10){
				this.hasTimeNode = Boolean.TRUE;
				return true;
			}
		}
		this.hasTimeNode = Boolean.FALSE;
		return false;
	}

	/**
	 * 是否存在预警节点
	 * @return
	 */
	public boolean hasDeadlineNode(){
		if(this.hasDeadlineNode!=null){
			return this.hasDeadlineNode.booleanValue();
		}
		Iterator iter = activities.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			BPMActivity activity = (BPMActivity)entry.getValue();
			if(activity.getBPMObjectType()==6){
				BPMHumenActivity activity1 = (BPMHumenActivity)activity;

			}
		}
		this.hasDeadlineNode = Boolean.FALSE;
		return false;
	}

	/**
	 * 是否存在事件节点
	 * @return
	 */
	public boolean hasEventNode(){
		// Cached the same way as hasTimeNode, scanning activities for type 5 (BPMEventActivity).
		if(this.hasEventNode!=null){
			return this.hasEventNode.booleanValue();
		}
		Iterator iter = activities.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			BPMActivity activity = (BPMActivity)entry.getValue();
			if(activity.getBPMObjectType()== 5){
				this.hasEventNode = Boolean.TRUE;
				return true;
			}
		}
		this.hasEventNode = Boolean.FALSE;
		return false;
	}

	/**
	 * 是否存在启动状态/是否存在消息启动流程
	 * @return
	 */
	public boolean hasMessageStartStatus(){
		Iterator iter = statuses.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			BPMStatus value = (BPMStatus)entry.getValue();
		}
		return false;
	}

	/**
	 * 返回消息可以启动的流程
	 * @return
	 */
	public List getMessageStartStatusList(){
		List list = new ArrayList();
		Iterator iter = statuses.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			BPMStatus value = (BPMStatus)entry.getValue();
		}
		return list;
	}

	/**
	 * 超找流程中的所有子流程
	 * @param subProcessIdList   所有子节点的Id
	 */
	public void getSubProcessIds(List subProcessIdList){
		// For each type 12 node, in HashMap order, appends its subprocess id to the caller's list;
		// existing entries are kept and duplicates are not filtered.
		List list = this.getActivitiesList();
		for(int i=0; i<list.size();i++) {
			BPMAbstractNode node = (BPMAbstractNode)list.get(i);
			if(node.getBPMObjectType()==12){
				BPMSubProcess subProcessNode = (BPMSubProcess)node;
				subProcessIdList.add(subProcessNode.getSubProcessId());
			}
		}
	}

	/**
	 * 生成参与者列表字符串
	 *
	 * @return
	 */
	public String toPeopleMap() {
		// Style starts as serial (1) and becomes parallel (0) once any BPMAndRouter is seen. For
		// example, human nodes with actors x and y, z plus one and-router give "[" + parallel
		// label + "]x,y,z".
		List<String> people = new ArrayList<String>();
		int style = 1;
		List<BPMAbstractNode> nodes = getActivitiesList();
		for (BPMAbstractNode node : nodes) {
			if (node instanceof BPMHumenActivity || node instanceof BPMTimeActivity) {
				String partyId = getParty(node);
				people.add(partyId);
			}

			if (node instanceof BPMAndRouter) {
				style = 0;
			}
		}
		// A human or timer node without actors adds an empty entry, which shows up as two commas
		// in a row.
		String result = StringUtils.join(people.toArray(), ",");
		String styleName = (style == 0) ? ResourceUtil.getString("workflow.insertPeople.parallel")
				: ((style == 1) ? ResourceUtil.getString("workflow.insertPeople.serial")
						: ResourceUtil.getString("selectPeople.flowtype.multiple.lable"));
		result = "[" + styleName + "]" + result;

		return result;
	}

	/**
	 * 功能描述 <br/>
	 *  返回指定节点的处理者列表<br/>
	 * 注意! 如果是需要根据文档里的字段设定的处理人，无法获取到处理人的信息， 因为这些内容是来自流程执行期间的传递哇
	 *
	 * @return {@code java.lang.String}
	 */
	private static String getParty(BPMAbstractNode node) {
		// Joins actor party names with commas in actor order; a node without actors gives an empty
		// string, and other node types give null.
		if (node instanceof BPMHumenActivity || node instanceof BPMTimeActivity) {
			List<BPMActor> actors = node.getActorList();
			String label = "";
			boolean first = true;
			for (BPMActor actor : actors) {
				String partyName = actor.getParty().getName();
				if (first) {
					label += partyName;
				} else {
					label += ("," + partyName);
				}
				first = false;
			}
			return label;
		}
		return null;
	}
	public String getIsShowShortName() {
		return isShowShortName;
	}

	public void setIsShowShortName(String isShowShortName) {
		this.isShowShortName = isShowShortName;
	}

	public String getModifyNum() {
		return modifyNum;
	}

	public void setModifyNum(String modifyNum) {
		this.modifyNum = modifyNum;
	}

	public String getModifyUser() {
		return modifyUser;
	}

	public void setModifyUser(String modifyUser) {
		this.modifyUser = modifyUser;
	}



	/**
	 * Follows each down transition one step. Human targets are collected, router targets are
	 * expanded recursively, and a direct link to an end makes this call return an empty list at
	 * once, dropping what it had gathered. Inside the recursion, that empties only that router's
	 * share.
	 */
	public static List<BPMHumenActivity> findDirectHumenChildrenCascade(BPMAbstractNode current_node) {
		List<BPMHumenActivity> result = new ArrayList<BPMHumenActivity>();
		List<BPMTransition> down_links = current_node.getDownTransitions();
		if(down_links!= null){
			for (BPMTransition down_link : down_links) {
				BPMAbstractNode _node =down_link.getTo();
				if(_node instanceof BPMHumenActivity){
					BPMHumenActivity node=(BPMHumenActivity)_node;
					result.add(node);
				}
				else if(_node instanceof BPMAndRouter || _node instanceof BPMConRouter){
					List<BPMHumenActivity> children = BPMProcess.findDirectHumenChildrenCascade(_node);
					result.addAll(children);
				}
                else if (_node instanceof BPMEnd) {
                    return new ArrayList<BPMHumenActivity>(0);
                }
			}

		}
		return result;
	}

	/**
	 * Returns the live list, so changes made by callers alter what toXML and toDBXML write.
	 */
	public List<BPMTransition> getLinks() {
		return linkList;
	}

	public List<BPMCircleTransition> getClinks() {
		return clinkList;
	}
	/**
	 * Replaces only the map, so activityList and its order are left as they were.
	 */
	public void setActivities(Map activities) {
		this.activities = activities;
	}

	/**
	 * Replaces only the id map; linkList, and with it the l elements written by toXML, stay
	 * unchanged.
	 */
	public void setLinks(Map links) {
		this.links = links;
	}

	/**
	 *  Serial version UID
	 */
	static final long serialVersionUID = 1;
}
