/*
 * Buffers records in a bounded in-memory queue of up to 100000 maps and drains them on one
 * background thread, which posts them in batches through Sender. add is the producer side, start
 * launches the thread and stop ends its loop. running starts as true, so records added before
 * start are kept until the thread runs.
 */
package com.rentedex.cdp;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.commons.logging.Log;
import org.springframework.web.client.ResourceAccessException;

/**
 * 内存中的队列
 */
class Queue {
	private static final Log LOG = CtpLogFactory.getLog(Queue.class);

	private BlockingQueue<HashMap> queue = new LinkedBlockingQueue<HashMap>(100000);

	private static Queue instance = new Queue();

	private Queue() {
	}

	public static Queue getInstance() {
		return instance;
	}

	private final DispatchThread dispatchThread = new DispatchThread();

	/**
	 * 启动队列
	 */
	public void start() {
		dispatchThread.start();
	}

	/**
	 * 停止队列
	 */
	public void stop() {
		dispatchThread.running = false;
		try {
			dispatchThread.interrupt();
		} catch (Exception ignored) {
		}
	}

	/**
	 * 添加一个对象到队列中
	 * 
	 * @param o
	 * @return
	 */
	public boolean add(HashMap o) {
		if (dispatchThread.running) {
			try {
				// Waits at most 100 microseconds for room, then returns false and the caller's
				// record is not queued.
				return queue.offer(o, 100, TimeUnit.MICROSECONDS);
			} catch (InterruptedException e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
		return false;
	}

	class DispatchThread extends Thread {
		private Sender sender = new Sender();//发送器实际执行发送动作
		private boolean isConnected = false;
		private long lastSuccessTime = System.currentTimeMillis();
		volatile boolean running = true;

		public DispatchThread() {
			super.setName("CDPDispatchThread");
		}

		@Override
		public synchronized void start() {
			super.start();
			LOG.info("CDP任务守护进程启动");
		}

		public void run() {
			while (running) {
				int batchSize = 11;
				int i;
				int count = 0;
				StopWatch timer = new StopWatch();
				timer.start();
				// Sends up to ten batches of 1000 per round, and the value left in i sets the
				// sleep. An empty queue leaves i at 11 and sleeps 11 seconds; three batches before
				// the queue empties leave 8 and sleep 8; a full round sleeps 1.
				for (i = batchSize; i > 1 && !queue.isEmpty(); i--) {//防止队列持续不为空，没有sleep时间
					count += send(1000);//批量超过1000 break 防止server出现问题。
				}

				timer.stop();
				LOG.info("发送" + count + "条，耗时" + timer.getTime());
				long waitSeconds = i * 1000L;
				try {
					Thread.sleep(waitSeconds);
				} catch (Exception e) {
					LOG.error(e.getLocalizedMessage(), e);
				}
			}

		}

		private int send(int batchSize) {
			try {
				List<HashMap> objects = new ArrayList<HashMap>(batchSize);
				for (int i = batchSize; i-- > 0; ) {
					HashMap o = queue.poll();
					if (o == null) {
						break;
					}
					objects.add(o);
				}
				sender.send(objects);
				lastSuccessTime = System.currentTimeMillis();
				isConnected = true;
				return objects.size();
			} catch (Exception e) {
				if (e instanceof ResourceAccessException) {
					isConnected = false;
				}
				LOG.error(e.getLocalizedMessage(), e);
				return 0;
			}
		}
	}
}
