/*
 * Defines the abstract base for workflow definition nodes. It holds ordered incoming and outgoing
 * transition lists, each paired with an id-to-position map, along with skip statuses, event
 * policies, actors, coordinates, copy attributes and a Rentedex policy. fromXML fills these fields
 * from a dom4j element's attributes and child elements, and toXML writes them to a
 * StringXMLElement under short names. The underscore variants of both handle only coordinates,
 * fromType and the policy. getNextNodes walks outgoing transitions recursively to collect
 * reachable nodes of one object type. getBPMAbstractNodeName builds a display name from the first
 * actor's participant, using a ProcessOrgManager bean that is looked up lazily.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.util.MessageUtil;
import com.rentedex.ctp.workflow.util.Strings;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.NodeInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Base for workflow definition nodes. It holds the incoming and outgoing transitions, actors, skip
 * statuses, event policies and the Rentedex policy, and reads and writes them as XML.
 */
public abstract class BPMAbstractNode extends BPMObject {
	private final static Log log = LogFactory.getLog(BPMAbstractNode.class);
	static final long serialVersionUID = 1l;
	private ArrayList UpTransitions = null;
	private ArrayList DownTransitions = null;
	/**
	 * Maps each incoming transition id to its index in UpTransitions. addUpTransition relies on it
	 * to replace a transition instead of adding a duplicate, so it must be rebuilt whenever
	 * positions in the list shift.
	 */
	private Map<String,Integer> UpTransitionsMap=new HashMap<String, Integer>();
	/**
	 * Same role as UpTransitionsMap, for DownTransitions. Because addDownTransition re-sorts the
	 * list, the map is rebuilt after every add and remove.
	 */
	private Map<String,Integer> DownTransitionsMap=new HashMap<String, Integer>();
	
	/**
	 * Holds BPMStatus entries read from skipStatus children. It is null when the node has no such
	 * children.
	 */
	private List skipStatusList = null;
	private BPMPolicies policies = null; //事件
	private Map dataFields = null;       //数据
	private List paramList = null;       // 参数
	private List actorList = null;       // 参与者
	private BPMRentedexPolicy rentedexPolicy = null;
	private Map inputParamDatas = null;
	private Map outputParamDatas = null;
	/**
	 * Coordinates are kept as strings. toXML and _toXML store "0" back into x and y when either is
	 * null or empty.
	 */
	private String x;                    //坐标
	private String y;                    //坐标
	private String fromType;
	/**
	 * The copy fields start as empty strings, but fromXML replaces them with whatever
	 * Utils.getAttr returns for cn, cf and pt.
	 */
	private String copyNumber = "";      //复制数
	private String copyFrom = "";        //复制源
	private String pasteTo = "";         //粘贴至

	/**
	 * getStartMode and getFinishMode in this class return 0, which is the AUTO value of their
	 * groups. A join or split mode of 0 means XOR.
	 */
	public static final int STARTMODE_AUTO = 0;
	public static final int STARTMODE_MENUAL = 1;
	public static final int STARTMODE_TIME = 2;
	public static final int STARTMODE_MESSAGE = 3;
	public static final int FINISHMODE_AUTO = 0;
	public static final int FINISHMODE_NUMBER = 1;
	public static final int JOINMODE_XOR = 0;
	public static final int JOINMODE_AND = 1;
	public static final int SPLITMODE_XOR = 0;
	public static final int SPLITMODE_AND = 1;
	
	public static enum NodeType{start,end,split,join,humen}
	
	/**
	 * A BPMAndRouter is a split when isStartAnd() is true and a join otherwise. Any other subclass
	 * throws, and so does toRentedexPolicyXML, which calls this.
	 */
	public NodeType getNodeType(){
		if(this instanceof BPMStart){
			return NodeType.start;
		}else if(this instanceof BPMEnd){
			return NodeType.end;
		}else if(this instanceof BPMHumenActivity){
			return NodeType.humen;
		}else if(this instanceof BPMAndRouter){
			if(((BPMAndRouter)this).isStartAnd()){
				return NodeType.split;
			}else{
				return NodeType.join;
			}
		}
		throw new RuntimeException("not recoganized nodetype,maybe need refactor this method:[getNodeType]");
	}
	
