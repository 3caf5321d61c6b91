/*
 * Callback with a single method, clearView, used to ask a view to clear itself.
 */
package com.obletor.app.ui.view.track;

public interface ClearTrackListener {

	void clearView();
}
