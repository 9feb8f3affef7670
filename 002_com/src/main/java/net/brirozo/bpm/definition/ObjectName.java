/*
 * Holds the integer type codes that each definition class returns from getBPMObjectType, together
 * with policy ids and mode constants used by those definitions. The static predicates classify a
 * node by comparing its type code. isInformObject also checks the node's policy id and process
 * mode, and isSuperNode checks the participant type of the node's first actor.
 */
package net.brirozo.bpm.definition;

import java.util.List;

/**
 * Type codes run in sequence from BPMProcess = 0 to BPMRentedexPolicy = 17. Inserting or reordering
 * an entry shifts every later code, which changes the values compared with getBPMObjectType().
 */
public class ObjectName {
	/** 流程定义的标识 */
	public static final int BPMProcess = 0;
	/** 节点 */
	public static final int BPMActivity = BPMProcess + 1;
	/** 汇聚分支节点 */
	public static final int BPMAndRouter = BPMActivity + 1;
	/** 判断节点 */
	public static final int BPMConRouter = BPMAndRouter + 1;
	/** 流程结束节点 */
	public static final int BPMEnd = BPMConRouter + 1;
	/** 业务系统自定义的节点 */
	public static final int BPMEventActivity = BPMEnd + 1;
	/** 人工节点 */
	public static final int BPMHumenActivity = BPMEventActivity + 1;
	/** 策略 */
	public static final int BPMPolicy = BPMHumenActivity + 1;
	/** 流程开始节点 */
	public static final int BPMStart = BPMPolicy + 1;
	/** 状态节点 */
	public static final int BPMStatus = BPMStart + 1;
	/** 定时节点 */
	public static final int BPMTimeActivity = BPMStatus + 1;
	/** 连接线 */
	public static final int BPMTransition = BPMTimeActivity + 1;
	/** 子流程 */
	public static final int BPMSubProcess = BPMTransition + 1;
	/** 角色 */
	public static final int BPMActor = BPMSubProcess + 1;
	/** 角色列表 */
	public static final int BPMActors = BPMActor + 1;
	/** 节点注释 */
	public static final int BPMNote = BPMActors + 1;
	/** 数据结构(表单) */
	public static final int BPMDataField = BPMNote + 1;
	/** 自定义的策略 */
	public static final int BPMRentedexPolicy = BPMDataField + 1;

	/** 知会节点的策略编号 */
	public static final String RENTEDEX_POLICY_INFORM = "inform";
	/**
	 * A second policy id that isInformObject treats the same as RENTEDEX_POLICY_INFORM.
	 */
	public static final String EDOC_POLICY_ZHIHUI = "zhihui";

	/**
	 * Compared with the participant type id of a node's first actor in isSuperNode.
	 */
	public static final String WF_SUPER_NODE = "WF_SUPER_NODE";

	public static final int BLOCK_MODE = 1;
	public static final int UN_BLOCK_MODE = 0;

	/** 容错模式，以忽略的方式继续执行 */
	public static final String TOLERANTMODEL_IGNORE = "1";
	/** 容错模式，以人工替代操作 */
	public static final String TOLERANTMODEL_HUMAN = "0";

	/**
	 * Start, status and end nodes all count. The object must not be null, since its type is read
	 * directly.
	 */
	public static boolean isStatusObject(BPMObject object) {
		int type = object.getBPMObjectType();
		if (type == ObjectName.BPMStatus || type == ObjectName.BPMStart
				|| type == ObjectName.BPMEnd) {
			return true;
		} else {
            return false;
        }
	}

	public static boolean isAndRouterObject(BPMObject object) {
		int type = object.getBPMObjectType();
		if (type == ObjectName.BPMAndRouter) {
			return true;
		} else {
            return false;
        }
	}

	/**
	 * Returns true for a human activity whose policy id is "inform" or "zhihui", or whose process
	 * mode is "0". A null node or any other node type gives false.
	 */
	public static boolean isInformObject(BPMAbstractNode activity) {
		if (activity == null) {
            return false;
        }
		int type = activity.getBPMObjectType();
		if (type != ObjectName.BPMHumenActivity) {
            return false;
        }

        if ((activity.getRentedexPolicy().getId().equals(RENTEDEX_POLICY_INFORM))
                || (activity.getRentedexPolicy().getId().equals(EDOC_POLICY_ZHIHUI))) {
            return true;
        }
		String processMode = activity.getRentedexPolicy().getProcessMode();
		// String.valueOf(0) is "0", and a null processMode gives false.
		if (String.valueOf(0).equals(processMode)) {
            return true;
        } else {
            return false;
        }
	}

	public static boolean isEndObject(BPMObject object) {
		int type = object.getBPMObjectType();
		if (type == ObjectName.BPMEnd) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * Only the first actor decides the result. A human activity must have at least one actor here,
	 * or get(0) throws IndexOutOfBoundsException.
	 */
	public static boolean isSuperNode(BPMAbstractNode activity) {
		// 没有节点
		if (activity == null) {
			return false;
		}
		// 非人工节点
		int type = activity.getBPMObjectType();
		if (type != ObjectName.BPMHumenActivity) {
            return false;
        }

		// 按第一个执行者的类型判断是否为超级节点
		List actorList = activity.getActorList();
		BPMActor actor = (BPMActor) actorList.get(0);
		BPMParticipant party = actor.getParty();
		String partyTypeId = party.getType().id;
		if (WF_SUPER_NODE.equals(partyTypeId)) {
            return true;
        }
		return false;
	}
}