	/**
	 * Short read: only coordinates, fromType and the Rentedex policy are read. Skip statuses,
	 * actions, actors and the copy attributes keep their previous values.
	 */
	public void _fromXML(Element node)
    {
        super.fromXML(node);
        Map<String,String> nodeAttributeMap = Utils.getNodeAttributes(node);
	    this.x = Utils.getAttr(nodeAttributeMap, "x");
	    this.y = Utils.getAttr(nodeAttributeMap, "y");
	    this.fromType = Utils.getAttr(nodeAttributeMap, "fromType");
	    fromRentedexPolicyXML(node);
    }

    /**
     * Full read. fromType is read first, then skip statuses, actions, actors and the policy from
     * child elements, then coordinates and the cn, cf and pt attributes. Skip statuses and actors
     * are reset before reading, but policies keeps its old value when there is no actions child.
     */
    public void fromXML(Element node)
    {
    	super.fromXML(node);
    	Map<String,String> nodeAttributeMap = Utils.getNodeAttributes(node);
    	this.fromType = Utils.getAttr(nodeAttributeMap, "fromType");
    	fromSkipXML(node);
    	fromActionXML(node);
    	fromActorXML(node);
    	fromRentedexPolicyXML(node);
	    this.x = Utils.getAttr(nodeAttributeMap, "x");
	    this.y = Utils.getAttr(nodeAttributeMap, "y");
	    this.copyNumber = Utils.getAttr(nodeAttributeMap, "cn");
	    this.copyFrom = Utils.getAttr(nodeAttributeMap, "cf");
	    this.pasteTo = Utils.getAttr(nodeAttributeMap, "pt");
    }

    public void fromActionXML(Element node)
    {
    	// Each actions child builds a fresh BPMPolicies, so with several children only the last
    	// one remains. With none, policies is left as it was.
    	List<Element> elements = Utils.getChildElements(node,"actions");
        for (Element actionsNode : elements) {
        	this.policies = new BPMPolicies();
            this.policies.fromXML(actionsNode);
        }
    }
    
    public void fromActionNewXML(Element node)
    {
		// Same result as fromActionXML, but it walks the children with dom4j's elementIterator
		// instead of Utils.getChildElements.
		Iterator i = node.elementIterator("actions");
		while(i.hasNext())
		{
            Element actionsNode = (Element)i.next();
            this.policies = new BPMPolicies();
            this.policies.fromXML(actionsNode);
        }
    }

    /**
     * Short write: the base attributes, coordinates, fromType under q, and the policy. It also
     * changes the node itself: blank coordinates become "0", a null fromType becomes "", and a
     * missing policy becomes the collaboration default.
     */
    public void _toXML(StringXMLElement retRoot, BPMCase theCase)
    {
        super.toXML(retRoot);
        if ((this.x == null) || (this.x.equals(""))) {
            this.x = "0";
        }
        if ((this.y == null) || (this.y.equals(""))) {
            this.y = "0";
        }
        retRoot.addAttribute("x", this.x);
        retRoot.addAttribute("y", this.y);
        if(this.fromType == null){
        	this.fromType = "";
        }
        retRoot.addAttribute("q", this.fromType);
    	toRentedexPolicyXML(retRoot,theCase);
    }

