/*
 * Starts and stops the BPM engine for the application. initialize first brings up the engine
 * through WAPIFactory. It then calls each workflow manager's init in a fixed order, some as static
 * calls and some on beans fetched by name from AppContext. After that it loads super nodes, starts
 * the super node executor, fills the main process awaken cache and starts its monitor thread. A
 * BPMException at any step is logged and the rest are skipped, leaving a partly initialized
 * engine, while destroy shuts down only the super node executor.
 */
package com.rentedex.ctp.workflow;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.rest.resources.RentedexBPMManager;
import com.rentedex.ctp.workflow.event.EventListenerManager;
import com.rentedex.ctp.workflow.event.WorkflowBeforeOperationManager;
import com.rentedex.ctp.workflow.event.WorkflowEventManager;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.HumenNodeMatchManager;
import com.rentedex.ctp.workflow.manager.MainProcessAwakenManager;
import com.rentedex.ctp.workflow.manager.ProcessXmlTempManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkFlowMatchUserManager;
import com.rentedex.ctp.workflow.manager.WorkflowCustomRoleInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.supernode.SuperNodeLoader;
import com.rentedex.ctp.workflow.supernode.event.SuperNodeExecutorManager;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowDBSuperNodeManager;
import com.rentedex.ctp.workflow.thread.MainProcessAwakenMonitorThread;

import net.brirozo.bpm.engine.wapi.WAPIFactory;

import org.apache.commons.logging.Log;

public class WorkflowSystemInitializer extends AbstractSystemInitializer {

    /**
     * Shared by both lifecycle methods; startup, success and failure are all reported through it.
     */
    private static final Log logger = CtpLogFactory.getLog(WorkflowSystemInitializer.class);

    /**
     * Runs at shutdown; the executor started in initialize is the only thing it stops before
     * logging.
     */
    @Override
    public void destroy() {
        /* 关闭超级节点执行管理器 */
        SuperNodeExecutorManager.getInstance().shutDown();

        logger.info("Destroy BPM Engine!");
    }

    @Override
    public void initialize() {

        logger.info("BPM Engine initialization start!");

        try {
            // Engine start comes first; if it throws BPMException, no manager below is
            // initialized.
            WAPIFactory.initEngine();

            EventListenerManager.init();

            WorkFlowAppExtendInvokeManager.init();

            WorkflowEventManager.init();

            WorkflowCustomRoleInvokeManager.init();

            WorkflowFormDataMapInvokeManager.init();

            HumenNodeMatchManager.init();

            // Beans are looked up by name and cast; a bean of another type fails the cast with
            // ClassCastException, which the catch below does not handle.
            WorkflowDBSuperNodeManager workflowDBSuperNodeManager = (WorkflowDBSuperNodeManager)AppContext.getBean("workflowDBSuperNodeManager");
            workflowDBSuperNodeManager.init();

            WorkFlowMatchUserManager workflowMatchUserManager = (WorkFlowMatchUserManager)AppContext.getBean("workflowMatchUserManager");
            workflowMatchUserManager.init();

            ProcessXmlTempManager processXmlTempManager = (ProcessXmlTempManager)AppContext.getBean("processXmlTempManager");
            processXmlTempManager.init();

            RentedexBPMManager.init();

            WorkflowBeforeOperationManager.init();

            /* 加载超级节点 */
            SuperNodeLoader.getInstance().init();
            /* the super node actions by id, which the designer's super node pages read, and the retrigger job */
            com.rentedex.ctp.workflow.manager.WorkflowSuperNodeManager.init();

            /* 启动超级节点执行管理器 */
            SuperNodeExecutorManager.getInstance().start();

            /* 初始化主流程唤醒缓存并启动监控线程 */
            MainProcessAwakenManager mainProcessAwakenManager = (MainProcessAwakenManager)AppContext.getBean("mainProcessAwakenManager");
            // The cache is filled before the monitor thread is created, so the thread only starts
            // once initCache has returned.
            mainProcessAwakenManager.initCache();
            MainProcessAwakenMonitorThread mainProcessAwakenMonitorThread = new MainProcessAwakenMonitorThread();
            mainProcessAwakenMonitorThread.start();

            logger.info("BPM Engine initialization finished!");
        } catch (BPMException e) {
            logger.error("BPM Engine initialization exception ocurred!", e);
        }
    }

}
