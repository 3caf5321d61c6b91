/*
 * Holds ping statistics as JavaFX properties, and subclasses write to them through the protected
 * setters. Running totals are kept in atomic counters: each update computes the new value
 * atomically, then copies it into its property, so concurrent callers do not lose increments.
 * resetStats sets status back to NONE and zeroes the counters and numeric properties.
 */
package com.obletor.app.netcomm.common;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyLongProperty;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

public class PingDiagnostics {
	private final ReadOnlyObjectWrapper<PingStatus> statusProperty = new ReadOnlyObjectWrapper<>(PingStatus.NONE);
	private final ReadOnlyLongWrapper timeProperty = new ReadOnlyLongWrapper(0);
	private final ReadOnlyStringWrapper publicIpProperty = new ReadOnlyStringWrapper("");
	private final ReadOnlyLongWrapper avgTimeProperty = new ReadOnlyLongWrapper(0);
	private final ReadOnlyIntegerWrapper responseCountProperty = new ReadOnlyIntegerWrapper(0);
	private final ReadOnlyIntegerWrapper failureCountProperty = new ReadOnlyIntegerWrapper(0);
	private final ReadOnlyIntegerWrapper maxPayloadProperty = new ReadOnlyIntegerWrapper(0);
	/**
	 * totalTimeValue and totalPingsValue only feed the average and are not exposed.
	 */
	private final AtomicLong totalTimeValue = new AtomicLong();
	/**
	 * Counts only the calls to setPingTime, so failures do not dilute the average.
	 */
	private final AtomicInteger totalPingsValue = new AtomicInteger();
	private final AtomicInteger responseCountValue = new AtomicInteger();
	private final AtomicInteger failureCountValue = new AtomicInteger();
	private final AtomicInteger maxPayloadValue = new AtomicInteger();

	public ReadOnlyObjectProperty<PingStatus> pingStatus() {
		return statusProperty.getReadOnlyProperty();
	}

	public ReadOnlyLongProperty pingTime() {
		return timeProperty.getReadOnlyProperty();
	}

	public ReadOnlyStringProperty publicIp() {
		return publicIpProperty.getReadOnlyProperty();
	}

	public ReadOnlyLongProperty avgTime() {
		return avgTimeProperty.getReadOnlyProperty();
	}

	public ReadOnlyIntegerProperty responseCount() {
		return responseCountProperty.getReadOnlyProperty();
	}

	public ReadOnlyIntegerProperty failureCount() {
		return failureCountProperty.getReadOnlyProperty();
	}

	public ReadOnlyIntegerProperty maxPayload() {
		return maxPayloadProperty;
	}

	public void resetStats() {
		statusProperty.setValue(PingStatus.NONE);
		totalTimeValue.set(0);
		totalPingsValue.set(0);
		timeProperty.set(0);
		avgTimeProperty.set(0);
		responseCountProperty.set(0);
		responseCountValue.set(0);
		failureCountProperty.set(0);
		failureCountValue.set(0);
		maxPayloadProperty.set(0);
		maxPayloadValue.set(0);
	}

	protected void setPingStatus(final PingStatus status) {
		statusProperty.set(status);
	}

	protected void setPingTime(final long elapsed) {
		// For example, times 100 then 300 give a total of 400 over 2 pings, an average of 200.
		// Integer division truncates, so 100 then 101 averages 100.
		final long time = totalTimeValue.addAndGet(elapsed);
		final int pings = totalPingsValue.incrementAndGet();
		timeProperty.set(elapsed);
		avgTimeProperty.set(time / pings);
	}

	protected void setPingSize(final int payloadSize) {
		// Keeps the largest size seen; with 512 stored, a new 256 leaves 512.
		final int maxPayloadSize = maxPayloadValue.updateAndGet(current -> Math.max(current, payloadSize));
		maxPayloadProperty.set(maxPayloadSize);
	}

	protected void incrementResponseCount() {
		// The property takes the counter's returned value, so each increment publishes its own
		// count.
		responseCountProperty.set(responseCountValue.incrementAndGet());
	}

	protected void incrementFailureCount() {
		failureCountProperty.set(failureCountValue.incrementAndGet());
	}

	protected void setPublicIp(final String publicHost, final int publicPort) {
		final String publicIp = formatIpString(publicHost, publicPort);
		publicIpProperty.set(publicIp);
	}

	private String formatIpString(final String host, final int port) {
		// A host h and port 5000 become "h:5000".
		return String.format("%s:%d", host, port);
	}
}
