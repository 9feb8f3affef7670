/*
 * Runs one super-node action on a worker thread, looking up the action by id in
 * WorkflowSuperNodeManager's map. The three-argument constructor sets up a cancel call; the other
 * two set up a trigger, using confirmAction or executeAction. After a successful trigger, the
 * result is written through the control manager bean, and delivery is retried for as long as the
 * workflow is locked. Trigger failures and delivery failures each pass the tolerant mode to their
 * own handler.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.workflow.manager.WorkflowSuperNodeControlManager;
import com.rentedex.ctp.workflow.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.supernode.ISuperNodeAction;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;

import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 超级节点执行引擎
 */

public class WorkflowSuperNodeActionThread implements Runnable {
	// 超级节点关联ID
	private String superNodeId = null;
	// super-node名称
	private String superNodeName = null;
	// 参数
	private Map<String, Object> params = null;
	// 接收等待时间(毫秒)，默认10秒
	private long waitTime = 10000L;
	// 容错模式
	private String tolerantModel = null;
	// 是否是撤销操作
	private boolean isCancelAction = false;
	/**
	 * Used as the workflow key and also parsed with Long.parseLong in doReceiveResponse, so a
	 * trigger only completes when the token is numeric.
	 */
	private String token = null;
	// 活动ID
	private String activityId = null;
	// 是否是confirm
	private boolean isConfirm = false;

	/**
	 * 构造方法
	 * 
	 * @param superNodeId
	 *            超级节点关联ID
	 * @param superNodeName
	 *            超级节点名称
	 * @param params
	 *            参数
	 * @param token
	 *            流程唯一令牌
	 */
	public WorkflowSuperNodeActionThread(String token, String superNodeId,
			String superNodeName, String tolerantModel,
			Map<String, Object> params, String activityId) {
		// 流程唯一令牌
		this.token = token;
		// 超级节点关联ID
		this.superNodeId = superNodeId;
		// 超级节点名称
		this.superNodeName = superNodeName;
		// 容错模式
		this.tolerantModel = tolerantModel;
		// 参数
		this.params = params;
		// 活动ID
		this.activityId = activityId;
	}

	/**
	 * 构造方法
	 * 
	 * @param superNodeId
	 *            超级节点关联ID
	 * @param superNodeName
	 *            超级节点名称
	 * @param params
	 *            参数
	 * @param token
	 *            流程唯一令牌
	 */
	public WorkflowSuperNodeActionThread(String token, String superNodeId,
			String superNodeName, String tolerantModel,
			Map<String, Object> params, boolean isConfirm, String activityId) {
		// 流程唯一令牌
		this.token = token;
		// 超级节点关联ID
		this.superNodeId = superNodeId;
		// 超级节点名称
		this.superNodeName = superNodeName;
		// 容错模式
		this.tolerantModel = tolerantModel;
		// 接口参数
		this.params = params;
		// Decides in run() whether confirmAction or executeAction is called.
		this.isConfirm = isConfirm;
		// 活动ID
		this.activityId = activityId;
	}

	/**
	 * 构造方法
	 * 
	 * @param superNodeId
	 *            超级节点关联ID
	 * @param token
	 *            流程唯一令牌
	 */
	public WorkflowSuperNodeActionThread(String token, String superNodeId,
			String activityId) {
		this.token = token;
		this.superNodeId = superNodeId;
		// This constructor leaves params, superNodeName and tolerantModel null, so cancelAction is
		// always handed null params.
		this.isCancelAction = true;
		// 活动ID
		this.activityId = activityId;
	}

	/**
	 * 运行超级节点
	 */
	@Override
	public void run() {
		// The lookup runs before the branch. A missing action is skipped silently on the cancel
		// path but counts as a trigger error on the trigger path.
		ISuperNodeAction action = WorkflowSuperNodeManager
				.getSuperNodeMap().get(superNodeId);
		if (isCancelAction) {
			// 执行撤销方法
			if (action != null) {
				if (log.isInfoEnabled()) {
					log.info("调用超级节点撤销动作" + token + "," + superNodeId);
				}
				action.cancelAction(token, activityId, params);
			}
		} else {
			// 执行触发方法
			if (log.isInfoEnabled()) {
				log.info("正在执行超级节点[" + superNodeId + "," + superNodeName + "]");
			}

			// 判断是否触发失败
			boolean isTriggerError = false;
			// If the action returns null, this stays null, and doReceiveResponse then records only
			// the return flag and time.
			SuperNodeResponse response = null;
			try {
				// 触发是否发生错误
				if (action != null) {
					if (isConfirm) {
						response = action.confirmAction(token, activityId,
								params);
					} else {
						response = action.executeAction(token, activityId,
								params);
					}
				} else {
					// 触发发生错误(没有实现类)
					isTriggerError = true;
					if (log.isErrorEnabled()) {
						log.error("没有发现超级节点[" + superNodeId + "," + superNodeName
								+ "]的动作执行实现类");
					}
				}
			} catch (Throwable e) {
				// 触发发生错误
				isTriggerError = true;
				if (log.isErrorEnabled()) {
					log.error("超级节点[" + superNodeId + "," + superNodeName
							+ "]的动作执行发生异常!", e);
				}
			} finally {
				// Because this runs in finally, both a missing implementation and any Throwable
				// from the action reach processTriggerError before the receive step is skipped.
				if (isTriggerError) {
					// 处理执行错误
					processTriggerError(token, tolerantModel);
				}
			}

			// 接收结果
			if (!isTriggerError) {
				doReceiveResponse(response);
			}
		}
	}

