/*
 * Describes a human task node. fromXML reads completion counts, document-number settings and a
 * person status from the node's attributes, applying fixed defaults and floors. toXML writes these
 * values back under one-letter attribute names after the base fields. isValid checks the first
 * actor's party against the organisation service, which getProcessOrgManager fetches lazily, and
 * reports normal, truce or delete. The status that toXML writes is always recomputed by isValid at
 * serialization time rather than taken from the parsed isValid attribute.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 人工活动节点类
 * 与自动节点的不同在于需要跟进角色找出参与节点的人员
 * 
 */
public class BPMHumenActivity extends BPMActivity{
	
	private static final Log log = LogFactory.getLog(BPMHumenActivity.class);

	/**
	*  需要多少人完成节点才算完成
	*/
	private int finishNum;
	/**
	 * 需要多少人完成节点才算完成(分支)
	 */
	private int finishNum2 = 10000;
	/**
	* 是否产生文号
	*/
	private boolean task_num = false;
	
	/**
	 * 产生文号流水号的值
	 */
	private int task_num_value = 1;
	
	/**
	 * 任务属性值获取方法
	 */
	private Method taskVarMethod;

	/**
	 * 任务属性值获取方法名
	 */
	private String taskVarMethodName;

	/**
	 * 候选人
	 */
	private List candidateList = null;
	
	/**
	 * 子流程
	 */
	private BPMSubProcess  subProcess;
	
	/**
	 * Filled from the isValid attribute in fromXML, defaulting to normal; toXML writes the result
	 * of isValid() instead of this field.
	 */
	private String personStatus = "normal";//normal-正常,truce-停用,delete-删除
	
	private boolean fromIsInform=false;
	
    static final long                serialVersionUID = 1L;
    
	private static ProcessOrgManager processOrgManager;
    
	public BPMHumenActivity(String id, String name) {
		super(id, name);
		
		this.candidateList=null;
	}
	
	@Override
    public void fromXML(Element node) {
    	super.fromXML(node);
    	Map<String, String> attibutes = Utils.getNodeAttributes(node);
    	
    	// Parsing a definition drops any candidates set earlier on this object.
    	this.candidateList=null;
    	
    	//处理参与人数
    	String  str= Utils.getAttr(attibutes, "finishNum");//获取参与者的数量
    	if (str!=null && !"".equals(str) )
    		{
    		  // A non-numeric attribute throws NumberFormatException out of fromXML, since nothing
    		  // here catches it.
    		  finishNum = Integer.parseInt(str);
    		}
    	else
    	{
    		finishNum = 0;
    	}
    	// Missing, empty and negative values all end as 0; for example finishNum="-3" gives 0.
    	if (finishNum <= 0) {
			finishNum = 0;
		}
    	
    	//分支处理参与人数
    	str= Utils.getAttr(attibutes, "finishNum2");
    	if (str!=null && !"".equals(str) )
    		{
    		  finishNum2 = Integer.parseInt(str);
    		}
    	else
    	{
    		finishNum2 = 2;
    	}
    	// Unlike finishNum, the floor here is 2: a missing value, "1" or "0" all become 2, while
    	// "5" stays 5.
    	if (finishNum2 <= 1) {
    		finishNum2 = 2;
		}
    	
    	//文号流水号的值
    	str= Utils.getAttr(attibutes, "task_num_value");
    	if (str!=null && !"".equals(str) )
    		{
    		  task_num_value = Integer.parseInt(str);
    		}
    	else
    	{
    		task_num_value = 0;
    	}
    	// A missing value first becomes 0 and is then raised here, so the parsed serial value is
    	// at least 1.
    	if (task_num_value < 1) {
    		task_num_value= 1;
		}
    	
    	//是否需要编号
    	str= Utils.getAttr(attibutes, "task_num");
    	if (str!=null && !"".equals(str) )
    		{
    		  // Boolean.parseBoolean yields false for any text other than a case-insensitive
    		  // "true".
    		  task_num = Boolean.parseBoolean(str);
    		}
    	else
    	{
    		// When the attribute is absent, numbering is on, even though the field starts as false
    		// before parsing.
    		task_num = true;
    	}

    	//人员是否有效
    	str= Utils.getAttr(attibutes, "isValid");
    	if (str!=null && !"".equals(str) ) {
    		personStatus = str;
    	} else {
    		personStatus = "normal";
    	}
    }