    /**
     * Writes the same header as _toXML, then skipStatus elements, actions, a elements for actors
     * and the s element for the policy. The copy fields are written last as the h, g and f
     * attributes.
     */
    public void toXML(StringXMLElement retRoot, BPMCase theCase)
    {
        super.toXML(retRoot);
        if ((this.x == null) || (this.x.equals(""))) {
            this.x = "0";
        }
        if ((this.y == null) || (this.y.equals(""))) {
            this.y = "0";
        }
        retRoot.addAttribute("x", this.x);
        retRoot.addAttribute("y", this.y);
        if(this.fromType == null){
        	this.fromType = "";
        }
        retRoot.addAttribute("q", this.fromType);

        toSkipXML(retRoot);
        toActionXML(retRoot);
        toActorXML(retRoot,theCase);
        // Goes through getNodeType, so serializing a node whose subclass getNodeType does not
        // recognize throws a RuntimeException.
        toRentedexPolicyXML(retRoot,theCase);
        retRoot.addAttribute("h",this.copyNumber);
        retRoot.addAttribute("g",this.copyFrom);
        retRoot.addAttribute("f",this.pasteTo);
    }

    private void toSkipXML(StringXMLElement retRoot){
    	if(this.skipStatusList != null){
	    	for(int i=0;i<this.skipStatusList.size();i++){
	    		// One skipStatus element per entry, carrying only the status id.
	    		StringXMLElement node = retRoot.addElement("skipStatus");
	    		BPMStatus status = (BPMStatus)this.skipStatusList.get(i);
	    		node.addAttribute("id", status.getId());
	    	}
    	}
    }
    
    private void fromSkipXML(Element processNode){
		// Resetting first means statuses from an earlier read never survive.
		this.skipStatusList = null;
    	List<Element> skipStatus = Utils.getChildElements(processNode,"skipStatus");
    	if(skipStatus != null){
	        for (Element node : skipStatus) {
	            BPMStatus status = new BPMStatus("","");
	            Map<String,String> nodeAttributeMap = Utils.getNodeAttributes(node);
	            // The list is created on the first skipStatus child, before the id check. So
	            // children that all lack an id leave an empty list rather than null.
	            if(this.skipStatusList == null){
	                this.skipStatusList = new ArrayList();
	            }
	            status.setId(nodeAttributeMap.get("id"));
	            if((status.getId()!=null)&&(!status.getId().equals(""))){
	                this.skipStatusList.add(status);
	            }
	        }
    	}
    }
    public void toActionXML(StringXMLElement retRoot)
    {
        if (this.policies != null)
        {
            this.policies.toXML(retRoot);
        }
    }
    
	protected void fromActorXML(Element node) {
		// The list stays null when there are no actor children, and is then skipped entirely by
		// toActorXML.
		this.actorList = null;
		List<Element> elements = Utils.getChildElements(node,"actor");
        for (Element element : elements) {
			BPMActor actor = new BPMActor();
        	if(this.actorList == null){
        		this.actorList = new ArrayList();
        	}
        	actor.fromXML(element);
            this.actorList.add(actor);
        }
	}

	protected void toActorXML(StringXMLElement retRoot,BPMCase theCase) {
		if(this.actorList != null){
			for(int i=0;i<this.actorList.size();i++){
	    		StringXMLElement parameterNode = retRoot.addElement("a");
	    		BPMActor actor = ((BPMActor)this.actorList.get(i));
	    		// The node id is passed along so the actor can write itself in the context of this
	    		// node.
	    		actor.toXML(parameterNode,theCase,getId());
	    	}
		}
	}
	
	/**
	 * Only the first rentedexPolicy child is read. Without one, the node falls back to the
	 * collaboration policy.
	 */
	protected void fromRentedexPolicyXML(Element node) {
		this.rentedexPolicy = null;
		List<Element> elements = Utils.getChildElements(node,"rentedexPolicy");
        if(elements!= null && elements.size()>0){
			this.rentedexPolicy = new BPMRentedexPolicy();
        	this.rentedexPolicy.fromXML(elements.get(0));
        }else{
        	//默认为协同
        	this.rentedexPolicy = new BPMRentedexPolicy("collaboration","协同");
        }
	}

