/*
 * Hands out fixed-size thread pools from an injectable singleton; each pool is new and its
 * shutdown is left to the caller.
 */
package com.obletor.core.util;

import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Singleton
public class ExecutorFactory {

    public ExecutorService newFixedThreadPoolExecutor(int poolSize) {
        return Executors.newFixedThreadPool(poolSize);
    }
}
