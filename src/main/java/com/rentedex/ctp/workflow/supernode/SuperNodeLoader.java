/*
 * Keeps one process-wide registry of super-node managers and routes node lookups and actions to
 * the manager that owns each node. init() fills the registry: it takes every SuperNodeManager bean
 * from the application context, initialises each one, appends it to the shared list, and then
 * deletes a scheduled reinvoke job if one exists. findSuperNodes and get ask the managers in list
 * order and stamp the owning manager's name on each bean they return. The URL and action methods
 * read that name back to pick a manager through getManager.
 */
package com.rentedex.ctp.workflow.supernode;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.workflow.supernode.beans.SuperNodeBean;
import com.rentedex.ctp.workflow.supernode.manager.SuperNodeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 超级节点管理器
 *
 */
public class SuperNodeLoader {

	private static final Log logger = CtpLogFactory.getLog(SuperNodeLoader.class);
	/**
	 * Eagerly created singleton; the private constructor makes getInstance the only way to reach
	 * it.
	 */
	private static SuperNodeLoader loader = new SuperNodeLoader();

	/**
	 * Filled only by init, which appends without clearing, so each init call adds every manager
	 * bean again; before init every lookup finds nothing.
	 */
	private List<SuperNodeManager> superNodeManagers = new ArrayList<SuperNodeManager>(4);

	private SuperNodeLoader() {
	}

	/**
	 * Linear scan that returns the first manager whose name equals managerName, or null when none
	 * does; a null managerName matches nothing, because equals is called on the manager's own
	 * name.
	 */
	private SuperNodeManager getManager(String managerName) {
		for (SuperNodeManager manager: this.superNodeManagers) {
			if (manager.getManagerName().equals(managerName)) {
				return manager;
			}
		}

		return null;
	}

	public static SuperNodeLoader getInstance() {
		return loader;
	}

	/**
	 * 加载超级节点.
	 */
	public void init() {
		logger.info("开始加载超级节点.");
		// Keys are bean names, and managers are initialised and appended in the map's iteration
		// order, which later decides which manager wins in get.
		Map<String, SuperNodeManager> initMap = AppContext.getBeansOfType(SuperNodeManager.class);
		Set<String> keys = initMap.keySet();
		for (String beanName : keys) {
			SuperNodeManager superNodeAction = initMap.get(beanName);
			logger.info("执行  " + superNodeAction.getManagerName() + " 初始化");
			superNodeAction.init();
			this.superNodeManagers.add(superNodeAction);
		}
		logger.info("结束加载超级节点");

		// The existence check comes first, so the delete runs only when the reinvoke job is
		// registered in the t4_workflow group.
		if (QuartzHolder.hasQuartzJob("t4_workflow", "WF_SUPER_NODE_REINVOKE_JOB")) {
			QuartzHolder.deleteQuartzJobByGroupAndJobName("t4_workflow", "WF_SUPER_NODE_REINVOKE_JOB");
		}
	}

	/**
	 * 根据超级节点的form_appid， 查询要执行的超级节点
	 *
	 * @param formAppId
	 * @return
	 */
	public List<SuperNodeBean> findSuperNodes(Long formAppId) {
		List<SuperNodeBean> allSuperNodes = new ArrayList<SuperNodeBean>();
		for (SuperNodeManager managers: this.superNodeManagers) {
			// A manager that returns null is skipped; each bean in a non-null list is tagged with
			// its manager's name so later calls can route back to that manager.
			List<SuperNodeBean> tempNodes = managers.findByFormId(formAppId);
			if (tempNodes != null) {
				for (SuperNodeBean s: tempNodes) {
					s.setManagerName(managers.getManagerName());
				}
				allSuperNodes.addAll(tempNodes);
			}
		}

		// The merged list is ordered by showSort across all managers, e.g. a node with sort 2 from
		// the first manager and one with sort 1 from the second come out as 1 then 2; no matches
		// give an empty list, never null.
		SuperNodeUtil.sortSuperNodes(allSuperNodes);
		return allSuperNodes;
	}

	/**
	 * 返回超级节点信息
	 *
	 * @param id
	 * @return
	 */
	public SuperNodeBean get(String id) {
		// The first manager returning a non-null bean wins, so if two managers know the same id,
		// the one appended earlier by init is used.
		for (SuperNodeManager managers: this.superNodeManagers) {
			SuperNodeBean tempNodes = managers.get(id);
			if (tempNodes != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("在 " + managers.getManagerName() + " 类型中找到超级节点 - " + id);
				}
				tempNodes.setManagerName(managers.getManagerName());
				return tempNodes;
			}
		}
		logger.warn("找不到超级节点， 超级节点ID = " + id);
		return null;
	}

	/**
	 * 返回超级节点的初始化配置连接
	 *
	 * @param superNodeId
	 * @param activityId
	 * @return
	 */
	public SuperNodeActionUrl getActionConfigURL(String superNodeId, String activityId) {
		// get returns null for an unknown id, so bean.getManagerName() then throws
		// NullPointerException; the assert below is checked only when assertions are enabled with
		// -ea, otherwise a null manager fails at the following call.
		SuperNodeBean bean = this.get(superNodeId);
		String managerName = bean.getManagerName();
		SuperNodeManager manager = this.getManager(managerName);
		assert (manager != null);

		return manager.formatConfigURL(bean, activityId);
	}

	/**
	 * 返回超级节点配置查看连接
	 *
	 * @param superNodeId
	 * @param token
	 * @param activityId
	 * @return
	 */
	public SuperNodeActionUrl getActionConfitDisplayURL(String superNodeId, String token, String activityId) {
		// Same lookup chain as getActionConfigURL: an unknown id or an unregistered manager name
		// ends in NullPointerException unless assertions are on.
		SuperNodeBean bean = this.get(superNodeId);
		String managerName = bean.getManagerName();
		SuperNodeManager manager = this.getManager(managerName);
		assert (manager != null);

		return manager.formatConfigDisplayURL(bean, token, activityId);
	}

	/**
	 * 执行超级节点action.
	 *
	 * @param superNode
	 * @param token
	 * @param activityId
	 * @param params
	 * @return
	 */
	public SuperNodeResponse executeAction(SuperNodeBean superNode, String token, String activityId,
			Map<String, Object> params) {
		// Routing depends entirely on the manager name already set on the bean, as findSuperNodes
		// and get do.
		String managerName = superNode.getManagerName();
		SuperNodeManager manager = this.getManager(managerName);
		assert (manager != null);

		return manager.executeAction(superNode, token, activityId, params);
	}

	/**
	 * 执行超级节点的取消或者撤销操作
	 *
	 * @param superNode
	 * @param token
	 * @param activityId
	 * @param params
	 */
	public void executeCancleAction(SuperNodeBean superNode, String token, String activityId,
			Map<String, Object> params) {
		String managerName = superNode.getManagerName();
		SuperNodeManager manager = this.getManager(managerName);
		assert (manager != null);

		manager.executeCancleAction(superNode, token, activityId, params);
	}
}
