/*
 * Pairs the scheduled timeout for one ping with the handler to run if its reply comes first.
 * isDone and cancel act on that timeout, so the receiver can tell whether it already fired.
 */
package com.obletor.app.netcomm.common;

import com.obletor.core.dto.netcomm.PingDto;

import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

public class PingTask {
	private final ScheduledFuture<?> taskFuture;
	private final Consumer<PingDto> successHandler;

	public PingTask(final ScheduledFuture<?> taskFuture, final Consumer<PingDto> successHandler) {
		this.taskFuture = taskFuture;
		this.successHandler = successHandler;
	}

	public void handleSuccess(final PingDto pingResponse) {
		successHandler.accept(pingResponse);
	}

	public boolean isDone() {
		return taskFuture.isDone();
	}

	public void cancel(final boolean mayInterruptIfRunning) {
		taskFuture.cancel(false);
	}
}
