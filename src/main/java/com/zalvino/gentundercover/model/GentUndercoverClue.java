package com.zalvino.gentundercover.model;

/**
 * Plain data holder for one clue. Every field is mutable and stored exactly as passed, null
 * strings included, with no validation.
 */
public class GentUndercoverClue {

	// current tag
	protected static String TAG = GentUndercoverClue.class.getSimpleName();

	// clue properties
	protected int clueId;
	/**
	 * Links the clue to a location by id only; no reference to a location object is kept.
	 */
	protected int locationId;
	protected int valueType;
	protected String value;
	/**
	 * value and correctValue are only stored side by side; nothing in this class compares them.
	 */
	protected String correctValue;
	protected String extraHint;

	/******************************************************************
	 * getters & setters
	 ******************************************************************/

	/**
	 * @return the clueId
	 */
	public int getClueId() {
		return clueId;
	}

	/**
	 * @param clueId the clueId to set
	 */
	public void setClueId(int clueId) {
		this.clueId = clueId;
	}

	/**
	 * @return the locationId
	 */
	public int getLocationId() {
		return locationId;
	}

	/**
	 * @param locationId the locationId to set
	 */
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	/**
	 * @return the valueType
	 */
	public int getValueType() {
		return valueType;
	}

	/**
	 * @param valueType the valueType to set
	 */
	public void setValueType(int valueType) {
		this.valueType = valueType;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the correctValue
	 */
	public String getCorrectValue() {
		return correctValue;
	}

	/**
	 * @param correctValue the correctValue to set
	 */
	public void setCorrectValue(String correctValue) {
		this.correctValue = correctValue;
	}

	/**
	 * @return the extraHint
	 */
	public String getExtraHint() {
		return extraHint;
	}

	/**
	 * @param extraHint the extraHint to set
	 */
	public void setExtraHint(String extraHint) {
		this.extraHint = extraHint;
	}

	/******************************************************************
	 * public methods
	 ******************************************************************/

	/**
	 * constructor
	 * 
	 * @param clueId
	 * @param locationId
	 * @param valueType
	 * @param value
	 * @param correctValue
	 * @param extraHint
	 */
	public GentUndercoverClue(int clueId, int locationId, int valueType,
			String value, String correctValue, String extraHint) {
		// The constructor assigns fields directly, so overridden setters are not called during
		// construction.
		this.clueId = clueId;
		this.locationId = locationId;
		this.valueType = valueType;
		this.value = value;
		this.correctValue = correctValue;
		this.extraHint = extraHint;

	}
}
