/*
 * Plain data record for one hint: an id, a tool id, an ordering number, a value-type code and the
 * hint text, all assigned by the constructor and replaceable through setters.
 */
package com.zalvino.gentundercover.model;

public class GentUndercoverHint {
	
	// current tag 
	protected static String TAG = GentUndercoverHint.class.getSimpleName();
	
	// hint properties
	protected int hintId;
	protected int toolId;
	protected int hintOrder;
	/**
	 * Stored as a raw int, and nothing here checks it against the value-type codes, so any int is
	 * accepted.
	 */
	protected int valueType;
	/**
	 * May hold null, since neither the constructor nor the setter checks it.
	 */
	protected String hintValue;
	
	/******************************************************************
	* getters & setters
	******************************************************************/
	
	public int getHintId() {
		return hintId;
	}
	
	public void setHintId(int hintId) {
		this.hintId = hintId;
	}
	
	public int getToolId() {
		return toolId;
	}
	
	public void setToolId(int toolId) {
		this.toolId = toolId;
	}
	
	public int getHintOrder() {
		return hintOrder;
	}
	
	public void setHintOrder(int hintOrder) {
		this.hintOrder = hintOrder;
	}
	
	public int getValueType() {
		return valueType;
	}
	
	public void setValueType(int valueType) {
		this.valueType = valueType;
	}
	
	public String getHintValue() {
		return hintValue;
	}
	
	public void setHintValue(String hintValue) {
		this.hintValue = hintValue;
	}
	
	/******************************************************************
	* public methods
	******************************************************************/
	
	public GentUndercoverHint(int hintId, int toolId, int hintOrder, int valueType, String hintValue)
    {
    	// Assigns every argument as given, with no validation or defaults.
    	this.hintId = hintId;
    	this.toolId = toolId;
    	this.hintOrder = hintOrder;
    	this.valueType = valueType;
    	this.hintValue = hintValue;
    }
}
