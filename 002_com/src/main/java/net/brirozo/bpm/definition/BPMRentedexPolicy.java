/*
 * Holds one node policy's settings as strings: fromXML reads them from a definition XML element,
 * and toXML writes them back out under short attribute names. All three constructors set the same
 * defaults, and fromXML then overwrites them, with fallbacks for only some attributes when they
 * are empty or absent. toXML first consults the case's per-node condition map and may rewrite
 * isPass and isDelete on the object itself before writing them, so later getters and calls see
 * those changed values. compatibleErrorData, reached only from toXML, is the one path that writes
 * into the case's data map.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.MessageUtil;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.HashMap;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

import org.dom4j.Element;

public class BPMRentedexPolicy extends BPMObject {
    /**
     * Shared preset instances built with the (id, name) constructor; the fields are not final and
     * the objects are mutable through setters and toXML, so a change made through one reference is
     * seen by every user of the preset.
     */
    public static BPMRentedexPolicy    RENTEDEX_POLICY_COLLABORATE = new BPMRentedexPolicy("collaboration", "协同");
    public static BPMRentedexPolicy    RENTEDEX_POLICY_INFORM      = new BPMRentedexPolicy("inform", "知会");
    public static BPMRentedexPolicy    RENTEDEX_POLICY_APPROVE     = new BPMRentedexPolicy("approve", "审批");
    public static BPMRentedexPolicy    RENTEDEX_POLICY_READ       = new BPMRentedexPolicy("read", "阅读");

    public static BPMRentedexPolicy    EDOC_POLICY_SHENPI        = new BPMRentedexPolicy("shenpi", "审批");
    public static BPMRentedexPolicy    EDOC_POLICY_YUEDU         = new BPMRentedexPolicy("yuedu", "阅读");
    public static BPMRentedexPolicy    EDOC_POLICY_CHUANYUE      = new BPMRentedexPolicy("chuanyue", "传读");
    public static BPMRentedexPolicy    EDOC_POLICY_HUIQIAN       = new BPMRentedexPolicy("huiqian", "会签");
    public static BPMRentedexPolicy    EDOC_POLICY_ZHIHUI        = new BPMRentedexPolicy("zhihui", "知会");

    private String dealTerm;          // 期限截止天数
    private String dealTermType;      // 期限类型
    private String dealTermUserId;    // 默认被加签人Id
    private String dealTermUserName;   // 默认被加签人Name
    private String historyStatus = "-1";  // 流程处理完成后事项在待办列表中的显示状态
    private String historyStatusValue = "-1";
    private String rollUp = "-1";          // 回退方式
    private String pullUp = "-1";          // 取回方式
    private String noAction = "-1";        // 免点方式
    private String remindTime;        // 无操作提醒时间
    private String isOvertopTime;     // 是否允许超过期限提前提醒
    private String processMode;       // 处理模式（单条处理或待办栏处理）
    private String formApp;           // 应用权限
    private String form;              // 表单权限。
    private String operationName;     // 控制列表显示的按钮名称
    private String operationMessage;  // 控制列表显示的按钮排序
    private String FR;

    private String isPass;           // 自动跳过
    private String isDelete;         // 节点权限是否删除（数据格式为“false”和“true”）
    private String isColAssign;       //节点权限是否协同指定（数据格式为“false”和“true”）
    private String matchScope = "1";  // 节点权限单位范围匹配
    private String NF = "0";            // 节点权限自由匹配
    private String tolerantModel = "1";     // 容错模式
    private String queryIds = "";             // 应用的统计查询列表ID
    private String statisticsIds = "";              // 移动端应用的统计查询列表ID
    private String formField = "";  //节点权限关联表单元素

    //节点权限是否是系统添加
    private boolean isAdded = false;
    //被哪个步骤添加的
    private String addedFromId;
    
    //骑缝章自动插入位置
    private String systemAdd = "0";

    /**
     * Empty id and name; the remaining defaults match the other two constructors exactly.
     */
    public BPMRentedexPolicy() {
        super("", "");
        dealTerm = "";
        dealTermType = "";
        dealTermUserId = "";
        dealTermUserName = "";
        historyStatus = "-1";
        historyStatusValue = "-1";
        rollUp = "-1";
        pullUp = "-1";
        noAction = "-1";
        remindTime = "";
        isOvertopTime = "";
        processMode = "single";
        formApp = "";
        form = "";
        operationName = "";
        operationMessage = "";
        FR = "";
        isPass = "success";
        isDelete = "false";
        isColAssign = "false";
        matchScope = "1";
        NF = "0";
        formField = "";
        tolerantModel = "1";
        systemAdd = "0";
    }

    /**
     * Only the id and name are taken from the given policy; every other setting is reset to the
     * defaults rather than copied, so a copy of a configured policy loses its deal term, form,
     * flags and so on.
     */
    public BPMRentedexPolicy(BPMRentedexPolicy policy) {
        super(policy.getId(), policy.getName());
        dealTerm = "";
        remindTime = "";
        dealTermType = "";
        dealTermUserId = "";
        dealTermUserName = "";
        historyStatus = "-1";
        historyStatusValue = "-1";
        rollUp = "-1";
        pullUp = "-1";
        noAction = "-1";
        isOvertopTime = "";
        processMode = "single";
        formApp = "";
        form = "";
        operationName = "";
        operationMessage = "";
        FR = "";
        isPass = "success";
        isDelete = "false";
        isColAssign = "false";
        matchScope = "1";
        NF = "0";
        formField = "";
        tolerantModel = "1";
        systemAdd = "0";
    }

    public BPMRentedexPolicy(String id, String name) {
        super(id, name);
        dealTerm = "";
        dealTermType = "";
        dealTermUserId = "";
        dealTermUserName = "";
        historyStatus = "-1";
        historyStatusValue = "-1";
        rollUp = "-1";
        pullUp = "-1";
        noAction = "-1";
        remindTime = "";
        isOvertopTime = "";
        processMode = "single";
        formApp = "";
        form = "";
        operationName = "";
        operationMessage = "";
        FR = "";
        isPass = "success";
        isDelete = "false";
        isColAssign = "false";
        matchScope = "1";
        NF = "0";
        formField = "";
        tolerantModel = "1";
        systemAdd = "0";
    }

    /**
     * Attribute names read here differ from those toXML writes (for example "dealTerm" is read but
     * "l" is written), so toXML output cannot be fed straight back into this method.
     */
    public void fromXML(Element node) {
        Map<String, String> attributes = Utils.getNodeAttributes(node);

        super.setId(Utils.getAttr(attributes ,"id"));
        super.setName(Utils.getAttr(attributes ,"name"));

        // When the XML gives no distinct name, a localized label is looked up; e.g. id "approve"
        // with name "approve" queries "node.policy.approve" and keeps "approve" if no message is
        // found.
        if(this.getId().equals(this.getName())){
            super.setName(BPMRentedexPolicy.getShowName(this.getId()));
        }

        //期限截止天数
        dealTerm=Utils.getAttr(attributes ,"dealTerm");
        //期限类型
        dealTermType=Utils.getAttr(attributes ,"dealTermType");
        //默认被加签人id
        dealTermUserId=Utils.getAttr(attributes ,"dealTermUserId");
        //默认被加签人Name
        dealTermUserName=Utils.getAttr(attributes ,"dealTermUserName");
        //流程处理后事项在待办列表中的显示方式
        historyStatus=Utils.getAttr(attributes ,"hst");
        // Most fields below are assigned whatever getAttr returns, replacing the constructor
        // defaults; only matchScope, NF, FR, tolerantModel, queryIds, statisticsIds and systemAdd
        // get fallback handling further down.
        historyStatusValue=Utils.getAttr(attributes ,"hstv");
        //回退方式
        rollUp=Utils.getAttr(attributes ,"rup");
        //取回方式
        pullUp=Utils.getAttr(attributes ,"pup");
        //免点方式
        noAction=Utils.getAttr(attributes ,"na");
        //无操作提醒时间
        remindTime=Utils.getAttr(attributes ,"remindTime");
        //是否允许超过期限提前提醒
        isOvertopTime=Utils.getAttr(attributes ,"isOvertopTime");
        //节点权限运用于处理模式方式（单条处理模式或待办栏处理模式）
        processMode=Utils.getAttr(attributes ,"processMode");
        //节点权限运用于应用权限
        formApp=Utils.getAttr(attributes ,"formApp");
        //节点权限运用于表单权限
        form=Utils.getAttr(attributes ,"form");
        //节点权限运用于列表显示的按钮名称
        operationName=Utils.getAttr(attributes ,"operationName");
        //控制列表显示的按钮的排序
        operationMessage=Utils.getAttr(attributes ,"operationm");
        //控制前后置扩展执行类
        FR=Utils.getAttr(attributes ,"FR");

        //自动跳过节点或流程终止节点
        isPass=Utils.getAttr(attributes ,"isPass");
        // Read under the same attribute name that is used for it in the per-node condition map
        // consulted by toXML.
        isDelete=Utils.getAttr(attributes ,"isDelete");

        //是否超级权限
        isColAssign=Utils.getAttr(attributes ,"isColAssign");
        //节点权限单位范围匹配
        matchScope=Utils.getAttr(attributes ,"matchScope");
        //节点权限自由匹配
        NF=Utils.getAttr(attributes ,"NF");
        //节点权限关联表单元素
        formField=Utils.getAttr(attributes ,"formfiled");

        // Null or empty matchScope falls back to "1" and NF to "0"; any other value, valid or not,
        // is kept as read.
        if(matchScope==null||"".equals(matchScope))
            matchScope="1";
        if(NF==null||"".equals(NF))
            NF="0";
        // FR only needs a null guard; an empty string is already the default.
        if(FR==null)
            FR="";
        //是否是系统生成
        if("1".equals(Utils.getAttr(attributes ,"added")))
            this.isAdded=true;
        //哪个步骤生成了此节点权限
        this.addedFromId=Utils.getAttr(attributes ,"addedFromId");

        //容错模式
        String temp = Utils.getAttr(attributes ,"tolerantModel");
        // Anything other than exactly "1" or "0", including null, becomes "1"; e.g. "2" is stored
        // as "1" and "0" stays "0".
        if(!"1".equals(temp)&&!"0".equals(temp))
            temp = "1";//值错误，默认为补漏模式
        if(temp!=null&&!"".equals(temp.trim()))
            this.tolerantModel = temp;

        // queryIds and statisticsIds are only replaced when the attribute is present, so an absent
        // attribute keeps the current value ("" on a fresh object).
        if(Utils.getAttr(attributes ,"queryIds") != null) {
            this.queryIds = Utils.getAttr(attributes ,"queryIds");
        }

        if(Utils.getAttr(attributes ,"statisticsIds")!= null) {
            this.statisticsIds = Utils.getAttr(attributes ,"statisticsIds");
        }

        // Unlike queryIds, systemAdd is reset to "0" when absent, so a stale value never survives
        // a reload.
        if(Utils.getAttr(attributes ,"systemAdd")!= null) {
            this.systemAdd = Utils.getAttr(attributes ,"systemAdd");
        }else{
        	this.systemAdd = "0";
        }
        
    }

    /**
     * theCase may be null, in which case the deletion and pass flags are forced back to their
     * defaults; isHumen only matters for the compatibility path in compatibleErrorData.
     */
    public void toXML(StringXMLElement retRoot, BPMCase theCase, String nodeId, boolean isHumen) {
        retRoot.addAttribute("i", Utils.replaceAscii160ToAscii36(this.getId()));
        // The written name is the localized label for the id, not the stored name, so a custom
        // name set by fromXML does not appear in the output.
        retRoot.addAttribute("n", Utils.replaceAscii160ToAscii36(this.getShowName(this.getId())));
        retRoot.addAttribute("d", Utils.replaceAscii160ToAscii36(this.getDesc()));
        // Always "17" for this class.
        retRoot.addAttribute("t", String.valueOf(this.getBPMObjectType()));

        //期限截止天数
        retRoot.addAttribute("l", dealTerm);
        //期限类型
        retRoot.addAttribute("q", dealTermType);
        //默认被加签人id
        retRoot.addAttribute("p", dealTermUserId);
        //默认被加签人Name
        retRoot.addAttribute("o", Utils.replaceAscii160ToAscii36(dealTermUserName));
        //流程处理后事项在待办列表中的显示方式
        retRoot.addAttribute("u", historyStatus);
        retRoot.addAttribute("h", historyStatusValue);
        //回退方式
        retRoot.addAttribute("v", rollUp);
        //取回方式
        retRoot.addAttribute("w", pullUp);
        //免点方式
        retRoot.addAttribute("na", noAction);
        //无操作提醒时间
        retRoot.addAttribute("k", remindTime);
        //是否允许超过期限提前提醒
        retRoot.addAttribute("g", isOvertopTime);
        //节点权限运用于处理模式方式（单条处理模式或待办栏处理模式）
        retRoot.addAttribute("j", processMode);
        //节点权限运用于应用权限
        retRoot.addAttribute("f", formApp);
        //节点权限运用于表单权限
        retRoot.addAttribute("e", form);
        //节点权限运用于列表显示的按钮名称
        retRoot.addAttribute("r", operationName);
        //控制列表显示的按钮的排序
        retRoot.addAttribute("z", operationMessage);
        //控制前后置扩展执行类
        retRoot.addAttribute("FR", FR);

        //自动跳过节点或流程终止节点
        Map<String, String> conditionMap = getConditionMapFromCase(theCase, nodeId);

        // A per-node value from the case overrides the stored isPass and is kept on the object,
        // not just written out.
        if(conditionMap.get("isPass") != null){
            this.isPass = conditionMap.get("isPass") == null ? "false" : conditionMap.get("isPass");
        }

        // Three outcomes: the case supplies isDelete; there is no case, so the defaults "false"
        // and "success" are restored; or the case has no entry for this node and
        // compatibleErrorData may mark it deleted and failed.
        if(conditionMap.get("isDelete") != null){
            this.isDelete = conditionMap.get("isDelete") == null ? "false" : conditionMap.get("isDelete");
        }else if(theCase == null){
            this.isDelete = "false";
            this.isPass = "success";
        }else {
            compatibleErrorData(isHumen, theCase, nodeId);
        }

        // A node that is not deleted always reports "success"; e.g. a condition map of isPass
        // "failure" with isDelete "false" still writes s="success".
        if("false".equals(this.isDelete)){
            this.isPass = "success";
        }

        retRoot.addAttribute("s", this.isPass);
        retRoot.addAttribute("m", this.isDelete);

        //是否超级权限
        retRoot.addAttribute("ca", isColAssign);
        //节点权限单位范围匹配
        retRoot.addAttribute("c", matchScope);
        //节点权限自由匹配
        retRoot.addAttribute("b", NF);
        //节点权限关联表单元素
        retRoot.addAttribute("a", formField);
        //是否是系统添加的节点
        if(this.isAdded)
            retRoot.addAttribute("ad", "1");
        //哪个步骤生成了此节点权限
        if(this.addedFromId!=null && !"".equals(this.addedFromId))
            retRoot.addAttribute("fd",this.addedFromId);
        //容错模式
        retRoot.addAttribute("tm", tolerantModel);
        //统计查询ID
        retRoot.addAttribute("qid", queryIds);
        retRoot.addAttribute("sid", statisticsIds);

        //骑缝章自动插入位置
        retRoot.addAttribute("sa", this.systemAdd);
    }

    /**
     * Acts only for a human node whose state check with code 5 passes; otherwise nothing changes
     * and the current isDelete and isPass are written as they are.
     */
    private void compatibleErrorData(boolean isHumen, BPMCase theCase, String nodeId){
        if(isHumen && Utils.isThisState(theCase, nodeId, 5)){
            this.isDelete = "true";
            this.isPass = "failure";

            // The case's data map is created and attached if missing, so the put on the
            // "wf_node_condition_change_key" entry below can rely on getDataMap returning a map.
            Map dataMap = theCase.getDataMap();
            if(dataMap != null){
                dataMap.put("isNeedRepair", "true");
            }else{
                dataMap = new HashMap<String, Object>();
                dataMap.put("isNeedRepair", "true");

                theCase.setDataMap(dataMap);
            }

            Object result = null;
            if(theCase != null){
                result = theCase.getData("wf_node_condition_change_key");
            }
            // Existing per-node overrides are reused and this node's entry is added or replaced,
            // so other nodes' entries stored under that key are kept.
            Map<String ,Map<String, String>> nodeConditionMap =  result==null?new HashMap<String ,Map<String, String>>():(Map<String ,Map<String, String>>)result;

            Map<String, String> myMap = new HashMap<String, String>();
            myMap.put("isDelete", this.isDelete);
            myMap.put("isPass", this.isPass);

            // Stores the same keys ("isDelete", "isPass") that toXML reads from the condition map,
            // so later calls find this node's recorded values through the condition map lookup.
            nodeConditionMap.put(nodeId, myMap);
            theCase.getDataMap().put("wf_node_condition_change_key",nodeConditionMap);
        }
    }

    public int getBPMObjectType() {
        return 17;
    }

    public String getdealTerm() {
        return dealTerm;
    }

    public void setdealTerm(String dealTerm) {
        this.dealTerm = dealTerm;
    }

    public String getIsOvertopTime() {
        return this.isOvertopTime;
    }

    public void setIsOvertopTime(String isOvertopTime) {
        this.isOvertopTime = isOvertopTime;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getProcessMode() {
        return processMode;
    }

    public void setProcessMode(String processMode) {
        this.processMode = processMode;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getFormApp() {
        return formApp;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public void setFormApp(String formApp) {
        this.formApp = formApp;
    }

    public String getOperationName(){
        return this.operationName;
    }

    public void setOperationName(String operationName){
        this.operationName = operationName;
    }

    public String getIsPass() {
        return this.isPass;
    }

    public void setIsPass(String isPass) {
        this.isPass = isPass;
    }

    public String getIsColAssign() {
        return this.isColAssign;
    }

    public void setIsColAssign(String isColAssign) {
        this.isColAssign = isColAssign;
    }

    public String getMatchScope() {
        return matchScope;
    }

    public void setMatchScope(String matchScope) {
        this.matchScope = matchScope;
    }

    public String getNF() {
        return NF;
    }

    public void setNF(String NF) {
        this.NF = NF;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    public String getAddedFromId() {
        return addedFromId;
    }

    public void setAddedFromId(String addedFromId) {
        this.addedFromId = addedFromId;
    }


    public String getFR() {
        return FR;
    }

    public void setFR(String fr) {
        FR = fr;
    }

    /**
     * Any Throwable from the message lookup is swallowed, and a missing message, or one equal to
     * the key ignoring case, falls back to the raw id; e.g. "read" with no bundle entry returns
     * "read".
     */
    public static String getShowName(String rentedexPolicyId){
        String name = null;
        try {
            // 系统预置的节点权限取国际化名称
            name = MessageUtil.getString("node.policy." + rentedexPolicyId);
        } catch (Throwable e) {
        }

        if (name == null || name.equalsIgnoreCase("node.policy." + rentedexPolicyId)) {
            return rentedexPolicyId;
        }else{
            return name;
        }
    }

    public String getFormField() {
        return formField;
    }

    public void setFormField(String formField) {
        this.formField = formField;
    }

    public String getDealTermType() {
        return dealTermType;
    }

    public void setDealTermType(String dealTermType) {
        this.dealTermType = dealTermType;
    }

    public String getDealTermUserId() {
        return dealTermUserId;
    }

    public void setDealTermUserId(String dealTermUserId) {
        this.dealTermUserId = dealTermUserId;
    }

    public String getDealTermUserName() {
        return dealTermUserName;
    }

    public void setDealTermUserName(String dealTermUserName) {
        this.dealTermUserName = dealTermUserName;
    }

    /**
     * The accessors named Hst, Hstv, Rup, Pup, Na and Operationm follow the XML attribute names
     * that fromXML reads, not the field names.
     */
    public String getHstv() {
        return historyStatusValue;
    }

    public void setHstv(String hstv) {
        this.historyStatusValue = hstv;
    }

    public String getHst() {
        return historyStatus;
    }

    public void setHst(String hst) {
        this.historyStatus = hst;
    }

    public String getRup() {
        return rollUp;
    }

    public void setRup(String rup) {
        this.rollUp = rup;
    }

    public String getPup() {
        return pullUp;
    }

    public void setPup(String pup) {
        this.pullUp = pup;
    }

    public String getNa() {
        return noAction;
    }

    public void setNa(String na) {
        this.noAction = na;
    }

    public String getOperationm() {
        return operationMessage;
    }

    public void setOperationm(String operationm) {
        this.operationMessage = operationm;
    }

    public String getTolerantModel() {
        return tolerantModel;
    }

    public void setTolerantModel(String tolerantModel) {
        this.tolerantModel = tolerantModel;
    }

    public String getQueryIds() {
        return queryIds;
    }

    public void setQueryIds(String queryIds) {
        this.queryIds = queryIds;
    }

    public String getStatisticsIds() {
        return statisticsIds;
    }

    public void setStatisticsIds(String statisticsIds) {
        this.statisticsIds = statisticsIds;
    }

	/**
	 * Holds the string fromXML read, or "0" when the attribute was absent; toXML writes it as
	 * "sa".
	 */
	public String getSystemAdd() {
		return systemAdd;
	}

	public void setSystemAdd(String systemAdd) {
		this.systemAdd = systemAdd;
	}
    
    
}
