/*
 * Defines the shared base for workflow definition nodes: their up and down transitions, circle
 * transitions, actors, skip statuses, action policies and layout coordinates. Every transition
 * list is paired with a map from transition id to list index, and each add or remove keeps the two
 * in step. Plain and circle down transitions are also re-sorted by sortIndex after each add. The
 * node is read from a dom4j Element and written into a StringXMLElement, in a full form
 * (fromXML/toDBXML) and a lighter form (_fromXML/_toDBXML). getBPMAbstractNodeName builds a
 * display name from the first actor's participant, using organization, workflow and metadata
 * manager beans that are fetched lazily into static fields.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.util.MessageUtil;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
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
import org.dom4j.Element;

/**
 *
 * 流程节点定义的基类
 *
 */
public abstract class BPMAbstractNode  extends BPMObject  {
    private static final Log log = CtpLogFactory.getLog(BPMAbstractNode.class);
    static final long serialVersionUID = 1L;
    /**
     * 从当前节点向上的流程路径
     */
    private ArrayList UpTransitions = null;
    /**
     * 从当前节点向下的流程路径
     */
    private ArrayList DownTransitions = null;
    /**
     * Maps each transition id to its current index in UpTransitions, and DownTransitionsMap does
     * the same for DownTransitions; add and remove keep each map in step with its list, so
     * re-adding an id overwrites its entry in place instead of duplicating it.
     */
    private Map<String, Integer> UpTransitionsMap = new HashMap<String, Integer>();
    private Map<String, Integer> DownTransitionsMap = new HashMap<String, Integer>();

    /**
     * Circle transitions are kept apart from the plain ones, each list paired with its own
     * id-to-index map; a list stays null until its first add and is set back to null when its last
     * entry is removed.
     */
    private List<BPMCircleTransition> UpCircleTransitions = null;
    private List<BPMCircleTransition> DownCircleTransitions = null;
    private Map<String, Integer> UpCircleTransitionsMap = new HashMap<String, Integer>();
    private Map<String, Integer> DownCircleTransitionsMap = new HashMap<String, Integer>();

    /**
     * Holds BPMStatus entries filled by fromSkipXML and written back by toSkipXML as skipStatus
     * elements; null when the XML had no such children.
     */
    private List skipStatusList = null;
    /**
     * 出现的异常动作定义
     */
    private BPMPolicies policies = null;

    /**
     * 流程数据定义
     */
    private Map dataFields = null;

    private List paramList = null;

    private List actorList = null;
    /**
     * 协同系统的动作定义
     */
    private BPMRentedexPolicy rentedexPolicy = null;

    private Map inputParamDatas = null;
    private Map outputParamDatas =null;

    /**
     * Layout coordinates kept as strings; getBpmObjectDefaultAttr turns a null or empty value into
     * "0" on the node itself.
     */
    private String x;
    private String y;

    /**
     * Written to XML under the attribute key q by both _toDBXML and toDBXML.
     */
    private String fromType;

    //复制给其他节点改变属性(增加)----start
    private String copyNumber = "";
    /**
     * The copy fields default to empty strings and toDBXML writes copyNumber, copyFrom and pasteTo
     * as attributes h, g and f.
     */
    private String copyFrom = "";
    private String pasteTo = "";
    //复制给其他节点改变属性(增加)----end

    // 自定义节点名称
    private String customName = "";

    // 默认没有高级事件
    private boolean hasAdvanceEvent = false;

    /**
     * Mode codes for the mode getters; the join and split codes share the same values, XOR being 0
     * and AND being 1 in both.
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

    //------------------------静态方式延迟获取的manager bean------------------------
    private static OrgManager orgManager;
    /**
     * These manager references start null and are filled by the static getters below on the first
     * lookup that succeeds.
     */
    private static WorkflowApiManager wapi;
    private  static  MetadataColumnManager metadataColumnManager;

    /**
     * 节点类型
     */
    public static enum NodeType {
        /**
         * 开始节点
         */
        start,
        /**
         * 结束节点
         */
        end,
        /**
         * 串开始
         */
        split,
        /**
         * 串结束
         */
        join,
        /**
         * 普通节点包括（嵌入，子流程，人工节点）
         */
        humen;
    }

    /**
     * The node type comes from subclass checks. A BPMAndRouter is a split when isStartAnd,
     * otherwise a join. Any other subclass throws, and toRentedexPolicyDBXML calls this, so the
     * exception also surfaces there.
     */
    public NodeType getNodeType(){
        if(this instanceof BPMStart){
            return NodeType.start;
        }
        else if(this instanceof BPMEnd){
            return NodeType.end;
        }
        else if(this instanceof BPMHumenActivity){
            return NodeType.humen;
        }
        else if(this instanceof BPMAndRouter){
            if(((BPMAndRouter)this).isStartAnd())return NodeType.split;
            return NodeType.join;
        }
        else{
            throw new RuntimeException("not recoganized nodetype,maybe need refactor this method:[getNodeType]");
        }
    }

    /**
     * Package-private, so only classes in this package can build a node; id and name are handed to
     * BPMObject.
     */
    BPMAbstractNode(String id, String name) {
        super(id, name);
    }