	protected void toRentedexPolicyXML(StringXMLElement retRoot,BPMCase theCase) {
		// The default policy is stored on the node, so it stays in place after serialization.
		if(this.rentedexPolicy == null){
			//默认为协同
			this.rentedexPolicy = new BPMRentedexPolicy("collaboration","协同");
		}
	    StringXMLElement parameterNode = retRoot.addElement("s");
	    // Tells the policy whether this node is a humen node. getNodeType throws for unrecognized
	    // subclasses.
	    boolean isHumen = getNodeType().equals(NodeType.humen);
	    this.rentedexPolicy.toXML(parameterNode,theCase,getId(),isHumen);
	}
	
	/**
	 * Returns the internal list itself, or null before the first add or after the last remove.
	 * Changing it directly leaves UpTransitionsMap out of step.
	 */
	public List getUpTransitions()
    {
        return this.UpTransitions;
    }

    public List getDownTransitions()
    {
        return this.DownTransitions;
    }

    public BPMTransition getDownTransitionById(String transId)
    {
       // Returns null for a blank id or when there are no outgoing transitions. Otherwise it is a
       // linear scan by id.
       if((this.DownTransitions == null)||(transId == null)||(transId.equals(""))){
         return null;
       }
       for(int i=0;i<this.DownTransitions.size();i++){
         BPMTransition trans = (BPMTransition)this.DownTransitions.get(i);
         if(transId.equals(trans.getId())){
           return trans;
         }
       }
       return null;
    }

    /**
     * 按id去重：已存在相同id的连线时替换，否则追加
     * @param tran
     */
    public void addUpTransition(BPMTransition tran)
    {
    	// Example: with [a, b] and map {a:0, b:1}, adding a new b overwrites index 1, while adding
    	// c appends it and maps c to 2.
    	if(UpTransitions == null){
            UpTransitions = new ArrayList();
            UpTransitions.add(tran);
            UpTransitionsMap.put(tran.getId(), 0);
    	} else { 
    		Integer index=UpTransitionsMap.get(tran.getId());
    		if(index!=null){
    			UpTransitions.set(index, tran);
    		} else {
    			UpTransitions.add(tran);
    			UpTransitionsMap.put(tran.getId(), UpTransitions.size()-1);
    		}
    	}
    }

    public void removeUpTransition(BPMTransition tran)
    {
    	if(UpTransitions == null){return;}
    	// Only the first transition with a matching id is removed.
    	for(int i=0;i<UpTransitions.size();i++){
    		BPMTransition t = (BPMTransition)UpTransitions.get(i);
    		if(t.getId().equals(tran.getId())){
    			UpTransitions.remove(i);
    			break;
    		}
    	}
    	if(UpTransitions.size() == 0){
    		UpTransitions = null;
    	}
    	// Entries after the removed one shift down by one. For example, removing a from [a, b, c]
    	// leaves c at index 1, while the old map still says 2, so the map must be rebuilt.
    	reindex(UpTransitions, UpTransitionsMap);
    }

    /**
     * 按id去重：已存在相同id的连线时替换，否则追加，之后按sortIndex排序
     * @param tran
     */
    public void addDownTransition(BPMTransition tran)
    {
    	if(DownTransitions == null){
            DownTransitions = new ArrayList();
            DownTransitions.add(tran);
            DownTransitionsMap.put(tran.getId(), 0);
    	} else { 
    		Integer index=DownTransitionsMap.get(tran.getId());
    		if(index!=null){
    			DownTransitions.set(index, tran);
    		} else {
    			DownTransitions.add(tran);
    			DownTransitionsMap.put(tran.getId(), DownTransitions.size()-1);
    		}
    	}
    	// Adding can move entries, so sorting comes before the map rebuild. Collections.sort is
    	// stable, so transitions with equal sortIndex keep their insertion order.
    	sort(DownTransitions);
    	// Example: [x(sortIndex 2)] plus a new y(sortIndex 1) sorts to [y, x], and the map becomes
    	// {y:0, x:1}.
    	reindex(DownTransitions, DownTransitionsMap);
    }

