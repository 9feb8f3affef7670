/*
 * Queues custom trigger actions by action-type manager id and runs each queue on its own
 * background worker thread. addCustomerAction appends a task and starts that id's worker unless it
 * is already running. The worker repeatedly snapshots its queue, runs each task as the event's
 * user and then removes it. Both maps are guarded by the singleton's monitor, which is shared by
 * the synchronized add method and the workers' synchronized blocks. A worker that stays idle long
 * enough clears its running flag and drops itself from the thread map, so a later add creates a
 * fresh thread.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.trigger.action.FormTriggerExecutor4Cap3;
import com.rentedex.ctp.form.modules.trigger.vo.FormTriggerExecuteVO;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.thread.ThreadInfoHolder;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 触发器动作执行管理器
 **/
public class FormTriggerActionExecute {
    private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerActionExecute.class);

    /***
     * 构造方法
     */
    private FormTriggerActionExecute() {
        CacheFactory.getInstance(FormTriggerActionExecute.class);
    }

    /**
     * Eagerly created singleton, so every caller shares the same queues and workers.
     */
    private static final FormTriggerActionExecute execute = new FormTriggerActionExecute();

    public static FormTriggerActionExecute getInstance() {
        return execute;
    }

    /**
     * One worker per action type id. Its entry is removed when the worker exits after going idle.
     */
    private Map<String, CustomTriggerActionExecuteThread> customThread = new HashMap<String, CustomTriggerActionExecuteThread>();
    /**
     * Pending tasks per action type id. A task stays in its list until its execution ends, whether
     * it succeeds or fails.
     */
    private Map<String, List<FormTriggerExecuteVO>> actionActionBeanMap = new HashMap<String, List<FormTriggerExecuteVO>>();

    /**
     * The task is queued before the worker is looked up, so a thread started here finds it on its
     * first pass. A Thread can be started only once, so a worker that has exited must already be
     * gone from customThread for a new one to be created.
     */
    public synchronized void addCustomerAction(FormTriggerActionTypeManager manager, FormTriggerExecuteVO executeVO) {
        Strings.addToMap(actionActionBeanMap, manager.getId(),executeVO );
        CustomTriggerActionExecuteThread thread = getCustomThread(manager.getId(),manager);
        if (!thread.running) {
            thread.start();
        }
    }

    /**
     * typeManager is used only when a worker is created, so an existing worker keeps the manager
     * it was built with.
     */
    private CustomTriggerActionExecuteThread getCustomThread(String actionType,FormTriggerActionTypeManager typeManager) {
        CustomTriggerActionExecuteThread thread = customThread.get(actionType);
        if (thread == null) {
            thread = new CustomTriggerActionExecuteThread(actionType,typeManager);
            customThread.put(actionType, thread);
        }
        return thread;
    }

    /***
     * 自定义无界面动作 执行线程 只启动一个线程，当没有执行任务自动退出
     */
    private class CustomTriggerActionExecuteThread extends Thread {
        /**
         * Volatile because start and the worker itself both write it while the loop reads it. It
         * is true from start until the idle exit.
         */
        private volatile boolean running = false;
        private String actionType;
        FormTriggerActionTypeManager typeManager;

        CustomTriggerActionExecuteThread(String actionType,FormTriggerActionTypeManager typeManager) {
            super.setName("CustomExecuteThread_" + actionType);
            this.actionType = actionType;
            this.typeManager = typeManager;
        }

        @Override
        public synchronized void start() {
            // The flag is set before super.start, so a concurrent add sees the thread as running
            // and does not start it a second time.
            this.running = true;
            super.start();
            LOGGER.info("自定义无界面 动作执行线程启动！");
        }

        /**
         * count tracks consecutive empty passes. sleep tracks the 5-second sleeps taken since the
         * last pass that had work.
         */
        int count = 0;
        int sleep = 0;

        @Override
        public void run() {  //定义自己的线程体
            while (running) {
                try {
                    ThreadInfoHolder.getInstance().initThread(Thread.currentThread());
                    List<FormTriggerExecuteVO> triggerExecuteVOList;
                    List<FormTriggerExecuteVO> triggerExecuteVOs;
                    synchronized (FormTriggerActionExecute.this) {
                        triggerExecuteVOList = actionActionBeanMap.get(actionType);
                        // remove(null) drops only the first null entry, and any others are skipped
                        // in the loop below. The copy lets tasks run without holding the lock
                        // while add keeps appending to the original list.
                        triggerExecuteVOList.remove(null);
                        triggerExecuteVOs = new ArrayList<FormTriggerExecuteVO>(triggerExecuteVOList);
                    }
                    if (Strings.isNotEmpty(triggerExecuteVOs)) {
                        for (FormTriggerExecuteVO executeVO : triggerExecuteVOs) {
                            if(executeVO==null) {
                                LOGGER.warn("自定义执行任务项为空，跳过！！！");
                                continue;
                            }
                            try {
                                FormTriggerEvent event = executeVO.getEvent();
                                // Events with state 1 are skipped, but the finally block still
                                // removes them from the queue.
                                if(event.getState()==1) {
                                    LOGGER.warn("c调度状态不对，跳过！");
                                    continue;
                                }
                                // The context is cleared and reset to the event's user for each
                                // task, so nothing carries over from the previous task.
                                AppContext.clearThreadContext();
                                FormTriggerUtil.addCurrentUser4TriggerAction(event.getUserId());//设置上下文用户
                                TriggerActionContext context = FormTriggerExecutor4Cap3.getInstance().getContext(executeVO.getParam(), executeVO.getActionBean(), executeVO.getTriggerBean(), event);
                                // init is called on the shared manager before every execute, not
                                // once per thread.
                                typeManager.init();
                                typeManager.execute(context);
                                FormTriggerExecutor4Cap3.getInstance().afterExecute(context);
                            } catch (Exception e) {
                                LOGGER.error("执行自定义动作异常：", e);
                            }finally {
                                synchronized (FormTriggerActionExecute.this) {
                                    // Removal happens in finally, so a failing task is dropped
                                    // rather than retried on the next pass.
                                    triggerExecuteVOList.remove(executeVO);
                                }
                            }
                        }
                        count = 0;
                        sleep = 0;
                    } else {
                        // Sleeping begins only after more than three empty passes in a row; the
                        // first three empty passes loop again without pausing.
                        count++;
                    }
                    ThreadInfoHolder.getInstance().remove(Thread.currentThread());
                    if (count > 3) {
                        try {
                            sleep(5000);
                            sleep++;
                        } catch (Exception e) {
                            LOGGER.error("执行自定义动作线程休眠异常：", e);
                        }
                    }
                    // After 6 sleeps, about 30 s idle, the worker stops and removes itself from
                    // the map if no task is queued. The next addCustomerAction then creates a new thread.
                    if (sleep > 5) {
                        synchronized (FormTriggerActionExecute.this) {
                            // Rechecked under the lock, so a task added after the last snapshot
                            // keeps the worker alive. The lock also keeps the removal from
                            // interleaving with addCustomerAction.
                            if (actionActionBeanMap.get(actionType).isEmpty()) {
                                running = false;
                                customThread.remove(actionType);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure anywhere in the pass is logged, and the loop carries on while
                    // running stays true.
                    LOGGER.error("自定义动作线程执行异常！" + e.getMessage(), e);
                }
            }
        }
    }

}
