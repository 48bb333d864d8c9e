/*
 * Part of the stand-in for the Facebook SDK (sign-in and photo service), which is not rebuilt here:
 * only the members util/FacebookHandler calls. A session opens at once with the permissions asked;
 * an uploaded photo is stored with its caption under the app's files (facebook/).
 */
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response[]> {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		executeOnExecutor(THREAD_POOL_EXECUTOR);
		return this;
	}

	@Override
	protected Response[] doInBackground(Void... params) {
		Response[] responses = new Response[requests.length];
		for (int i = 0; i < requests.length; i++) {
			responses[i] = requests[i].execute();
		}
		return responses;
	}

	@Override
	protected void onPostExecute(Response[] responses) {
		for (int i = 0; i < requests.length; i++) {
			requests[i].completed(responses[i]);
		}
	}
}
