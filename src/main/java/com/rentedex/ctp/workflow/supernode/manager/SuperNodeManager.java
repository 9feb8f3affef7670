/*
 * Declares the contract for a source of super node definitions: an init call, a name, lookup of
 * all nodes, one node by id or the nodes for a form, then executing, confirming or cancelling an
 * action for a bean, with an action type, a scope and a parameter map, plus building configuration
 * and display URLs for a given viewer.
 */
package com.rentedex.ctp.workflow.supernode.manager;

import com.rentedex.ctp.workflow.supernode.SuperNodeActionUrl;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;
import com.rentedex.ctp.workflow.supernode.beans.SuperNodeBean;

import java.util.List;
import java.util.Map;

public interface SuperNodeManager {

    void init();

    String getManagerName();
    /**
     * 获取到所有的超级节点
     */
    List<SuperNodeBean> getAll();
    /**
     * 获取Key对应的节点
     */
    SuperNodeBean get(String id);
    /**
     * 根据formAppId获取到对应的超级节点
     */
    List<SuperNodeBean> findByFormId(Long formId);

    SuperNodeResponse executeAction(SuperNodeBean bean, String actionType, String scope, Map<String, Object> params);

    void executeCancleAction(SuperNodeBean bean, String actionType, String scope, Map<String, Object> params);

    SuperNodeResponse confirmAction(SuperNodeBean bean, String actionType, String scope, Map<String, Object> params);

    void cancelAction(SuperNodeBean bean, String actionType, String scope, Map<String, Object> params);

    SuperNodeActionUrl formatConfigURL(SuperNodeBean bean, String who);

    SuperNodeActionUrl formatConfigDisplayURL(SuperNodeBean bean, String who, String propertyName);
}
