/*
 * Holds a process definition as an in-memory graph of start, status, end, activity and link
 * objects, and converts it to and from XML. fromXML(String) cleans and parses the text with dom4j
 * and finds one process element. fromXML(Element) then builds nodes by their numeric type
 * attribute into id-keyed maps and ordered lists, and only after that wires each link element to
 * its two endpoints. The maps serve id lookups, while the lists fix the order toXML writes, and
 * toXML emits a ps/p tree that the string parser can read back. addChild, removeChild, addLink,
 * removeLink and fillData keep the maps and lists in step after edits, and the query methods walk
 * them to find following human activities, sub-process ids or node kinds.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowDesignerManager;
import com.rentedex.ctp.workflow.util.MessageUtil;
import com.rentedex.ctp.workflow.util.Utils;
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
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BPMProcess extends BPMActivity implements ProcessObject,Serializable {
	private static final Log log=LogFactory.getLog(BPMProcess.class);

    /**
     * 流程的编号
     */
    private String index;
    /**
     * 流程的类型
     */
    private String type = "";
    /**
     * Set from the node of type 8, either while parsing or by addChild; if several such nodes
     * arrive, the last one wins. The same object is also held in statuses and statusList.
     */
    private BPMStatus start;
    /**
     * Nodes of type 4 in arrival order. Each is also held in statuses and statusList.
     */
    private List ends = new ArrayList();
    /**
     * Activity nodes keyed by id, used by getActivityById and the has*Node scans. HashMap
     * iteration order is unspecified, so anything built from this map comes out in no fixed order.
     */
    private Map activities = new HashMap();
    /**
     * Same activities as the map, but in parse or add order. toXML writes from this list, so it
     * decides the output order.
     */
    private List<BPMActivity> activityList = new ArrayList<BPMActivity>();//排除开始节点
    /**
     * Start, status and end nodes keyed by id.
     */
    private Map statuses = new HashMap();
    private List<BPMStatus> statusList = new ArrayList<BPMStatus>();//包括开始节点
    /**
     * Transitions keyed by id. Every method that adds to linkList first checks this map, so
     * linkList holds at most one transition per id.
     */
    private Map links = new HashMap();
    private List<BPMTransition> linkList = new ArrayList<BPMTransition>();
    private List notes = new ArrayList();
    private Date createDate;
    private Date updateDate;
    private String flowType = "workflow";
    private Class actionClass;
    /**
     * 是否显示编号 <br>
     * 只有：true false两个值 ，
     * 初始值为false，可以是空
     */
    private String isShowShortName = "false";
    
    /**
     * 模板的修改次数
     */
    private String modifyNum="0";
    /**
     * 最后一个修改模板的人员
     */
    private String modifyUser;
    private String uns;
    static final long serialVersionUID = 1L;



	public BPMProcess(String id, String name) {
        super(id, name);
    }

    public String toString() {
        return new StringBuilder().append("Process: id=").append(this.getId()).append(" name=").append(this.getName()).toString();
    }
    
    public void fromXML(Element processNode) {
        Map<String,String> attibutes = Utils.getNodeAttributes(processNode);
        setId(Utils.getAttr(attibutes, "id"));
        setName(Utils.getAttr(attibutes, "name"));
        setDesc(Utils.getAttr(attibutes, "desc"));
        setIndex(Utils.getAttr(attibutes, "id"));
        type = Utils.getAttr(attibutes, "type");
        // The attribute is copied only while the current value is "false", ignoring case. For
        // example, once it has become "true", a later parse leaves it as is.
        if ("false".equalsIgnoreCase(isShowShortName)) {
           isShowShortName = Utils.getAttr(attibutes, "isShowShortName");
        }
        // uns is stored as read and written back unchanged as attribute "u" by toXML.
        uns = Utils.getAttr(attibutes, "uns");
        
        /**
         * 防止多次调用fromXML的情况
         */
        statuses.clear();
        // All maps and lists must be emptied before a reparse. Otherwise a second call would
        // append every node and link again to the lists, while the maps would silently overwrite
        // them.
        links.clear();
        ends.clear();
        activities.clear();
        notes.clear();
        statusList.clear();
        activityList.clear();
        linkList.clear();

        List<Element> nodes = Utils.getChildElements(processNode,"node");
        if (nodes != null) {
        	for(Element node : nodes){
        		Map<String,String> nodeAttributeMap = Utils.getNodeAttributes(node);

        		String myType = Utils.getAttr(nodeAttributeMap,"type");
                // The Integer constructor throws NumberFormatException on a non-numeric type,
                // which aborts the whole parse. Unknown numeric codes are only reported and
                // skipped.
                int objectTypt = (new Integer(myType)).intValue();
                switch (objectTypt) {
                    case 8: {
                        // Nodes are built empty and then fill themselves from the element, so
                        // their id is known only after fromXML. That is why the map puts come
                        // after it.
                        BPMObject object = new BPMStart("","");
                        object.fromXML(node);
                        start = (BPMStatus) object;
                        statuses.put(object.getId(), object);
                        statusList.add((BPMStatus) object);
                        break;
                    }
                    case 1:
                    {
                        BPMObject object = new BPMActivity("","");
                        object.fromXML(node);
                        activities.put(object.getId(), object);
                        activityList.add((BPMActivity)object);
                        break;
                    }
                    case 2:
                    {
                        BPMObject object = new BPMAndRouter("","");
                        object.fromXML(node);
                        activities.put(object.getId(), object);
                        activityList.add((BPMActivity)object);
                        break;
                    }
                    case 12:
                    {
                        BPMObject object = new BPMSubProcess("","");
                        object.fromXML(node);
                        activities.put(object.getId(), object);
                        activityList.add((BPMActivity)object);
                        break;
                    }
                    case 3:
                    {
                        BPMObject object = new BPMConRouter("","");
                        object.fromXML(node);
                        activities.put(object.getId(), object);
                        activityList.add((BPMActivity)object);
                        break;
                    }
                    case 5:
                    {
                        BPMObject object = new BPMEventActivity("","");
                        object.fromXML(node);
                        activities.put(object.getId(), object);
                        activityList.add((BPMActivity)object);
                        break;
                    }
                    case 6:
                    {
                        BPMObject object = new BPMHumenActivity("","");
                        object.fromXML(node);
                        activities.put(object.getId(), object);
                        activityList.add((BPMActivity)object);
                        break;
                    }
                    case 10:
                    {
                        BPMObject object = new BPMTimeActivity("","");
                        object.fromXML(node);
                        activities.put(object.getId(), object);
                        activityList.add((BPMActivity)object);
                        break;
                    }
                    case 9:
                    {
                        BPMObject object = new BPMStatus("","");
                        object.fromXML(node);
                        statuses.put(object.getId(), object);
                        statusList.add((BPMStatus) object);
                        break;
                    }
                    case 4:
                    {
                        BPMObject object = new BPMEnd("","");
                        object.fromXML(node);
                        // End nodes go into three places: ends, statuses and statusList.
                        ends.add(object);
                        statuses.put(object.getId(), object);
                        statusList.add((BPMStatus) object);
                        break;
                    }
                    default:
                        System.err.println("Unknown node type " + objectTypt);
                        break;
                }
            }
        }

        // Links are read only after all nodes, because each endpoint id must already be in
        // activities or statuses.
        List<Element> xmllinks = Utils.getChildElements(processNode,"link");

        if (xmllinks != null) {
        	for(Element node : xmllinks){
	            Map<String,String> nodeAttributeMap = Utils.getNodeAttributes(node);
	            String myType = Utils.getAttr(nodeAttributeMap,"type");
	            int objectTypt = (new Integer(myType)).intValue();
	            switch (objectTypt) {
	                case 11: {
	                    BPMTransition link = new BPMTransition();
	                    link.fromXML(node);
	                    String from = Utils.getAttr(nodeAttributeMap,"from");
	                    // Activities are searched before statuses, so if an id exists in both, the
	                    // link attaches to the activity.
	                    BPMAbstractNode fromNode = this.getActivityById(from);
	
	                    if (fromNode == null) {
	                        fromNode = this.getStatusById(from);
	                    }
	                    if (fromNode == null) {
	                        System.err.println("link from node:" + from + " not found!");
	                        // A link whose source id is unknown is dropped: it is never attached
	                        // to any node and never registered.
	                        break;
	                    }
	
	                    link.setFrom(fromNode);
	                    // The transition is attached to the source node before the target is
	                    // resolved. If the target is then not found, the link stays in the
	                    // source's down list but is not put into links or linkList.
	                    fromNode.addDownTransition(link);
	
	                    String to = Utils.getAttr(nodeAttributeMap,"to");
	                    BPMAbstractNode toNode = this.getActivityById(to);
	                    if (toNode == null) {
	                        toNode = this.getStatusById(to);
	                    }
	                    if (toNode == null) {
	                        System.err.println("link to node:" + to + " not found!");
	                        break;
	                    }
	
	                    link.setTo(toNode);
	                    toNode.addUpTransition(link);
	                    // With duplicate link ids, only the first instance is registered in the
	                    // process. Each instance is still attached to its own endpoints'
	                    // transition lists.
	                    if (this.links.get(link.getId()) == null) {
	                        this.links.put(link.getId(), link);
	                        this.linkList.add(link);
	                    }
	                    break;
	                }
	                default:
	                    System.err.println("Unknown link type " + objectTypt);
	                    break;
	            }
	        }
        }
    }
    
    /**
     * Returns null for blank input, and also when both parse attempts fail. Only the first process
     * element found is turned into a BPMProcess.
     */
    public static BPMProcess fromXML(String strxml) {
        if(Strings.isBlank(strxml)){
            return null;
        }
        
        strxml = strxml.trim();
        
        // Keeps the trimmed text before the newline replacement, so that the second attempt starts
        // again from the unmodified input.
        String backUpXml = strxml;
        
        // Newlines are turned into character references before parsing, so line breaks inside
        // attribute values survive. A parser would otherwise normalise them to spaces.
        strxml = Utils.specailCharReplacement(strxml,"\n","&#x0A;");
        
        Document doc = null;
        try{
            doc = parseXmlText(strxml);
        }catch(Exception e){
        	log.warn("第一次解析流程XML异常了"+e.getMessage()+",可能xml中存在非法的特殊unicode字符,尝试进行第二次解析.");
            // The retry removes characters that XML does not allow, then applies the replacements
            // for inter-tag whitespace, tab, carriage return and newline before parsing again.
            backUpXml = trimAllSpecialUnicodeChar(backUpXml);
            backUpXml = Utils.specailCharReplacement(backUpXml,">\\s+?<","><");
            backUpXml = Utils.specailCharReplacement(backUpXml,"\t","&#x09;");
            backUpXml = Utils.specailCharReplacement(backUpXml,"\r","&#x0D;");
            backUpXml = Utils.specailCharReplacement(backUpXml,"\n","&#x0A;");
            try {
                doc = parseXmlText(backUpXml);
            }catch (Exception e2) {
                   log.error("解析流程XML异常: "+backUpXml, e2);
                return null;
            }
        }
      
        BPMProcess process = new BPMProcess("xml","xml");
        // Text written by toXML has root ps with a child p, not processes/process, so that form is
        // the fallback.
        Node rootElement = doc.selectSingleNode("//processes/process");
        /**
         * XMLProcess的大标签根节点为ps
         * 那么子节点应该为p
         */
        if(rootElement == null){
        	rootElement = doc.selectSingleNode("//ps/p");
        }
        process.fromXML((Element)rootElement);
        return process;
    }


    /**
     * Creates a new SAXReader on each call. It turns off external general and parameter entities
     * and the loading of external DTDs, so parsing reads nothing beyond the given string.
     */
    private static Document parseXmlText(String text) throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new InputSource(new StringReader(text)));
    }

    /**
     * Replaces each char that XML 1.0 does not allow with a line feed, keeping the string's
     * length. Chars above 0xFFFD (0xFFFE and 0xFFFF) are replaced, and so are control chars below
     * 0x20 other than tab, LF and CR. For example, "a" + (char)1 + "b" becomes "a\nb". Surrogate
     * halves are below 0xFFFD and are left in place.
     */
    public static String trimAllSpecialUnicodeChar(String value){
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // 非法字符替换为换行符
            if(c > 0xfffd){
            	log.warn("Invalid Unicode:["+c+"]");
            	chars[i] = 10;
            }else if(c < 0x20 && c!=0x9 & c!=0x0A & c!=0x0D){
            	log.warn("Invalid Xml Characters:["+c+"]");
            	chars[i] = 10;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * Unlike the string form, this reads only processes/process elements, not ps/p, and returns
     * one process per element. The list is empty when there are none.
     */
    public static List fromXML(Document doc) {
        List list = new ArrayList();
        List nodelist = doc.selectNodes("//processes/process");
        if (nodelist != null) {
            for (int i = 0; i < nodelist.size(); i++) {
                BPMProcess process = new BPMProcess("xml","xml");
                process.fromXML((Element)nodelist.get(i));
                list.add(process);
            }
        } else {
            return list;
        }
        return list;
    }

    private static String xmlProcess = "<process vender=\"www.brirozo.net\" version=2.3.1/>";

    private java.lang.Boolean hasTimeNode;
    private java.lang.Boolean hasDeadlineNode;
    private java.lang.Boolean hasEventNode;//是否包含事件节点

    public void toXML(StringXMLElement Root) {
        toXML(Root, null, true);
    }

    /**
     * Statuses are written first, then activities, then links. Each node appears once for each
     * time it is held in statusList or activityList.
     */
    public void toXML(StringXMLElement Root, BPMCase theCase, boolean isNeedFindName) {
        /**
         * 输出格式：<p t="" s="" i="" n="" d="" u=""> 下含节点 n 与连线 l
         */
        StringXMLElement retRoot = Root.addElement("p");

        retRoot.addAttribute("t",this.type);

        retRoot.addAttribute("s", "true".equals(isShowShortName) ? "true" : "false");
        
        retRoot.addAttribute("i",this.getId());
        retRoot.addAttribute("n",this.getName());
        retRoot.addAttribute("d",this.getDesc());
        retRoot.addAttribute("u", uns);
        
        for(BPMStatus status : this.statusList){
            BPMAbstractNode child = status;
            // The start node is written through toXML and every other status through _toXML, so
            // start and non-start statuses take different serialisation paths.
            if(child.getNodeType() == BPMAbstractNode.NodeType.start){
                child.toXML(retRoot.addElement("n"), theCase);
            } else {
                child._toXML(retRoot.addElement("n"), theCase);
            }
        }

        for(BPMActivity activity : this.activityList){
            BPMAbstractNode child = activity;
            child.toXML(retRoot.addElement("n"), theCase);
        }

        for(BPMTransition link : this.linkList){
            BPMObject child = link;
            child.toXML(retRoot.addElement("l"));
        }
    }
    /**
     * Wraps the output in a ps root with no case, which gives the ps/p shape that fromXML(String)
     * falls back to.
     */
    public String toXML() {
        StringXMLElement p = new StringXMLElement("ps");
        this.toXML(p, null, true);
        return p.toString();
    }

    /**
     * 生成流程的xml字符串，有实例时会修复流程数据
     * @return 流程的xml字符串
     * @param theCase
     * @param isNeedFindName
     */
    public String toXML(BPMCase theCase, boolean isNeedFindName) {
        StringXMLElement p = new StringXMLElement("ps");
        this.toXML(p, theCase, isNeedFindName);
        String processXml = p.toString();
        // Repair runs only when a case is given and the XML is not blank. The designer manager is
        // looked up from the application context on every call. Any Throwable is logged, and the
        // unrepaired XML is returned instead.
        if(Strings.isNotBlank(processXml) && theCase != null){
            try{
                WorkFlowDesignerManager workFlowDesignerManager = (WorkFlowDesignerManager)AppContext.getBean("workFlowDesignerManager");
                processXml = workFlowDesignerManager.repairProcessData(theCase, processXml, theCase.getProcessId());
            }catch (Throwable e) {
                log.warn("", e);
            }
        }
    return processXml;
    }


    public int getBPMObjectType() {
        return 0;
    }
    /**
     * Types 9, 8 and 4 go to statuses and statusList, with 8 also becoming start and 4 also being
     * added to ends. Every other type goes to activities and activityList, and is cast to
     * BPMActivity. Adding the same node twice overwrites the map entry but appends it to the list
     * again. The node's transitions are not registered here; use addLink or fillData for that.
     */
    public void addChild(BPMAbstractNode child) {
        if (child.getBPMObjectType() == 9) {
            statuses.put(child.getId(), child);
        } else if (child.getBPMObjectType() == 8) {
            start = (BPMStatus) child;
            statuses.put(child.getId(), child);
        } else if (child.getBPMObjectType() == 4) {
            ends.add(child);
            statuses.put(child.getId(), child);
        } else {
            activities.put(child.getId(), child);
        }

        if (child.getBPMObjectType() == 9) {
            statusList.add((BPMStatus)child);
        } else if (child.getBPMObjectType() == 8) {
            start = (BPMStatus) child;
            statusList.add((BPMStatus)child);
        } else if (child.getBPMObjectType() == 4) {
            statusList.add((BPMStatus)child);
        } else {
            activityList.add((BPMActivity)child);
        }

    }
    
    /**
     * Mirrors addChild by type. start is cleared only if it is the same instance being removed.
     * The node's transitions stay registered in links and linkList, and stay attached to its
     * neighbours.
     */
    public void removeChild(BPMAbstractNode child) {           

        if (child.getBPMObjectType() == 9) {
            statuses.remove(child.getId());
        } else if (child.getBPMObjectType() == 8) {
            if (start == child) start = null;
            statuses.remove(child.getId());
        } else if (child.getBPMObjectType() == 4) {
            ends.remove(child);
            statuses.remove(child.getId());
        } else {
            activities.remove(child.getId());
        }

        if (child.getBPMObjectType() == 9) {
            statusList.remove((BPMStatus)child);
        } else if (child.getBPMObjectType() == 8) {
            if (start == child) start = null;
            statusList.remove((BPMStatus)child);
        } else if (child.getBPMObjectType() == 4) {
            ends.remove(child);
            statusList.remove((BPMStatus)child);
        } else {
            activityList.remove((BPMActivity)child);
        }
    }

    /*
     * 把各节点上的transition收集到流程的连线中
     */
    public void fillData() {
        // Each transition is seen twice, as the down link of its source and the up link of its
        // target. fillLinks keys by id, so it is registered only once.
        for(BPMStatus status : this.statusList){
            BPMAbstractNode child = status;
            fillLinks(child.getUpTransitions());
            fillLinks(child.getDownTransitions());
        }

        for(BPMActivity activity : this.activityList){
            BPMAbstractNode child = activity;
            fillLinks(child.getUpTransitions());
            fillLinks(child.getDownTransitions());
        }
    }
    
    /**
     * A null list is ignored. Transitions whose id is already in links are skipped, so the first
     * instance seen for an id stays registered.
     */
    private void fillLinks(List list) {
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            BPMTransition trans = (BPMTransition) list.get(i);
            if (this.links.get(trans.getId()) == null) {
                this.links.put(trans.getId(), trans);
                this.linkList.add(trans);
            }
        }
    }


    /**
     * Attaches the transition to whichever endpoints are set. It is registered in the process only
     * if no transition with that id is there yet.
     */
    public void addLink(BPMTransition trans) {
        if (trans.getFrom() != null)
            trans.getFrom().addDownTransition(trans);
        if (trans.getTo() != null)
            trans.getTo().addUpTransition(trans);

        if (this.links.get(trans.getId()) == null) {
            this.links.put(trans.getId(), trans);
            this.linkList.add(trans);
        }
    }

    /**
     * Detaches the transition from its endpoints, then drops the first list entry with the same
     * id. Entries are matched by id, not by identity, so a different instance with that id is the
     * one removed.
     */
    public void removeLink(BPMTransition trans) {
        if (trans.getFrom() != null)
            trans.getFrom().removeDownTransition(trans);
        if (trans.getTo() != null)
            trans.getTo().removeUpTransition(trans);
        this.links.remove(trans.getId());
        
        for (int i = 0; i < this.linkList.size(); i++) {
        	BPMTransition trans_temp = this.linkList.get(i);
        	if (trans_temp.getId().equals(trans.getId())) {
        		this.linkList.remove(i);
        		break;
        	}
        }
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null for an unknown id. A node that is an activity is not found here.
     */
    public BPMStatus getStatusById(String id) {
        return (BPMStatus) statuses.get(id);
    }

    public BPMActivity getActivityById(String id) {
        return (BPMActivity) activities.get(id);
    }

    /**
     * 从指定节点开始, 取出所有的后继手动节点
     *
     * @param fromNodeId
     * @return
     */
    public List getNextHumenActivities(String fromNodeId, List subProcessList, int batch) {
        if (fromNodeId == null) {
            BPMStatus start = getStart();
            if(start == null) return null;
            fromNodeId = start.getId();
        }

        BPMAbstractNode fromNode = (BPMAbstractNode) this.getStatusById(fromNodeId);
        if (fromNode == null) {
            fromNode = this.getActivityById(fromNodeId);
        }
        if (fromNode == null) {
            return null;
        }
        List list = new ArrayList();
        fromNode.getNextNodes(6,list, batch, subProcessList);
        return list;
    }

    public BPMTransition getLinkById(String id) {
        return (BPMTransition) links.get(id);
    }

    public List getEnds() {
        return this.ends;
    }
    public BPMStatus getStart() {
        return this.start;
    }
    /**
     * Returns a new list of the activity map's values, in HashMap order rather than parse order.
     * Changing the list does not change the process.
     */
    public List getActivitiesList() {
        ArrayList list = new ArrayList();
        Iterator iter = activities.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            list.add(entry.getValue());
        }
        return list;
    }
    /**
     * New list of all statuses, including the start and end nodes, in unspecified order.
     */
    public List getStatusesList() {
        List list = new ArrayList();
        Iterator iter = statuses.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            list.add(entry.getValue());
        }
        return list;
    }

    public String getFlowType() {
        return flowType;
    }
    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    /**
     * id is taken from index and processId from getId. After fromXML both come from the same id
     * attribute. flowType must not be null. Only the exact value "workflow" gets the workflow
     * label; any other value gets the session-flow label.
     */
    public ProcessInfo createProcessInfo() {
        ProcessInfo info = new ProcessInfo();
        info.id = this.index;
        info.createDate = this.createDate;
        info.desc = this.getDesc();
        info.name = this.getName();
        info.processId = this.getId();
        info.type = this.getType();
        info.updateDate = this.updateDate;
        info.flowType = this.flowType;
        if(flowType.equals("workflow"))
          info.flowTypeName =MessageUtil.getString("Process.Workflow");
        else
          info.flowTypeName =MessageUtil.getString("Process.Sessionflow");
        return info;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setCreateDate(Date date) {
        this.createDate = date;
    }

    public void setUpdateDate(Date date) {
        this.updateDate = date;
    }

    public Class getActionClass() {
        return this.actionClass;
    }

    public void setActionClass(Class actionClass) {
        this.actionClass = actionClass;
    }
    /**
     * Makes a new instance through the no-argument constructor on every call.
     * InstantiationException and IllegalAccessException are logged and give null.
     */
    public Object getActionClassObject() {
        if (this.actionClass == null) {
            return null;
        } else {
            try {
                return this.actionClass.newInstance();
            } catch (InstantiationException e) {
                log.error("发生异常!", e);
            } catch (IllegalAccessException e) {
                log.error("发生异常!", e);
            }
            return null;
        }
    }

    /**
     * Computed once on the first call from the activity map, looking for type 10, and cached in
     * the Boolean field. addChild, removeChild and fromXML do not reset the cache.
     */
    public boolean hasTimeNode() {
       if (this.hasTimeNode != null)
            return hasTimeNode.booleanValue();
        Iterator iter = activities.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            BPMActivity activity = (BPMActivity) entry.getValue();
            if (activity.getBPMObjectType() == 10) {
                this.hasTimeNode = Boolean.TRUE;
                return true;
            }
        }
        this.hasTimeNode = Boolean.FALSE;
        return false;
    }

    public boolean hasDeadlineNode() {
        if (this.hasDeadlineNode != null)
            return hasDeadlineNode.booleanValue();
        Iterator iter = activities.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            BPMActivity activity = (BPMActivity) entry.getValue();
            if (activity.getBPMObjectType() == 6) {
                BPMHumenActivity humenNode = (BPMHumenActivity) activity;
            }
        }
        this.hasDeadlineNode = Boolean.FALSE;
        return false;
    }

    /**
     * 查看是否有事件节点
     * @return
     */
    public boolean hasEventNode() {
        if (this.hasEventNode != null)
            return hasEventNode.booleanValue();
         Iterator iter = activities.entrySet().iterator();
         while (iter.hasNext()) {
             Map.Entry entry = (Map.Entry) iter.next();
             BPMActivity activity = (BPMActivity) entry.getValue();
             if (activity.getBPMObjectType() == 5) {
            	 this.hasEventNode = Boolean.TRUE;
                 return true;
             }
         }
         this.hasEventNode = Boolean.FALSE;
         return false;
     }

    /**
     * 流程是否有消息启动状态，目前始终返回false <br>
     * @return
     */
    public boolean hasMessageStartStatus() {
        Iterator iter = statuses.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            BPMStatus value = (BPMStatus) entry.getValue();
        }
        return false;
    }

    /**
     * 获得流程的消息启动列表，目前始终为空列表 <br>
     * @return
     */
    public List getMessageStartStatusList() {
        List list = new ArrayList();
        Iterator iter = statuses.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            BPMStatus value = (BPMStatus) entry.getValue();
        }
        return list;
    }

	/**
	 * Appends the sub-process id of every type 12 activity to the caller's list without clearing
	 * it first. The order follows HashMap iteration.
	 */
	public void getSubProcessIds(List subProcessIdList){
		List list = getActivitiesList();
		int len = list.size();
		for(int i = 0; i < len; i++){
			BPMAbstractNode node = (BPMAbstractNode)list.get(i);
			if(node.getBPMObjectType() == 12){
				BPMSubProcess subProcessNode = (BPMSubProcess)node;
				subProcessIdList.add(subProcessNode.getSubProcessId());
			}
		}
	}
	
	
	
	/**
	 * 拼出表示整个模板节点处理人员的字符串，目前返回null
	 * 格式：[分支模式]处理人1,处理人2,...
	 * 分支模式：
	 *   并发(0)
	 *   串发(1)
	 *   其他为多层
	 */
	public String toPeopleMap(){
		List<String> people = new ArrayList<String>();
		int style = 1;
		
		List<BPMAbstractNode> nodes = this.getActivitiesList();
		
		for(BPMAbstractNode node : nodes){
			if(node instanceof BPMHumenActivity || node instanceof BPMTimeActivity){
				String partyId = getParty(node);
				
				people.add(partyId);
			}
			
			if(node instanceof BPMAndRouter){
				//有分支，标记为并发
				style = 0;
			}
		}
		
		String result = StringUtils.join(people.toArray(), ",");
		
		String styleName = (style == 0 
							 ? "并发" 
							 : (style == 1 
							     ? "串发" : "多层"));
		
		result = "[" + styleName + "]" + result;
		
		return null;
	}
	
	/**
	 * Joins the party names of the node's actors with commas, for example parties A and B give
	 * "A,B". A node with no actors gives "". Returns null for nodes that are neither human nor
	 * time activities.
	 */
	private static String getParty(BPMAbstractNode node){
		if(!(node instanceof BPMHumenActivity) && !(node instanceof BPMTimeActivity)){
			return null;
		}
		List<BPMActor> actors = node.getActorList();
		
		String label = "";
		boolean first = true;
		
		for(BPMActor actor : actors){
			String partyName = actor.getParty().getName();
			
			if(first){
				label+=partyName;
			}else{
				label+="," + partyName;
			}
			
			first = false;
		}
		
		return label;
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
     * 返回current_node节点往后的（人员节点）级联子级节点，分支节点会继续向下查找
     * @param current_node
     * @return
     */
    public static List<BPMHumenActivity> findDirectHumenChildrenCascade(BPMAbstractNode current_node){
    	List<BPMHumenActivity> result = new ArrayList<BPMHumenActivity>();
        List<BPMTransition> down_links = current_node.getDownTransitions();
        if(down_links == null){
        	return result;
        }
        for(BPMTransition down_link : down_links ) {
        	BPMAbstractNode _node = down_link.getTo();
        	if(_node instanceof BPMHumenActivity){
        		BPMHumenActivity node =(BPMHumenActivity)_node;
        		result.add(node);
        		continue;
        	}else if(_node instanceof BPMAndRouter || _node instanceof BPMConRouter){
        		List<BPMHumenActivity> children = findDirectHumenChildrenCascade(_node);
        		result.addAll(children);
        	}else if(_node instanceof BPMEnd){
        		//遇到结束节点，直接返回空列表
        		return new ArrayList<BPMHumenActivity>(0);
        	}
        }
    	return result;
    }
    
    /**
     * Returns the live list, so changes made by the caller alter what toXML writes and what
     * removeLink searches.
     */
    public List<BPMTransition> getLinks(){
    	return linkList;
    }
    
    /**
     * Replaces only the map; activityList is left as it was. After this, lookups and the has*Node
     * scans see the new map while toXML still writes the old list.
     */
    public void setActivities(Map activities){
    	this.activities = activities;
    }
    
    /**
     * Replaces only the map; linkList is unchanged. The duplicate checks in addLink and fillLinks
     * then use the new map.
     */
    public void setLinks(Map links){
    	this.links = links;
    }
}
