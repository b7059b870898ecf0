/*
 * Wraps VK's HTTP API for one user. Every request goes through call: it form-encodes the version,
 * the access token and name-value pairs, POSTs them with post, and turns an error object in the
 * JSON answer into KException. Posting to a wall and sending a message both run uploadPhoto first;
 * it asks VK for an upload address, sends the bitmap there as a multipart PNG, saves the upload,
 * and returns an attachment string that wall.post or messages.send then carries. post reads the
 * whole answer as UTF-8 text and throws WrongResponseCodeException on any status other than 200.
 */
package com.example.social.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.prilavex.common.Friend;
import ru.prilavex.trendsbrands.utils.WrongResponseCodeException;

/**
 * Calls of VK's HTTP API on behalf of the signed-in user. The API address is the system property
 * vk.api.url, VK's own by default.
 */
public class VkApi {

	/**
	 * LoginVkActivity sends this same value as v, so sign-in and later calls use one API version.
	 */
	public static final String API_VERSION = "5.131";
	/**
	 * Sent with every call, and encoded there.
	 */
	private final String accessToken;
	/**
	 * The user whose friends getFriendsList asks for; the posting methods take their target as an
	 * argument instead.
	 */
	private final String id;

	public VkApi(String accessToken, String id) {
		this.accessToken = accessToken;
		this.id = id;
	}

	/**
	 * Read again on each call, so changing the property changes where later requests go.
	 */
	static String getApiUrl() {
		return System.getProperty("vk.api.url", "https://api.vk.com/method/");
	}

	/**
	 * The friends of the user this api was made for, with their names and photos.
	 */
	public List<Friend> getFriendsList() throws MalformedURLException, IOException, JSONException, KException {
		// The friend objects sit under response.items; getJSONObject and getJSONArray throw
		// JSONException if either one is missing.
		JSONArray items = call("friends.get", "user_id", id, "fields", "photo_100").getJSONObject("response")
				.getJSONArray("items");
		List<Friend> friends = new ArrayList<Friend>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject f = items.getJSONObject(i);
			// optString yields an empty string for a missing field, so a friend with no names gets
			// the name " " and one with no photo gets an empty photo address.
			friends.add(new Friend(f.getString("id"), f.optString("first_name") + " " + f.optString("last_name"),
					f.optString("photo_100")));
		}
		return friends;
	}

	/**
	 * Posts the text with the picture on the wall of userId; returns the post's id.
	 */
	public long postMessageVk(String userId, Bitmap bitmap, String text) throws IOException, JSONException, KException {
		String photo = uploadPhoto("photos.getWallUploadServer", "photos.saveWallPhoto", bitmap);
		// The attachment string comes from the upload step, so the post goes out only after the
		// photo has been saved.
		return call("wall.post", "owner_id", userId, "message", text, "attachments", photo).getJSONObject("response")
				.getLong("post_id");
	}

	/**
	 * Sends the text with the picture to userId in a private message.
	 */
	public void sendFriendMessage(String userId, Bitmap bitmap, String text) throws IOException, JSONException, KException {
		String photo = uploadPhoto("photos.getMessagesUploadServer", "photos.saveMessagesPhoto", bitmap);
		// random_id is a fresh non-negative int below Integer.MAX_VALUE on every call, so two
		// sends of the same text are two messages.
		call("messages.send", "user_id", userId, "message", text, "attachment", photo, "random_id",
				Integer.toString(new Random().nextInt(Integer.MAX_VALUE)));
	}

	/**
	 * Uploads the picture to the server VK names and saves it; returns it as an attachment.
	 */
	private String uploadPhoto(String serverMethod, String saveMethod, Bitmap bitmap) throws IOException, JSONException, KException {
		// The upload address comes from serverMethod, and the matching saveMethod must be used
		// with it.
		String uploadUrl = call(serverMethod).getJSONObject("response").getString("upload_url");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Taking the boundary from nanoTime keeps it from repeating between calls.
		String boundary = "----" + Long.toHexString(System.nanoTime());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		png.writeTo(body);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		JSONObject uploaded = new JSONObject(post(uploadUrl, "multipart/form-data; boundary=" + boundary, body.toByteArray()));
		// server is read with get().toString() so that either a number or a string is accepted;
		// the saved photo is the first element of the response array.
		JSONObject saved = call(saveMethod, "server", uploaded.get("server").toString(), "photo",
				uploaded.getString("photo"), "hash", uploaded.getString("hash")).getJSONArray("response").getJSONObject(0);
		// For example, owner_id 5 and id 7 give "photo5_7".
		return "photo" + saved.getLong("owner_id") + "_" + saved.getLong("id");
	}

	/**
	 * Calls an API method with name-value pairs; VK's error answer throws KException.
	 */
	private JSONObject call(String method, String... params) throws IOException, JSONException, KException {
		// The version and the token go first; the params follow in the order given.
		StringBuilder form = new StringBuilder("v=" + API_VERSION + "&access_token=" + encode(accessToken));
		// The loop condition i + 1 < params.length skips a trailing name that has no value.
		for (int i = 0; i + 1 < params.length; i += 2) {
			// Only the values are URL-encoded; the names are appended as given.
			form.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
		}
		String url = getApiUrl() + method;
		JSONObject answer = new JSONObject(post(url, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8")));
		JSONObject error = answer.optJSONObject("error");
		if (error != null) {
			// The message carries VK's error code and text and the method URL; a missing code
			// reads as 0.
			throw new KException(error.optInt("error_code"), error.optString("error_msg"), url);
		}
		return answer;
	}

	/**
	 * A null value is sent as an empty parameter.
	 */
	private static String encode(String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	private static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200 throws before the body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new WrongResponseCodeException(url + " answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns no bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			// Runs on success and on every exception.
			connection.disconnect();
		}
	}
}