    public void removeDownTransition(BPMTransition tran)
    {
    	if(DownTransitions == null){return;}
    	for(int i=0;i<DownTransitions.size();i++){
    		BPMTransition t = (BPMTransition)DownTransitions.get(i);
    		if(t.getId().equals(tran.getId())){
    			DownTransitions.remove(i);
    			break;
    		}
    	}
    	// Removal keeps the sorted order, so no re-sort is needed, only the reindex.
    	if(DownTransitions.size() == 0){
    		DownTransitions = null;
    	}
    	reindex(DownTransitions, DownTransitionsMap);
    }

    // Rebuilds the id-to-index map from the current list order.
    private void reindex(List list, Map<String,Integer> map){
    	map.clear();
    	// The map is cleared even when the list became null, so an empty node has an empty map.
    	if(list == null){return;}
    	for(int i=0;i<list.size();i++){
    		map.put(((BPMTransition)list.get(i)).getId(), i);
    	}
    }
    
    //对链接按照sortIndex进行排序处理（升序）
	@SuppressWarnings({"rawtypes","unchecked"})
    private void sort(List list){
		class MyComparator implements Comparator 
	    {
	         public int compare(Object o1,Object o2)
	         {
	        	 // The comparator uses < and > rather than subtraction, so large or negative
	        	 // sortIndex values cannot overflow the result.
	        	 int sortIndex_1 = ((BPMTransition)o1).getSortIndex();
	        	 int sortIndex_2 = ((BPMTransition)o2).getSortIndex();
	             if(sortIndex_1>sortIndex_2){
	                return 1;
	             }else if(sortIndex_1<sortIndex_2){
	                return -1;
	             }
	             return 0;
	         }
	    }
	    Collections.sort(list,new MyComparator());
    }
	
    /**
     * These constructors are package-private, so only classes in this package can call them. The
     * no-argument form gives empty id and name.
     */
    BPMAbstractNode(String id, String name)
    {
    	super(id, name);
    }

    BPMAbstractNode()
    {
    	super("", "");
    }

    public String getX() {
        return this.x;
    }

    public String getY() {
        return this.y;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }
    
    /**
     * Subclasses report their join mode using the JOINMODE_ constants.
     */
    public abstract int getJoinMode();
    
    /**
     * Subclasses report their split mode using the SPLITMODE_ constants.
     */
    public abstract int getSplitMode();

    public int getFinishMode(){
    	return 0;
    }

    public int getStartMode(){
    	return 0;
    }

    /**
     * Defaults to null. Subclasses may return an icon.
     */
    public String getLargeIcon(){
    	return null;
    }

    public String getLargeRunIcon(){
    	return null;
    }
    
    public BPMPolicies getPolicies()
    {
        return this.policies;
    }

    public void setPolicies(BPMPolicies policies) {
        this.policies = policies;
    }

    public Map getDatafields()
    {
        return this.dataFields;
    }

    public List getParamList() {
        return this.paramList;
    }

    public void setParamList(List list) {
        this.paramList = list;
    }

    public List getSkipStatusList() {
        return this.skipStatusList;
    }
    
    public List getActorList() {
    	return this.actorList;
    }

	@SuppressWarnings({"unchecked"})
    public void getNextNodes(int objectType, List list, int batch, List subProcessList)
    {
        List nextLink = getDownTransitions();
        if ((nextLink == null) || (nextLink.size() == 0)) {
            return;
        }

        // The first branch keeps the incoming batch and each later branch adds one. For example,
        // batch 0 with three transitions gives 0, 1, 2. Increments inside a recursive call do not
        // flow back, so different branches can share a batch number.
        int newBatch = batch;
        for (int i = 0; i < nextLink.size(); i++) {
            if (i > 0) {
                newBatch++;
            }
            BPMTransition link = (BPMTransition)nextLink.get(i);
            BPMAbstractNode nextNode = link.getTo();
            if (nextNode.getBPMObjectType() == objectType) {
                NodeInfo node = new NodeInfo();
                node.id = nextNode.getId();
                node.name = nextNode.getName();
                node.desc = nextNode.getDesc();
                node.batch = newBatch;
                list.add(node);
            } else {
                nextNode.getNextNodes(objectType, list, newBatch, subProcessList);
            }
        }
    }
    
