/*
 * Part of the stand-in for the Facebook SDK (sign-in and photo service), which is not rebuilt here:
 * only the members util/FacebookHandler calls. A session opens at once with the permissions asked;
 * an uploaded photo is stored with its caption under the app's files (facebook/).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static Session activeSession;

	final Context context;
	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();

	Session(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	/**
	 * Always false in this stub, unlike the Facebook SDK, where it handles the login result.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void openForPublish(OpenRequest request) {
		open(request.permissions, request.callback);
	}

	public void openForRead(OpenRequest request) {
		open(request.permissions, request.callback);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		open(request.permissions, request.callback);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		open(request.permissions, request.callback);
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		permissions.clear();
	}

	private void open(List<String> asked, StatusCallback callback) {
		if (asked != null) {
			for (String permission : asked) {
				if (!permissions.contains(permission)) {
					permissions.add(permission);
				}
			}
		}
		state = SessionState.OPENED;
		if (callback != null) {
			callback.call(this, state, null);
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {

		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The id is ignored here; the Facebook SDK builder keeps it for the session.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static class OpenRequest {

		List<String> permissions;
		StatusCallback callback;

		/**
		 * The activity is ignored here, as is the login behaviour below; the Facebook SDK uses
		 * both to start its login.
		 */
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {

		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}
}
