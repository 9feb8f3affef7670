/*
 * Runs super node tasks through one process-wide manager: callers and a periodic loader put task
 * executors on a concurrent queue, and one daemon dispatcher thread takes them off one at a time
 * and hands each to a cached thread pool. The dispatcher and addTask share the queue and the
 * runner's waiting flag, and both synchronize on the runner object, so an empty queue parks the
 * dispatcher and a new task wakes it. On a standalone or main cluster node, a scheduled loader
 * reads tasks from the database and queues them again. Result saving runs on a separate
 * five-thread pool while the caller waits.
 */
package com.rentedex.ctp.workflow.supernode.event;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeTask;
import com.rentedex.ctp.workflow.util.WorkflowUtil;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

public class SuperNodeExecutorManager {
	
	private static Log logger = CtpLogFactory.getLog(SuperNodeExecutorManager.class);
	
	/**
	 * The dispatcher loop keeps going while its thread's interrupt flag is clear, and it waits on
	 * its own monitor.
	 */
	class TaskAssignRunner implements Runnable {
		private boolean waiting = false;
		@Override
		public void run() {
			logger.info("超级节点任务分配线程正在运行...");
			//只要线程在运行，就一直获取队列中的任务，并执行
			while(!Thread.interrupted()){
				logger.info("开始获取任务.");
				//获取任务并执行
				SuperNodeTaskExecutor task = taskList.poll();
				if(task != null){
					logger.info("获取到任务， taskId=" + task.getTaskId());
					submitTask(task);
				} else {
					//否则任务队列为空，则进行线程等待
					synchronized(this){
						waiting = true;
						//进行线程等待
						try {
							// The queue is checked again under the lock because addTask offers
							// before it takes the lock. A task offered after the failed poll is
							// seen here, and addTask cannot notify until wait releases the
							// monitor, so no wake-up is lost.
							if(taskList.isEmpty()){
								wait();
							}
						} catch (InterruptedException e) {
							logger.error("启动等待失败.", e);
						}
					}
				}
			}
			logger.info("超级节点任务分配线程正常结束");
		}
		
		public boolean isWaiting() {
			return waiting;
		}

		public void setWaiting(boolean waiting) {
			this.waiting = waiting;
		}
		
	}
	
	//任务loader启动初始值标记
	private static boolean setupFlag = true;
	//超级节点管理器实例
	private static volatile SuperNodeExecutorManager singleton;
	//超级节点任务分配线程
	private TaskAssignRunner taskAssignThread = null;
	//超级节点任务执行线程池
	private ExecutorService taskRunPool = null;
	//超级节点数据保存线程池
	private ExecutorService saveDataPool = null;
	//超级节点任务加载调度线程池
	private ScheduledThreadPoolExecutor scheduledPool = null;
	//超级节点执行任务队列
	private Queue<SuperNodeTaskExecutor> taskList = null;
	
	/**
	 * The pools stop accepting new work, but tasks already running are not awaited.
	 */
	public void shutDown(){
		//1. 关闭线程池
		taskRunPool.shutdown();
		saveDataPool.shutdown();
		scheduledPool.shutdown();
	}
	
	public void start(){
		//启动超级节点任务线程
		Thread t = new Thread(taskAssignThread, "WORKFLOW_TASK_ASSIGN_THREAD");
		// As a daemon, the dispatcher thread does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		//启动Task Loader
		startTaskLoader();
	}
	