    /**
     * Gives the node an empty id and name.
     */
    BPMAbstractNode() {
        super("", "");
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public void setX(String i) {
        x=i;
    }

    public void setY(String i) {
        y=i;
    }


    /**
     * 节点的起始方式
     * @return
     */
    public int getStartMode() {
        return FINISHMODE_AUTO;
    }

    public abstract int getJoinMode();

    public abstract int getSplitMode();

    public int getFinishMode() {
        return FINISHMODE_AUTO;
    }



    public String getLargeIcon() {
        return null;
    }

    public String getLargeRunIcon() {
        return null;
    }




    /**
     * 获取节点的异常动作定义
     * @return
     */
    public BPMPolicies getPolicies() {
        return policies;
    }

    /**
     * 设置节点的异常动作定义
     */
    public void setPolicies(BPMPolicies policies) {
        this.policies = policies;
    }


    /**
     * 获取流程数据定义
     * @return
     */
    public Map getDatafields() {
        return dataFields;
    }


    /**
     * 获取参数列表
     * @return
     */
    public List getParamList() {
        return paramList;
    }

    public void setParamList(List list) {
        paramList = list;
    }

    /**
     * 收集后续节点中类型为objectType的节点，放入list
     * 注意：
     * 1,对于AND分支节点获得一组节点(并行)，每多一条分支batch加一
     * 2,类型不符的节点继续向下查找
     */
    public void getNextNodes(int objectType,java.util.List list,int batch,List subProcessList) {
        // Depth-first walk over the down transitions in list order, which addDownTransition keeps
        // sorted by sortIndex.
        List nextLink = this.getDownTransitions();
        // A node with no down transitions ends this branch of the walk.
        if( nextLink==null || nextLink.size()==0 ) return;
        for(int i=0;i<nextLink.size();i++) {
            // Each branch after the first gets the next batch number. Because batch is passed by
            // value, increments inside a recursive call do not carry back: with three branches
            // from batch 0, the second leading through a non-matching node with two branches, the
            // matches get 0, then 1 and 2 from the inner call, and then 2 again for the outer
            // third branch.
            if(i>0) batch++;
            BPMTransition link=(BPMTransition)nextLink.get(i);
            BPMAbstractNode nextNode = link.getTo();
            // A matching node is recorded and the walk stops there; a node of another type is
            // walked through with the current batch, so a deeper match inherits the batch of the
            // branch that led to it.
            if(nextNode.getBPMObjectType()==objectType) {
                NodeInfo node=new NodeInfo();
                node.id=nextNode.getId();
                node.name=nextNode.getName();
                node.desc=nextNode.getDesc();
                node.batch=batch;
                list.add(node);
            } else {
                nextNode.getNextNodes(objectType,list,batch,subProcessList);
            }
        }
    }


    public void addActor(BPMActor actor){
        // The actor list is created on the first add, so it stays null for a node that never had
        // an actor.
        if(actorList==null)
            this.actorList = new ArrayList();

        this.actorList.add(actor);
    }
    public List getActorList() {
        return actorList;
    }


    public void setActorList(List actorList) {
        this.actorList = actorList;
    }


    /**
     * 获取节点的协同动作定义
     * @return
     */
    public BPMRentedexPolicy getRentedexPolicy() {
        return rentedexPolicy;
    }

    /**
     * 设置节点的协同动作定义
     */
    public void setRentedexPolicy(BPMRentedexPolicy rentedexPolicy) {
        this.rentedexPolicy = rentedexPolicy;
    }
    public String getFromType() {
        return fromType;
    }
    public void setFromType(String fromType) {
        this.fromType = fromType;
    }
    //复制给其他节点改变属性(增加)----start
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
    //复制给其他节点改变属性(增加)----end

    public static OrgManager getOrgManager() {
        // Any Throwable from the bean lookup is swallowed, so the getter returns null when it
        // fails, and because the field stays null the lookup is tried again on the next call.
        if(orgManager == null){
            try{
                orgManager = (OrgManager) AppContext.getBean("orgManager");
            }catch(Throwable e){}
        }
        return orgManager;
    }

    public static WorkflowApiManager getWapi() {
        // Same lazy lookup as getOrgManager, under the bean name wapi.
        if(wapi == null){
            try{
                wapi = (WorkflowApiManager) AppContext.getBean("wapi");
            }catch(Throwable e){}
        }
        return wapi;
    }

    public static MetadataColumnManager getMetadataColumnManager() {
        // Same lazy lookup, under the bean name metadataColumnManager.
        if(metadataColumnManager == null){
            try{
                metadataColumnManager = (MetadataColumnManager) AppContext.getBean("metadataColumnManager");
            }catch(Throwable e){}
        }
        return metadataColumnManager;
    }

    /**
     * 获取UpTransition的List对象
     * @return List UpTransitions
     */
    public List getUpTransitions() {
        // Returns the list itself, so a caller that changes it directly leaves UpTransitionsMap
        // out of step.
        return UpTransitions;
    }

    /**
     * 获取DownTransition的List对象
     * @return List DownTransitions
     */
    public List getDownTransitions() {
        return DownTransitions;
    }

    public List<BPMCircleTransition> getUpCircleTransitions() {
        return UpCircleTransitions;
    }

    public List<BPMCircleTransition> getDownCirlcleTransitions() {
        return DownCircleTransitions;
    }

    /**
     * 根据ID查询到向下流程实体
     * @param transId
     * @return 对应的流程路径，找不到时返回null
     */
    public BPMTransition getDownTransitionById(String transId) {
        // Scans the list by id rather than using DownTransitionsMap; returns null for a null or
        // empty id, for no down transitions, or when nothing matches.
        if(DownTransitions==null || transId==null || "".equals(transId)) return null;
        for(int i=0;i<DownTransitions.size();i++) {
            BPMTransition trans = (BPMTransition)DownTransitions.get(i);
            if( trans.getId().equals(transId) ) return trans;
        }
        return null;
    }

    /**
     * 添加向上流程路径
     * @param tran
     */
    public void addUpCircleTransition(BPMCircleTransition tran) {
        // The first add creates the list with the transition at index 0. After that, an id already
        // in the map has its slot overwritten and keeps its position, and a new id is appended and
        // mapped to the last index.
        if(UpCircleTransitions==null) {
            UpCircleTransitions = new ArrayList<BPMCircleTransition>();
            UpCircleTransitions.add(tran);
            UpCircleTransitionsMap.put(tran.getId(), 0);
        }else{
            Integer k = UpCircleTransitionsMap.get(tran.getId());
            if(null != k){
                UpCircleTransitions.set(k, tran);
            }else {
                UpCircleTransitions.add(tran);
                UpCircleTransitionsMap.put(tran.getId(), UpCircleTransitions.size()-1);
            }
        }
    }

    /**
     * 移除向上流程路径
     * @param tran 将移除流程的实例
     */
    public void removeUpCircleTransition(BPMCircleTransition tran) {
        if(UpCircleTransitions==null) return;
        int i=0;
        // Matches by id, not by reference, and stops at the first match.
        for( ;i<UpCircleTransitions.size();i++) {
            BPMCircleTransition t = UpCircleTransitions.get(i);
            if( t.getId().equals(tran.getId())) {
                UpCircleTransitions.remove(i);
                UpCircleTransitionsMap.remove(tran.getId());
                break;
            }
        }
        // After the removal, i points at the entry that shifted into the freed slot, so this loop
        // lowers the mapped index of every later entry by one. Example: ids a, b, c mapped to 0,
        // 1, 2; removing b leaves a, c with c moved from 2 to 1. When no id matched, i already
        // equals the size and nothing changes.
        for(; i<UpCircleTransitions.size(); i++){
            BPMTransition t = (BPMTransition)UpCircleTransitions.get(i);
            Integer index = UpCircleTransitionsMap.get(t.getId());
            if(index != null){
                UpCircleTransitionsMap.put(t.getId(), index-1);
            }
        }
        // An emptied list becomes null, so the getter returns null rather than an empty list and
        // the next add starts again at index 0.
        if(UpCircleTransitions.size()==0) UpCircleTransitions = null;
    }

    /**
     * 添加向上流程路径
     * @param tran
     */
    public void addUpTransition(BPMTransition tran) {
        // Same replace-or-append scheme as addUpCircleTransition, with no sort, so up transitions
        // stay in insertion order.
        if(UpTransitions==null) {
            UpTransitions = new ArrayList();
            UpTransitions.add(tran);
            UpTransitionsMap.put(tran.getId(), 0);
        }else{
            Integer k = UpTransitionsMap.get(tran.getId());
            if(null != k){
                UpTransitions.set(k, tran);
            }else {
                UpTransitions.add(tran);
                UpTransitionsMap.put(tran.getId(), UpTransitions.size()-1);
            }
        }
    }

    /**
     * 移除向上流程路径
     * @param tran 将移除流程的实例
     */
    public void removeUpTransition(BPMTransition tran) {
        // Same removal and index shift as removeUpCircleTransition, applied to the plain up
        // transitions.
        if(UpTransitions==null) return;
        int i=0;
        for( ;i<UpTransitions.size();i++) {
            BPMTransition t = (BPMTransition)UpTransitions.get(i);
            if( t.getId().equals(tran.getId())) {
                UpTransitions.remove(i);
                UpTransitionsMap.remove(tran.getId());
                break;
            }
        }
        for( ; i<UpTransitions.size(); i++){
            BPMTransition t = (BPMTransition)UpTransitions.get(i);
            Integer index = UpTransitionsMap.get(t.getId());
            if(index != null){
                UpTransitionsMap.put(t.getId(), index-1);
            }
        }
        if(UpTransitions.size()==0) UpTransitions = null;
    }

    /**
     * 添加向下流程路径
     * @param tran
     */
    public void addDownTransition(BPMTransition tran, BPMTransition base) {
        // A new id is placed right after base when base is found and is not last; otherwise it is
        // appended. An id already present is overwritten in place and base is ignored.
        if(DownTransitions==null) {
            DownTransitions = new ArrayList();
            DownTransitions.add(tran);
            DownTransitionsMap.put(tran.getId(), 0);
        }else{
            Integer k = DownTransitionsMap.get(tran.getId());
            if(null != k){
                DownTransitions.set(k, tran);
            }else {
                // The loop does not stop at a match, so if ids repeat, the last matching position
                // wins.
                int index = -1;
                if(base != null){
                    for(int i=0; i<DownTransitions.size(); i++){
                        BPMTransition b = (BPMTransition)DownTransitions.get(i);
                        if(b.getId().equals(base.getId())){
                            index = i;
                        }
                    }
                }

                // When base is last, missing or null the transition is appended, which for a last
                // base is the same spot as inserting after it.
                if(index != -1 && index != DownTransitions.size() - 1){
                    DownTransitions.add(index + 1, tran);
                    DownTransitionsMap.put(tran.getId(), index+1);
                    // Entries pushed right by the insert get their map indices rewritten here.
                    for(int i=index+2; i<DownTransitions.size(); i++){
                        BPMTransition b = (BPMTransition)DownTransitions.get(i);
                        DownTransitionsMap.put(b.getId(), i);
                    }
                }else{
                    DownTransitions.add(tran);
                    DownTransitionsMap.put(tran.getId(), DownTransitions.size()-1);
                }
            }
        }

        // The sort runs after every add and the map is rebuilt afterwards, so the final order
        // follows sortIndex. Because Collections.sort is stable, the base position only settles
        // order among equal sortIndex values. Example: A(1), B(1), C(2) plus T(1) after A gives A,
        // T, B, C; T(3) ends up after C.
        sort(DownTransitions);
        for(int i=0; i<DownTransitions.size(); i++){
            DownTransitionsMap.put(((BPMTransition)DownTransitions.get(i)).getId(), i);
        }
    }

    /**
     * Without a base the new transition is appended, so after sorting it follows any existing
     * entries with the same sortIndex, unless its id is already present and it takes that entry's
     * slot.
     */
    public void addDownTransition(BPMTransition tran) {
        this.addDownTransition(tran, null);
    }

    /**
     * 移除向下流程路径
     * @param tran 将移除流程的实例
     */
    public void removeDownTransition(BPMTransition tran) {
        // Same removal and index shift as the other remove methods; no sort is needed because
        // removing an entry leaves the rest in sortIndex order.
        if(DownTransitions==null) return;
        int i=0;
        for(i=0;i<DownTransitions.size();i++) {
            BPMTransition t = (BPMTransition)DownTransitions.get(i);
            if( t.getId().equals(tran.getId())) {
                DownTransitions.remove(i);
                DownTransitionsMap.remove(tran.getId());
                break;
            }
        }

        for(;i<DownTransitions.size(); i++){
            BPMTransition t = (BPMTransition)DownTransitions.get(i);
            Integer index = DownTransitionsMap.get(t.getId());
            if(index != null){
                DownTransitionsMap.put(t.getId(), index-1);
            }
        }

        if(DownTransitions.size()==0) DownTransitions = null;
    }

    /**
     * 添加向下流程路径
     * @param tran
     */
    public void addDownCircleTransition(BPMCircleTransition tran) {
        // Unlike addUpCircleTransition, this re-sorts the down circle list by sortIndex after each
        // add and rebuilds its map, as is done for plain down transitions.
        if(DownCircleTransitions==null) {
            DownCircleTransitions = new ArrayList<BPMCircleTransition>();
            DownCircleTransitions.add(tran);
            DownCircleTransitionsMap.put(tran.getId(), 0);
        }else{
            Integer k = DownCircleTransitionsMap.get(tran.getId());
            if(null != k){
                DownCircleTransitions.set(k, tran);
            }else {
                DownCircleTransitions.add(tran);
                DownCircleTransitionsMap.put(tran.getId(), DownCircleTransitions.size()-1);
            }
        }

        sort(DownCircleTransitions);
        for(int i=0; i<DownCircleTransitions.size(); i++){
            DownCircleTransitionsMap.put(DownCircleTransitions.get(i).getId(), i);
        }
    }

    /**
     * 移除向下流程路径
     * @param tran 将移除流程的实例
     */
    public void removeDownCircleTransition(BPMCircleTransition tran) {
        // Same removal and index shift as removeDownTransition, applied to the down circle list.
        if(DownCircleTransitions==null) return;
        int i=0;
        for(i=0;i<DownCircleTransitions.size();i++) {
            BPMCircleTransition t = DownCircleTransitions.get(i);
            if( t.getId().equals(tran.getId())) {
                DownCircleTransitions.remove(i);
                DownCircleTransitionsMap.remove(tran.getId());
                break;
            }
        }

        for(;i<DownCircleTransitions.size(); i++){
            BPMTransition t = (BPMTransition)DownCircleTransitions.get(i);
            Integer index = DownCircleTransitionsMap.get(t.getId());
            if(index != null){
                DownCircleTransitionsMap.put(t.getId(), index-1);
            }
        }

        if(DownCircleTransitions.size()==0) DownCircleTransitions = null;
    }

    /**
     * 按sortIndex对流程路径集合进行一次升序排序
     * @param list
     */
    private void sort(List list){
            // Compares by getSortIndex alone and casts each element to BPMTransition, so an
            // element of any other type makes the cast throw ClassCastException.
            class MyComparator implements Comparator{
                @Override
                public int compare(Object o1, Object o2) {
                        int i1 = ((BPMTransition)o1).getSortIndex();
                        int i2 = ((BPMTransition)o2).getSortIndex();

                        if(i1 > i2){
                            return 1;
                        }else if(i1 < i2){
                            return -1;
                        }else{
                            return 0;
                        }
                }
            }

            // Collections.sort is stable, so entries with equal sortIndex keep their current
            // relative order.
            Collections.sort(list, new MyComparator());
    }

    /**
     * 获取节点的skipstatus列表
     * @return
     */
    public List getSkipStatusList(){
        return this.skipStatusList;
    }

    /**
     * 从XML中读取节点基本属性和节点权限
     * @param node 节点的XML元素
     */
    public void _fromXML(Element node) {
        // A lighter read than fromXML: only the BPMObject fields, coordinates, fromType and the
        // policy are set, and skip statuses, actions, actors, copy fields, custom name and the
        // advance-event flag keep their current values.
        super.fromXML(node);
        Map<String, String> nodeAttributeMap = WorkflowApiUtil.getNodeAttributes(node);
        this.x = this.getValue(nodeAttributeMap, "x");
        this.y = this.getValue(nodeAttributeMap, "y");
        this.fromType = this.getValue(nodeAttributeMap, "fromType");
        fromRentedexPolicyXML(node);//节点权限设置标签
    }

    /**
     *  from  xml
     */
    @Override
    public void fromXML(org.dom4j.Element node) {
        // Full read: the skip and actor readers clear their field before parsing, and the policy
        // reader always sets a policy, but fromActionXML leaves policies as it was when there is
        // no actions child.
        super.fromXML(node);
        Map<String, String> nodeAttributeMap = WorkflowApiUtil.getNodeAttributes(node);
        this.fromType = this.getValue(nodeAttributeMap, "fromType");
        fromSkipXML(node);
        fromActionXML(node);
        fromActorXML(node);
        fromRentedexPolicyXML(node);//节点权限设置标签
        //复制给其他节点改变属性(增加)----start
        this.x = this.getValue(nodeAttributeMap, "x");
        this.y = this.getValue(nodeAttributeMap, "y");
        this.copyNumber = this.getValue(nodeAttributeMap, "cn");
        this.copyFrom = this.getValue(nodeAttributeMap, "cf");
        this.pasteTo = this.getValue(nodeAttributeMap, "pt");
        this.customName = this.getValue(nodeAttributeMap, "ncn");

        // Only the exact value "1" sets the flag; a missing or different value clears it, so each
        // full read overwrites the previous flag.
        this.hasAdvanceEvent = "1".equals(this.getValue(nodeAttributeMap, "ae"));
        //复制给其他节点改变属性(增加)----end
    }
  /**
   * from  xml  节点下的actions
   */
    public void fromActionXML(Element node) {
        // Each actions child replaces policies with a newly parsed one, so with several children
        // the last one wins; with none, policies keeps its previous value.
        List<Element> elements = WorkflowApiUtil.getChildElements(node, "actions");
        for(Element actionsNode : elements){
            policies = new BPMPolicies();
            policies.fromXML(actionsNode);
        }
    }

    /**
     * 以迭代方式解析节点下的actions
     * @param node
     */
    public void fromActionNewXML(Element node) {
        // Same result as fromActionXML, but walks the direct actions children with dom4j's
        // elementIterator instead of WorkflowApiUtil.
        Iterator i = node.elementIterator("actions");
    while (i.hasNext()) {
        Element actionsNode = (Element) i.next();
        policies = new BPMPolicies();
        policies.fromXML(actionsNode);
    }
    }
    /**
     * 把节点基本属性和节点权限写入到xml中
     * @param retRoot
     */
    public void _toXML(StringXMLElement retRoot, BPMCase theCase) {
        // Always passes needNull as true; _toDBXML writes the subset that _fromXML reads, with
        // fromType under the key q.
        this._toDBXML(retRoot, theCase, true);
    }

    public void _toDBXML(StringXMLElement retRoot, BPMCase theCase, boolean needNull) {
        super.toDBXML(retRoot, needNull);
        addAttr(retRoot, "x", x, needNull);
        addAttr(retRoot, "y", y, needNull);
        addAttr(retRoot, "q", fromType, needNull);
        toRentedexPolicyDBXML(retRoot, theCase, needNull);//节点权限设置标签
    }

    /**
     * 把节点基本属性写入到xml中
     * @param retRoot
     */
    public void toXML(StringXMLElement retRoot, BPMCase theCase) {
        // Always passes needNull as true to the full writer.
        this.toDBXML(retRoot, theCase, true);
    }

    public void toDBXML(StringXMLElement retRoot, BPMCase theCase, boolean needNull) {
        // Writes base attributes, coordinates, fromType as q and the custom name as ncn, then skip
        // statuses, actions, actors and the policy element, then the copy fields as h, g and f.
        super.toDBXML(retRoot, needNull);
        addAttr(retRoot, "x", x, needNull);
        addAttr(retRoot, "y", y, needNull);
        addAttr(retRoot, "q", fromType, needNull);
        addAttr(retRoot, "ncn", customName, needNull);
        // ae is written only when the flag is set, so a false flag leaves no attribute, which
        // fromXML reads back as false.
        if(this.getHasAdvanceEvent()){
        	addAttr(retRoot, "ae", "1", needNull);
        }
        toSkipXML(retRoot);
        toActionDBXML(retRoot, needNull);
        toActorDBXML(retRoot, theCase, needNull);
        toRentedexPolicyDBXML(retRoot, theCase, needNull);//节点权限设置标签
        //复制给其他节点改变属性(增加)----start
        addAttr(retRoot, "h", copyNumber, needNull);
        addAttr(retRoot, "g", copyFrom, needNull);
        addAttr(retRoot, "f", pasteTo, needNull);
        //复制给其他节点改变属性(增加)----end
    }

    private void toSkipXML(StringXMLElement retRoot){
        // Each status becomes its own skipStatus child that carries only the id; nothing is
        // written when the list is null.
        if(skipStatusList != null){
            for(int i=0; i<skipStatusList.size(); i++){
                StringXMLElement node = retRoot.addElement("skipStatus");
                BPMStatus status = (BPMStatus)skipStatusList.get(i);
                node.addAttribute("id", status.getId());
            }
        }
    }

    private void fromSkipXML(Element processNode){
        // Cleared first so a re-read never keeps old statuses. The list is created on the first
        // skipStatus child even if its id is blank, so when every child has a blank id the result
        // is an empty list, not null.
        skipStatusList = null;
        List<Element> skipStatus = WorkflowApiUtil.getChildElements(processNode, "skipStatus");
    	if(null!=skipStatus){
    		for(Element node : skipStatus){
                BPMStatus status = new BPMStatus("", "");
                Map<String, String> nodeAttributeMap = WorkflowApiUtil.getNodeAttributes(node);
                if(skipStatusList==null)
                skipStatusList = new ArrayList();
                status.setId(nodeAttributeMap.get("id"));
                // Statuses with a missing or empty id are dropped.
                if(status.getId() != null && !"".equals(status.getId()))
                skipStatusList.add(status);
            }
    	}
    }

    /**
     * 字符串方式   存储action
     * @param retRoot
     */
    public void toActionXML(StringXMLElement retRoot){
        if(policies!=null){
            policies.toXML(retRoot);
        }
    }

    public void toActionDBXML(StringXMLElement retRoot, boolean needNull){
        if(policies!=null){
            policies.toDBXML(retRoot, needNull);
        }
    }

    /**
     * fromActorXML() 解析实体中的actor
     * @param node
     */
    protected void fromActorXML(Element node){
        // Cleared first; the list is created only when an actor child exists, so a node without
        // one ends with a null list, which getBPMAbstractNodeName treats as having no actor.
        actorList = null;
        List<Element> elements = WorkflowApiUtil.getChildElements(node, "actor");
        for (Element element : elements) {
            BPMActor actor = new BPMActor();
            if(actorList==null){
                this.actorList = new ArrayList();
            }
            actor.fromXML(element);
            actorList.add(actor);
        }
    }

    protected void toActorXML(StringXMLElement retRoot, BPMCase theCase){
        this.toActorDBXML(retRoot, theCase, true);
    }

    protected void toActorDBXML(StringXMLElement retRoot, BPMCase theCase, boolean needNull){
        // Each actor is written as a child element named a, and the node id is handed to
        // BPMActor.toDBXML along with the case.
        if(actorList != null){
            for(int i=0; i<actorList.size(); i++){
                StringXMLElement parameterNode = retRoot.addElement("a");
                BPMActor actor = (BPMActor)actorList.get(i);
                actor.toDBXML(parameterNode, theCase, this.getId(), needNull);
            }
        }
    }

    /**
     * fromRentedexPolicyXML从节点定义XML中取得BPMRentedexPolicy的XML内容
     * @param node 节点定义的XML内容
     */
    protected void fromRentedexPolicyXML(Element node){
        rentedexPolicy = null;
        List<Element> elements = WorkflowApiUtil.getChildElements(node, "rentedexPolicy");
        // Only the first rentedexPolicy child is used. Without one, a default "collaboration" policy
        // with a localized name is set, so rentedexPolicy is never null after this.
        if(null!=elements && elements.size()>0){
            rentedexPolicy = new BPMRentedexPolicy();
            rentedexPolicy.fromXML(elements.get(0));
        }
        else{
            rentedexPolicy = new BPMRentedexPolicy("collaboration",ResourceUtil.getString("workflow.createProcessXml.collaboration"));
        }
    }

    protected void toRentedexPolicyXML(StringXMLElement retRoot, BPMCase theCase){
        this.toRentedexPolicyDBXML(retRoot, theCase, true);
    }

    protected void toRentedexPolicyDBXML(StringXMLElement retRoot, BPMCase theCase, boolean needNull){
        // A missing policy is replaced by the same default collaboration policy that
        // fromRentedexPolicyXML sets, so exactly one s element is always written.
        if(rentedexPolicy == null){
            rentedexPolicy = new BPMRentedexPolicy("collaboration",ResourceUtil.getString("workflow.createProcessXml.collaboration"));
        }
        StringXMLElement parameterNode = retRoot.addElement("s");
        // Whether the node is a human activity is passed on to the policy writer.
        boolean isHumen = this.getNodeType().equals(NodeType.humen);
        rentedexPolicy.toDBXML(parameterNode, theCase, this.getId(), isHumen, needNull);
    }

    @Override
    public Map<String, String> getBpmObjectDefaultAttr() {
        // Side effect: a null or empty x or y is set to "0" on the node itself. The entries added
        // below give each short attribute key written by this class an empty-string default.
        Map<String, String> defaultAttr = super.getBpmObjectDefaultAttr();
        if(x == null || "".equals(x)) {x = "0";}
        if(y == null || "".equals(y)){y = "0";}
        defaultAttr.put("x", "");
        defaultAttr.put("y", "");
        defaultAttr.put("q", "");
        defaultAttr.put("ncn", "");
        defaultAttr.put("ae", "");
        //复制给其他节点改变属性(增加)----start
        defaultAttr.put("h", "");
        defaultAttr.put("g", "");
        defaultAttr.put("f", "");
        //复制给其他节点改变属性(增加)----end
        return defaultAttr;
    }

    /**
     * 获得人员节点名称
     * @return 节点显示名称，解析失败时返回节点名称
     */
    public String getBPMAbstractNodeName(){
        // The name comes from the first actor's participant type and id. A null actor list gives
        // the plain node name, and any Throwable inside the try also falls back to it.
        String name = "";
        if((this.getActorList())==null){
            return super.getName();
        }
        BPMActor actor = (BPMActor)this.getActorList().get(0);
        BPMParticipant party = actor.getParty();
        String type = party.getType().id;
        String id = party.getId();
        try{
            // The start node and user participants are both treated as Member, which sends them to
            // the last branch, where entity names are resolved.
            if("start".equals(this.getId()) || "user".equals(type)){
                type="Member";
            }
            // Reciprocal-role form field: for the id Member@x#Field1#Manager, firstIndex is 6,
            // sencondIndex 8 and thirdIndex 15, so fieldDisplayName is Field1 and role is Manager.
            // With a single # there is no role, and with only a | the text after it is the field.
            if("FormField".equals(type) && id.contains("ReciprocalRoleReporter")){
            	int index = id.indexOf("|");
                int firstIndex = id.indexOf("@");
                int sencondIndex = id.indexOf("#");
                int thirdIndex = id.lastIndexOf("#");
                String entityType ="Member";
                String fieldDisplayName = id;
                String role =null;
                if(firstIndex>-1 && sencondIndex>-1){
                    entityType = id.substring(0,firstIndex);
                    if(sencondIndex==thirdIndex){
                        fieldDisplayName = id.substring(sencondIndex+1);
                    }else{
                        fieldDisplayName = id.substring(sencondIndex+1, thirdIndex);
                        role = id.substring(thirdIndex+1);
                    }
                }else if(index>-1){
                    entityType = id.substring(0,index);
                    fieldDisplayName = id.substring(index+1);
                }
                String roleName="";
                // The role is looked up under the current user's account, not the participant's;
                // without a role this branch returns an empty string rather than the node name.
                if(Strings.isNotBlank(role)){
                    Long roleAccountId = AppContext.getCurrentUser().getAccountId();
                    roleName = getWapi().getRoleShowNameByName(role, roleAccountId);
                    roleName = fieldDisplayName+roleName;
                }
                return roleName;
            } else if("office".equalsIgnoreCase(type) || ObjectName.isSuperNode(this)){
                return super.getName();
            }else if("FormField".equals(type) && Strings.isNotBlank(id)){ /*解析表单字段中的角色结构*/
                int index = id.indexOf("|");
                int firstIndex = id.indexOf("@");
                int sencondIndex = id.indexOf("#");
                int thirdIndex = id.lastIndexOf("#");
                String entityType ="Member";
                String fieldDisplayName = id;
                String role =null;
                if(firstIndex>-1 && sencondIndex>-1){ /*自适应表单中的数据字段中含有角色*/
                    entityType = id.substring(0,firstIndex);
                    if(sencondIndex==thirdIndex){
                        fieldDisplayName = id.substring(sencondIndex+1);
                    }else{
                        fieldDisplayName = id.substring(sencondIndex+1, thirdIndex);
                        role = id.substring(thirdIndex+1);
                    }
                } else if(index>-1){ /*老表单的数据字段中含有角色*/
                    entityType = id.substring(0,index);
                    fieldDisplayName = id.substring(index+1);
                }
                String roleName = "";
                /*拿数据字段中角色的中文名称*/
                if(Strings.isNotBlank(role)){
                    Long roleAccountId = AppContext.getCurrentUser().getAccountId();
                    // When the participant's account id parses as a long and names an existing
                    // account, that account replaces the current user's account for the role
                    // lookup.
                    if(WorkflowApiUtil.isLong(party.getAccountId())){
                        Long roleAccountId1 = Long.parseLong(party.getAccountId());
                        V3xOrgAccount roleAccount = getOrgManager().getAccountById(roleAccountId1);
                        if(null!=roleAccount){
                            roleAccountId = roleAccount.getId();
                        }
                    }
                    roleName = getWapi().getRoleShowNameByName(role, roleAccountId);
                    if(Strings.isBlank(roleName)){
                        return super.getName();
                    }else{
                        String preName = "";
	               	 	// A numeric role is also looked up as a role id, and its prefix is placed
	               	 	// in front of the result.
	               	 	if(Strings.isDigits(role)){
	               	 		V3xOrgRole role1 = getOrgManager().getRoleById(Long.parseLong(role));
	               	 		if(null!=role1){
	               	 			preName = role1.getPreName();
	               	 		}
	               	 	}
	               	 	
		               	// 如果是本部门人员，则展示“本部门人员（不含下级）”
		                if("DeptMember".equals(role)){
		               	 	roleName += "("+ MessageUtil.getString("common.selectPeople.excludechilddepartment") + ")";
		                }
                    		
		                // 字段中文名称 + 角色中文名
		                fieldDisplayName +=roleName;
		                // The result is prefix, then field name, then role show name, with the
		                // exclude-child suffix added for DeptMember.
		                return preName+fieldDisplayName;
                    }
                }else{
                    // Without a role, only the field name is returned.
                    return fieldDisplayName;
                }
            }
            	
            else if(type.equals("Role") || "Node".equals(type)){ // 引用系统标准角色或自定义角色
                // Same account choice as in the form-field case: the participant's account when it
                // resolves, otherwise the current user's.
                Long roleAccountId = AppContext.getCurrentUser().getAccountId();
                if(WorkflowApiUtil.isLong(party.getAccountId())){
                    V3xOrgAccount roleAccount = getOrgManager().getAccountById(Long.parseLong(party.getAccountId()));
                    if(null!=roleAccount){
                        roleAccountId = roleAccount.getId();
                    }
                }
                // Metadata-based role ids are tried first; getMetadataName returns an empty string
                // for other ids, and the name then comes from the workflow API by id.
                String roleName = getMetadataName(id,roleAccountId);
                if(Strings.isBlank(roleName)){
                    roleName= getWapi().getRoleShowNameByName(id, roleAccountId);
                }
                // The exclude-child suffix is added when the participant does not include
                // children.
                if(null!=roleName && !"".equals(id) && !"".equals(roleName)){
                   	
        	         // 不包含下级时追加“不含下级”
                     if(!party.isIncludeChild()) {
                    	 roleName += "("+ MessageUtil.getString("common.selectPeople.excludechilddepartment") + ")";
                     }
                     // 返回角色名称, 如：本部门人员(不含下级)
                    return roleName;
                    
                }else{
                    return super.getName();
                }
            }else{
                // Composite participants: type and id are split on _ and paired by position, and a
                // count mismatch gives the node name. Example: type Department_Post with id 12_34
                // gives the department name, a dash, then the post name.
                String[] types = type.split("_");
                String[] ids = id.split("_");
                if(types.length!=ids.length){
                    return super.getName();
                }
                for(int i=0; i<types.length; i++){
                    String t = types[i];
                    if("Role".equals(t) || "Node".equals(t)){
                        // The dash is added before the blank check, but a blank role name returns
                        // the node name anyway, so it never shows.
                        if(i!=0){
                            name+="-";
                        }
                        Long roleAccountId = AppContext.getCurrentUser().getAccountId();
                        if(WorkflowApiUtil.isLong(party.getAccountId())){
                            V3xOrgAccount roleAccount = getOrgManager().getAccountById(Long.parseLong(party.getAccountId()));
                            if(null!=roleAccount){
                                roleAccountId = roleAccount.getId();
                            }
                        }
                        String roleName = getWapi().getRoleShowNameByName(ids[i], roleAccountId);
                        if(Strings.isBlank(roleName)){
                            return super.getName();
                        }
                        name+=roleName;
                    }else{
                        // Index 0 of the result is the name, and index 1 compared with "false"
                        // decides the Department suffix; a null result returns the node name.
                        String[] result = getWapi().getNameByEntity(t, ids[i],super.getName());
                        if(null==result){
                            return super.getName();
                        }else{
                            if(i!=0){
                                name+="-";
                            }
                            name+=result[0];

                            // 把“不含下级”加到部门名称后面
                            if(t.equals("Department") && !party.isIncludeChild() && "false".equals(result[1])) {
                            	name += "("+ MessageUtil.getString("common.selectPeople.excludechilddepartment") + ")";
                            }
                        }
                    }
                }
            }
            return name;
        }catch(Throwable t){
            return super.getName();
        }
    }

    /**
     * 获取元数据角色的显示名称
     * @param id
     * @param roleAccountId
     * @return 显示名称，非元数据角色时为空串
     * @throws BusinessException
     */
    private String getMetadataName(String id,Long roleAccountId) throws BusinessException {
        String roleName = "";
        // Ids containing MemberMetadataRole: the text before the marker picks a localized prefix
        // for Sender, NodeUser or CurrentNode (none for other text), and the text after it must
        // parse as a metadata column id. Example: SenderMemberMetadataRole789 gives the Sender
        // label followed by column 789's label, and a missing column gives an empty string.
        if(id.contains("MemberMetadataRole")){
           roleName = "";
            int index = id.indexOf("MemberMetadataRole");
            String before = id.substring(0,index);
            String after = id.substring(index+"MemberMetadataRole".length());
            if("Sender".equals(before)){
                roleName= ResourceUtil.getString("sys.role.rolename.Sender");
            }
            else if("NodeUser".equals(before)){
                roleName = ResourceUtil.getString("sys.role.rolename.NodeUser");
            }else if("CurrentNode".equals(before)){
                roleName=ResourceUtil.getString("sys.role.rolename.CurrentNode");
            }
            // Long.valueOf throws NumberFormatException for a non-numeric suffix, and the catch in
            // getBPMAbstractNodeName turns that into the node name.
            com.rentedex.ctp.common.metadata.bo.MetadataColumnBO metadataColumn=getMetadataColumnManager().getCtpMetadataColumnById(Long.valueOf(after));

            if(metadataColumn!=null){
                roleName+=metadataColumn.getLabel();
            }else{
               roleName = "";
            }
        }
        // Checked after the first format and resets roleName, so when both markers occur this
        // result wins. Example: NodeUserMemberMetadataNode55MMNEOFManager gives the NodeUser
        // label, column 55's label and the show name of Manager under roleAccountId.
        if(id.contains("MMNEOF")){
            roleName = "";
            int index = id.indexOf("MMNEOF");
            String middle = "";
            if(id.startsWith("SenderMemberMetadataNode")){
                roleName = ResourceUtil.getString("sys.role.rolename.Sender");
                middle = id.substring("SenderMemberMetadataNode".length(),index);
            } else if(id.startsWith("NodeUserMemberMetadataNode")){
                roleName = ResourceUtil.getString("sys.role.rolename.NodeUser");
                middle = id.substring("NodeUserMemberMetadataNode".length(),index);
            }
            // With neither prefix, middle stays empty and Long.valueOf throws; a missing column
            // returns an empty string, so the caller falls back to the workflow API.
            com.rentedex.ctp.common.metadata.bo.MetadataColumnBO metadataColumn=getMetadataColumnManager().getCtpMetadataColumnById(Long.valueOf(middle));
            if(metadataColumn==null){
                return "";
            }
            roleName+=metadataColumn.getLabel();

            String after = id.substring(index+"MMNEOF".length());
            roleName += getWapi().getRoleShowNameByName(after, roleAccountId);
        }
        return roleName;
    }

    /**
     * Set from the ncn attribute by fromXML and written back under ncn by toDBXML.
     */
    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String nodeCustomName) {
        this.customName = nodeCustomName;
    }

	public boolean getHasAdvanceEvent() {
		return hasAdvanceEvent;
	}

	public void setHasAdvanceEvent(boolean hasAdvanceEvent) {
		this.hasAdvanceEvent = hasAdvanceEvent;
	}
}
