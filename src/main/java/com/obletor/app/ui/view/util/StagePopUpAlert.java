/*
 * Handle to a pop-up whose alert is created asynchronously. close waits up to three seconds for
 * the alert to exist and then closes it, turning any wait failure into a RuntimeException.
 */
package com.obletor.app.ui.view.util;

import com.obletor.app.ui.view.alert.PopUpAlert;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class StagePopUpAlert {
	private final CompletableFuture<PopUpAlert> popUpFuture;
	public StagePopUpAlert(CompletableFuture<PopUpAlert> popUpFuture) {
		this.popUpFuture = popUpFuture;
	}
	public void close() {
		try {
			popUpFuture.get(3, TimeUnit.SECONDS).close();
		} catch(InterruptedException | ExecutionException | TimeoutException  e){
			throw new RuntimeException("Failed to close alert.", e);
		}
	}

}
