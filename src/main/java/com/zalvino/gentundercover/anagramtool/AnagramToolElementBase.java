/*
 * Holds the state shared by every anagram tile: its ID, whether it currently sits in its target
 * cell, and the screen point it should move to next. setIsCorrect stores the flag and hands the
 * visual change to the subclass through setViewStyle. toString gives a short form used in debug
 * logs.
 */
package com.zalvino.gentundercover.anagramtool;

import android.graphics.Point;

public abstract class AnagramToolElementBase implements IAnagramToolElementView {

	protected String id;
	protected Point nextPosition;
	/**
	 * Starts false, matching the incorrect style the subclasses apply at construction.
	 */
	protected boolean isCorrect = false;
	
	public String getID() {
		return id;
	}
	
	public void setIsCorrect(boolean correct) {
		isCorrect = correct;
		setViewStyle(correct);
	}
	
	public boolean getIsCorrect() {
		return isCorrect;
	}
	
	public void setNextPosition(Point nextPosition) {
		this.nextPosition = nextPosition;
	}
	
	public Point getNextPosition() {
		return nextPosition;
	}
	
	protected abstract void setViewStyle(boolean correct);
	
	public String toString() {
		
		String description;
		
		try
		{
			// For example, ID "A" gives "A V " when correct and "A - " otherwise.
			description = id + (isCorrect == true ? " V " : " - ");
		}
		catch(Exception ex)
		{
			description = super.toString();
		}
		
		return description;
	}
}
