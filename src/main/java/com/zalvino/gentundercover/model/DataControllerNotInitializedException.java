/*
 * Checked exception with no added state, so callers must catch or declare it.
 */
package com.zalvino.gentundercover.model;

public class DataControllerNotInitializedException extends Exception {

	private static final long serialVersionUID = 6992433871431940377L;
}