	public void toXML(StringXMLElement retRoot,BPMCase theCase) 
	{
		super.toXML(retRoot, theCase);
		// Computed on each call, so serializing a node may query the organisation service.
		retRoot.addAttribute("b",isValid());//人员状态
		retRoot.addAttribute("e", Integer.toString(this.finishNum));//需要完成人数
		retRoot.addAttribute("l", Integer.toString(this.finishNum2));//需要完成人数(分支)
		retRoot.addAttribute("c",Boolean.toString(task_num));//是否产生文号
		retRoot.addAttribute("a",Integer.toString(task_num_value));//流水号的值
		
	}

	public int getBPMObjectType() {
		return 6;
	}
	

	public static ProcessOrgManager getProcessOrgManager() {
		// The bean is looked up once and cached in a static field shared by all instances. If the
		// lookup throws, the error is dropped and null is returned, and the next call tries the
		// lookup again.
		if (processOrgManager == null) {
		      try {
		    	  processOrgManager = (ProcessOrgManager)AppContext.getBean("processOrgManager");
		      } catch (Throwable e) {
		    	  
		      }
		}
	    return processOrgManager;
	}
	
	public String isValid(){
	
		String _personStatus="normal";
		// With no actor list there is nothing to check, so the node counts as normal.
		if(this.getActorList()==null)return _personStatus;
		
    	// Only the first actor is checked, and further actors do not affect the result.
    	BPMActor actor = (BPMActor)this.getActorList().get(0);
		BPMParticipant party = actor.getParty();
		try{
			
			String partyTypeId =party.getType().id;
			String partyId = party.getId();
			
			// For a single user, the status comes straight from the organisation service.
			if("user".equals(partyTypeId)){
				
				_personStatus = getProcessOrgManager().getPersonStatus("", partyId);
				
			}else if(partyTypeId.equals("Role") || partyTypeId.equals("Node")){
				return _personStatus;
			}else if("FormField".equals(partyTypeId)){
				
				
				
			}else if(partyTypeId.equals("Account") 
					||partyTypeId.equals("Department") 
					||partyTypeId.equals("Post")
					||partyTypeId.equals("Level")
					||partyTypeId.equals("Member")
					||partyTypeId.equals("Team")
					){
				// The party id must be numeric here; a parse error lands in the catch below and
				// the method returns normal.
				V3xOrgEntity entity =  getProcessOrgManager().getEntity(partyTypeId, Long.parseLong(partyId));
				
				// A missing or deleted entity returns delete at once, and a disabled entity gives
				// truce.
				if (entity == null || entity.getIsDeleted()) {
					_personStatus="delete";
					return _personStatus;
				}
				if (!entity.getEnabled()) {
					_personStatus="truce";
				}
				
				return _personStatus;
				
			}else if(partyTypeId.equals("Department_Post")
					||partyTypeId.equals("Department_Role")){

				// Ids have the form department_second, so "12_34" gives department 12 and second
				// part "34". Any other number of parts throws, the catch below logs it, and the
				// result stays normal.
				String[] ts = partyId.split("_");
				if (ts.length != 2){
					throw new  BusinessException("传入的ID错误"+partyId);
				}
				
				Long departmentId = Long.parseLong(ts[0]);
				String postIdStr = ts[1];
				
				V3xOrgEntity entity =  getProcessOrgManager().getEntity("Department", departmentId);
				
				if (entity == null || entity.getIsDeleted()) {
					_personStatus="delete";
				} else if (!entity.getEnabled()) {
					_personStatus="truce";				
				}
				
				// The post or role is checked only while the department is still normal, so a
				// deleted department reports delete without further lookups.
				if (_personStatus.equals("normal")){
					String regex = "[-]{0,1}[\\d]+?";	                	
					// An optional minus sign followed by digits marks the second part as an entity
					// id; otherwise, for Department_Role, the second part is taken as a role name.
					if(postIdStr.matches(regex)){
						Long postId = Long.parseLong(ts[1]);
						String entity_type = partyTypeId.equals("Department_Post") ? "Post" :
							partyTypeId.equals("Department_Role") ? "Role":null;
						entity = getProcessOrgManager().getEntity(entity_type, postId);
						if (entity == null || entity.getIsDeleted()) {
							_personStatus="delete";
						} else if (!entity.getEnabled()) {
							_personStatus="truce";				
						}
						
						if (_personStatus.equals("normal")) {
							if (partyTypeId.equals("Department_Post")) {
								// For a post, the post must also still be linked to the
								// department, and a missing link counts as delete.
								boolean isExistRelation = getProcessOrgManager().getDeptAndPostRelation(departmentId, postId);
								if (!isExistRelation) {
									_personStatus="delete";
								}
							}
						}
					} else {
						if (partyTypeId.equals("Department_Role")) {
							//部门角色通过部门ID得到部门所属单位ID，然后根据单位ID 和角色名称得到角色
							V3xOrgRole role = this.getProcessOrgManager().getRoleByName(postIdStr, entity.getOrgAccountId());
							if(role == null || role.getIsDeleted()){
								_personStatus="delete";
								return _personStatus;
							}
							
							if(!role.getEnabled()){
							   _personStatus="truce";
							}
							
						}
					}
				}
				

			}else{
				_personStatus="normal";
			
			}
			
		}catch(Throwable e){
			// Any failure in the lookups is logged, and the status reached so far is returned,
			// which is normal unless an earlier check changed it.
			log.error("",e);
		}
		return _personStatus;
	}

