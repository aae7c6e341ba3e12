package cn.quarovik.babyonline.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * submitSingle runs tasks one after another on one worker; submitPooled runs them on a pool.
 */
public class ThreadManager {
	private static final ThreadManager instance = new ThreadManager();

	private final ExecutorService single = Executors.newSingleThreadExecutor();
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	public static ThreadManager getInstance() {
		return instance;
	}

	public void submitSingle(Runnable task) {
		single.execute(task);
	}

	public void submitPooled(Runnable task) {
		pool.execute(task);
	}
}
