/*
 * Contract for one tile: an ID compared against the target, a correctness flag, a pending screen
 * point, and its backing View.
 */
package com.zalvino.gentundercover.anagramtool;

import android.graphics.Point;
import android.view.View;

public interface IAnagramToolElementView {
	
	public String getID();
	public void setIsCorrect(boolean correct);
	public boolean getIsCorrect();
	public void setNextPosition(Point nextPosition);
	public Point getNextPosition();
	public View getView();
}
