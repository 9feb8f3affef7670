/*
 * Holds the settings of one workflow node policy (deadline, reminders, rollback and reassignment
 * permissions, skipping, processing mode, form binding and so on) as string fields, and moves them
 * to and from XML. fromXML reads attributes from a parsed element under one set of names, while
 * toDBXML writes them under a different, mostly shorter set of keys, and getBpmObjectDefaultAttr
 * maps most of those short keys to defaults. Several getters normalise or rebuild their field when
 * read, so what toDBXML writes is the getter result rather than the raw field. While writing,
 * toDBXML also applies per-node condition overrides from a running case, and for some human nodes
 * it marks the node deleted and records that back into the case data.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.engine.enums.BPMRentedexPolicySetting;
import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;
import com.rentedex.ctp.workflow.util.MessageUtil;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.HashMap;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

public class BPMRentedexPolicy extends BPMObject {
    private Log log = CtpLogFactory.getLog(BPMRentedexPolicy.class);
	private static final long serialVersionUID = 7139273928988656227L;
	
	/**
	 * 以下的id都是数据库里的映射code，未进行调整，尽量保存用code表现会比较好
	 */
	public static BPMRentedexPolicy RENTEDEX_POLICY_COLLABORATE = new BPMRentedexPolicy("collaboration", ResourceUtil.getString("workflow.createProcessXml.collaboration"));
	/**
	 * Each shared instance gets its display name from ResourceUtil once, when the class is
	 * initialised, so the name is fixed from then on.
	 */
	public static BPMRentedexPolicy RENTEDEX_POLICY_INFORM = new BPMRentedexPolicy("inform", ResourceUtil.getString("workflow.designer.policy.inform"));
	public static BPMRentedexPolicy RENTEDEX_POLICY_APPROVE = new BPMRentedexPolicy("approve", ResourceUtil.getString("node.policy.approve"));
	public static BPMRentedexPolicy RENTEDEX_POLICY_READ = new BPMRentedexPolicy("read", ResourceUtil.getString("node.policy.read"));
	public static BPMRentedexPolicy EDOC_POLICY_SHENPI = new BPMRentedexPolicy("shenpi", ResourceUtil.getString("node.policy.shenpi"));
	public static BPMRentedexPolicy EDOC_POLICY_YUEDU = new BPMRentedexPolicy("yuedu", ResourceUtil.getString("node.policy.yuedu"));
	public static BPMRentedexPolicy EDOC_POLICY_CHUANYUE = new BPMRentedexPolicy("chuanyue", ResourceUtil.getString("node.policy.chuanyue"));
	public static BPMRentedexPolicy EDOC_POLICY_HUIQIAN = new BPMRentedexPolicy("huiqian", ResourceUtil.getString("edoc.element.huiqian"));
	public static BPMRentedexPolicy EDOC_POLICY_ZHIHUI = new BPMRentedexPolicy("zhihui", ResourceUtil.getString("node.permission.policy.inform"));

	private String dealTerm = "";// 流程期限(无限制:""格式,0(时间数字) 单位:小时,小时非工作时间:c0(时间数字),天 d0(时间数字),天(非工作日顺延):dc0(时间数字),月:m0(时间数字))
	private String dealTermType = "";  //0:无期限，1:自然日，2：工作日，3：由表单域决定
    private String dealTermUserId = "";  //期限单位为3时的UserId
    private String dealTermUserName = "";  //期限单位为3时的userName
    public final static String NODE_MATCH_LAST = "1";
    public final static String NODE_MATCH_ALL = "2";
	private String hst = "-1";// 是否可以拟人人员和节点权限:0:不允许，-1允许
	private String hstv = "-1";// 是否可以驳回到原发起人:0:不允许，-1允许
	private String rup = "-1";// 是否可以回退至本节点关联的节点:0:不允许，-1允许
	private String rscope = "";//回退夹具：null:不绑定  all-1:全部节点, 具体节点id:部分节点
	private String mu = "1";//是否支持回退重走，0启动，1结束，可选范围内，默认为结束
	private String pup = "-1";// 是否可以改派，加签，前加签:0:不允许，-1允许
	private String na = "-1"; // 节点合并/跳过属性位：二级复选框的状态
	private String naUserId = "";  // 节点合并/跳过属性位：指定人跳过的人员指定  id
	private String naUserName = "";   // 节点合并/跳过属性位：指定人跳过的人员指定   NAME
	/**
	 * Unlike most fields, fromXML replaces this field and ignoreBlank only when na_b or na_i is
	 * non-blank, so the enum defaults stay in place when those attributes are absent.
	 */
	private String asBlankNode = BPMRentedexPolicySetting.NoMatchAutoSkip.AS_BLANK_NODE_NO.getValue(); // 同人为空节点                  0:不按空节点   1  按空节点
	/**
	 * getIgnoreBlank forces this to the IGNORE_FORM_BLANK_YES value whenever asBlankNode holds
	 * AS_BLANK_NODE_YES, so a stored "no" is overwritten on read in that case.
	 */
	private String ignoreBlank = BPMRentedexPolicySetting.NoMatchAutoSkip.IGNORE_FORM_BLANK_NO.getValue(); 
  
	private String remindTime = "";  // 提前提醒时间         0,0 结束时间前00:00:00提醒,单位:天
    private String cycleRemindTime = ""; //循环提醒时间      0,0 结束时间前00:00:00提醒,单位:天
	private String isOvertopTime = ""; // 时限到期是否提醒       1到期提醒，0不提醒
  private String messageRule = ""; // 如果设置开启提醒:0-提前提醒没有重复提醒和发送短信；1-循环提醒10000次，
                                  // 只发送短信；2-循环提醒10000次，只弹窗；3-循环提醒10000次，发送短信和弹窗
	
	private String processMode = "single";     //处理方式 single 单人处理 multiple 顺序执行/会签   	   		all 并行执行/会签  competition 竞争执行
	/**
	 * Read as a set of digit flags through indexOf: for "12", isOrderExecute sees "1" and
	 * canSelectOrgMember sees "2", while isOrderNormal is false because there is no "0".
	 */
	private String multipleMode = "0"; //  会签提交方式  ，0顺序提交   1 顺序执行  2 若为会签 需要选人的时候走选人控件，0 否  1 顺序执行 
  private String finishedType = "0"; //  结束条件      0结束所有会签   2 指定节点完成     
  private String finishedValue = "100";  // 指定节点完成
	private String formApp = "";
	@Deprecated
	private String form = "";//application为3时，是否新表单选择流程关联的表单fffViewId
	@Deprecated
	private String operationName = "";//application为3时， 表单权限
	@Deprecated
	private String operationm = "";//application为3时，是否新表单选择流程关联的权限
	/**
	 * Groups are separated by "_", and each group is "viewId.operation" or just "operation". For
	 * example, "11.22_33.44" binds view 11 with operation 22, and getOperationm returns the rest,
	 * "33.44".
	 */
	private String formViewOperation = "";//根据formApp查找使用，多个逗号分割 ---applicationcategory为3的流程使用
	
	
	private String FR ="";//range机制:摘要域
	/**
	 * toDBXML recomputes this from case overrides, and forces it to "success" whenever isDelete
	 * ends up "false".
	 */
	private String isPass = "success";//是否有通过条件，默认没有
	private String isDelete = "false";//是否支持删除
	
	/**
	 * 1.否		isColAssign	是否允许指定:true/false,默认为false
	 * 2.否		matchScope	1:节点快照模式/2:实时模式	默认为1
	 */
	private String isColAssign = "false";
	private String matchScope = "1";  //1:节点快照模式  2: 实时模式
	private String NF = "0";  //是否显示督办
	/**
	 * fromXML falls back to "1" when the attribute is not one of SuperNodeEnums.TolerantModel;
	 * setTolerantModel stores any value unchecked.
	 */
	private String tolerantModel = "1";//容错机制 0:都不容错 1:前容错 2:后容错 3:前后容错
	private String queryIds = "";// 节点列表输出的查询id
	private String statisticsIds = ""; //节点列表输出的统计id
	private String DR ="";//range机制:数据快照机制 
	private String formField = "";                    //分支表单域id
	/**
	 * toDBXML writes "ad" only when this is true, and fromXML sets it only when the "added"
	 * attribute is exactly "1".
	 */
	private boolean isAdded=false;//是否是系统加签加出来的节点 
	private String addedFromId;//加签加出来的节点对应的源节点id，一般被加签的那个节点为源节点
	private String systemAdd = "0"; // 是否为系统增加的节点
	
	/**
	 * Stored as a raw code string; getStepBackType turns it into the enum and falls back to
	 * NORMAL.
	 */
	private String stepBackType = BPMRentedexPolicySetting.StepBackType.NORMAL.getCode();//回退可选范围:当前回退夹具设置一样，通过、子流程时可选择流程其他环节
	
	private String mergeDealType;//合并处理方式
	//流程回退情况下可选范围
	public BPMRentedexPolicySetting.StepBackType getStepBackType() {
	    // A policy whose id is "vouch" always yields VOUCH, whatever code is stored. Otherwise a
	    // blank code, or one for which getType returns null, yields NORMAL, so the result is never
	    // null.
	    BPMRentedexPolicySetting.StepBackType type = null;
	    if("vouch".equals(this.getId())) {
	        type = BPMRentedexPolicySetting.StepBackType.VOUCH;
	    } else if(Strings.isNotBlank(stepBackType)) {
	        type = BPMRentedexPolicySetting.StepBackType.getType(stepBackType);
	    }
	    if(type == null){
	        type = BPMRentedexPolicySetting.StepBackType.NORMAL;
	    }
        return type;
    }

    /**
	 * 返回绑定表单与权限，以"."分隔
	 * @param formViewOperation
	 * @return
	 */
	public static String[] getBindFormOption(String formViewOperation){
		// Only the first "_" group is used, and within it only the first two "." parts. For
		// example, "11.22_33" gives {"11","22"}, "22" gives {"","22"}, and null or "" gives
		// {"",""}.
		String viewId = "";
		String operation = "";
		if(formViewOperation!=null && !"".equals(formViewOperation)){
		    String[] viewAndOperation = formViewOperation.split("_");
		    String[] bindViewAndOperation = viewAndOperation[0].split("[.]");
		    if(bindViewAndOperation.length>1){
		        viewId = bindViewAndOperation[0];
		        operation = bindViewAndOperation[1];
		    }else{
		        operation = bindViewAndOperation[0];
		    }
		}
		return new String[]{viewId,operation};
	}
	/**
	 * 返回绑定表单与权限
	 * @return
	 */
	public String[] getBindFormOption(){
		// Goes through getFormViewOperation, so this call may first rebuild and store the binding
		// from the legacy form fields.
		return getBindFormOption(this.getFormViewOperation());
	}
	
	public BPMRentedexPolicy(){
		super("", "");
	}
	
	/**
	 * Copies only the id and name; every other setting takes its field initialiser, not the value
	 * held by p.
	 */
	public BPMRentedexPolicy(BPMRentedexPolicy p){
		super(p.getId(), p.getName());
	}
	public BPMRentedexPolicy(String id, String name){
		super(id, name);
	}
	@Override
	public void fromXML(Element node){
		// Attribute names read here differ from the keys toDBXML writes. For example, dealTerm is
		// read as "dealTerm" but written as "l", and formField is read as "formfiled" but written
		// as "a".
		Map<String,String> attibutes = WorkflowApiUtil.getNodeAttributes(node);
		super.setId(this.getValue(attibutes,"id"));
		// The name is not read from the element; it is derived from the id through getShowName, so
		// it follows the message resources.
		super.setName(getShowName(this.getId()));
		this.setdealTerm(this.getValue(attibutes,"dealTerm"));
		this.setDealTermType(this.getValue(attibutes,"dealTermType"));
		this.setDealTermUserId(this.getValue(attibutes,"dealTermUserId"));
		this.setDealTermUserName(this.getValue(attibutes,"dealTermUserName"));
		this.setHst(this.getValue(attibutes,"hst"));
		this.setHstv(this.getValue(attibutes,"hstv"));
		this.setRup(this.getValue(attibutes,"rup"));
		this.setRscope(this.getValue(attibutes,"rs"));
		this.setMu(this.getValue(attibutes, "mu"));
		this.setPup(this.getValue(attibutes,"pup"));
		this.setNa(this.getValue(attibutes,"na"));
		this.setNaUserId(this.getValue(attibutes,"naUserId"));
		this.setNaUserName(this.getValue(attibutes,"naUserName"));
		
		// na_b and na_i are applied only when non-blank, which keeps the enum defaults of
		// asBlankNode and ignoreBlank otherwise.
		String tempNa_b = this.getValue(attibutes,"na_b");
		String tempNa_i = this.getValue(attibutes,"na_i");
		if(Strings.isNotBlank(tempNa_b)) {
	          this.setAsBlankNode(tempNa_b);
	    }
	    if(Strings.isNotBlank(tempNa_i)) {
	          this.setIgnoreBlank(tempNa_i);
	    }
	    this.setRemindTime(this.getValue(attibutes,"remindTime"));
		this.setCycleRemindTime(this.getValue(attibutes,"cycleRemindTime"));
	    this.setIsOvertopTime(this.getValue(attibutes,"isOvertopTime"));
	    this.setProcessMode(this.getValue(attibutes,"processMode"));
	    String formApp = this.getValue(attibutes,"formApp");
	    // The placeholder values "null", "undefined", "-1" and "0" (after trimming) all mean that
	    // no form is bound, and are stored as "".
	    if (null == formApp || "null".equals(formApp.trim())  || "undefined".equals(formApp.trim())|| "-1".equals(formApp.trim())|| "0".equals(formApp.trim())) {
	        formApp = "";
	    }
	    this.setFormApp(formApp);
	    // The deprecated fields are assigned directly, bypassing the deprecated setters.
	    // getFormViewOperation uses them to rebuild formViewOperation when the form and operation
	    // ids are numeric.
	    this.form=this.getValue(attibutes,"form");
	    this.operationName=this.getValue(attibutes,"operationName");
	    this.operationm=this.getValue(attibutes,"operationm");
	    this.setFormViewOperation(this.getValue(attibutes,"fv"));
	    this.setFR(this.getValue(attibutes,"FR"));
	    
	    this.setIsPass(this.getValue(attibutes,"isPass"));
	    String isDelete = this.getValue(attibutes,"isDelete");
	    // A missing isDelete becomes "false"; isPass gets no such default here, and toDBXML
	    // settles it later.
	    if(Strings.isBlank(isDelete)){
	    	isDelete = "false";
	    }
	    this.setIsDelete(isDelete);
	    
	    this.setIsColAssign(this.getValue(attibutes,"isColAssign"));
	    this.setMatchScope(this.getValue(attibutes,"matchScope"));
	    this.setNF(this.getValue(attibutes,"NF"));
	    this.setFormField(this.getValue(attibutes,"formfiled"));
	    
	    // Only the exact string "1" counts as added; any other value, including "true", gives
	    // false.
	    this.setAdded("1".equals(this.getValue(attibutes,"added")));
	    this.setAddedFromId(this.getValue(attibutes,"addedFromId"));
	    String temp = this.getValue(attibutes,"tolerantModel");
	    // Any value outside SuperNodeEnums.TolerantModel, including a missing one, is replaced by
	    // the default "1". The field is assigned directly instead of through setTolerantModel.
	    if (!SuperNodeEnums.TolerantModel.contains(temp)) {
	        temp = "1";
        }
	    this.tolerantModel = temp;
	    this.setQueryIds(this.getValue(attibutes, "queryIds"));
        this.setStatisticsIds(this.getValue(attibutes, "statisticsIds"));
        this.setDR(this.getValue(attibutes,"DR"));
	    this.setSystemAdd(this.getValue(attibutes,"systemAdd"));

	    // These six attributes use the same short keys that toDBXML writes. setMultipleMode keeps
	    // the old value for null-like input, and setStepBackType turns "null" or "undefined" into
	    // "".
	    this.setMergeDealType(this.getValue(attibutes,"md"));
	    this.setMultipleMode(this.getValue(attibutes,"oe"));
	    this.setStepBackType(this.getValue(attibutes,"st"));
	    this.setFinishedType(this.getValue(attibutes,"ft"));
	    this.setFinishedValue(this.getValue(attibutes,"ftv"));
	    this.setMessageRule(this.getValue(attibutes, "mr"));
	}
	public void toXML(StringXMLElement retRoot,BPMCase theCase,String nodeId,boolean isHumen){
	    // Serialises with needNull set to true; callers that need the other behaviour of addAttr
	    // call toDBXML directly.
	    this.toDBXML(retRoot, theCase, nodeId, isHumen, true);
	}


	/**
	 * Writes every setting under a fixed short key. The name is recomputed with getShowName rather
	 * than taken from the stored name, and several getters called here may change fields as a side
	 * effect before their value is written.
	 */
	public void toDBXML(StringXMLElement retRoot,BPMCase theCase,String nodeId,boolean isHumen,boolean needNull){
		this.addAttr(retRoot,"i",WorkflowApiUtil.replaceAscii160ToAscii36(this.getId()),needNull);
		this.addAttr(retRoot,"n",WorkflowApiUtil.replaceAscii160ToAscii36(this.getShowName(this.getId())),needNull);
		this.addAttr(retRoot,"d",WorkflowApiUtil.replaceAscii160ToAscii36(this.getDesc()),needNull);
		this.addAttr(retRoot,"t",String.valueOf(this.getBPMObjectType() ),needNull);
		this.addAttr(retRoot,"l",this.getdealTerm(),needNull);
		this.addAttr(retRoot,"q",this.getDealTermType(),needNull);
		this.addAttr(retRoot,"p",this.getDealTermUserId(),needNull);
		this.addAttr(retRoot,"o",WorkflowApiUtil.replaceAscii160ToAscii36(this.getDealTermUserName()),needNull);
		this.addAttr(retRoot,"u",this.getHst(),needNull);
		this.addAttr(retRoot,"h",this.getHstv(),needNull);
		this.addAttr(retRoot,"v",this.getRup(),needNull);
		// getRscope and getMu normalise "null", "undefined" and blank values to "" and "1"
		// respectively, and store the result before it is written.
		this.addAttr(retRoot,"rs",this.getRscope(),needNull);
		this.addAttr(retRoot,"mu",this.getMu(),needNull);
		this.addAttr(retRoot,"w",this.getPup(),needNull);
		this.addAttr(retRoot,"na",this.getNa(),needNull);
		this.addAttr(retRoot,"nai",this.getNaUserId(),needNull);	
		this.addAttr(retRoot, "nan", this.getNaUserName(), needNull);
		
		this.addAttr(retRoot, "na_b", this.getAsBlankNode(), needNull);
        this.addAttr(retRoot, "na_i", this.getIgnoreBlank(), needNull);
		
		this.addAttr(retRoot, "k", this.getRemindTime(), needNull);
        this.addAttr(retRoot, "cy", this.getCycleRemindTime(), needNull);
		this.addAttr(retRoot, "g", this.getIsOvertopTime(), needNull);
		this.addAttr(retRoot, "j", this.getProcessMode(), needNull);
		this.addAttr(retRoot, "f", this.getFormApp(), needNull); 
		// getFormViewOperation may rebuild this value from the legacy form fields and look up the
		// latest ids through the form data manager.
		this.addAttr(retRoot, "fv", this.getFormViewOperation(), needNull); 
		this.addAttr(retRoot,"FR",getFR(),needNull);
		this.addAttr(retRoot, "DR", this.getDR(), needNull);
		
		//检测到表单缺失的情况下把流程设置为删除状态,为了兼容数据
		Map<String, String> conditionMap = this.getConditionMapFromCase(theCase,nodeId);
		if(null != conditionMap.get("isPass")){
			this.setIsPass(conditionMap.get("isPass"));
		}
		if(null != conditionMap.get("isDelete")){
			this.setIsDelete(conditionMap.get("isDelete"));
		}else{
			if(null == theCase){
				this.setIsDelete("false");
			}else{
				compatibleErrorData(isHumen, theCase, nodeId);
			}
		}
		// So a non-success isPass survives only when the node is marked deleted.
		if("false".equals(this.getIsDelete())){
			this.setIsPass("success");
		}
		this.addAttr(retRoot, "s", this.getIsPass(), needNull);
		this.addAttr(retRoot, "m", this.getIsDelete(), needNull);
		
		this.addAttr(retRoot, "ca", this.getIsColAssign(), needNull);
		this.addAttr(retRoot, "c", this.getMatchScope(), needNull);
		this.addAttr(retRoot, "b", this.getNF(), needNull);
		
		this.addAttr(retRoot, "a", this.getFormField(), needNull);
		
		// "ad" and "fd" are omitted when unset, rather than written as empty.
		if (this.isAdded()) {
			this.addAttr(retRoot, "ad", "1", needNull);
		}
		if (Strings.isNotBlank(this.getAddedFromId())) {
			this.addAttr(retRoot, "fd", this.getAddedFromId(), needNull);
		}
		this.addAttr(retRoot, "tm", this.getTolerantModel(), needNull);
		this.addAttr(retRoot, "qid", this.getQueryIds(), needNull);
		this.addAttr(retRoot, "sid", this.getStatisticsIds(), needNull);
		this.addAttr(retRoot, "sa", this.getSystemAdd(), needNull);
		this.addAttr(retRoot, "md", this.getMergeDealType(), needNull);
		// The enum code is written instead of the raw field, so a blank or unrecognised stored
		// code is written as the NORMAL code, and a "vouch" policy is written as the VOUCH code.
		this.addAttr(retRoot, "st", this.getStepBackType().getCode(), needNull);
		this.addAttr(retRoot, "oe", this.getMultipleMode(), needNull);
		this.addAttr(retRoot, "ft", this.getFinishedType(), needNull);
		this.addAttr(retRoot, "ftv", this.getFinishedValue(), needNull);	
		
		this.addAttr(retRoot, "mr", this.getMessageRule(), needNull);
	}
	
    private void compatibleErrorData(boolean isHumen, BPMCase theCase, String nodeId) {
        // Acts only on human nodes for which WorkflowApiUtil.isThisState reports state 5 for this
        // case and node. In that case it marks the node deleted and failed, flags the case with
        // isNeedRepair, and stores the new pair under the node id in the case data.
        if(isHumen && WorkflowApiUtil.isThisState(theCase, nodeId, 5)){
            this.setIsDelete("true");
            this.setIsPass("failure");
            // The data map is created and attached to the case when missing, because the condition
            // map is put into theCase.getDataMap() below.
            Map dataMap = theCase.getDataMap();
           
            if(null != dataMap){
                dataMap.put("isNeedRepair", "true");
            }else{
                dataMap = new HashMap();
                dataMap.put("isNeedRepair", "true");
                theCase.setDataMap(dataMap);
            }
            Map<String, Map<String, String>> nodeConditionMap;
            Object result = null;
            if(null == theCase){
                result = null;
            }else{
                result = theCase.getData("wf_node_condition_change_key");
            }
            // An existing condition map is reused so that entries for other nodes are kept. It is
            // cast unchecked to a map from node id to an attribute map.
            if(result != null){
                nodeConditionMap = (Map<String, Map<String, String>>)result;
            }else{
                nodeConditionMap = new HashMap<String, Map<String, String>>();
            }
            
            Map<String, String> myMap = new HashMap<String, String>();
            myMap.put("isDelete", this.getIsDelete());
            myMap.put("isPass", this.getIsPass());
            // A second call for the same node replaces its earlier entry rather than adding
            // another.
            nodeConditionMap.put(nodeId, myMap);
            theCase.getDataMap().put("wf_node_condition_change_key", nodeConditionMap);
        }
        
    }
	@Override
	public int getBPMObjectType() {
		// A fixed object type code, which toDBXML writes under "t".
		return 17;
	}

	public String getdealTerm() {
		return dealTerm;
	}

	public void setdealTerm(String dealTerm) {
		this.dealTerm = dealTerm;
	}


	public String getIsOvertopTime() {
		return isOvertopTime;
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
 
  public String getCycleRemindTime() {
      return cycleRemindTime;
  }
  public void setCycleRemindTime(String cycleRemindTime) {
      this.cycleRemindTime = cycleRemindTime;
  }

	public String getProcessMode() {
		return processMode;
	}
	public void setProcessMode(String processMode) {
		this.processMode = processMode;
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
	public String getIsPass() {
		return isPass;
	}
	public void setIsPass(String isPass) {
		this.isPass = isPass;
	}
	public String getIsColAssign() {
		return isColAssign;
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
	public void setNF(String nF) {
		NF = nF;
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
		this.FR = fr;
	}
	/**
	 * Looks up the resource key "node.policy." plus the id, and ignores any Throwable. When the
	 * lookup gives null or echoes the key back (compared without case), the id itself is returned.
	 * For example, "approve" with no resource entry returns "approve".
	 */
	public static String getShowName(String rentedexPolicyId){
		String name = null;
		try{
			name = MessageUtil.getString("node.policy."+ rentedexPolicyId);
		}catch(Throwable e){
			//ignore
		}
		if(null == name || name.equalsIgnoreCase("node.policy." + rentedexPolicyId)){
			name = rentedexPolicyId;
		} 
		return name;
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
	public String getHstv() {
		return hstv;
	}
	public void setHstv(String hstv) {
		this.hstv = hstv;
	}
	public String getHst() {
		return hst;
	}
	public void setHst(String hst) {
		this.hst = hst;
	}
	public String getRup() {
		return rup;
	}
	public void setRup(String rup) {
		this.rup = rup;
	}
	public String getPup() {
		return pup;
	}
	public void setPup(String pup) {
		this.pup = pup;
	}
	public String getNa() {
		return na;
	}
	public void setNa(String na) {
		this.na = na;
	}
	public void setNaUserId(String na) {
		this.naUserId = na;
	}
	public void setNaUserName(String naName) {
		this.naUserName = naName;
	}
	public String getNaUserId() {
		return naUserId;
	}
	public String getNaUserName() {
		return naUserName;
	}
	@Deprecated
    public  void setOperationm(String operationm) {
		this.operationm = operationm;
	}
	@Deprecated
    public  void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	@Deprecated
    public  void setForm(String form) {
		this.form = form;
	}
	@Deprecated
    public  String getForm() {
		// Derived from formViewOperation through getBindFormOption, not from the form field that
		// setForm assigns.
		return getBindFormOption()[0];
	}
	@Deprecated
    public  String getOperationName() {
		return getBindFormOption()[1];
	}
	@Deprecated
    public  String getOperationm() {
		// Rejoins every "_" group after the first. For example, "1.2_3.4_5.6" gives "3.4_5.6", and
		// a single group gives "".
		StringBuilder otherViews = new StringBuilder();
		String allViewAndOperation = this.getFormViewOperation();
		String[] allViews = allViewAndOperation.split("[_]");
		if(allViews.length>1){
			otherViews.append(allViews[1]);
			for(int k=2;k<allViews.length;k++){
				otherViews.append("_").append(allViews[k]);
			}
		}
		return otherViews.toString();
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
	public String getSystemAdd() {
		return systemAdd;
	}
	public void setSystemAdd(String systemAdd) {
		this.systemAdd = systemAdd;
	}
	public void setRscope(String rscope) {
		this.rscope = rscope;
	}
	public String getRscope() {
		// Normalises "null", "undefined" and blank values to "" and stores the result, so the
		// field changes on first read.
		if(null == rscope || "null".equals(rscope)  || "undefined".equals(rscope)|| "".equals(rscope.trim())){
			rscope = "";
		}
		return rscope;
	}
	public String getDR() {
		return DR;
	}
	public void setDR(String dR) {
		DR = dR;
	}
	
    public String getIgnoreBlank() {
        // Reading this can overwrite the field, because AS_BLANK_NODE_YES in asBlankNode implies
        // IGNORE_FORM_BLANK_YES here.
        if(BPMRentedexPolicySetting.NoMatchAutoSkip.AS_BLANK_NODE_YES.getValue().equals(this.getAsBlankNode())) {
            this.setIgnoreBlank(BPMRentedexPolicySetting.NoMatchAutoSkip.IGNORE_FORM_BLANK_YES.getValue());
        }
        return ignoreBlank;
    }
    public void setIgnoreBlank(String ignoreBlank) {
        this.ignoreBlank = ignoreBlank;
    }
    public String getAsBlankNode() {
        return asBlankNode;
    }
    public void setAsBlankNode(String asBlankNode) {
        this.asBlankNode = asBlankNode;
    }
	public String getMu() {
		// Falls back to "1" for null, "null", "undefined" or blank values, matching the field
		// initialiser, and stores the result.
		if(null == mu || "null".equals(mu)  || "undefined".equals(mu)|| "".equals(mu.trim())){
			mu = "1";
		}
		return mu;
	}
	public void setMu(String mu) {
		this.mu = mu;
	}
	
	public String getFormViewOperation(){
	    if(formViewOperation==null){
	    	formViewOperation = "";
	    }	    
	    // The rebuild runs only when the legacy operationName and formApp both parse as longs;
	    // otherwise the stored value is returned unchanged, with null turned into "".
	    if(WorkflowApiUtil.isLong(operationName) && WorkflowApiUtil.isLong(formApp)){
    		Long operationId = Long.valueOf(operationName);
    		Long formId = Long.valueOf(formApp);
    		Long viewId = null;
    		if(WorkflowApiUtil.isLong(form)){
    			viewId = Long.valueOf(form);
    		}	    
    		// The latest operation and view ids are looked up through the "wapi" bean's "form"
    		// data manager. When formApp is "-1" or no manager is returned, the legacy ids are
    		// used as they are.
    		if(!"-1".equals(formApp)){
        		WorkflowApiManager wapi = (WorkflowApiManager)AppContext.getBean("wapi");
        		WorkflowFormDataMapManager workflowFormDataMapManager = wapi.getWorkflowFormDataMapManager("form");
        		if(null!=workflowFormDataMapManager){
	        		operationId = workflowFormDataMapManager.getLatestOperationId(formId, operationId);
	        		viewId = workflowFormDataMapManager.getLatestFormViewId(formApp, operationId, viewId);
	        	}
    		}
    		StringBuilder views = new StringBuilder();
    		boolean hasViewId = false;
    		if(viewId!=null){
    			hasViewId = true;
    			views.append(viewId).append(".");
    		}
    		views.append(operationId);
    		
    		if(operationm!=null && !"".equals(operationm.trim())){
    			// The operationm field itself is rewritten, turning "|" into "." and "," into "_".
    			// Repeated calls give the same result because the replaced characters do not
    			// return.
    			operationm = operationm.replace('|', '.');
    			operationm = operationm.replace(',', '_');
    			views.append("_").append(operationm);
    		}
    		
    		// A value that already starts with the built prefix is left alone. Otherwise the
    		// prefix is put in front of the existing value. For example, form "11", operationName
    		// "22", operationm "44|55" and an empty value, with no manager, give "11.22_44.55".
    		if(!formViewOperation.startsWith(views.toString())){
    			boolean toMerge = true;
    			// Without a view id, a first group that already ends with the operation id counts
    			// as already holding that permission, and nothing is merged.
    			if(!hasViewId && !"".equals(formViewOperation)){
    				String[] rights = formViewOperation.split("_");
    				if(rights[0].endsWith(String.valueOf(operationId))){
    					//已经拥有这个权限了,不再合并
    					toMerge = false;
    				}
    			}
    			if(toMerge){
    				if(!"".equals(formViewOperation)){
    					views.append("_").append(formViewOperation);
    				}
    				formViewOperation = views.toString();
    			}
    		}	    		
    	}
	    return formViewOperation;
	}
	public void setFormViewOperation(String formViewOperation) {
		// The strings "null" and "undefined" are treated like null and stored as "".
		if(null == formViewOperation || "null".equals(formViewOperation)  || "undefined".equals(formViewOperation)){
			formViewOperation = "";
		}
		this.formViewOperation = formViewOperation;
	}
	public String getMergeDealType() {
		return mergeDealType;
	}
	public void setMergeDealType(String mergeDealType) {
		this.mergeDealType = mergeDealType;
	}
	/**
	 * 是否是顺序执行
	 * @return
	 */												
	public boolean isOrderExecute(){
		// Both flags require processMode "multiple", so a flag in multipleMode has no effect for
		// other modes.
		return "multiple".equals(processMode) && multipleMode.indexOf("1")!=-1;
	}
	
	/**
	 * 是否是顺序提交
	 * @return
	 */									
	public boolean isOrderNormal(){
		return "multiple".equals(processMode) && multipleMode.indexOf("0")!=-1;
	}
	
	/**
	 * 是否可以选择组织成员
	 * @return
	 */
	public boolean canSelectOrgMember(){
		// Unlike the two checks above, this also accepts processMode "single".
		return ("multiple".equals(processMode)||"single".equals(processMode)) && multipleMode.indexOf("2")!=-1;
	}
	
	public String getMultipleMode() {
		return multipleMode;
	}
	public void setMultipleMode(String multipleMode) {
		// When BPMRentedexPolicySetting.checkSettingIsNull reports the input as null, the previous
		// value is kept.
		if(!BPMRentedexPolicySetting.checkSettingIsNull(multipleMode)){
			this.multipleMode = multipleMode;
		}
	}
	public void setStepBackType(String stepBackType) {
		// The value is normalised to "" rather than rejected, and getStepBackType then reads "" as
		// NORMAL.
		if(null == stepBackType || "null".equals(stepBackType)  || "undefined".equals(stepBackType)){
			stepBackType = "";
		}
		this.stepBackType = stepBackType;
	}
	
	@Override
	public Map<String, String> getBpmObjectDefaultAttr(){
		// Builds a fresh map on every call, from short attribute key to default value. Most keys
		// match those toDBXML writes, and the map also contains "vj", which toDBXML does not
		// write.
		Map<String, String> defaultAttr = new HashMap<String, String>();
		defaultAttr.put("i", "");
		defaultAttr.put("n", "");
		defaultAttr.put("t", "");
		defaultAttr.put("d", "");
		defaultAttr.put("l", "");
		defaultAttr.put("q", "");
		defaultAttr.put("p", "");
		defaultAttr.put("o", "");
		defaultAttr.put("u", "-1");
		defaultAttr.put("h", "-1");
		defaultAttr.put("v", "-1");
		defaultAttr.put("rs", "");
		defaultAttr.put("mu", "");
		defaultAttr.put("w", "-1");
		defaultAttr.put("na", "-1");
		defaultAttr.put("na_b", "");
		defaultAttr.put("na_i", "");
		defaultAttr.put("nai", "");
		defaultAttr.put("nan", "");
		defaultAttr.put("k", "");
		defaultAttr.put("cy", "");
		defaultAttr.put("g", "");
		defaultAttr.put("j", "");
		defaultAttr.put("f", "");
		defaultAttr.put("fv", "");
		defaultAttr.put("FR", "");
		defaultAttr.put("DR", "");
		defaultAttr.put("s", "success");
		defaultAttr.put("ca", "false");
		defaultAttr.put("c", "1");
		defaultAttr.put("b", "0");
		defaultAttr.put("a", "");
		defaultAttr.put("ad", "");
		defaultAttr.put("fd", "");
		defaultAttr.put("tm", "1");
		defaultAttr.put("qid", "");
		defaultAttr.put("sid", "");
		defaultAttr.put("sa", "0");
		defaultAttr.put("md", "");
		defaultAttr.put("st", BPMRentedexPolicySetting.StepBackType.NORMAL.getCode());
		defaultAttr.put("oe", "0");
        defaultAttr.put("vj", "0");
        defaultAttr.put("mr", "");
		return defaultAttr;
	}

	public String getFinishedType() {
		return finishedType;
	}
	public void setFinishedType(String finishedType) {
		this.finishedType = finishedType;
	}
	public String getFinishedValue() {
		return finishedValue;
	}
	public void setFinishedValue(String finishedValue) {
		this.finishedValue = finishedValue;
	}
	public String getProcessModeLabel() {
		// Any processMode other than the four listed gives an empty label.
		if("single".equals(processMode)){
			return ResourceUtil.getString("workflow.commonpage.processmode.single");
		}else if("multiple".equals(processMode)){
			return ResourceUtil.getString("workflow.commonpage.processmode.multiple");
	    }else if("all".equals(processMode)){
			return ResourceUtil.getString("workflow.commonpage.processmode.all");
	    }else if("competition".equals(processMode)){
			return ResourceUtil.getString("workflow.commonpage.processmode.competition");
	    }
		return "";
	}
    public String getMessageRule() {
        return messageRule;
    }
    public void setMessageRule(String messageRule) {
        this.messageRule = messageRule;
    }
}