    public void addActor(BPMActor actor){
    	// The list is created on first use, so adding to a node that read no actors works.
    	if(this.actorList == null){
    		this.actorList = new ArrayList();
    	}
    	this.actorList.add(actor);
    }
    
    public void setActorList(List actorList){
    	this.actorList = actorList;
    }
    
    public BPMRentedexPolicy getRentedexPolicy() {
        return rentedexPolicy;
    }

    public void setRentedexPolicy(BPMRentedexPolicy rentedexPolicy) {
        this.rentedexPolicy = rentedexPolicy;
    }

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getCopyNumber() {
		return copyNumber;
	}

	public void setCopyNumber(String copyNumber) {
		this.copyNumber = copyNumber;
	}

	public String getCopyFrom() {
		return copyFrom;
	}

	public void setCopyFrom(String copyFrom) {
		this.copyFrom = copyFrom;
	}

	public String getPasteTo() {
		return pasteTo;
	}

	public void setPasteTo(String pasteTo) {
		this.pasteTo = pasteTo;
	}
	
	private static ProcessOrgManager processOrgManager;
	
	/**
	 * The bean is looked up once and cached in a static field. Lookup failures are swallowed, so
	 * this can return null, and the next call tries again.
	 */
	public static ProcessOrgManager getProcessOrgManager(){
	    if(processOrgManager == null){
	    	try{
	    	 processOrgManager = (ProcessOrgManager)AppContext.getBean("processOrgManager");
	    	}catch (Throwable e) {
			}
	    }
	    return processOrgManager;
	}