	public int getStartMode() {
		return 1;
	}
	
	/**
	 * @return Returns the finishNum.
	 */
	public int getFinishNum() {
		return finishNum;
	}

	public int getFinishNum2() {
		return finishNum2;
	}
	
	public boolean isTask_num() {
		return task_num;
	}
	
	public int getTask_num_value() {
		return task_num_value;
	}
	
	/**
	 * @return Returns the candidateList.
	 */
	public List getCandidateList() {
		return candidateList;
	}

	/**
	 * @param list
	 *            The candidateList to set.
	 */
	public void setCandidateList(List list) {
	    candidateList = list;
	}

	/**
	 * @return Returns the taskVarMethod.
	 */
	public Method getTaskVarMethod() {
		return taskVarMethod;
	}

	/**
	 * @return Returns the taskVarMethodName.
	 */
	public String getTaskVarMethodName() {
		return taskVarMethodName;
	}

	/**
	 * @param taskVarMethod
	 *            The taskVarMethod to set.
	 */
	public void setTaskVarMethod(Method taskVarMethod) {
		this.taskVarMethod = taskVarMethod;
	}

	/**
	 * @param taskVarMethodName The taskVarMethodName to set.
	 */
	public void setTaskVarMethodName(String taskVarMethodName) {
		this.taskVarMethodName = taskVarMethodName;
	}

	/**
	 * @return Returns the fromIsInform.
	 */
	public boolean isFromIsInform() {
		return fromIsInform;
	}

	/**
	 * @param fromIsInform The fromIsInform to set.
	 */
	public void setFromIsInform(boolean fromIsInform) {
		this.fromIsInform = fromIsInform;
	}

	/**
	 * @return the subProcess
	 */
	public BPMSubProcess getSubProcess() {
		return subProcess;
	}

	
    /** 
     * 返回页面模版
     * @return String
     */
    public String getReturnPageTemplate(){
        return "";
    }
    
    /**
     * 启动页面模版
     * @return String
     */
    public String getStartPageTemplate(){
        return "";
    }
}
