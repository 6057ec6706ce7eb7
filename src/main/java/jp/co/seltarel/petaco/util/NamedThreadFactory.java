/*
 * Creates non-daemon threads named prefix-1, prefix-2 and so on, in the security manager's thread
 * group or else the creating thread's group. When enabled, it attaches a handler that logs
 * uncaught exceptions, and the public constructor always enables it.
 */
package jp.co.seltarel.petaco.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.seltarel.petaco.log.Logger;

/**
 * 쓰레드 이름을 달아주는 팩토리
 * 
 */
public final class NamedThreadFactory implements ThreadFactory {
	private final AtomicInteger threadCounter = new AtomicInteger(1);
	private final ThreadGroup group;
	private final String namePrefix;
	private final boolean useExceptionLogger;

	public NamedThreadFactory(String prefix) {
		this(prefix, true);
	}

	private NamedThreadFactory(String prefix, boolean useExceptionLogger) {
		SecurityManager s = System.getSecurityManager();
		group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
		namePrefix = prefix + "-";
		this.useExceptionLogger = useExceptionLogger;
	}

	@Override
	public Thread newThread(Runnable r) {
		// The atomic counter gives concurrent callers distinct numbers, and a stack size of 0
		// means the platform default.
		Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
		// A thread inherits daemon status from its creator, so this clears it.
		if (t.isDaemon()) t.setDaemon(false);
		if (useExceptionLogger) t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Logger.warn(String.format("Thread:%s, Desc:%s", thread.getName(), ex.getMessage()), ex);
			}
		});
		return t;

	}
}