	public String getBPMAbstractNodeName() {
		String name = "";
		// Only the first actor's participant is used. A node without an actor list shows its own
		// name.
		if (null == this.getActorList())
			return super.getName();
		BPMActor actor = (BPMActor) this.getActorList().get(0);
		BPMParticipant party = actor.getParty();

		String type = party.getType().id;
		String id = party.getId();

		try {
			// 开始节点与user类型按Member处理
			if ("start".equals(this.getId()) || "user".equals(type) ) {
				type = "Member";
			}

			// Office participants and super nodes show the node name instead of a participant
			// name.
			if ("office".equalsIgnoreCase(type) || ObjectName.isSuperNode(this)) {
				return super.getName();
			} else if("FormField".equals(type) && Strings.isNotBlank(id)) {
				int index = id.indexOf("|");
				int firstIndex = id.indexOf("@");
				int sencondIndex = id.indexOf("#");
				int thirdIndex = id.lastIndexOf("#");
				String fieldDisplayName = id;//字段显示名称
				String role = null;//角色
				// Example: "t.f@x#Disp#Boss" has two distinct # positions, giving display name
				// "Disp" and role "Boss". "t.f@x#Disp" gives "Disp" with no role. Without @ and #,
				// "t.f|Disp" gives "Disp"; otherwise the whole id is shown.
				if(firstIndex > -1 && sencondIndex > -1){
					String fieldName = id.substring(0, firstIndex);//字段表名+字段名
					if(sencondIndex == thirdIndex){
						fieldDisplayName = id.substring(sencondIndex + 1);//字段显示名称
					}else {
						fieldDisplayName = id.substring(sencondIndex + 1, thirdIndex);//字段显示名称
						role = id.substring(thirdIndex+1);//角色
					}
				}else if(index > -1){
					String fieldName = id.substring(0, index);//字段表名+字段名
					fieldDisplayName = id.substring(index + 1);//字段显示名称
				}
				String roleName = "";
				if(Strings.isNotBlank(role)){
					// Roles are resolved in the current user's account unless the participant
					// names a numeric account id that resolves to an account.
					Long roleAccountId = AppContext.getCurrentUser().getAccountId();
					if(Utils.isLong(party.getAccountId())){
						Long accountId = Long.parseLong(party.getAccountId());
						V3xOrgAccount roleAccount = getProcessOrgManager().getAccountById(""+accountId);
						if(roleAccount!=null){
							roleAccountId = roleAccount.getId();
						}
					}
					roleName = getProcessOrgManager().getRoleShowNameByName(role, roleAccountId);
					// An unknown role shows the node name rather than a field name with an empty
					// role.
					if(Strings.isBlank(roleName)){
						return super.getName();
					}
					if("DeptMember".equals(role)){
						roleName = roleName + "(" + MessageUtil.getString("common.selectPeople.excludechilddepartment") + ")";
					}
					fieldDisplayName += roleName;
					return fieldDisplayName;
				}else{
					return fieldDisplayName;
				}
			} else if (type.equals("Role") || type.equals("Node")) {
				Long roleAccountId = AppContext.getCurrentUser().getAccountId();
				if(Utils.isLong(party.getAccountId())){
					V3xOrgAccount roleAccount = getProcessOrgManager().getAccountById(party.getAccountId());
					if(roleAccount!=null){
						roleAccountId = roleAccount.getId();
					}
				}
				String roleName = getProcessOrgManager().getRoleShowNameByName(id, roleAccountId);
				// The resolved role name must be non-null, non-empty and different from the raw
				// id. Otherwise the node name is shown.
				if(roleName!=null&&!id.equals(roleName)&&!id.equals("")&&!roleName.equals("")){
					if(!party.isIncludeChild()){
						roleName += "(" + MessageUtil.getString("common.selectPeople.excludechilddepartment") + ")";
					}
				}else{
					return super.getName();
				}
				return roleName;
			} else {
				// Compound participants pair types and ids by splitting both on "_". For example,
				// type "Department_Role" with id "123_Boss" pairs Department with 123 and Role
				// with Boss, and the names are joined as "dept-role".
				String[] types = type.split("_");
				String[] ids = id.split("_");

				// A mismatched number of type and id parts cannot be paired, so the node name is
				// used.
				if (types.length != ids.length)
					return super.getName();
				for (int i = 0; i < types.length; i++) {
					String t = types[i];
					if (!t.equals("Role") && !t.equals("Node")) {
						// result[0] is used as the display name. For a Department, result[1] is
						// compared with "false" to decide, together with the participant's
						// include-child flag, whether to add the exclude-child-department note.
						String[] result = getProcessOrgManager().getNameByEntity(t, ids[i], super.getName());
						if (null == result)
							return super.getName();
						if(i!=0)
							name += "-";
						name += result[0];
						if(t.equals("Department") && !party.isIncludeChild() && "false".equals(result[1])){
							name += "(" + MessageUtil.getString("common.selectPeople.excludechilddepartment") + ")";
						}
					} else {
						if(i!=0)
							name += "-";
						Long roleAccountId = AppContext.getCurrentUser().getAccountId();
						if(Utils.isLong(party.getAccountId())){
							V3xOrgAccount roleAccount = getProcessOrgManager().getAccountById(party.getAccountId());
							if(roleAccount!=null){
								roleAccountId = roleAccount.getId();
							}
						}
						// Role and Node parts are resolved as role names, using the same account
						// choice as the single-role case.
						String roleName = getProcessOrgManager().getRoleShowNameByName(ids[i], roleAccountId);
						if(Strings.isBlank(roleName)){
							return super.getName();
						}
						name += roleName;
					}
				}
				return name;
			}
		}catch (Throwable e) {
			//异常时返回环节名称
		}
		// Reached when any step above throws, so a failed name lookup shows the node's own name.
		return super.getName();
	}
}
