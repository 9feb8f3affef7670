/*
 * Holds the integer type codes returned by BPMObject.getBPMObjectType, two policy ids, the
 * participant type id of a super node, and static predicates over definition objects. Each
 * predicate reads the object's type code first. isInformObject and isSuperNode then look deeper
 * into the human activity's policy or actors.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;

public class ObjectName {
	public static final int BPMProcess = 0;
	public static final int BPMActivity = 1;
	public static final int BPMAndRouter = 2;
	public static final int BPMConRouter = 3;
	public static final int BPMEnd = 4;
	public static final int BPMEventActivity = 5;
	public static final int BPMHumenActivity = 6;
	public static final int BPMPolicy = 7;
	public static final int BPMStart = 8;
	public static final int BPMStatus = 9;
	public static final int BPMTimeActivity = 10;
	public static final int BPMTransition = 11;
	public static final int BPMSubProcess = 12;
	public static final int BPMActor = 13;
	public static final int BPMActors = 14;
	public static final int BPMNote = 15;
	public static final int BPMDataField = 16;
	public static final int BPMRentedexPolicy = 17;
	public static final int BPMCircleTransition = 18;
	public static final int BPMSwimlane = 19;
	
	/**
	 * Policy ids that isInformObject compares against getRentedexPolicy().getId().
	 */
	public static final String RENTEDEX_POLICY_INFORM = "inform";
	public static final String EDOC_POLICY_ZHIHUI = "zhihui";
	
	/**
	 * 超级节点的参与者类型ID
	 */
	public static final String WF_SUPER_NODE="WF_SUPER_NODE";
	
	/**
	 * 判断Object为Status、Start或End
	 * @param object
	 * @return
	 */
	public static boolean isStatusObject(BPMObject object){
		// The plain type checks expect a non-null object; only isInformObject and isSuperNode test
		// for null.
		int type = object.getBPMObjectType();
		if(type == BPMStatus || type == BPMStart||type == BPMEnd){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断Object为AndRouter
	 * @param object
	 * @return
	 */
	public static boolean isAndRouterObject(BPMObject object){
		int type = object.getBPMObjectType();
		if(type == BPMAndRouter){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 判断节点为知会动作
	 * @param activity
	 * @return
	 */
	public static boolean isInformObject(BPMAbstractNode activity){
		// Null or non-human activities are never inform nodes.
		if(activity == null )
			return false;
		if(activity.getBPMObjectType() != BPMHumenActivity)
			return false;
		
		// A human activity counts as inform when its policy id is inform or zhihui. Otherwise its
		// process mode must equal the UNBLOCK key compared as text, so a numeric key k matches
		// only a processMode equal to String.valueOf(k).
		if (activity.getRentedexPolicy().getId().equals(RENTEDEX_POLICY_INFORM)
				|| activity.getRentedexPolicy().getId().equals(EDOC_POLICY_ZHIHUI)) {
			return true;
		}else{
			String processMode = activity.getRentedexPolicy().getProcessMode();
			if(String.valueOf(SuperNodeEnums.BlockModel.UNBLOCK.key()).equals(processMode))
				return true;
			else
				return false;
		}
	}
	
	
	/**
	 * 判断Object为EndNode
	 * @param object
	 * @return
	 */
	public static boolean isEndObject(BPMObject object){
		int type = object.getBPMObjectType();
		if(type == BPMEnd){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断节点是否是超级节点
	 * @param activity
	 * @return
	 */
	public static boolean isSuperNode(BPMAbstractNode activity){
		if(activity == null )
			return false;
		if(activity.getBPMObjectType() != BPMHumenActivity)
			return false;
		
		// Only the first actor decides. The activity must have at least one actor, and that
		// actor's party and party type must be set.
		BPMActor actor = (BPMActor)activity.getActorList().get(0);
		BPMParticipant party=actor.getParty();
		String partyTypeId=party.getType().id;
		if(WF_SUPER_NODE.equals(partyTypeId)){
			return true;
		}
		
		return false;
	}
	
}
