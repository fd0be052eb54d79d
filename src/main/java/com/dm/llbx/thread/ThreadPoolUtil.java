/*
 * A single cached pool: idle threads are reused, and new ones start without a cap.
 */
package com.dm.llbx.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
	//所有请求共用的线程池
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void doThread(Runnable runnable) {
		POOL.execute(runnable);
	}
}