	private void startTaskLoader() {
		//只有非集群环境或主集群节点，才会启动TaskLoader
		ClusterConfigBean clusterConfigBean = ClusterConfigBean.getInstance();
		// A node inside a cluster reloads tasks only when it reports itself as main.
		boolean isMain = !clusterConfigBean.isClusterEnabled() || clusterConfigBean.isClusterMain();
		if(isMain){
			scheduledPool.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					long updateTime;
					// Only the first run, 10 seconds after start, loads every task. Later runs
					// come every 300 seconds and look back 600 seconds, so each window overlaps
					// the previous one by about five minutes.
					if(setupFlag){
						//首次加载时取全部任务
						updateTime = -1l;
						setupFlag = false;
					} else {
						//获取最近10分钟内更新的任务
						updateTime = System.currentTimeMillis() - 10*60*1000l;
					}
					reloadTask(updateTime);
				}
			}, 10l, 300l, TimeUnit.SECONDS);
		}
	}
	
	/**
	 * 重新加载任务
	 * @param updateTime
	 */
	private void reloadTask(long updateTime){
		//1. 加载任务
		WorkflowSuperNodeManager workflowSuperNodeManager = 
				(WorkflowSuperNodeManager)AppContext.getBean("workflowSuperNodeManager");
		FlipInfo flipInfo = new FlipInfo();
		// Each run asks for a single page of 100 tasks, without a total count.
		flipInfo.setNeedTotal(false);
		//分批次加载
		flipInfo.setSize(100);
		List<SuperNodeTask> superNodeTasks = workflowSuperNodeManager.getTasks(updateTime, flipInfo);
		if(superNodeTasks != null && !superNodeTasks.isEmpty()){
			logger.info("容错重新启动超级节点任务， 本次兼容任务数量：" + superNodeTasks.size());
			for(SuperNodeTask task : superNodeTasks){
				//生成更新检查码
				long newCheckCode = WorkflowUtil.getTableKey();
				//数据库检查， 更新检查码
				workflowSuperNodeManager.updateTaskCheckCode(task.getId(), newCheckCode);
				//进行任务加载。
				task.setCheckCode(newCheckCode);
				//手动任务设置成false
				task.setManual(false);
				SuperNodeTaskExecutor executor = new SuperNodeTaskExecutor(1, task);
				//添加任务到队列
				addTask(executor);
			}
		}
	}
	
	/**
	 * 构造函数
	 */
	private SuperNodeExecutorManager(){
		//为执行" 任务执行" 提供一个可缓存的线程池
		taskRunPool = Executors.newCachedThreadPool();
		//为执行"结果数据处理", 提供一个固定大小的线程池
		saveDataPool = Executors.newFixedThreadPool(5);
		//为调度执行"从数据库重新获取任务到队列"功能提供一个单线程池
		scheduledPool = new ScheduledThreadPoolExecutor(1);
		//任务队列
		taskList = new ConcurrentLinkedQueue<SuperNodeTaskExecutor>();
		//任务分配线程
		taskAssignThread = new TaskAssignRunner();
	}
	
	/**
	 * 添加超级节点任务
	 * @param task
	 * @return
	 */
	public boolean addTask(SuperNodeTaskExecutor task){
		boolean ret = true;
		// The task is queued even before start is called; it is dispatched once the dispatcher
		// runs. The method always returns true.
		taskList.offer(task);
		//唤醒任务分配线程
		synchronized(taskAssignThread){
			// notifyAll is sent only if the dispatcher marked itself waiting. Clearing the flag
			// here avoids repeated notifications during a burst of adds.
			if(taskAssignThread.isWaiting()){
				taskAssignThread.setWaiting(false);
				taskAssignThread.notifyAll();
			}
		}
		logger.info("添加任务成功， taskId=" + task.getTaskId());
		return ret;
	}
	
	/**
	 * 添加超级节点处理结果保存任务
	 * @param executor
	 */
	public void addSaveDataTask(SuperNodeTaskResultSaveExecutor executor){
		//提交任务
		Future<?> future = saveDataPool.submit(executor);
		//阻塞等待任务执行完毕
		try {
			// The caller blocks until the save finishes; any failure, including interruption, is
			// logged and not rethrown.
			future.get();
		} catch (Exception e) {
			logger.error("", e);
		}
	}
	
	/**
	 * 提交任务，正式执行任务
	 * @param task
	 */
	private void submitTask(SuperNodeTaskExecutor task) {
		taskRunPool.execute(task);
	}
	
	/**
	 * 获取超级节点任务管理器实例
	 * @return
	 */
	public static SuperNodeExecutorManager getInstance(){
		// Double-checked locking; the volatile field ensures a thread that skips the lock sees a
		// fully built manager.
		if(null == singleton){
			synchronized(SuperNodeExecutorManager.class){
				if(null == singleton){
					singleton = new SuperNodeExecutorManager();
				}
			}
		}
		return singleton;
	}
}
