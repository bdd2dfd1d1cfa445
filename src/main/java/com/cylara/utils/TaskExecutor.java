/*
 * Process-wide singleton that runs submitted tasks on a cached thread pool, which reuses idle
 * threads and creates new ones when none is free.
 */
package com.cylara.utils;

import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单的任务调度
 */
public final class TaskExecutor {

    private final Object lock = new Object();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HandlerThread thread = new HandlerThread("LightService");

    /** 获取单例 */
    public static TaskExecutor getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Only the handoff is serialized by the lock; the task itself runs later on a pool thread and
     * may overlap with other tasks.
     */
    public void execute(final Runnable task) {
        synchronized (lock) {
            if (executor != null) {
                executor.execute(task);
            }
        }
    }

    /** 静态内部类持有单例，由类加载保证线程安全 */
    private static class SingletonHolder {
        private static TaskExecutor instance = new TaskExecutor();
    }

    /**
     * 构造函数私有化，防止外面调用构造函数新建实例
     */
    private TaskExecutor() {
    }
}
