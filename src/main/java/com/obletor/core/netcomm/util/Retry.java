/*
 * Runs a callback repeatedly until it returns, sleeping a fixed interval between failures, and
 * rethrows after the attempt limit or at once on an exception outside the configured type. The
 * builder sets these limits and either builds a reusable Retry or, through attempt, runs a fresh
 * one immediately.
 */
package com.obletor.core.netcomm.util;

import com.obletor.core.util.Sleeper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Retry<T, E extends Throwable> {
	
	private final long waitTime;

	private final int maxAttempts;

	/**
	 * Never reset, so failures add up across every getWithRetry call on the same instance.
	 */
	private int attemptCount = 0;
	
	private Class<? extends Exception> exception;
	
	private static final Logger LOG = LoggerFactory.getLogger(Retry.class);

	public long getWaitTime() {
		return waitTime;
	}
	
	private Retry(Builder builder) {
		maxAttempts = builder.maxAttempts;
		waitTime = builder.waitTime;
		this.exception = builder.exception;
	}
	

	@SuppressWarnings("unchecked")
	public T getWithRetry(Retriable<T, E> execute) throws E {
		while (true) {
			try {
				return execute.getWithRetry();
			} catch (Throwable e) {
				// Counted before the type check. With maxAttempts 3, failures on attempts 1 and 2
				// sleep and retry and the third is rethrown; left at 0, the first failure is
				// rethrown; with no exception class set, every Throwable is retried.
				attemptCount++;
				// only the configured exception type (and its subtypes) is retried
				if (exception != null && !exception.isAssignableFrom(e.getClass())) {
					throw (E) e;
				}
				LOG.info("Attempt {} of {} failed due to {}.", attemptCount, maxAttempts, e.getMessage());
				if (attemptCount >= maxAttempts) {
					throw (E) e;
				}
				LOG.info("Retrying in {}ms", waitTime);
				Sleeper.sleepMillis(waitTime);
			}
		}
	}
	
	public static Builder create() {
		return new Builder();
	}

	public static class Builder {
		private long waitTime;
		private int maxAttempts;
		private Class<? extends Exception> exception;
		
		public Builder maxAttempts(int maxAttempts) {
			this.maxAttempts = maxAttempts;
			return this;
		}

		public <R, E extends Throwable> R attempt(Retriable<R, E> execute) throws E {
			return this.<R, E> build().getWithRetry(execute);
		}

		public <R, E extends Throwable> Retry<R, E> build() {
			return new Retry<R, E>(this);
		}

		public Builder seconds(int seconds) {
			this.waitTime = seconds * 1000;
			return this;
		}
		
		public Builder milliseconds(int milliseconds) {
			this.waitTime = milliseconds;
			return this;
		}
		
		public Builder retryException(Class<? extends Exception> exception) {
			this.exception = exception;
			return this;
		}
	}


}
