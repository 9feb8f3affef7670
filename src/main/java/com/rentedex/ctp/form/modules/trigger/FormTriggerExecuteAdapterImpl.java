package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.trigger.action.FormTriggerExecuteWorker;
import com.rentedex.ctp.form.po.FormTriggerEvent;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;

/**
 * 表单触发事件的执行队列：FormTriggerExecuteWorker.addTrigger 保存事件后推入（pushTriggerEvent），
 * 启动时执行器加载的历史未执行事件也放入（loadOldEventList）。一个后台线程依次取出事件，
 * 转为待执行任务（FormTriggerEventObject.exec，即执行器的 addExecuteAction）并逐个执行
 * （FormTriggerTaskObject.exec，先预执行再执行动作）。启动时安装到 FormTriggerExecuteUtil，
 * 全部初始化完成后再启动执行器（其历史加载线程）。同一模块类型、同一用户排队的事件最多 CAPACITY 个（isCapacityFull）。
 */
public class FormTriggerExecuteAdapterImpl extends AbstractSystemInitializer implements FormTriggerExecuteAdapter, Runnable {

    private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerExecuteAdapterImpl.class);

    static final int CAPACITY = 1000;

    private final LinkedBlockingQueue<FormTriggerEventObject> queue = new LinkedBlockingQueue<FormTriggerEventObject>();

    private Thread thread;

    @Override
    public void initialize() {
        FormTriggerExecuteUtil.setTriggerExecuteAdapter(this);
        thread = new Thread(this, "FormTriggerExecuteThread");
        thread.setDaemon(true);
        thread.start();
    }

    /** 其它初始化（性能配置等）完成之后再启动执行器，其历史加载线程随之运行 */
    @Override
    public void initializeAtLast() {
        FormTriggerExecuteWorker.getInstance().start();
    }

    @Override
    public void destroy() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void loadOldEventList(List<? extends FormTriggerEventObject> oldList) {
        queue.addAll(oldList);
    }

    @Override
    public void pushTriggerEvent(FormTriggerEventObject event) {
        queue.add(event);
    }

    @Override
    public boolean isCapacityFull(int type, long userId) {
        int count = 0;
        for (FormTriggerEventObject o : queue) {
            if (o instanceof FormTriggerEvent && Integer.valueOf(type).equals(((FormTriggerEvent) o).getModuleType())
                    && Long.valueOf(userId).equals(((FormTriggerEvent) o).getUserId())) {
                count++;
            }
        }
        return count >= CAPACITY;
    }

    @Override
    public void run() {
        while (true) {
            FormTriggerEventObject event;
            try {
                event = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                for (FormTriggerTaskObject task : event.exec()) {
                    task.exec(true);
                }
            } catch (Throwable e) {
                LOGGER.error("执行触发事件异常：" + event, e);
            } finally {
                AppContext.clearThreadContext();
            }
        }
    }
}
