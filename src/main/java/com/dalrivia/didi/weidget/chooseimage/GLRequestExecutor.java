/*
 * Runs submitted tasks asynchronously on one shared fixed pool of fifteen threads, created when
 * the class loads; extra tasks wait in the pool's queue.
 */
package com.dalrivia.didi.weidget.chooseimage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求管理
 *
 */
public class GLRequestExecutor {
	private static ExecutorService threadPool;

	private static final int THREAD_NUMBER = 15;

	static {
		threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);
	}

	public static void doAsync(Runnable r) {
		threadPool.execute(r);
	}
}
