/*
 * Matches UDP ping replies to pending pings by id, and races each one against a one-shot timeout
 * of PING_TIMEOUT. A timed ping records response count, round-trip time and public address on
 * success, or a failure and FAILED status if the timeout fires. A payload ping only tracks the
 * largest payload size returned. Pending pings are kept in a concurrent map keyed by ping id. A
 * reply is handled only if its entry is still there and its timeout has not finished.
 */
package com.obletor.app.netcomm.common;

import com.google.inject.Inject;
import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

public class UdpPingDiagnostics extends PingDiagnostics {
	private static final long PING_TIMEOUT = 10 * 1000;
	private final ScheduleRunner scheduleRunner;
	private final Map<String, PingTask> waitingTasks = new ConcurrentHashMap<>();

	@Inject
	public UdpPingDiagnostics(final ScheduleRunnerInjectory scheduleRunnerInjectory) {
		scheduleRunner = scheduleRunnerInjectory.createScheduleRunner("Diagnostic Ping Timeout");
	}

	public void waitForTimedPing(final String pingId) {
		final ScheduledFuture<?> runOneShotTask = scheduleRunner.runOneShotTask(() -> handleTimedPingFailure(pingId), PING_TIMEOUT);
		final PingTask pingTask = new PingTask(runOneShotTask, (response) -> handleTimedPingSuccess(response));
		waitingTasks.put(pingId, pingTask);
		// Only timed pings change the status; payload pings never do.
		setPingStatus(PingStatus.WAITING);
	}

	public void waitForPayloadPing(final String pingId) {
		// On timeout a payload ping is only removed: no failure count and no status change.
		final ScheduledFuture<?> runOneShotTask = scheduleRunner.runOneShotTask(() -> removeTask(pingId), PING_TIMEOUT);
		final PingTask pingTask = new PingTask(runOneShotTask, (response) -> handleSizePingSuccess(response));
		waitingTasks.put(pingId, pingTask);
	}

	public void receiveUdpPingResponse(final PingDto pingResponse) {
		// Removing the entry first means a duplicate reply with the same id finds nothing and is
		// ignored, as is an unknown id.
		final PingTask pingTask = removeTask(pingResponse.getId());
		// isDone is true once the timeout has run, so a late reply is dropped.
		if (pingTask != null && !pingTask.isDone()) {
			pingTask.cancel(false);
			pingTask.handleSuccess(pingResponse);
		}
	}

	@Override
	public void resetStats() {
		// Dropping pending entries makes replies to pings sent before the reset be ignored.
		waitingTasks.clear();
		super.resetStats();
	}

	private PingTask removeTask(final String pingId) {
		return waitingTasks.remove(pingId);
	}

	private void handleTimedPingSuccess(final PingDto pingResponse) {
		incrementResponseCount();
		setPingStatus(PingStatus.SUCCESS);
		// Both timestamps come from the reply DTO, unlike the request ping, which uses the local
		// clock; sent 5000 and returned 5040 give 40.
		setPingTime(pingResponse.getReturnedTimestamp() - pingResponse.getSentTimestamp());
		setPublicIp(pingResponse.getPublicHost(), pingResponse.getPublicPort());
	}

	private void handleSizePingSuccess(final PingDto pingResponse) {
		setPingSize(pingResponse.getPayloadSize());
	}

	private void handleTimedPingFailure(final String pingId) {
		incrementFailureCount();
		setPingStatus(PingStatus.FAILED);
		// The failure is counted before the entry is removed.
		removeTask(pingId);
	}
}
