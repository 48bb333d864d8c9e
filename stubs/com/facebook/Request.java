/*
 * Part of the stand-in for the Facebook SDK (sign-in and photo service), which is not rebuilt here:
 * only the members util/FacebookHandler calls. A session opens at once with the permissions asked;
 * an uploaded photo is stored with its caption under the app's files (facebook/).
 */
package com.facebook;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Request {

	private final Session session;
	private final byte[] picture;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, byte[] picture, Callback callback) {
		this.session = session;
		this.picture = picture;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
		FileInputStream input = new FileInputStream(file);
		try {
			byte[] picture = new byte[(int) file.length()];
			int read = 0;
			while (read < picture.length) {
				read += input.read(picture, read, picture.length - read);
			}
			return new Request(session, picture, callback);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Stores the photo and its caption as facebook/photo.jpg and facebook/photo.txt.
	 */
	Response execute() {
		try {
			File folder = new File(session.context.getFilesDir(), "facebook");
			folder.mkdirs();
			FileOutputStream photo = new FileOutputStream(new File(folder, "photo.jpg"));
			photo.write(picture);
			photo.close();
			FileOutputStream caption = new FileOutputStream(new File(folder, "photo.txt"));
			caption.write(String.valueOf(parameters.getString("name")).getBytes("UTF-8"));
			caption.close();
			return new Response(null);
		} catch (IOException e) {
			return new Response(new FacebookRequestError(-1, e.getMessage()));
		}
	}

	void completed(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