	/**
	 * 处理接收返回值
	 * 
	 * @param response
	 */
	private void doReceiveResponse(SuperNodeResponse response) {
		// 表示是否接收成功的标记
		boolean isReceiveSuccess = false;
		try {
			// 获取流程控制器
			WorkflowSuperNodeControlManager controlManager = (WorkflowSuperNodeControlManager) AppContext
					.getBean("workflowSuperNodeControlManager");
			// 构造返回值
			Date returnTime = new Date();

			// A non-numeric token throws here. The catch below logs it, and finally then routes it
			// to processReceiveError.
			Long id = Long.parseLong(this.token);
			// 保存返回结果
			if (response != null) {
				// 返回成功
				controlManager.updateWorkflowSuperNodeControl(id,
						1,
						response.getReturnCode(), response.getReturnMsg(),
						returnTime, response.getDataId(),
						response.getMemberId(), response.getMemberName());
			} else {
				// 返回成功
				controlManager
						.updateWorkflowSuperNodeControlReturnFlag(
								id,
								1, returnTime);
			}

			// 等待规定时间后开始接收
			Thread.sleep(waitTime);
			// Only result 4 causes a retry, and there is no retry limit. With the default 10000
			// ms, three lock failures followed by one success take 40 s: the initial sleep plus
			// three retry sleeps.
			while (isReceiveSuccess == false) {
				// 接收方法，返回值4：工作流锁定，需重试
				int result = controlManager.receiveSuperNodeReponse(this.token,
						response, false);
				if (result == 4) {
					// 等待一个时间单位，再次重试。
					if (log.isErrorEnabled()) {
						log.error("工作流锁获取失败，等待" + waitTime + "ms后重试!");
					}
					Thread.sleep(waitTime);
				} else {
					isReceiveSuccess = true;
					if (log.isInfoEnabled()) {
						log.info("超级节点[" + superNodeId + "," + superNodeName
								+ "]执行完成");
					}
				}
			}
		} catch (Throwable e) {
			// InterruptedException from either sleep also lands here. isReceiveSuccess is still
			// false at that point, so processReceiveError runs.
			if (log.isErrorEnabled()) {
				log.error("超级节点[" + superNodeId + "," + superNodeName
						+ "]的动作执行发生异常!", e);
			}
		} finally {
			// 没有接收成功
			if (isReceiveSuccess == false) {
				// 处理接收错误
				processReceiveError(this.token, this.tolerantModel, response);
			}
		}
	}

	/**
	 * 接收时发生错误(工作流锁定等原因)
	 * 
	 * @param token
	 * @param tolerantModel
	 * @param response
	 */
	private void processReceiveError(String token, String tolerantModel,
			SuperNodeResponse response) {
		// 获取流程控制器
		WorkflowSuperNodeControlManager controlManager = (WorkflowSuperNodeControlManager) AppContext
				.getBean("workflowSuperNodeControlManager");
		// The response passed on may be null when the action returned nothing.
		controlManager.processReceiveError(token, tolerantModel, response);
	}

	/**
	 * 触发时发生错误，按容错模式处理
	 * 
	 * @param token
	 * @param tolerantModel
	 */
	private void processTriggerError(String token, String tolerantModel) {
		// 获取流程控制器
		WorkflowSuperNodeControlManager controlManager = (WorkflowSuperNodeControlManager) AppContext
				.getBean("workflowSuperNodeControlManager");
		// Only mode "0" hands the error to the control manager. A null mode or any other value
		// takes the ignore-errors path below.
		if (tolerantModel != null && "0".equals(tolerantModel)) {
			controlManager.processTriggerError(token, tolerantModel);
		} else {
			if (log.isInfoEnabled()) {
				log.info("容错模式：忽略所有错误。");
			}
			// 构造返回值
			SuperNodeResponse response = new SuperNodeResponse();
			// The fixed values make up a complete response, which goes through the normal
			// wait-and-receive sequence. A failure there goes to processReceiveError, not back
			// here, so the two methods cannot call each other in a loop.
			response.setDataId("-1");
			response.setMemberId(-1L);
			response.setMemberName("");
			response.setReturnCode(1);
			response.setReturnMsg("容错模式：忽略所有错误。");
			doReceiveResponse(response);
		}
	}

	/**
	 * Although declared last, this static field is set when the class loads, before any instance
	 * can log.
	 */
	private static final Log log = LogFactory
			.getLog(WorkflowSuperNodeActionThread.class);
}
