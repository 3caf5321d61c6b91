/*
 * Tracks one request ping. start marks it waiting, and handleSuccess turns a reply into either
 * SUCCESS with round-trip time and public address, or FAILED when the reply reports no success.
 */
package com.obletor.app.netcomm.common;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.netcomm.msg.dto.common.PingResultDto;
import com.obletor.core.util.SystemTime;

public class HttpPingDiagnostics extends PingDiagnostics {
	private final SystemTime systemTime;

	@Inject
	public HttpPingDiagnostics(final Injector injector) {
		systemTime = injector.getInstance(SystemTime.class);
	}

	public void start() {
		setPingStatus(PingStatus.WAITING);
	}

	public void handleSuccess(final PingResultDto result) {
		if (result.getSuccess()) {
			setPingStatus(PingStatus.SUCCESS);
			final PingDto value = result.getValue();
			// For example, sent at 1000 and read back at 1250 gives 250, which also feeds the
			// running average in setPingTime.
			final long elapsed = systemTime.currentTimeMillis() - value.getSentTimestamp();
			setPingTime(elapsed);
			setPublicIp(value.getPublicHost(), value.getPublicPort());
		} else {
			setPingStatus(PingStatus.FAILED);
		}
	}
}
