/*
 * Resolves which organization members should handle a workflow human node, and keeps a cache of
 * manual selections made per node. The public getUserList walks the node's actors and, for each
 * one, either reads the member ids saved in the node's "addition" value or calls
 * getUserListFromOrgModule, which runs the copy-node matcher or picks a role/relative-node, post,
 * form-field or generic matcher by participant type. Those matchers read shared state in the
 * WorkflowBpmContext: the start user and start account (filled in by the private getUserList when
 * blank), the current user and workitem, and form data. Department, post, account and team lookups
 * use the injected OrgManager, so setOrgManager must be called before matching, and init before
 * cacheManualSelectLog.
 */
package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.workflow.vo.WorkflowMatchLogVO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkFlowMatchUserManager;
import com.rentedex.ctp.workflow.manager.WorkflowCustomRoleInvokeManager;
import com.rentedex.ctp.workflow.util.DataUtil;
import com.rentedex.ctp.workflow.util.Strings;
import com.rentedex.ctp.workflow.util.UserUtil;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.vo.User;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.workflow.wapi.WorkflowCustomRoleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMAndRouter;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.BPMStart;
import net.brirozo.bpm.definition.BPMStatus;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.definition.ObjectName;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WAPIFactory;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkItemManager;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class WorkFlowMatchUserManagerImpl  implements WorkFlowMatchUserManager{
	/**
	 * Shared by the static workitem helpers as well as the instance methods.
	 */
	public static final Logger log = Logger.getLogger(WorkFlowMatchUserManagerImpl.class);

	/**
	 * Injected through setOrgManager; department, post, account and team lookups here all use it,
	 * so it must be set before any matching call.
	 */
	private OrgManager orgManager;
	/**
	 * Created lazily by init; keys are built by joining ids with "_" separators.
	 */
	private CacheMap<String, java.io.Serializable> matchLogCache;

	/** the cache of the match logs (manual selections checked at the nodes), made once at start */
	@Override
	public void init() {
		// The null check makes repeated calls, such as the one in getWorkflowMatchLogList, reuse
		// the same map instead of creating another.
		if (matchLogCache == null) {
			matchLogCache = CacheFactory.getInstance(WorkFlowMatchUserManager.class).createMap("workflowMatchLogCache");
		}
	}

	/**
	 * Returns an empty list for a node without actors or in debug mode. A super node gets one new
	 * member object built from the node name, with sort id 0 and account -1, instead of any org
	 * lookup. Otherwise each actor's matches are appended in actor order, and a failure while
	 * matching any actor aborts the whole call as a BPMException.
	 */
	@Override
	public List<V3xOrgMember> getUserList(String domain, BPMHumenActivity humenActivity, WorkflowBpmContext context, boolean isUseAdditonUserIds) throws BPMException{
    	// Results from every actor accumulate in this one list.
    	List<V3xOrgMember> list = new UniqueList<V3xOrgMember>();
        List actorList = humenActivity.getActorList();
        if(actorList == null)
            return list;
        if(context.isDebugMode())
            return list;
        if(ObjectName.isSuperNode(humenActivity)){
        	V3xOrgMember newMember = new V3xOrgMember();
            newMember.setId(DataUtil.getTableKey());
            newMember.setName(humenActivity.getName());
            newMember.setSortId(0L);
            newMember.setIsValid(true);
            newMember.setOrgAccountId(-1L);
            list.add(newMember);
            return  list;
        }
        for(int i = 0; i < actorList.size(); i++){
        	BPMActor actor = (BPMActor)actorList.get(i);
        	BPMParticipant party = actor.getParty();
            String id = party.getType().id;
            String partyId = party.getId();
            // A break rather than continue: a blank actor ends the scan, so actors after it are
            // not matched at all.
            if("BlankNode".equals(partyId)){//空节点
            	break;
            }
            // Each actor is matched separately; exceptions from any matcher, checked or not, are
            // caught below.
            try {
            	List<V3xOrgMember> users = getUserList(context, humenActivity, actor, isUseAdditonUserIds);
				if (users != null && users.size() > 0) {
					list.addAll(users);
				}
            } catch (Exception e) {
				// BPMExceptions from the inner call are wrapped again as well.
				throw new BPMException(e);
			}
        }

    	return list;
	}
	
	/**
	 * Matches one actor. Before matching, a blank start user id in the context is replaced by the
	 * case's start user, or, with no case, the logged-in user's id, and the start account is taken
	 * from the start node's first actor. getUserListNode and getUserListPost parse both values, so
	 * they must be set before either runs.
	 */
	private List<V3xOrgMember> getUserList(WorkflowBpmContext context,
			BPMHumenActivity activity, BPMActor actor, boolean isUseAdditonUserIds) throws Exception{
		   BPMParticipant party = actor.getParty();
           // This is the same addition value that getUserListFromOrgModule reads again for the
           // same node and party.
           String addition = Utils.getNodeAdditionFromContext(context, activity.getId(), party, "addition");
           String sender = context.getStartUserId();
           if(sender == null || "".equals(sender.trim())){
				if (context.getTheCase() != null) {
					sender = context.getTheCase().getStartUser();
				} else if (AppContext.getCurrentUser() != null) {
					sender = String.valueOf(AppContext.getCurrentUser().getId());
				}
				// Null here means the case gave no start user, or there was no case and no
				// logged-in user.
				if(sender == null)
	            {
					log.info("WorkFlow 人员匹配:发起者为null，当前登录者也为null。");
	            	throw new BPMException("WorkFlow 人员匹配:发起者为null，当前登录者也为null。");
	            }
				// Stored back so later actors and matchers in this pass see the same sender.
				context.setStartUserId(sender);
				 BPMProcess process = context.getProcess();
                 // get(0) requires the start node to have at least one actor.
                 BPMActor startActor = (BPMActor)process.getStart().getActorList().get(0);
                 context.setStartAccountId(startActor.getParty().getAccountId());
           }
          
           // When allowed, a non-blank addition, or the policy's na value "2", makes the saved ids
           // the whole answer; with na "2" and a blank addition this yields an empty list.
           // Otherwise org-module matching runs with copy-node logic enabled.
           if(isUseAdditonUserIds){
        	   BPMRentedexPolicy policy = activity.getRentedexPolicy();
   			   //为了兼容老数据，当addition有数据的时候也认为是选人界面的结果。
        	   if ((addition != null && !"".equals(addition.trim())) || "2".equals(policy.getNa())){
        		 //以addition为主
        		   return getUserListByAddition(addition, false);
        	   }else{
        		   return getUserListFromOrgModule(context, activity, actor, true);
        	   }
           }
           else{
           		return getUserListFromOrgModule(context, activity, actor, true);
           }
	}
	
	/**
	 * Matches a node configured to copy another node's handlers: the source node is found by the
	 * id copyFrom and its first actor decides the path. Paths that end in getUserListFromOrgModule
	 * may return whatever it returns, including null.
	 */
	private List<V3xOrgMember> getUserListFromCopyNode(WorkflowBpmContext context, String copyFrom,
             BPMHumenActivity activity, BPMActor actor)
             throws Exception
     {
	        BPMProcess process = context.getProcess();
	        BPMCase theCase = context.getTheCase();
	        // Starts empty, so an unknown copyFrom or an unaccepted fixed member yields an empty
	        // list rather than null.
	        List<V3xOrgMember> aresult = new ArrayList<V3xOrgMember>();
	        BPMActivity parentBpmActivity = process.getActivityById(copyFrom);
	        if(parentBpmActivity != null){
	        	  // get(0) requires the source node to have at least one actor.
	        	  BPMActor pActor = (BPMActor)parentBpmActivity.getActorList().get(0);
                  BPMParticipant pParty = pActor.getParty();
                  String partyTypeId2 = pParty.getType().id;
                  String partyId2 = pParty.getId();
                  String nodeId=parentBpmActivity.getId();
                  // Backups saved in the case take precedence over the live party settings; for
                  // node id n1 the keys read are "n1_bakUserId" and "n1_bakRAddition".
                  String keyId = nodeId+"_bakUserId";
                  String oldUserId = Utils.getOldUserInfoFromCase(theCase,keyId);
                  // Org-based parties go through the addition logic; a fixed "user" party or
                  // "Sender" resolves to one member in the else branch.
                  if(!partyTypeId2.equals("user") && !partyId2.equals("Sender")){
                  String prAddition = Utils.getNodeAdditionFromContext(context, parentBpmActivity.getId(), pParty, "raddition");
                  String keyRAddition = nodeId+"_bakRAddition";
                      
                  String bakRAddition = Utils.getOldUserInfoFromCase(theCase, keyRAddition);
                  // A backed-up raddition replaces the one read from the context.
                  if(Strings.isNotBlank(bakRAddition)){
                  	prAddition = bakRAddition;
                  }
                  // Only the string "false" enables addition reuse; any other value, including
                  // null, matches this node's own actor with copy logic switched off.
                  String isDelete = Utils.getNodeConditionFromContext(context, parentBpmActivity, "isDelete");
                  //拷贝节点在其节点自选取设置为否的时候才能用addition
                  if("false".equals(isDelete)){
                  	if(Strings.isNotBlank(bakRAddition)){
                  		// isValid is true on these paths, so invalid members are dropped and the
                  		// list may come back empty.
                  		aresult = getUserListByAddition(prAddition, true);
                  	}else{
                  		  // When the source node is the one being processed and runs in
                  		  // competition mode, the current user alone is copied.
                  		  if (parentBpmActivity.getId().equals(context.getCurrentActivityId()) && parentBpmActivity.isCompetitionProcessMode()) {
                                aresult = getUserListByAddition(context.getCurrentUserId(), true);//获取本节点的人员
                             }else if(Strings.isNotBlank(prAddition) && !"null".equals(prAddition.trim()) && !"undefined".equals(prAddition.trim())){
	                      		 aresult = getUserListByAddition(prAddition, true);
	                      	  }else{
                  		    	  //未选人的节点不取预先保存的拷贝人员
                  		    	  if(!context.getAllNotSelectNodes().contains(parentBpmActivity.getId())){
                  		    		  
                  		    		  // Nodes listed as not selected skip the saved copy people;
                  		    		  // otherwise the array stored for the source node in the
                  		    		  // context's copyNodePeopleMap is used when present.
                  		    		  if (context.getCopyNodePeopleMap().get(parentBpmActivity.getId()) != null){
                  		    			String[] addition = (String[]) context.getCopyNodePeopleMap().get(parentBpmActivity.getId());
                                        aresult = getUserListByAddition(addition, true);
                      			  	  	}else{
                      			  	  			aresult = getUserListFromOrgModule(context, activity, actor, false);
                      			  	  	}
                      			  	 }else{
                      			  	 	aresult = getUserListFromOrgModule(context, activity, actor, false);
                      			  	}
	                      	  }
                  	}
                  }else{
                  		aresult = getUserListFromOrgModule(context, activity, actor, false);
                  	}    
                  }else{
                      // Precedence: "Sender" gives the start user, then a backed-up user id, then
                      // the party id itself; each is parsed as a long, so a non-numeric id throws
                      // to the caller.
                      V3xOrgMember member = null;
                      if(partyId2.equals("Sender")){
                          member = orgManager.getMemberById(Long.parseLong(context.getStartUserId()));
                      }else if(Strings.isNotBlank(oldUserId)){
                      	member = orgManager.getMemberById(Long.parseLong(oldUserId));
                      }else{
                          member = orgManager.getMemberById(Long.parseLong(partyId2));
                      }
                      // The member is added only when not deleted and either its state is 2 or it
                      // is assigned; the enabled flag leads to the same add either way.
                      if(member != null && !member.getIsDeleted())
                          if(member.getState().intValue() == 2)
                              aresult.add(member);
                          else
                          if(member.getIsAssigned())
                              if(!member.getEnabled())
                                  aresult.add(member);
                              else
                                  aresult.add(member);
                  }
	        }
	        return aresult;
     }
		
		/**
		 * Core dispatcher for one actor. With isGoCopayLogic and a usable copyFrom and copyNumber
		 * (non-blank and neither "null" nor "undefined"), the copy-node matcher decides, falling
		 * back to the addition only when it finds nobody. Otherwise the party type picks a
		 * matcher, and the node's process mode then decides whether the saved addition overrides
		 * that match.
		 */
		private List<V3xOrgMember> getUserListFromOrgModule(WorkflowBpmContext context, BPMHumenActivity activity, BPMActor actor, boolean isGoCopayLogic)
        throws Exception
{
    // Stays null for an unknown party type or an unmatched "user" id, so null is a possible return
    // value.
    List<V3xOrgMember> result = null;
    BPMParticipant party = actor.getParty();
    String partyTypeId = party.getType().id;
    String partyId = party.getId();
    String addition = Utils.getNodeAdditionFromContext(context, activity.getId(), party, "addition");
    String copyFrom = activity.getCopyFrom();
    String copyNumber = activity.getCopyNumber();
    if(isGoCopayLogic && Strings.isNotBlank(copyFrom) && Strings.isNotBlank(copyNumber) && !"null".equals(copyFrom) && !"null".equals(copyNumber) && !"undefined".equals(copyFrom) && !"undefined".equals(copyNumber)){
   	 	// getUserListFromCopyNode calls back here with isGoCopayLogic false, so the copy branch is
   	 	// not re-entered.
   	 	result = getUserListFromCopyNode(context,copyFrom,activity,actor);
   	 	if(result == null || result.size() <= 0){
   	 		if(addition != null && !"".equals(addition.trim())){
   	 			return getUserListByAddition(addition, false);
   	 		}
   	 	}
   	 	// May be null or empty when neither the copy nor the addition yields anyone.
   	 	return result;
    }else{
    	 // A manager registered for the party type takes precedence over every built-in type
    	 // below, including Department.
    	 WorkFlowAppExtendManager matchOrgMemberManager = WorkFlowAppExtendInvokeManager.getAppManager(partyTypeId);
         if(matchOrgMemberManager != null) {
        	 result = matchOrgMemberManager.findMatchedOrgMembers(partyId, context.getFormData());
         }else if("Department".equals(partyTypeId)) {
             // includeChild is passed inverted, as in every getMembersByDepartment call in this
             // class that uses the party's flag.
             result = orgManager.getMembersByDepartment(Long.parseLong(partyId), !party.isIncludeChild());
         }
         else if(partyTypeId.equals("Role") || partyTypeId.equals("Node"))
         	result = this.getUserListNode(context, activity, actor);
         else
         if(partyTypeId.equals("Post"))
          	result = getUserListPost(context, activity, actor);       
         else if("FormField".equals(partyTypeId)) {
       	  // DataUtil.addFormDataDisplayName runs on the context only when form data is non-blank,
       	  // and before the form-field match reads it.
       	  boolean isFromForm = Strings.isNotBlank(context.getFormData());
         	if(isFromForm){
         		DataUtil.addFormDataDisplayName(context);
         	}
         	result = this.getUserListFormField(context, activity, actor);
          }else
          if(partyTypeId.equals("user") || partyTypeId.equals("Account") || partyTypeId.equals("Level") || partyTypeId.equals("Member") || partyTypeId.equals("Team") || partyTypeId.equals("Department_Post") || partyTypeId.equals("Department_Role")){
            // Types other than "user" are looked up generically by type and id; a "user" party
            // needs a numeric id and yields at most one member, otherwise result stays null.
            if(!partyTypeId.equals("user")){
            	result = orgManager.getMembersByType(partyTypeId, partyId);
            }else{
                if(Utils.isLong(partyId)){
                    V3xOrgMember member = orgManager.getMemberById(Long.parseLong(partyId));
                    if(member != null){
                        result = new UniqueList<V3xOrgMember>();
                        result.add(member);
                    }
                }
            }
          }
          // A unique match always wins, whatever the process mode or addition.
          if(result != null && result.size() == 1)
         	return result;
          // When finding users for a replacement node, the raw match is returned without
          // consulting the addition.
          if(context.isFindReplaceNodeUser())
          	return result;
          // Multiple mode: a non-blank addition replaces the match entirely. Example: a Department
          // match of five members with addition "11,12" returns members 11 and 12 if valid, or
          // both anyway if neither is valid.
          if(activity.isMultipleProcessMode()) {//多人处理
              if(addition != null && !"".equals(addition.trim())){
              	return getUserListByAddition(addition, false);
              }   
          }else if(activity.isSingleProcessMode()){//单人处理，匹配结果不唯一时取addition的值
		  	 // result can no longer hold exactly one member here, so in effect a non-blank
		  	 // addition decides.
		  	 if( (result == null || (result != null && result.size() != 1) ) && (addition != null && !"".equals(addition.trim()))){
		         return getUserListByAddition(addition, false);
         	}
          }else{//抢办或会签
              // Other modes keep a non-empty match and use the addition only when the match is
              // null or empty.
              if(result != null && result.size() > 0)
              	return result;
              else
              if(addition != null && !"".equals(addition.trim())){
              	 return getUserListByAddition(addition, false);
              }
          }
          return result;

    }
    	
}
		
		
	
		
        /**
         * Turns a comma-separated id list into members. Each id is trimmed and parsed; a parse or
         * lookup failure is logged and that id skipped, and unknown ids are ignored. Valid members
         * are returned when there is at least one; otherwise isValid true gives an empty list and
         * isValid false gives every member found, invalid ones included. Example: "7, 9" with 7
         * invalid and 9 valid gives [9]; if 9 did not exist, isValid false gives [7]. Never
         * returns null.
         */
        private List<V3xOrgMember> getUserListByAddition(String addition, boolean isValid)
    {
        List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
        List<V3xOrgMember> resultAll = new ArrayList<V3xOrgMember>();
        if(addition != null && !"".equals(addition.trim()))
        {
            // An empty piece, such as the middle of "7,,9", fails new Long("") and is skipped
            // through the catch.
            String additionList[] = addition.split(",");
            String ids[] = additionList;
            int count = ids.length;
            for(int i = 0; i < count; i++)
            {
                String subAddition = ids[i];
                String memberId = subAddition.trim();
                try
                {
                    V3xOrgMember user = orgManager.getMemberById(new Long(memberId));
                    if(user != null)
                    {
                        if(user.isValid())
                            result.add(user);
                        resultAll.add(user);
                    }
                }
                catch(Exception e)
                {
                	log.warn("", e);
                }
            }

            if(result.size() > 0)
                return result;
            if(isValid)
                result = result;
            else
                result = resultAll;
            return result;
        } else
        {
            return result;
        }
    }

    /**
     * Same rules as the string overload, for ids already split; a null array gives an empty list.
     */
    private List<V3xOrgMember> getUserListByAddition(String additionList[], boolean isValid){
    	 List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
         List<V3xOrgMember> resultAll = new ArrayList<V3xOrgMember>();
         if(additionList != null){
	         String ids[] = additionList;
	         int count = ids.length;
         
         	for(int i = 0; i < count; i++){
        		String subAddition = ids[i];
                String memberId = subAddition.trim();
	             try
	             {
	                 V3xOrgMember user = orgManager.getMemberById(new Long(memberId));
	                 if(user != null){
	                     if(user.isValid())
	                         result.add(user);
	                     resultAll.add(user);
	                 }
	             }
	             catch(Exception e)
	             {
	             	log.warn("", e);
	             }
         	}
         }
         if(result.size() > 0){
         	return result;
         }
         if(isValid){
         	return result;
         }else{
         	return resultAll;
         }
    }
	
	

		/**
		 * Matches a "Role" or "Node" party relative to someone: the sender, the current handler,
		 * or the handler of a previous node. The party id is a prefix followed by a role name;
		 * "NodeUserSuperDeptDepManager", for example, gives role "DepManager" looked up in the
		 * parent departments of the previous handler's post departments. The prefix fixes
		 * preNodeType and preNodeId (a member or a department), the role, the account scope and
		 * the flags the later branches read. Any Throwable is logged and whatever members holds at
		 * that moment is returned, so callers must expect null.
		 */
		private List<V3xOrgMember> getUserListNode(WorkflowBpmContext context, BPMHumenActivity activity, BPMActor actor)
      	throws Exception{
	        List<V3xOrgMember> members = null;
	        String sender = context.getStartUserId();
	        BPMParticipant party = actor.getParty();
	        String partyId = party.getId();
	        String partyTypeId = party.getType().id;
	        // Stays null where no prefix sets it, and getMemberPosts then receives null as the
	        // account.
	        Long accountId = null;
	        try
	        {
	            // The exact id "Sender" returns the start user alone when not deleted and either
	            // in state 2 or assigned, and null otherwise.
	            if(partyId.equals("Sender")){//发起者
	            	V3xOrgMember member = orgManager.getMemberById(Long.parseLong(sender));
	                if(member != null && !member.getIsDeleted()){
	                    if(member.getState().intValue() == 2){
	                    	members = new ArrayList<V3xOrgMember>(1);
	                        members.add(member);
	                        return members;
	                    }if(member.getIsAssigned()){
	                    	if(!member.getEnabled()){
	                    		members = new ArrayList<V3xOrgMember>(1);
	                            members.add(member);
	                            return members;
	                    	}
	                    	else{
	                    		members = new ArrayList<V3xOrgMember>(1);
	                            members.add(member);
	                            return members;
	                    	}
                    	}
                    }
                    return members;
               }
	            
	            String preNodeType = null;
	            String preNodeId = null;
	            String role = null;
	            boolean isNodeUser = false;
	            boolean isSender = false;
	            boolean isManagerDep = false;
	            boolean isAdminDep = false;
	            // Order matters because startsWith also matches shorter prefixes:
	            // "CurrentNodeSuperDept" is tested before "CurrentNode", the three longer "Sender"
	            // forms before "Sender", and the three longer "NodeUser" forms before "NodeUser".
	            if(partyId.startsWith("CurrentNodeSuperDept")){
	            	//处理人
	            	preNodeType = "Member";
	            	preNodeId = context.getCurrentUserId(); 
	            	role = partyId.substring("CurrentNodeSuperDept".length());
	            	// Current-handler prefixes scope to the current account and sender prefixes to
	            	// the start account; "NodeUser" and "NodeUserSuperDept" leave accountId null.
	            	accountId = Long.parseLong(context.getCurrentAccountId());
	           	 	isSender = false;
	           		isNodeUser = true;
	            }else if(partyId.startsWith("CurrentNode")){
	            	//处理人
	                preNodeType = "Member";
	                preNodeId = context.getCurrentUserId();
	                role = partyId.substring("CurrentNode".length());
	                accountId = Long.parseLong(context.getCurrentAccountId());
	                isSender = false;
	           		isNodeUser = true;
	            }
	            else if(partyId.startsWith("SenderSuperDept")){
	                //发起者
	                preNodeType = "Member";
	                preNodeId = sender;
	                role = partyId.substring("SenderSuperDept".length());
	                accountId = Long.parseLong(context.getStartAccountId());
	                isSender = true;
	                isNodeUser = false;
	            }
	            else if(partyId.startsWith("NodeUserSuperDept")){
	                //处理人
	            	String[] preNodeMessage = getPreNodeTypeAndId(context, activity, actor);
	            	if(preNodeMessage == null || preNodeMessage.length < 2){
	                    return new ArrayList<V3xOrgMember>(0);
	                }
	                preNodeType = preNodeMessage[0];
	                preNodeId = preNodeMessage[1];
	                role = partyId.substring("NodeUserSuperDept".length());
	                isSender = false;
	                isNodeUser = true;
	            }
	            else if(partyId.startsWith("SenderManageDep")){
	            	//发起人部门管理员
	                isSender = true;
	                isNodeUser = false;
	                isManagerDep = true;
	                isAdminDep = false;
	                preNodeType = "Member";
	                preNodeId = sender;
	                // "SenderManageDep", "SenderLeaderDep" and "SenderSuperDept" all have 15
	                // characters, so cutting at the length of "SenderSuperDept" leaves the role
	                // text after either prefix.
	                role = partyId.substring("SenderSuperDept".length());
	                accountId = Long.parseLong(context.getStartAccountId());
	            }
	            else if(partyId.startsWith("SenderLeaderDep")){
	            	//发起人部门负责人
	                isSender = true;
	                isNodeUser = false;
	                isManagerDep = false;
	                isAdminDep = true;
	                preNodeType = "Member";
	                preNodeId = sender;
	                role = partyId.substring("SenderSuperDept".length());
	                accountId = Long.parseLong(context.getStartAccountId());
	            }
	            else if(partyId.startsWith("NodeUserManageDep")){
	            	//处理人部门管理员
	                isSender = false;
	                isNodeUser = true;
	                isManagerDep = true;
	                isAdminDep = false;
	                // flag true makes getPreNodeTypeAndId resolve the previous node to a member
	                // rather than a department.
	                String[] preNodeMessage = getPreNodeTypeAndId(context, activity, actor, true);
	            	if(preNodeMessage == null || preNodeMessage.length < 2){
	                    return new ArrayList<V3xOrgMember>(0);
	                }
	                preNodeType = preNodeMessage[0];
	                preNodeId = preNodeMessage[1];
	                role = partyId.substring("NodeUserManageDep".length());
	                //处理人部门管理员在部门管理员时，按照可跨单位来处理
	                accountId = null;
	            }
	            else if(partyId.startsWith("NodeUserLeaderDep")){
	            	//处理人部门负责人
	                isSender = false;
	                isNodeUser = true;
	                isManagerDep = false;
	                isAdminDep = true;
	                String[] preNodeMessage = getPreNodeTypeAndId(context, activity, actor, true);
	            	if(preNodeMessage == null || preNodeMessage.length < 2){
	                    return new ArrayList<V3xOrgMember>(0);
	                }
	                preNodeType = preNodeMessage[0];
	                preNodeId = preNodeMessage[1];
	                role = partyId.substring("NodeUserLeaderDep".length());
	              //处理人部门负责人在部门管理员时，按照可跨单位来处理
	                accountId = null;
	            }
	            else if(partyId.startsWith("Sender")){
	            	//发起者
	                preNodeType = "Member";
	                preNodeId = sender;
	                role = partyId.substring("Sender".length());
	                accountId = Long.parseLong(context.getStartAccountId());
	                isSender = true;
	                isNodeUser = false;
	            }
	            else if(partyId.startsWith("NodeUser")){
	                //处理人
	            	String[] preNodeMessage = getPreNodeTypeAndId(context,activity,actor);
	            	if(preNodeMessage == null || preNodeMessage.length < 2){
	                    return new ArrayList<V3xOrgMember>(0);
	                }
	                preNodeType = preNodeMessage[0];
	                preNodeId = preNodeMessage[1];
	                role = partyId.substring("NodeUser".length());
	                isSender = false;
	                isNodeUser = true;
	            }else if("Role".equals(partyTypeId)){
	            	//客户新增角色
	            	members = orgManager.getMembersByType(partyTypeId, partyId);
	            	return members;
	            }
	            
	            //自定义角色
	            WorkflowCustomRoleManager customRole = WorkflowCustomRoleInvokeManager.getManagerByRoleName(role);
	            if(customRole != null){
	            	
	            	 BPMRentedexPolicy policy = activity.getRentedexPolicy();
		            String rup = policy.getRup();
		            boolean up = false;
		            // up is true when the policy's rup is null, blank, "1", "-1", "null" or
		            // "undefined"; getMembersByDepartmentRole applies the same test.
		            if(rup == null || "1".equals(rup) || "-1".equals(rup) || "null".equals(rup) || "undefined".equals(rup) || "".equals(rup.trim()))
		            	up = true;
	            	// Form data and the application object are passed under fixed keys for the
	            	// custom role to read.
	            	Map<String, Object> data = new HashMap<String, Object>();
	                data.put("CustomRoleFormData", context.getFormData());
	                data.put("CustomRoleOfficeData", context.getAppObject());
	                members=customRole.getMatcherMember(preNodeId, preNodeType, accountId, up, context.getStartAccountId(), sender, context.getCurrentUserId(), data);	
	                
	                return members;
	            }
	            else if((isSender || isNodeUser) && (isManagerDep || isAdminDep)){
	            	//部门的 部门管理员 或 负责人  
	            	List<V3xOrgDepartment> lastNodeDeps = null;
	            	Long currentOrLastNodeId = null;
	            	try{
	            		// A non-numeric preNodeId ends the match with null.
	            		currentOrLastNodeId = Long.parseLong(preNodeId);
	            	}
	            	catch(Exception e){
	            		log.warn("", e);
	            		return null;
	            	}
	            	//1.找部门(发起人/处理人)
	            	if(isManagerDep){
	            		//查询部门的部门管理员
	            		lastNodeDeps = new UniqueList<V3xOrgDepartment>();
	            		// For the sender only accountId is searched; a node user is searched in
	            		// every account returned by concurrentAccount, and the per-account results
	            		// are merged.
	            		if(isSender){
	            			List<V3xOrgDepartment> temp = orgManager.getDeptsByManager(currentOrLastNodeId, accountId);
		            		if(temp != null && !temp.isEmpty()){
		            			lastNodeDeps.addAll(temp);
		            		}
	            		}
	            		else{
	            			List<V3xOrgAccount> conAccounts = orgManager.concurrentAccount(currentOrLastNodeId);
	                		if(conAccounts != null && !conAccounts.isEmpty()){
	                			//遍历查询每个单位下相应的部门管理员,并合并指定单位的部门管理员，后续代码均取并集，故可不考虑单位
	                			for(V3xOrgAccount acc : conAccounts){
	                				List<V3xOrgDepartment> temp = orgManager.getDeptsByManager(currentOrLastNodeId, acc.getId());
	                        		if(temp != null && !temp.isEmpty()){
	                        			lastNodeDeps.addAll(temp);
	                        		}
	                			}                			
	                		}
	            		}
	            		
	            	}
	            	else{
	            		lastNodeDeps = new UniqueList<V3xOrgDepartment>();
	            		//查询部门的负责人
	            		if(isSender){
	            			List<V3xOrgDepartment> temp = orgManager.getDeptsByDeptLeader(currentOrLastNodeId, accountId);
		            		if(temp != null && !temp.isEmpty()){
		            			lastNodeDeps.addAll(temp);
		            		}
	            		}
	            		else{
	            			List<V3xOrgAccount> conAccounts = orgManager.concurrentAccount(currentOrLastNodeId);
                    		if(conAccounts != null && !conAccounts.isEmpty()){
                    			//遍历查询每个单位下相应的部门负责人,并合并指定单位的部门负责人，后续代码均取并集，故可不考虑单位
                    			for(V3xOrgAccount acc : conAccounts){
                    				List<V3xOrgDepartment> temp = orgManager.getDeptsByDeptLeader(currentOrLastNodeId, acc.getId());
                            		if(temp != null && !temp.isEmpty()){
                            			lastNodeDeps.addAll(temp);
                            		}
                    			}
                    		}
	            		}
	            		
	            	}
	            	//2.根据部门找人员（发起人/处理人）
	            	if(lastNodeDeps != null && !lastNodeDeps.isEmpty()){
	            		// "DeptMember" means every member of each department; other roles use the
	            		// plain role lookup without the rup test.
	            		boolean isDepMember = "DeptMember".equals(role);
	            		boolean includeChild = party.isIncludeChild();
	            		members = new UniqueList<V3xOrgMember>();
	            		for(V3xOrgDepartment dep : lastNodeDeps){
		            		Long depId = dep.getId();
		            		if(isDepMember){
		        				if("Department".equals(preNodeType)){
				                	List<V3xOrgMember> temp = orgManager.getMembersByDepartment(depId, !includeChild);
				                	if(temp != null){
				                		members.addAll(temp);
				                	}
		                    	}
				                else{
				                    // An external member makes the whole match null, even if
				                    // earlier departments already added members.
				                    boolean isExternal = isExternalMember(preNodeId);
				                    if(isExternal)
				                        return null;
				                    List<V3xOrgMember> temp = orgManager.getMembersByDepartment(depId, !includeChild);
				                	if(temp != null){
				                		members.addAll(temp);
				                	}
		                    	}
		        			}else{
		        				if("Department".equals(preNodeType)){
				                	List<V3xOrgMember> temp = this.getMembersByDepartmentRoleForManagerAndAdminDep(depId, role, activity);
				                	if(temp != null){
				                		members.addAll(temp);
				                	}
		                    	}
				                else{
				                    boolean isExternal = isExternalMember(preNodeId);
				                    if(isExternal)
				                        return null;
				                    List<V3xOrgMember> temp = this.getMembersByDepartmentRoleForManagerAndAdminDep(depId, role, activity);
				                	if(temp != null){
				                		members.addAll(temp);
				                	}
		                    	}
		        			}
	            		}
	            		return members;
	            	}
	            	else{
	            		// No departments found: members is still null here.
	            		return members;
	            	}
                    
                }
	            else if(partyId.indexOf("SuperDept") != -1){
	                if("DeptMember".equals(role)){
	                	boolean includeChild = party.isIncludeChild();
	                	if("Department".equals(preNodeType)){
		                    V3xOrgDepartment superDept = orgManager.getParentDepartment(Long.parseLong(preNodeId));
		                    if(superDept != null)
		                    	members = orgManager.getMembersByDepartment(superDept.getId(), !includeChild);
	                    }
	                    else{
	                        boolean isExternal = isExternalMember(preNodeId);
	                        if(isExternal)
	                            return null;
	                        members = new UniqueList<V3xOrgMember>();
	                        List<MemberPost> memberPosts = orgManager.getMemberPosts(accountId, Long.parseLong(preNodeId));
	                        for(MemberPost memberPost : memberPosts){
	                            V3xOrgDepartment superDept = orgManager.getParentDepartment(memberPost.getDepId());
	                            if(superDept != null){
	                            	List<V3xOrgMember> temp = orgManager.getMembersByDepartment(superDept.getId(), !includeChild);
	                        		members.addAll(temp);
	                            }
	                        }
	                    }
	                    return members;
	                }
	            	if("Department".equals(preNodeType)){
	                    V3xOrgDepartment superDept = orgManager.getParentDepartment(Long.parseLong(preNodeId));
	                    if(superDept != null)
	                    	members = getMembersByDepartmentRole(superDept.getId(), role, activity);
                    }
                    else{
                        boolean isExternal = isExternalMember(preNodeId);
                        if(isExternal)
                            return null;
                        members = new UniqueList<V3xOrgMember>();
                        List<MemberPost> memberPosts = orgManager.getMemberPosts(accountId, Long.parseLong(preNodeId));
                        for(MemberPost memberPost : memberPosts){
                            V3xOrgDepartment superDept = orgManager.getParentDepartment(memberPost.getDepId());
                            if(superDept != null)
                            {
                                List<V3xOrgMember> temp = getMembersByDepartmentRole(superDept.getId(), role, activity);
                                members.addAll(temp);
                            }
                        }
                    }
	                return members;
	            }
	            else
	            if("SuperManager".equals(role)){
	                
	            	if("Department".equals(preNodeType)){
	                    V3xOrgDepartment superDept = orgManager.getParentDepartment(Long.parseLong(preNodeId));
	                    if(superDept != null)
	                        members = getMembersByDepartmentRole(superDept.getId(), OrgConstants.Role_NAME.DepManager.name(), activity);
	                }
	                else{
	                    boolean isExternal = isExternalMember(preNodeId);
	                    if(isExternal)
	                        return null;
	                    members = new UniqueList<V3xOrgMember>();
	                    List<MemberPost> memberPosts = orgManager.getMemberPosts(accountId, Long.parseLong(preNodeId));
	                    for(MemberPost memberPost : memberPosts){
	                        V3xOrgDepartment superDept = orgManager.getParentDepartment(memberPost.getDepId());
	                        if(superDept != null){
	                            List<V3xOrgMember> temp = getMembersByDepartmentRole(superDept.getId(), OrgConstants.Role_NAME.DepManager.name(), activity);
	                            members.addAll(temp);
	                        }
	                    }
	                }
	                return members;
	            }
	            else
	            if("DeptMember".equals(role)){
	            	boolean includeChild = party.isIncludeChild();
	            	if("Department".equals(preNodeType)){
	                    members = orgManager.getMembersByDepartment(Long.parseLong(preNodeId), !includeChild);
	                }
	                else{
	                    boolean isExternal = isExternalMember(preNodeId);
	                    if(isExternal)
	                        return null;
	                    members = new UniqueList<V3xOrgMember>();
	                    List<MemberPost> memberPosts = orgManager.getMemberPosts(accountId, Long.parseLong(preNodeId));
	                    for(MemberPost memberPost : memberPosts){
	                        List<V3xOrgMember> temp = orgManager.getMembersByDepartment(memberPost.getDepId(), !includeChild);
	                        members.addAll(temp);
	                    }
	                }
	                return members;
	            }
	            
	            //得到默认值
	            if("Department".equals(preNodeType) ){
	            	members = getMembersByDepartmentRole(Long.parseLong(preNodeId), role, activity);
	            }else{
	                boolean isExternal = isExternalMember(preNodeId);
	                if(isExternal){
	                    return null;
	                }else{
	                	Long memberId = Long.parseLong(preNodeId);
	                	members = new UniqueList<V3xOrgMember>();
	                	List<MemberPost> memberPosts = orgManager.getMemberPosts(accountId, memberId);
	                	for(MemberPost memberPost : memberPosts){
	                		List<V3xOrgMember> temp = getMembersByDepartmentRole(memberPost.getDepId(), role, activity);
	                		members.addAll(temp);
	                	}
	                }
	            }
	           
	        }catch(Throwable e){
	            log.error("人员匹配时，数据转换出现异常！", e);
	        }
	        return members;
    }
	 	/**
	 	 * Looks up role holders in a department without reading the node's policy.
	 	 */
	 	private List<V3xOrgMember> getMembersByDepartmentRoleForManagerAndAdminDep(long departmentId, String role, BPMAbstractNode node)
        		throws BusinessException{
	        List<V3xOrgMember> members = orgManager.getMembersByDepartmentRole(departmentId, role);
	        return members;
	 	}
	    /**
	     * Role holders in a department, using the Of-Up lookup when the node policy's rup passes
	     * the same test as in getUserListNode, and the plain lookup otherwise.
	     */
	    private List<V3xOrgMember> getMembersByDepartmentRole(long departmentId, String role, BPMAbstractNode node)
	            throws BusinessException
    	{
        List<V3xOrgMember> members = null;
        BPMRentedexPolicy policy = node.getRentedexPolicy();
        String rup = policy.getRup();
        if(rup == null || "1".equals(rup) || "-1".equals(rup) || "null".equals(rup) || "undefined".equals(rup) || "".equals(rup.trim()))
            members = orgManager.getMembersByDepartmentRoleOfUp(departmentId, role);
        else
            members = orgManager.getMembersByDepartmentRole(departmentId, role);
        return members;
    	}

	    /**
	     * True only for an existing member whose getIsInternal is false; a blank id, an unknown id
	     * or a failed lookup all give false.
	     */
	    private boolean isExternalMember(String memberId)
	    {
	        if(Strings.isNotBlank(memberId))
	            try
	            {
	                V3xOrgMember m = orgManager.getMemberById(Long.parseLong(memberId));
	                if(m == null)
	                    return false;
	                else
	                    return !m.getIsInternal();
	            }
	            catch(Throwable e)
	            {
	            	log.warn("", e);
	            }
	        return false;
	    }
	    
	
	
	/**
	 * Matches a "Post" party. The policy's matchScope picks where the post is searched, relative
	 * to the start user and start account in the context; a scope outside "1" to "5", including
	 * null, falls back to a generic type-and-id lookup. Failures during the match are rethrown as
	 * BPMException, while a failure reading the policy is only logged and keeps the defaults.
	 */
	private List<V3xOrgMember> getUserListPost(WorkflowBpmContext context, BPMHumenActivity activity, BPMActor actor)
    throws BPMException{
        List<V3xOrgMember> members = null;
        String sender = context.getStartUserId();
        BPMParticipant party = actor.getParty();
        String partyId = party.getId();
        String partyTypeId = party.getType().id;
        // The map may be null, which useValueOfFormField treats as no usable value.
        Map<String, Object> formFiledValueMap = (Map<String, Object>)context.getBusinessData().get("CTP_FORM_DATA");
        String formFieldName = "";
        // The default "1" survives only if reading the policy throws before getMatchScope returns.
        String matchScope = "1";
        try
        {
            matchScope = activity.getRentedexPolicy().getMatchScope();
            formFieldName = activity.getRentedexPolicy().getFormField();
        }
        catch(Exception e)
        {
        	log.error("岗位匹配中获取匹配范围和表单域名发生异常！", e);
        }
        //未能从表单域上指定的域中取到值
        if("4".equals(matchScope) && !useValueOfFormField(formFiledValueMap, formFieldName))
        {
            return members;
        }
        try{
            if("1".equals(matchScope))
            {//单位内全部岗位不包含内部岗位
                members = orgManager.getMembersByPost(Long.parseLong(partyId), Long.parseLong(context.getStartAccountId()));
            }
            else
            if("2".equals(matchScope))
            {//单位内部岗位，只找发起者当前单位的内部岗位
                members = orgManager.getMembersByPost4Access(Long.parseLong(partyId), Long.parseLong(context.getStartAccountId()));
            }
            else
            if("3".equals(matchScope))
            {//所在部门下的指定岗位
                BPMRentedexPolicy policy = activity.getRentedexPolicy();
                String pup = policy.getPup();
                // The Of-Up lookup runs when pup is null, blank, "1", "-1" or "null"; otherwise
                // the sender's departments are searched for the post with the Down lookup. An
                // invalid or unknown post, or no departments, leaves members null.
                if(pup == null || "1".equals(pup) || "null".equals(pup) || "-1".equals(pup) || "".equals(pup.trim()))
                {
                    members = orgManager.getMembersByMemberPostOfUp(Long.parseLong(sender), Long.parseLong(partyId), Long.parseLong(context.getStartAccountId()));
                } else
                {
                    V3xOrgPost post = orgManager.getPostById(Long.parseLong(partyId));
                    if(post != null && post.isValid()){
                    	List<V3xOrgDepartment> workDepts = orgManager.getDepartmentsByUser(Long.parseLong(sender));
                    	if(workDepts != null){
                    		members = new UniqueList<V3xOrgMember>();
	                    	for(V3xOrgDepartment department : workDepts){
	                    		// Departments the sender holds in accounts other than the start
	                    		// account are skipped.
	                    		if(department.getOrgAccountId().longValue() == Long.parseLong(context.getStartAccountId())){
	                    			members.addAll(orgManager.getMembersByDepartmentPostOfDown(department.getId().longValue(), post.getId().longValue()));
	                    		}
	                    	}
	                    	return members;
                    	}
                    }
                }
            }
            else if ("4".equals(matchScope) && useValueOfFormField(formFiledValueMap, formFieldName))
            {//表单域指定的单位或部门
            	String entityIdStrings = String.valueOf(formFiledValueMap.get(formFieldName));
                if(entityIdStrings != null && entityIdStrings.length() > 0)
                {
                    // Each value may carry a prefix before the first dot, which is cut off, so
                    // "x.123" becomes "123"; results from all listed units are merged.
                    String idArray[] = entityIdStrings.split(",");
                    if(idArray != null && idArray.length > 0)
                    {
                        members = new UniqueList<V3xOrgMember>();
                        String ids[] = idArray;
                        int count = ids.length;
                        for(int i = 0; i < count; i++)
                        {
                            String entityIdString = ids[i];
                            int dotIndex = entityIdString.indexOf(".");
                            if(dotIndex > -1)
                                entityIdString = entityIdString.substring(dotIndex + 1);
                            List<V3xOrgMember> tempMembers = getMembersByFormFileValue(partyId, entityIdString, actor.getParty().isIncludeChild());
                            if(tempMembers != null && tempMembers.size() > 0)
                            {
                                members.addAll(tempMembers);
                            }
                        }

                        return members;
                    }
                }
            }else if("5".equals(matchScope)){//上级单位的岗位
            	V3xOrgAccount account = orgManager.getAccountById(Long.parseLong(context.getStartAccountId()));
            	if(account != null){
            		List<V3xOrgAccount> accessAccounts = orgManager.accessableAccountsByUnitId(Long.parseLong(context.getStartAccountId()));
            		for(V3xOrgAccount v3xOrgAccount : accessAccounts){
                		// Only the start account's superior is used, and only when it is among the
                		// accounts reachable from the start account and is not a group; an unknown
                		// start account leaves members null.
                		if(!v3xOrgAccount.isGroup() && v3xOrgAccount.getId().equals(account.getSuperior())){
                			members = orgManager.getMembersByPost(Long.parseLong(partyId), account.getSuperior());
                	    	}
                	}
            	}
            } else{
                members = orgManager.getMembersByType(partyTypeId, partyId);
            }
        }catch(Throwable e){
        	log.debug("岗位匹配中的表单控件匹配抛出异常！", e);
        	throw new BPMException(e);
        }
        return members;
    }
	
	 /**
	  * Resolves a "FormField" party from the form values stored under "CTP_FORM_DATA". The match
	  * string comes from the party of the activity's first actor; without form data the result is
	  * null.
	  */
	 public List<V3xOrgMember> getUserListFormField(WorkflowBpmContext context, BPMHumenActivity activity, BPMActor actor)
     throws BPMException
      {
        List<V3xOrgMember> members = null;
        Map<String, Object> formFiledValueMap = (Map<String, Object>)context.getBusinessData().get("CTP_FORM_DATA");
        if(formFiledValueMap != null){
        	List<BPMActor> actors = activity.getActorList();
        	BPMActor actor1 = actors.get(0);
        	String partyId = actor1.getParty().getId();
        	members = getMemberListFormField(partyId,formFiledValueMap);
        }
        return members;
      }
	 /**
	  * Same match as getMemberListFormField, converted to workflow User objects.
	  */
	 @Override
	 public List<User> getUserListFormField(String matchMesssage, Map<String, Object> formFiledValueMap)
	 {
	     List<V3xOrgMember> members = getMemberListFormField(matchMesssage, formFiledValueMap);
	     return UserUtil.v3xOrgMemberToWorkflowUser(members, false, true);
	 }
	 
	 
	 /**
	  * Accepts "Department|flag|id", where a trimmed flag of "true" passes true to
	  * getMembersByDepartment and anything else false; "Department|true|123" calls it with 123 and
	  * true. Any other text goes whole to getMembersByTypeAndIds, and only valid members are kept.
	  * A non-numeric id or an org failure is logged and a null list is handed to the converter.
	  */
	 @Override
	 public List<User> getUserListByTypeAndId(String typeAndIds){
		    // The regex "[|]" splits on a literal pipe, which unescaped would mean alternation.
		    String values[] = typeAndIds.split("[|]");
	        List<V3xOrgMember> members = null;
	        try
	        {
	        	if(values != null && values.length == 3 && values[0].equals("Department"))
	            {
	        		if("true".equals(values[1].trim())){
	        			members = orgManager.getMembersByDepartment(Long.parseLong(values[2]), true);
	        		}else{
	        			members = orgManager.getMembersByDepartment(Long.parseLong(values[2]), false);
	        		}
	            }else{
	            	Set<V3xOrgMember> ms = orgManager.getMembersByTypeAndIds(typeAndIds);
	            	if(ms != null && ms.size() > 0){
		            	members = new ArrayList<V3xOrgMember>();
		            	if(ms != null && !ms.isEmpty()){
		            		for(V3xOrgMember m : ms){
		            			if(m != null && m.isValid()){
		            				members.add(m);
		            			}
		            		}
		            	}
	                }
	            }
	        }
	        catch(NumberFormatException e)
	        {
	            log.error((new StringBuilder()).append("人员匹配中，没有一个有效的Id：").append(typeAndIds).toString(), e);
	        }
	        catch(BusinessException e)
	        {
	            log.error("人员匹配出现异常，调用组织模型借口发生错误，getUserListByTypeAndId", e);
	        }
	        return UserUtil.v3xOrgMemberToWorkflowUser(members, false, true);
	 }
	
	/**
	 * The match message has one of three forms: "type@field#...#role", "type|field", or a bare
	 * field name, which means type Member. "Department@f1#a#DepManager" gives type "Department",
	 * field "f1" and role "DepManager"; with a single "#" no role is set. The field's value, a
	 * comma-separated string or a list, is split into ids matched by type and role. Returns null
	 * when the map is null or the field has no value, else a list of valid members, possibly
	 * empty.
	 */
	@Override
	public List<V3xOrgMember> getMemberListFormField(String matchMesssage, Map<String, Object> formFiledValueMap) {
		List<V3xOrgMember> members = null;
		if(formFiledValueMap != null)
        {
            int index = matchMesssage.indexOf("|");
            int firstIndex = matchMesssage.indexOf("@");
            int sencondIndex = matchMesssage.indexOf("#");
            int thirdIndex = matchMesssage.lastIndexOf("#");
            String role = null;
            String entityType = "Member";
            String fieldDisplayName = matchMesssage;
            // The "@" and "#" form is checked first, so a message containing both it and "|" is
            // parsed as that form.
            if(firstIndex > -1 && sencondIndex > -1)
            {
                entityType = matchMesssage.substring(0, firstIndex);
                fieldDisplayName = matchMesssage.substring(firstIndex + 1, sencondIndex);
                if(sencondIndex != thirdIndex)
                    role = matchMesssage.substring(thirdIndex + 1);
            } else
            if(index > -1)
            {
                entityType = matchMesssage.substring(0, index);
                fieldDisplayName = matchMesssage.substring(index + 1);
            }
            String entityIdStrings = null;
            List<String> slaveDataList = null;
            if(formFiledValueMap.get(fieldDisplayName) != null)
            {
            	Object obj = formFiledValueMap.get(fieldDisplayName);
            	// Values of any type other than String or List are ignored.
            	if (obj instanceof String)
                    entityIdStrings = (String)formFiledValueMap.get(fieldDisplayName);
            	else if (obj instanceof List) {
					slaveDataList = (List)formFiledValueMap.get(fieldDisplayName);
            	}
          
            }
            // List elements are joined with commas so both value shapes are split the same way.
            if (slaveDataList != null && !slaveDataList.isEmpty()) {
            	entityIdStrings = StringUtils.join(slaveDataList, ",");
            }
            
            if(entityIdStrings != null && entityIdStrings.length() > 0)
            {
                String idArray[] = entityIdStrings.split(",");
                if(idArray != null && idArray.length > 0)
                {
                    members = new UniqueList<V3xOrgMember>();
                    // Type names match case-insensitively, with the "multi" variants mapped to the
                    // same org entity type; other names pass unchanged to getMembersByType.
                    if("account".equalsIgnoreCase(entityType) || "multiaccount".equalsIgnoreCase(entityType))
                        entityType = OrgConstants.ORGENT_TYPE.Account.name();
                    else
                    if("member".equalsIgnoreCase(entityType) || "multimember".equalsIgnoreCase(entityType))
                        entityType = OrgConstants.ORGENT_TYPE.Member.name();
                    else
                    if("department".equalsIgnoreCase(entityType) || "multidepartment".equalsIgnoreCase(entityType))
                        entityType = OrgConstants.ORGENT_TYPE.Department.name();
                    String ids[] = idArray;
                    int count = ids.length;
                    for(int i = 0; i < count; i++)
                    {
                        String memberIdString = ids[i];
                        // A prefix up to the first dot is dropped, then anything that is not an
                        // optionally negative integer is logged and skipped.
                        int dotIndex = memberIdString.indexOf(".");
                        if(dotIndex > -1)
                            memberIdString = memberIdString.substring(dotIndex + 1);
                        if(!memberIdString.matches("-?\\d+"))
                        {
                        	log.warn((new StringBuilder()).append("memberIdString:=").append(memberIdString).toString());
                        } else
                        {
                            try
                            {
                                List<V3xOrgMember> tempList = null;
                                // For departments, no role or "DeptMember" gives all members;
                                // another role is first mapped to the department's role id through
                                // getRoleByOtherBenchmarkRole.
                                if("Department".equalsIgnoreCase(entityType))//部门默认获取所有
                                {
                                	if (Strings.isNotBlank(role)){
                                		if("DeptMember".equals(role)){
                                			tempList = orgManager.getMembersByDepartment(Long.parseLong(memberIdString), true);
                                		}else{
                                			String roleId = orgManager.getRoleByOtherBenchmarkRole(role, Long.parseLong(memberIdString));
                                			tempList = orgManager.getMembersByDepartmentRole(Long.parseLong(memberIdString), roleId);
                                		}
                                	}else{
                                		tempList = orgManager.getMembersByDepartment(Long.parseLong(memberIdString), true);
                                	}
                                }
                                else
                                {
                                	// With a role, the id must name a valid member: an internal
                                	// one is replaced by the members or role holders of their own
                                	// department, an external one is skipped, and an unknown or
                                	// invalid one adds nothing.
                                	if(Strings.isNotBlank(role)){//获取到某个成员（单个人，单个角色），故需要对不合格的人员做一下判断
                                		V3xOrgMember member = orgManager.getMemberById(Long.parseLong(memberIdString));
                                		if(member != null && member.isValid()){
                                			if(member.getIsInternal()){
                                				if("DeptMember".equals(role)){
                                					tempList = orgManager.getMembersByDepartment(member.getOrgDepartmentId(), true);
                                				}else{
                                					 String roleId = orgManager.getRoleByOtherBenchmarkRole(role, member.getOrgDepartmentId());
		                             				 tempList = orgManager.getMembersByDepartmentRole(member.getOrgDepartmentId(), roleId);
                                				}
                                			}else{
                                				continue;
                                			}
                                		}
                                	}else{
                                    	tempList = orgManager.getMembersByType(entityType, memberIdString);
                                	}
                                }
                                // Only valid members are added, whichever lookup produced them.
                                if(tempList != null && tempList.size() > 0)
                                {
                                	for(V3xOrgMember m : tempList){
                                		if(m != null && m.isValid()){
                                			 members.add(m);
                                		}
                                	}
                                    
                                }
                            }
                            catch(Exception e)
                            {
                            	// A failure for one id is logged and the remaining ids are still
                            	// processed.
                            	log.error("", e);
                            }

                        }
                    }

                    return members;
                }
            }
        }
		return null;
	}
	
	
	
	 /**
	  * Returns the OrgManager that setOrgManager stored.
	  */
	 public OrgManager getProcessOrgManager()
	    {
	        return orgManager;
	    }

		public void setOrgManager(OrgManager processOrgManager) {
			this.orgManager = processOrgManager;
		}
		
		 /**
		  * Walks back along the single incoming transition, passing through AND routers, to the
		  * node before this one. Returns null when there is more than one incoming transition or
		  * the walk reaches a status node; a start node is returned as is.
		  */
		 private BPMAbstractNode findPreviousNode(long caseId, BPMAbstractNode node)
		    {
		        if(node.getUpTransitions().size() > 1) {
		        	return null;
		        }
		        BPMTransition tran = (BPMTransition)node.getUpTransitions().get(0);
		        BPMAbstractNode previouNode = tran.getFrom();
		        if(previouNode instanceof BPMAndRouter)
		            return findPreviousNode(caseId, previouNode);
		        if(previouNode instanceof BPMStart)
		            return previouNode;
		        if(previouNode instanceof BPMStatus)
		            return null;
		        else
		            return previouNode;
		    }

		    /**
		     * Gives {type, id} for whoever handled node: with flag false, a department when the
		     * node's first actor can be tied to one, otherwise the member who performed it.
		     * Returns null for a non-human node or when no performer can be found.
		     */
		    private String[] findWorkitemMemberId(long caseId, Long workitemId, BPMAbstractNode node, WorkflowBpmContext context, boolean flag)
		    {
		        if(!(node instanceof BPMHumenActivity))
		            return null;
		        String previouNodeType = null;
		        String previouNodeId = null;
		        // The type comes from the actor itself and the id from its party.
		        String preNodeType = ((BPMActor)node.getActorList().get(0)).getType().id;
		        String preNodeId = ((BPMActor)node.getActorList().get(0)).getParty().getId();
		        boolean hasDepartment = false;
		        if(!flag)
		        {
		        	WorkFlowAppExtendManager matchOrgMemberManager = WorkFlowAppExtendInvokeManager.getAppManager(preNodeType);
		        	if(matchOrgMemberManager != null){
		        		WorkflowOrgnazitionVO resultVo = matchOrgMemberManager.findMatchedOrgVo(preNodeId, context.getFormData());
		        		// An extension manager for the actor type is asked for the matched org
		        		// object; only a department result is used.
		        		if(resultVo.getType().equals(OrgConstants.ORGENT_TYPE.Department)) {
		        			hasDepartment = true;
		        			previouNodeType = "Department";
		        			previouNodeId = resultVo.getId().toString();
		        		}
		        	}else{
			            if(preNodeType.equals("Department"))
			            {
			                previouNodeType = preNodeType;
			                previouNodeId = preNodeId;
			                hasDepartment = true;
			            }
			            else
			            if(preNodeType.equals("Department_Post") || preNodeType.equals("Department_Role"))
			            {
			            	previouNodeType = "Department";
			                // The department id is the part before the first "_": "123_456" gives
			                // "123".
			                previouNodeId = preNodeId.split("_")[0];
			                hasDepartment = true;
			            }
			            else
			            if(preNodeType.equals("Team"))
			            {
			            	V3xOrgTeam team = null;
			                try {
			                	team = orgManager.getTeamById(Long.parseLong(preNodeId));
				                if(team != null){
				                	Long depId = team.getDepId();
				                	// A team counts only when its type is not 1, it has a
				                	// department id other than -1, and that id is not an account
				                	// id.
				                	if(team.getType()!=1&&depId != null && depId.longValue() != -1L
				                			&& orgManager.getAccountById(depId)==null){
				                		previouNodeType = "Department";
				        	            previouNodeId = depId.toString();
				        	            hasDepartment = true;
				                	}
				                }
							} catch (Exception e) {
								// A failed team lookup leaves hasDepartment false, so the
								// performer path runs.
								log.error("", e);
							}
			            }
		        	}
		        }
		        if(!hasDepartment)
		        {
		        	String performer = null;
		            // A workitem id of -1 means none is known, and the last performer recorded for
		            // the node in the case is used instead.
		            if(workitemId.longValue() != -1L)
		            {
		                WorkItem workitem = getWorkItemById(workitemId.longValue());
		                performer = workitem.getPerformer();
		            }
		            if(performer == null)
		            {
		                performer = getLastPerformerOfActivity(caseId, node.getId());
		                log.warn("无法确定workitem，根据case判断最后处理人");
		            }
		            if(performer == null)
		                return null;
		            previouNodeType = "Member";
		            previouNodeId = performer;
		        }
		        return (new String[] {previouNodeType, previouNodeId });
		    }
		    
		    /**
		     * Looks up a workitem, current or historical, through the workitem manager named
		     * "Task_1"; failures are logged and give null.
		     */
		    private static WorkItem getWorkItemById(long workitemId)
		    {
		        WorkItem wi = null;
		        try
		        {
		            WorkItemManager wim = WAPIFactory.getWorkItemManager("Task_1");
		            if(wim != null)
		                wi = wim.getWorkItemOrHistory(workitemId);
		        }
		        catch(BPMException ex)
		        {
		        	log.error("", ex);
		        }
		        return wi;
		    }
		    
		    /**
		     * Last performer of a node in a case, through the same manager; null on failure.
		     */
		    private static String getLastPerformerOfActivity(long caseid, String nodeId)
		    {
		        String lasePerformer = null;
		        try
		        {
		            WorkItemManager wim = WAPIFactory.getWorkItemManager("Task_1");
		            if(wim != null)
		                lasePerformer = wim.getLastPerformerOfActivity(caseid, nodeId);
		        }
		        catch(BPMException ex)
		        {
		        	log.error("", ex);
		        }
		        return lasePerformer;
		    }
		    
		    
		    /**
		     * True only for a non-null map, a non-blank field name and a value whose text form is
		     * not blank.
		     */
		    private boolean useValueOfFormField(Map<String, Object> formFiledValueMap, String fieldName)
		    {
		        if(formFiledValueMap == null || Strings.isBlank(fieldName))
		            return false;
		        Object str = formFiledValueMap.get(fieldName);
		        if (str == null)
		        	return false;
		        if(Strings.isBlank(String.valueOf(str)))
		            return false;
		        else
		            return true;
		    }
		    
		    /**
		     * Members holding a post in the unit named by a form value. A department uses the Down
		     * lookup when includeChild is set and the direct lookup otherwise; an account uses the
		     * account post lookup; an unknown or invalid unit, or another unit type, gives an
		     * empty list. Failures, including a non-numeric id, become BPMException.
		     */
		    private List<V3xOrgMember> getMembersByFormFileValue(String postId, String v3xOrgEntityId, boolean includeChild) throws BPMException{
		        try{
		            V3xOrgUnit v3xOrgUnit = orgManager.getUnitById(Long.parseLong(v3xOrgEntityId));
		            if(v3xOrgUnit == null || !v3xOrgUnit.isValid())
		                return new ArrayList<V3xOrgMember>(0);
		            if(v3xOrgUnit.getType() == OrgConstants.UnitType.Department){
		            	 if(includeChild){
		                 	return orgManager.getMembersByDepartmentPostOfDown(v3xOrgUnit.getId(), Long.parseLong(postId));
		                 }else{
		                 	return orgManager.getMembersByDepartmentPost(v3xOrgUnit.getId(), Long.parseLong(postId));
		                 }
		            }
		            else
		            if(v3xOrgUnit.getType() == OrgConstants.UnitType.Account){
		            	return orgManager.getMembersByPost(Long.parseLong(postId), v3xOrgUnit.getId());
		            }
		        }catch(Throwable e){
		        	log.debug("岗位匹配中的表单控件匹配抛出异常！", e);
		            throw new BPMException(e);
		        }
		        return new ArrayList<V3xOrgMember>(0);
		    }
		    
		    /**
		     * Same as the four-argument form with flag false, so a previous node's department can
		     * be used.
		     */
		    private String[] getPreNodeTypeAndId(WorkflowBpmContext context, BPMHumenActivity activity, BPMActor actor)
		    {
		        return getPreNodeTypeAndId(context, activity, actor, false);
		    }

		    /**
		     * Works out whose organization position a relative role is measured from, as {type,
		     * id}. Only Role, Account_Role, Post, Department_Post, Department_Role and Node
		     * parties are resolved; others give an array of two nulls, and "BlankNode" gives null.
		     * With no case, or at the start activity, the sender is used.
		     */
		    @SuppressWarnings("unchecked")
			private String[] getPreNodeTypeAndId(WorkflowBpmContext context, BPMHumenActivity activity, BPMActor actor, boolean flag)
		    {
		        // The sender is the fallback with no case or at the start activity.
		        String sender = context.getStartUserId();
		        BPMCase theCase = context.getTheCase();
		        BPMParticipant party = actor.getParty();
		        String preNodeType = null;
		        String preNodeId = null;
		        String partyId = party.getId();
		        String partyTypeId = party.getType().id;
		        if(context != null && (partyTypeId.equals("Role") || partyTypeId.equals("Account_Role") || partyTypeId.equals("Post") || partyTypeId.equals("Department_Post") || partyTypeId.equals("Department_Role") || partyTypeId.equals("Node"))){
		        	if("BlankNode".equals(partyId)){
		        		return null;
		        	}
		            // Inside a case, parties not starting with "NodeUser" default to the case's
		            // start user.
		            if(theCase != null && !"start".equals(context.getCurrentActivityId())){
		            	String startUser = theCase.getStartUser();
		                preNodeType = "Member";
		                preNodeId = startUser;
		                if(partyId.startsWith("NodeUser")){
		                    BPMAbstractNode currentActivity = context.getProcess().getActivityById(context.getCurrentActivityId());
		                    // When the current activity is missing or is the node being matched,
		                    // the node before it is used, so the handler of the previous step is
		                    // found.
		                    if(currentActivity == null || activity.getId().equals(currentActivity.getId())){
		                        currentActivity = findPreviousNode(theCase.getId(), activity);
		                    }
		                   
		                    if(currentActivity != null){
		                    	long workitemId = context.getCurrentWorkitemId();
		                    	String[] preNode = findWorkitemMemberId(theCase.getId(), workitemId, currentActivity, context, flag);
		                        if(preNode != null)
		                        {
		                            preNodeType = preNode[0];
		                            preNodeId = preNode[1];
		                            // A performer recorded as "start" maps to the case's start
		                            // user.
		                            if("start".equals(preNodeId))
		                                preNodeId = startUser;
		                        }
		                        else{
		                            // With no performer found, only a start node falls back to the
		                            // start user; any other node gives null.
		                            if(!currentActivity.getNodeType().equals(BPMAbstractNode.NodeType.start))
		                                return null;
		                            preNodeType = "Member";
		                            preNodeId = theCase.getStartUser();
		                        }
		                    }
		                }
		            }else{
		                preNodeType = "Member";
		                preNodeId = sender;
		            }
		        }
		        return (new String[] {preNodeType, preNodeId });
		    }

	/**
	 * Stores a copy of each node's selection map under "cacheKey_processId_nodeId", replacing an
	 * earlier entry with the same key. A blank key, null process or null map does nothing, and
	 * entries whose value is null or whose node id is not an activity of the process are skipped.
	 * matchLogCache is not created here, so init must have run first.
	 */
	@Override
	public void cacheManualSelectLog(String cacheKey, BPMProcess process, Map<String, Map<String, Object>> selectPeopleParams)
			throws BusinessException {
		if (Strings.isBlank(cacheKey) || process == null || selectPeopleParams == null) {
			return;
		}
		for (Map.Entry<String, Map<String, Object>> entry : selectPeopleParams.entrySet()) {
			if (entry.getValue() != null && process.getActivityById(entry.getKey()) != null) {
				matchLogCache.put(cacheKey + "_" + process.getId() + "_" + entry.getKey(), new HashMap<String, Object>(entry.getValue()));
			}
		}
	}

	/** the match log kept in the match log cache under key + "_" + nodeId, or null */
	@Override
	public WorkflowMatchLogVO getWorkflowMatchLogList(String key, String nodeId) {
		// Ensures the cache exists even if nothing has called init yet.
		init();
		Object log = matchLogCache.get(key + "_" + nodeId);
		// A missing value, or any cached value that is not a WorkflowMatchLogVO, gives null.
		return log instanceof WorkflowMatchLogVO ? (WorkflowMatchLogVO) log : null;
	}
}
