/*
 * Records lifecycle actions on a work item: each static method builds a BPMWorkItemLog from the
 * item, picks an integer action code from its arguments and the item's current fields, and appends
 * it through WorkitemInfo.addLog, which also extends the item's comma-separated action-state
 * string, capped at 100 characters. Because some codes are chosen from the item's fields at call
 * time, calling before or after changing performer, entruster or delegater can pick a different
 * code.
 */
package net.brirozo.bpm.task.log;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.brirozo.bpm.task.WorkitemInfo;

import org.apache.commons.logging.Log;

/**
 * 
 * 记录器
 * 
 * 
 */
public class Recorder {
	private static Log logger = CtpLogFactory.getLog(Recorder.class);
	// 日志格式
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static String formatNow() {
		// SimpleDateFormat keeps mutable state and is not thread-safe, so the shared instance is
		// locked while formatting.
		synchronized (sdf) {
			return sdf.format(new Date());
		}
	}

	/**
	 * 新建动作
	 * 
	 * @param item
	 */
	public static void createItem(WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		log.setAction(0);
		item.addLog(log);
	}

	/**
	 * 记录指派动作
	 * 
	 * @param userId
	 * @param performer
	 * @param item
	 */
	public static void assignItem(String userId, String performer,
			WorkitemInfo item) {
		// A non-empty performer already on the item gives code 13; a null or empty one gives 1, so
		// a performer of "" records 1.
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		// 再指派
		if (item.getPerformer() != null && !"".equals(item.getPerformer())) {
			log.setAction(13);
		} else {
			// 正常指派
			log.setAction(1);
		}
		item.addLog(log);
	}

	/**
	 * 记录取消事项的日志
	 * 
	 * @param user
	 * @param item
	 */
	public static void cancelItem(String user, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		// A null user gives 20, an empty string 21, and any other value 2; informItem below
		// applies the same mapping.
		if (user == null) {
			log.setAction(20);
		} else if ("".equals(user)) {
			log.setAction(21);
		} else {
			log.setAction(2);
		}
		item.addLog(log);
	}

	/**
	 * 记录重新发起日志事项的日志
	 * 
	 * @param user
	 * @param item
	 */
	public static void informItem(String user, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		if (user == null) {
			log.setAction(20);
		} else if ("".equals(user)) {
			log.setAction(21);
		} else {
			log.setAction(2);
		}
		item.addLog(log);
	}

	/**
	 * 记录事项提取日志
	 * 
	 * @param userId
	 * @param item
	 */
	public static void claimItem(String userId, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		log.setAction(3);
		item.addLog(log);
	}

	/**
	 * 记录委托给他人处理动作
	 */
	public static void entrustItem(String userId, String entruster,
			WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		// A non-empty entruster wins with 4; otherwise userId must be non-null, and matching the
		// current performer gives 17, anything else 12.
		if (entruster != null && !"".equals(entruster)) {
			log.setAction(4);
		} else if (userId.equals(item.getPerformer())) {
			log.setAction(17);
		} else {
			log.setAction(12);
		}
		item.addLog(log);
	}

	/**
	 * 记录事项完成动作
	 */
	public static void finishItem(String userId, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		// userId must be non-null; the entruster check runs first, so a user who is both entruster
		// and delegater records 14.
		if (userId.equals(item.getEntruster())) {
			log.setAction(14);
		} else if (userId.equals(item.getDelegater())) {
			log.setAction(15);
		} else {
			log.setAction(5);
		}
		logger.debug("<任务事项日志: 处理人员="+ item.getPerformer() + "," + "处理时间="+ formatNow() + ",处理动作:"+ "处理完成(" + 5 + ")" + ">");
		item.addLog(log);
	}

	/*
	 * 暂存待办(转入)
	 */
	public static void stopItem(String userId, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		// Code 22 is set whatever userId holds.
		log.setAction(22);
		item.addLog(log);
		
	}
	
	/**
	 * 流程时暂存待办(转入)
	 * @param userId 用户id
	 * @param item 任务事项
	 * @param executor 是否是流程的执行者
	 */
	public static void stopItem(String userId, WorkitemInfo item, Boolean executor) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		// A null executor throws on unboxing; when it is false, addLog still appends the log
		// without a setAction call.
		if(executor) {
			log.setAction(24);
		}
		item.addLog(log);
		
	}
	/**
	 * 暂存待办(使之变待办状态)
	 */
	public static void zcdbItem(String userId, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		log.setAction(23);
		item.addLog(log);
		
	}

	/**
	 * 记录事项阅读
	 */
	public static void readItem(String userId, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		log.setAction(26);
		item.addLog(log);
	}

	/**
	 * 记录追回事项动作
	 */
	public static void takeBackItem(String userId, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		// Uses code 0, the same as createItem, so these two entries share one value in the
		// action-state string.
		log.setAction(0);
		item.addLog(log);
	}

	/**
	 * 记录替他人处理
	 */
	public static void replaceUser(String user, String performer,
			String owner, String entruster, String delegater, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		log.setAction(6);
		item.addLog(log);
	}

	/**
	 * 记录事项退回动作
	 */
	public static void returnItem(String userId, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		log.setAction(8);
		item.addLog(log);
	}

	/**
	 * 记录事项审查意见动作
	 */
	public static void reviewItem(String userId, boolean isPass,
			WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		// A passing review records 7, a failing one 16.
		if (isPass) {
			log.setAction(7);
		} else {
			log.setAction(16);
		}
		item.addLog(log);
	}

	/**
	  * 记录保存事项数据动作
	 */
	public static void savedataItem(WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		log.setAction(9);
		item.addLog(log);
	}

	/**
	 * 记录事项暂停动作
	 */
	public static void suspendItem(String user, boolean isSuspend,
			WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		if (isSuspend) {
			// Only null counts as no user here, so an empty string records 10 or 11, unlike
			// cancelItem where it gives 21.
			if (user == null) {
				log.setAction(18);
			} else {
				log.setAction(10);
			}
		} else {
			if (user == null) {
				log.setAction(19);
			} else {
				log.setAction(11);
			}
		}
		item.addLog(log);
	}
	
	/**
	 * 记录自动处理完成日志 
	 */
	public static void autoFinishItem(String userId, WorkitemInfo item) {
		BPMWorkItemLog log = new BPMWorkItemLog(item);
		log.setAction(27);
		item.addLog(log);
		logger.debug("<任务事项日志: 处理人员="+ item.getPerformer() + "," + "处理时间="+ formatNow() + ",处理动作:"+ "自动处理完成(" + 27 + ")" + ">");
	}
}
