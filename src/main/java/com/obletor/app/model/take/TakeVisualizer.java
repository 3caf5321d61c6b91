package com.obletor.app.model.take;

public interface TakeVisualizer {

	public void position(int x, int y);

	public void displayTake();

	public void clearMotionLayer();
}
