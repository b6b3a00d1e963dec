package com.jd.plug.movie.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one pool that runs all server requests and image loads.
 */
public class ThreadPoolFactory {

    private static final ExecutorService pool = Executors.newFixedThreadPool(5,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // Daemon threads never keep the process alive.
                    Thread t = new Thread(r, "jdmovie-pool");
                    t.setDaemon(true);
                    return t;
                }
            });

    public static ExecutorService getInstance() {
        return pool;
    }
}
