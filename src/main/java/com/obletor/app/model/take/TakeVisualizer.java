/*
 * Contract for views that position and draw a take and clear its motion layer.
 */
package com.obletor.app.model.take;

public interface TakeVisualizer {

	public void position(int startPosition, int endPosition);

	public void displayTake();

	public void clearMotionLayer();
}
