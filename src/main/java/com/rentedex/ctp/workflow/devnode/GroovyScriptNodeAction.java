/*
 * Runs a stored script as a workflow super-node step. The script text comes from the injected
 * GroovyNodeManager, keyed by activity id. It is prefixed with a Groovy static import that aliases
 * the constant lookup as _, then evaluated against a copy of the node parameters. The result, or
 * the error text, goes into the returned response. Confirming reruns the whole execution, and both
 * configuration URLs open the controller's edit page for the same activity.
 */
package com.rentedex.ctp.workflow.devnode;

import com.rentedex.ctp.common.script.ScriptEvaluator;
import com.rentedex.ctp.workflow.devnode.manager.GroovyNodeManager;
import com.rentedex.ctp.workflow.supernode.BaseSuperNodeAction;
import com.rentedex.ctp.workflow.supernode.SuperNodeActionUrl;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroovyScriptNodeAction extends BaseSuperNodeAction {

    private static final Log logger = LogFactory.getLog(GroovyScriptNodeAction.class);

    /**
     * Must be injected before executeAction runs; otherwise the getScript call throws
     * NullPointerException, which the catch turns into a failure response.
     */
    private GroovyNodeManager groovyNodeManager ;

    public GroovyNodeManager getGroovyNodeManager() {
        return groovyNodeManager;
    }

    public void setGroovyNodeManager(GroovyNodeManager groovyNodeManager) {
        this.groovyNodeManager = groovyNodeManager;
    }

    @Override
    public int getOrder() {
        return 2;
    }

    @Override
    public String getNodeId() {
        return "dev_node_groovy";
    }

    @Override
    public String getNodeName() {
        return "脚本节点";
    }

    @Override
    public SuperNodeResponse executeAction(String token, String activityId, Map<String, Object> params) {
        SuperNodeResponse response = new SuperNodeResponse();
        try {
            // Works on a shallow copy of params, so changes to the context map itself do not reach
            // the caller's map, though the values are shared.
            Map<String,Object> context = new HashMap<String, Object>();
            context.putAll(params);

            StringBuilder script = new StringBuilder();
            //将常量取值方法静态导入为 _，脚本中可直接调用
            script.append("import static com.rentedex.ctp.common.constdef.ConstDefUtil.getConstDefValue as _;");
            // StringBuilder.append of a null String adds the text null, so an activity with no
            // saved script evaluates that text after the import line.
            script.append(this.groovyNodeManager.getScript(activityId));

            Object rs = ScriptEvaluator.getInstance().eval(script.toString(), context);

            // Blocks the calling thread for ten seconds after the script has run; an interrupt
            // here goes to the catch and reports failure even though the script already executed.
            Thread.sleep(10000);
            // The data id is the high 64 bits of a random UUID as a decimal string, so it can be
            // negative.
            response.setDataId(String.valueOf(UUID.randomUUID().getMostSignificantBits()));

            response.setReturnCode(1);
            response.setReturnMsg("执行成功："+rs);
        } catch (Throwable e) {
            logger.error("脚本执行失败:"+e.getLocalizedMessage(), e);
            response.setReturnCode(0);
            response.setReturnMsg("脚本执行失败:"+e.getLocalizedMessage());
        }
        return response;
    }

    @Override
    public void cancelAction(String token, String activityId, Map<String, Object> params) {
        logger.info("撤销脚本执行！");
    }

    @Override
    public SuperNodeResponse confirmAction(String token, String activityId, Map<String, Object> params) {
        // Confirmation evaluates the script again from scratch, including the ten-second wait.
        return this.executeAction(token, activityId, params);
    }

    @Override
    public SuperNodeActionUrl getActionConfigDisplayUrl(final String token, final String activityId) {
        // The URL is rebuilt on each call from the captured activityId, concatenated without
        // encoding; token is not used.
        return new SuperNodeActionUrl() {

            @Override
            public String getUrl() {
                return "/workflow/groovyNodeController.do?method=edit&activityId=" + activityId;
            }

            @Override
            public int getWidth() {
                return 800;
            }

            @Override
            public int getHeight() {
                return 600;
            }

            @Override
            public String getTitle() {
                return "配置脚本节点";
            }
        };
    }

    @Override
    public SuperNodeActionUrl getActionConfigUrl(String activityId) {
        // Passes an empty token, which the returned URL ignores, so both methods yield the same
        // page.
        return this.getActionConfigDisplayUrl("", activityId);
    }
}
