/*
 * Defines a human-task workflow node that extends BPMActivity with completion counts, a task flag
 * and a check on whether its assigned participant is still valid. fromXML reads the node's
 * attributes into the fields, falling back to defaults where values are missing. toDBXML writes
 * the fields back under short attribute keys, and getBpmObjectDefaultAttr lists the default value
 * of each key. When toDBXML is asked for full output it calls isValid. isValid inspects the first
 * actor's participant and queries organization, metadata and workflow services to report "normal",
 * "truce" (disabled) or "delete". The workflow API bean is looked up lazily and cached in a static
 * field shared by all instances.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

//人工节点的定义，比较简单，基本没有什么独特属性
public class BPMHumenActivity extends BPMActivity {

    private static final Log log = CtpLogFactory.getLog(BPMHumenActivity.class);
    /**
     * Parsed from the finishNum attribute; a missing, empty or non-positive value becomes 0.
     */
    private int finishNum;
    /**
     * Starts at 10000, but fromXML sets it to 2 when the attribute is missing or at most 1, so
     * after a parse it is at least 2.
     */
    private	int finishNum2 = 10000;
    /**
     * fromXML sets this to true when the attribute is absent, although the field starts as false.
     */
    private boolean task_num = false;
    /**
     * Nothing in this class changes it, so toDBXML always writes 1 for it.
     */
    private		int task_num_value = 1;
    private	Method taskVarMethod;
	private String taskVarMethodName;
	private List candidateList;

	private BPMSubProcess subProcess;

	/**
	 * Holds the raw isValid attribute from the XML; the isValid() method does not read it and
	 * computes a fresh status instead.
	 */
	private String personStatus = "normal";
	private boolean fromIsInform = false;//表单配置为公告的标志
	static final long serialVersionUID = 1L;
	
    
    public BPMHumenActivity(String id,String name)
    {
        super(id,name);
        this.candidateList = null;
    }

    public void fromXML(Element node) {
        super.fromXML(node);
        Map<String, String> attibutes = WorkflowApiUtil.getNodeAttributes(node);
        // Cleared on every parse, so candidates set before a re-parse are dropped.
        candidateList = null;
        
        String str = getValue(attibutes, "finishNum");
        // Integer.parseInt throws NumberFormatException for non-numeric text, and that exception
        // propagates out of fromXML.
        if (str == null || "".equals(str))
            finishNum = 0;
        else
            finishNum = Integer.parseInt(str);
        if (finishNum <= 0)
            finishNum = 0;
        
        str = getValue(attibutes, "finishNum2");
        if (str == null || "".equals(str))
            finishNum2 = 2;
        else
            finishNum2 = Integer.parseInt(str);
        // Example: finishNum2="1" parses to 1 and is raised to 2, while "5" stays 5.
        if (finishNum2 <= 1)
            finishNum2 = 2;
        
        str = getValue(attibutes, "task_num");
        if (str == null || "".equals(str))
            task_num = true;
        else
            task_num = Boolean.parseBoolean(str);
        
        // The XML key is isValid, the same name as the method below, but it only fills
        // personStatus.
        str = getValue(attibutes, "isValid");
        if (str == null || "".equals(str))
        	personStatus =  "normal";
        else
        	personStatus =  str;
    }
    
    public void toXML(StringXMLElement retRoot,BPMCase theCase)
    {
        toDBXML(retRoot,theCase,true);
    }

    public void toDBXML(StringXMLElement retRoot,BPMCase theCase,boolean needNull)
    {
        super.toDBXML(retRoot,theCase,needNull);
        // With needNull false, "b" is written empty and isValid() is skipped along with its
        // service lookups; toXML always passes true, so it runs the full check.
        if(!needNull)
        	addAttr(retRoot, "b", "", needNull);
        else
        	addAttr(retRoot, "b", isValid(), needNull);
        addAttr(retRoot,"e",Integer.toString(finishNum),needNull);
        addAttr(retRoot,"l",Integer.toString(finishNum2),needNull);
        addAttr(retRoot,"c",Boolean.toString(task_num),needNull);
        addAttr(retRoot,"a",Integer.toString(task_num_value),needNull);
    }

    public int getBPMObjectType()
    {
        return 6;
    }

    /**
     * Shared by all instances and stays null until a lookup succeeds.
     */
    private static WorkflowApiManager wapi;
    
    public static WorkflowApiManager getWapi(){
        if(wapi == null){
            // Any failure in the bean lookup is swallowed, so callers can receive null and the
            // next call tries the lookup again.
            try{
                wapi = (WorkflowApiManager)AppContext.getBean("wapi");
            } catch(Throwable e){
            }
        }
        return wapi;
    }

    /**
     * 节点有效性：对node节点人员（单位，角色）的有效性判断 结果：
     * normal,delete,truce ，truce是停用.delete是删除
     */
	public String isValid() {
		String _personStatus = "normal";// 返回校验后节点校验结果：normal,delete,truce
		// Only the first actor's participant is checked; a null actor list counts as normal
		// without any lookup.
		if (this.getActorList() == null)
			return _personStatus;
		BPMActor actor = (BPMActor) this.getActorList().get(0);
		BPMParticipant party = actor.getParty();
		// Every exception below is caught at the end and logged, and the method then returns the
		// status set so far, usually normal. This includes the BusinessException for a malformed
		// compound id and any number-parse failure.
		try {
			String partyTypeId = party.getType().id;
			String partyId = party.getId();

			if ("user".equals(partyTypeId)) {
                _personStatus = getWapi().getPersonStatus("", partyId);
			} else if ("Role".equals(partyTypeId) || "Node".equals(partyTypeId)) {
				String _partyId = partyId;// 获取Role的id,先去除前缀
				// The Super-account prefixes are tested first because they start with the shorter
				// Sender and NodeUser prefixes. Ids containing MMNEOF keep their prefix for the
				// metadata branch below.
				if (partyId.startsWith("SenderSuperAccount")) {
					_partyId = partyId.substring("SenderSuperAccount".length());
				} else if (partyId.startsWith("NodeUserSuperAccount")) {
					_partyId = partyId.substring("NodeUserSuperAccount".length());
				} else if (partyId.startsWith("Sender") && !_partyId.contains("MMNEOF")) {
					_partyId = partyId.substring("Sender".length());
				} else if (partyId.startsWith("NodeUser") && !_partyId.contains("MMNEOF")) {
					_partyId = partyId.substring("NodeUser".length());
				} else if (partyId.startsWith("CurrentNode") && !_partyId.contains("MMNEOF")) {
					_partyId = partyId.substring("CurrentNode".length());
				}
				//去除所有角色的SVjoin
				if (_partyId.startsWith("SVjoin")) {
					// The SVjoin prefix is dropped only when WorkflowApiUtil.isLong accepts the
					// rest. For example, "SenderSVjoin123" became "SVjoin123" above and, if "123"
					// is accepted, becomes "123".
					String _temp = _partyId.substring("SVjoin".length());
					if (WorkflowApiUtil.isLong(_temp)) {
						_partyId = _temp;
					}
				}
				V3xOrgRole role = null;
				boolean isMemberBaseProperty = false;//是否是人员基本属性
				// 增强角色-人员部门
				if (Strings.isNotBlank(_partyId) && _partyId.startsWith("SuperDept")) {
					// The SuperDept, ManageDep and LeaderDep prefixes are removed, and the
					// remainder is checked as an ordinary role further down.
					_partyId = _partyId.substring("SuperDept".length());
				}
				// 人员部门的部门主管扩展
				else if (Strings.isNotBlank(_partyId) && _partyId.startsWith("ManageDep")) {
					_partyId = _partyId.substring("ManageDep".length());
				}
				// 人员部门的部门上级主管扩展
				else if (Strings.isNotBlank(_partyId) && _partyId.startsWith("LeaderDep")) {
					_partyId = _partyId.substring("LeaderDep".length());
				}
				// 人员基本属性节点
				else if (Strings.isNotBlank(_partyId) && _partyId.startsWith("MemberMetadataRole")) {
					// The remainder is a metadata column id, which is checked before and instead
					// of the role lookup.
					isMemberBaseProperty = true;
					_partyId = _partyId.substring("MemberMetadataRole".length());
				} else if (Strings.isNotBlank(_partyId) && _partyId.contains("MMNEOF")) {//人员基本属性（机构-人员子属性）
					// Example: "SenderMemberMetadataNode55MMNEOF77" gives column id "55" from
					// between the prefix and the marker, and role key "77" after it. If neither
					// prefix matches, the empty id makes Long.valueOf throw, and the outer catch
					// returns normal.
					int index = _partyId.indexOf("MMNEOF");
					String memberMetadataId = "";
					if (_partyId.startsWith("SenderMemberMetadataNode")) {
						memberMetadataId = _partyId.substring("SenderMemberMetadataNode".length(), index);
					} else if (_partyId.startsWith("NodeUserMemberMetadataNode")) {
						memberMetadataId = _partyId.substring("NodeUserMemberMetadataNode".length(), index);
					}
					MetadataColumnBO metadataColumn = getMetadataColumnManager().getCtpMetadataColumnById(Long.valueOf(memberMetadataId));
					// An enabled column is normal. A column that exists, is not marked deleted and
					// is not enabled is truce. A missing or deleted column is delete.
					if (metadataColumn != null && metadataColumn.getIsEnable() == 1) {
						_personStatus = "normal";
					} else if (metadataColumn != null && !Integer.valueOf(1).equals(metadataColumn.getIsDelete())) {
						if (!Integer.valueOf(1).equals(metadataColumn.getIsEnable())) {
							_personStatus = "truce";
						}
					} else {
						_personStatus = "delete";
					}
					//如果人员基本属性未停用或删除，则再去验证角色是否被禁用或删除
					if("normal".equals(_personStatus)){
						//获取角色id字符串
						String roleId = _partyId.substring(index + "MMNEOF".length());
						try {
							// A numeric key is a role id. Any other key is tried as a role name in
							// the current account, then as a role code through the
							// joinOrgManagerDirect bean.
							Long partyIdLong = Long.parseLong(roleId);
							role = getOrgManager().getRoleById(partyIdLong);
						} catch (NumberFormatException e1) {
							try {
								Long accountId = AppContext.currentAccountId();
								role = getOrgManager().getRoleByName(roleId, accountId);
								if (null == role) {
									JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext
											.getBean("joinOrgManagerDirect");
									role = joinOrgManagerDirect.getRoleByCode(roleId, null);
								}
							} catch (Throwable e2) {
								log.warn("roleIdorName不正确" + roleId, e1);
							}
						}
						// A missing or deleted role is delete, and a role that is invalid or has
						// status 0 is truce.
						if (role == null || role.getIsDeleted()) {
							_personStatus = "delete";
							return _personStatus;
						} else if (!role.isValid() || role.getStatus().equals(0)) {
							_personStatus = "truce";
							return _personStatus;
						} else {
							return _personStatus;
						}
					}
					return _personStatus;
				}
				// 角色为空，为BlankNode等时不做处理，保留normal
				if (Strings.isBlank(_partyId) || "BlankNode".equals(_partyId)
						|| "DeptMember".equals(_partyId)
						|| "SuperManager".equals(_partyId)
						|| "ReciprocalRoleReporter".equals(_partyId)) {
					return _personStatus;
				} else {//其他角色的校验
					// MemberMetadataRole keys follow the same enabled and deleted column rules as
					// above and return without any role lookup.
					if(isMemberBaseProperty){
						MetadataColumnManager metadataColumnManager = (MetadataColumnManager) AppContext.getBean("metadataColumnManager");
						// A non-numeric remainder throws here and ends in the outer catch, which
						// returns normal.
						Long metadataId = Long.parseLong(_partyId);
						MetadataColumnBO metadataColumn = metadataColumnManager.getCtpMetadataColumnById(metadataId);
						if(metadataColumn != null && metadataColumn.getIsEnable() == 1){
							_personStatus = "normal";
							return _personStatus;
						} else if(metadataColumn != null && !Integer.valueOf(1).equals(metadataColumn.getIsDelete())){
							if(!Integer.valueOf(1).equals(metadataColumn.getIsEnable())){
								_personStatus = "truce";
							}
							return _personStatus;
						} else{
							_personStatus = "delete";
							return _personStatus;
						}
					}
					// Uses the same id, then name, then code fallback as the MMNEOF branch,
					// applied to the stripped key.
					try {
						Long partyIdLong = Long.parseLong(_partyId);
						role = getOrgManager().getRoleById(partyIdLong);
					} catch (NumberFormatException e1) {
						try {
							Long accountId = AppContext.currentAccountId();
							role = getOrgManager().getRoleByName(_partyId, accountId);
							if (null == role) {
								JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext
										.getBean("joinOrgManagerDirect");
								role = joinOrgManagerDirect.getRoleByCode(_partyId, null);
							}
						} catch (Throwable e2) {
							log.warn("roleIdorName不正确" + _partyId, e1);
						}
					}
					if (role == null || role.getIsDeleted()) {
						_personStatus = "delete";
						return _personStatus;
					} else if (!role.isValid() || role.getStatus().equals(0)) {
						_personStatus = "truce";
						return _personStatus;
					} else {
						return _personStatus;
					}
				}
			} else if("FormField".equals(partyTypeId)) {
            	try {
            		String formApp = getRentedexPolicy().getFormApp();
            		// The workflow API judges the form field behind this node. A false
            		// nodeStatusFlag means delete; errors, including a missing flag, leave normal.
            		Map<String, Object> statusMap = getWapi().checkNodeStatus4FormField(this, formApp);
            		Boolean result = (Boolean) statusMap.get("nodeStatusFlag");
            		if(!result) {
            			_personStatus = "delete";
            		}
				} catch (Exception e) {
					log.error(e,e.fillInStackTrace());
				}
            } else if("WFDynamicForm".equals(partyTypeId)){
                try{
                    String formApp = getRentedexPolicy().getFormApp();
                    // Only the part before the first "@" is used as the base form app id; for
                    // example, "100@x" gives "100".
                    String[] parts = partyId.split("@");
                    String baseFormAppId = parts[0];
                    boolean result = getWapi().isCurrentFormConfigDynamicForm(formApp, baseFormAppId);
                    if(!result){
                        _personStatus = "delete";
                    }
                }catch (Exception e) {
                    log.error(e,e.fillInStackTrace());
                }
            }
            else {
				// For plain organization entities the id must be numeric. A missing or deleted
				// entity is delete and a disabled one is truce.
				if (partyTypeId.equals("Account")                   // 单位
					|| partyTypeId.equals("Department")          // 部门
					|| partyTypeId.equals("Post")                // 岗位
					|| partyTypeId.equals("Level")               // 职务级别
					|| partyTypeId.equals("Member")				 // 人员
					|| partyTypeId.equals("Team")               // 组
					|| partyTypeId.equals("BusinessDepartment") 
					|| partyTypeId.equals("BusinessAccount")
					) 
				{
					V3xOrgEntity entity = getOrgManager().getEntity(partyTypeId, Long.parseLong(partyId));
					if (null == entity || entity.getIsDeleted()) {
						_personStatus = "delete";
					} else if (!entity.getEnabled()) {
						_personStatus = "truce";
					}
					return _personStatus;
				}
				else if (partyTypeId.equals("Department_Post")
						||partyTypeId.equals("Department_Role")
						||partyTypeId.equals("BusinessDepartment_BusinessRole")
						||partyTypeId.equals("Account_Role"))	
				{    
					//部门ID_岗位ID
                    //单位ID_角色ID
					String[] ts = partyId.split("_");
					// A compound id must split into exactly two parts, such as "10_20". Anything
					// else throws, and the outer catch then returns normal.
					if (ts.length != 2)
						throw new BusinessException("The node's partyId attribute is error, partyId=" + partyId);

					// 首先验证“部门ID”或者"单位ID"
					Long departmentId = Long.parseLong(ts[0]);
					V3xOrgEntity entity1 = null;
					// Account_Role ids start with an account id; the other compound types start
					// with a department id.
					if(partyTypeId.equals("Account_Role")){
						entity1 = getOrgManager().getEntity("Account", departmentId);
					}else{
						entity1 = getOrgManager().getEntity("Department", departmentId);
					}
					if (null == entity1 || entity1.getIsDeleted()) {
						_personStatus = "delete";
					} else if (!entity1.getEnabled()) {
						_personStatus = "truce";
					}
					// 然后验证“岗位ID”
					if ("normal".equals(_personStatus)) {
						// matches requires the whole part to be an optional minus sign followed by
						// digits, so "20" and "-5" take the id path.
						String regex ="[-]{0,1}[\\d]+?";//验证是否是数字的正则表达式（包括负数）
						if(ts[1].matches(regex)){
							Long postId = Long.parseLong(ts[1]);

							String entity_type = "Post";
							// The role-type compounds look up a Role entity, while Department_Post
							// looks up a Post.
							if(partyTypeId.equals("Department_Role") || partyTypeId.equals("BusinessDepartment_BusinessRole") || partyTypeId.equals("Account_Role")){
								entity_type = "Role";
							}
							V3xOrgEntity entity2 = getOrgManager().getEntity(entity_type, postId);

							if (null == entity2 || entity2.getIsDeleted()) {
								_personStatus = "delete";
							} else if (!entity2.getEnabled()) {
								_personStatus = "truce";
							} 
							
							//如果岗位已经被删除或停用，则终止部门岗位之间的关系验证
							if("normal".equals(_personStatus) && "Department_Post".equals(partyTypeId)){
								// For Department_Post with a live post, the post must still be
								// linked to the department, otherwise the node is delete.
								boolean isExistRelation = getWapi().getDeptAndPostRelation(departmentId, postId);
								if(!isExistRelation){//判断部门和岗位之间的关系
									_personStatus = "delete";
									return _personStatus;
								}
							}
							return _personStatus;
						}
						// A non-numeric role part is looked up by name in the department's
						// account; entity1 is non-null here because the status is still normal.
						// Account_Role and Department_Post with a non-numeric second part return
						// normal.
						if(partyTypeId.equals("Department_Role") || partyTypeId.equals("BusinessDepartment_BusinessRole")){
							V3xOrgRole role = getOrgManager().getRoleByName(ts[1], entity1.getOrgAccountId());
						    if(null != role && !role.getIsDeleted()){
						    	if (!role.getEnabled()) {
						    		_personStatus = "truce";
								} 
							}else {
								_personStatus = "delete";
							}
						return _personStatus;
						}
					}
					return _personStatus;
				} else
					_personStatus = "normal";
			}
		} catch (Throwable e) {
			log.error("", e);
		}
		return _personStatus;
	}
    
    public int getStartMode()
    {
        return 1;
    }
    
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

	public java.util.List getCandidateList() {
		return candidateList;
	}
	public void setCandidateList(java.util.List candidateList) {
		this.candidateList = candidateList;
	}

	public java.lang.reflect.Method getTaskVarMethod() {
		return taskVarMethod;
	}

	public String getTaskVarMethodName() {
		return taskVarMethodName;
	}

	public void setTaskVarMethod(java.lang.reflect.Method taskVarMethod) {
		this.taskVarMethod = taskVarMethod;
	}

	public void setTaskVarMethodName(String taskVarMethodName) {
		this.taskVarMethodName = taskVarMethodName;
	}
	
	//设置从表单配置过来是公告的标志位
	public void setFromIsInform(boolean fromIsInform) {
		this.fromIsInform = fromIsInform;
	}
	
	//获取从表单配置过来是公告的标志位
	public boolean isFromIsInform() {
		return fromIsInform;
	}
	
	public BPMSubProcess getSubProcess() {
		return subProcess;
	}
	
	public String getReturnPageTemplate() {
		return "";
	}
	
	public String getStartPageTemplate() {
		return "";
	}
	public Map<String, String> getBpmObjectDefaultAttr() {
	    // Adds defaults for the five keys toDBXML writes to the map from BPMActivity. "l" and "c"
	    // match the field initializers (10000, false), not the fallbacks in fromXML (2, true).
	    Map<String, String> defaultAttr = super.getBpmObjectDefaultAttr();
        defaultAttr.put("b", "");
        defaultAttr.put("e", "0");
        defaultAttr.put("l", "10000");
        defaultAttr.put("c", "false");
        defaultAttr.put("a", "1");
	    return defaultAttr;
	}
}
