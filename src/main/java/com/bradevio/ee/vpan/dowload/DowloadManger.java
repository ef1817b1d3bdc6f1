/*
 * Runs queued downloads from the shared TaskQueue on a fixed pool of three worker threads. The
 * first execute call starts up to three tasks. Each DowloadThread sends a message to the handler
 * when it ends, and the handler calls execute again, which starts one more task. Finished
 * downloads are replaced from the queue this way until it is empty.
 */
package com.bradevio.ee.vpan.dowload;

import android.os.Handler;
import android.os.Message;

import com.bradevio.ee.vpan.model.VpnChildInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DowloadManger {
	
	private DowloadManger() {
		task = TaskQueue.getTaskQueue();
	}

	/**
	 * 静态，执行下载工作的线程数
	 */
	private static int httpThreadCount = 3;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp #"
					+ mCount.getAndIncrement());
			thread.setPriority(4);
			return thread;
		}
	};

	/**
	 * 固定的httpTreadCount个线程数的线程池。
	 */
	private static final Executor executor = Executors.newFixedThreadPool(
			httpThreadCount, sThreadFactory);
	/**
	 * 任务队列
	 */
	private TaskQueue task;
	/**
	 * 单例
	 */
	private static DowloadManger dw;

	/**
	 * 请求监听器
	 */
	private RequestListener listener;

	private boolean firstRun = true;

	public DowloadManger(RequestListener listener) {
		this.listener = listener;
		task = TaskQueue.getTaskQueue();
	}

	/**
	 * 收到下载线程的消息后调用execute()
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler built with no Looper argument uses the constructing thread's Looper, so
			// execute runs there and not on a pool thread.
			execute();
		}

	};

	/**
	 * Lazy singleton built with the shared TaskQueue. The listener is set afterwards through
	 * setRequestListener.
	 */
	public static DowloadManger getInstance() {
		if (dw == null)
			dw = new DowloadManger();
		return dw;
	}

	public void setRequestListener(RequestListener listener) {
		this.listener = listener;
	}

	/**
	 * 取出size个VpnChildInfo，将其生成线程交给线程池执行。
	 */
	private void load(int size) {
		// An empty queue makes poll return null, so fewer than size downloads may start.
		for (int i = 0; i < size; i++) {
			VpnChildInfo vp = task.poll();
			if (vp != null) {
				executor.execute(new DowloadThread(vp, listener, handler));
			}
		}
	}

	public void execute() {
		if (firstRun) {
			load(httpThreadCount);
			firstRun = false;
		} else {
			load(1);
		}
	}

}
