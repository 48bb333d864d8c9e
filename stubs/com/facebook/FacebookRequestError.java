/*
 * Part of the stand-in for the Facebook SDK (sign-in and photo service), which is not rebuilt here:
 * only the members util/FacebookHandler calls. A session opens at once with the permissions asked;
 * an uploaded photo is stored with its caption under the app's files (facebook/).
 */
package com.facebook;

public class FacebookRequestError {

	private final int errorCode;
	private final String errorMessage;

	public FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public FacebookException getException() {
		return new FacebookException(errorMessage);
	}
}
