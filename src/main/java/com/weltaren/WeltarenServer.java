/*
 * Performs HTTP GET requests for the SDK and reports outcomes through listener callbacks.
 * executeHttpGet does the blocking request and encodes failure in its returned string as
 * CONNECTION_ERROR, optionally followed by a space and the status code. GETTask and JSONTask run
 * it off the main thread with AsyncTask and decode that string in onPostExecute. JSONTask also
 * parses the body and passes some status codes to WeltarenErrorReporter. doGet and doGetJSON start
 * those tasks, getNetworkType classifies the active connection, and downloadFile synchronously
 * streams a URL into the app's files directory.
 */
package com.weltaren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for getting data from server via HTTP GET
 */
public class WeltarenServer {
	private static final int BUFFER_SIZE = 1024 * 64;

	/**
	 * Prefix that executeHttpGet puts on failure results and the tasks test with startsWith to
	 * tell failure from a body.
	 */
	private static final String CONNECTION_ERROR = "CONNECTION_ERROR";

	private static final String TAG = "WeltarenServer";

	public static final String OTHER = "OTHER";

	public static final String MOBILE = "MOBILE";

	public static final String WIFI = "WIFI";

	public static final String NO_CONNECTION = "NO_CONNECTION";

	public interface GETTaskFinishedListener {
		public void finishedLoading(String data);

		public void error(Exception exception);
	}

	public interface JSONTaskFinishedListener {
		public void finishedLoadingJSON(JSONObject json);

		public void error(Exception exception);
	}

	/**
	 * @return connection type if is connected to network
	 */
	public static String getNetworkType(Context _context) {
		ConnectivityManager connMgr = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as no connection before any type is
		// checked.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return NO_CONNECTION;
		}

		if (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		if (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return MOBILE;
		}

		// Any other connected type, such as ethernet, is reported as OTHER.
		return OTHER;
	}

	/**
	 * Hands the raw response body to its listener, or an Exception whose message is the
	 * CONNECTION_ERROR string.
	 */
	private static class GETTask extends AsyncTask<String, Void, String> {

		private GETTaskFinishedListener listener;
		private Context context;

		public GETTask(Context context, GETTaskFinishedListener listener) {
			super();
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... arg) {
			String url = arg[0];
			String result = executeHttpGet(context, url);

			// Maps null to an empty string so onPostExecute can call startsWith; an empty result
			// then counts as a successful load.
			if (result == null) {
				result = "";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.startsWith(CONNECTION_ERROR)) {
				if (listener != null) {
					listener.error(new Exception(result));
				}
			} else {
				if (listener != null) {
					listener.finishedLoading(result);
				}
			}

		}
	}

	/**
	 * Parses the response body as a JSON object, and on failure also decides whether the status
	 * code goes to WeltarenErrorReporter.
	 */
	private static class JSONTask extends AsyncTask<String, Void, String> {

		private JSONTaskFinishedListener listener;
		private Context context;
		private String originalUrl;

		public JSONTask(Context context, JSONTaskFinishedListener listener) {
			super();
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... arg) {

			String url = arg[0];
			// Kept because onPostExecute receives only the result string, yet the report needs the
			// requested URL.
			originalUrl = url;

			String result = executeHttpGet(context, url);

			return result;

		}

		/**
		 * Traced: 204, 301 and 404 are reported; 300, 500 and the -1 used when no code was given
		 * are not.
		 */
		private boolean shouldErrorBeReported(int responseCode) {
			return
			// server returned "no content"
			(responseCode == 204)
					// server responded but with an unexpected response code
					|| ((responseCode > 300) &&
					responseCode != 500);
		}

		@Override
		protected void onPostExecute(String result) {

			// The listener gets an error in every case. Reporting to WeltarenErrorReporter happens
			// only in addition to that.
			if (result.startsWith(CONNECTION_ERROR)) {
				try {
					int responseCode;
					// "CONNECTION_ERROR 404" becomes " 404" then "404"; a bare "CONNECTION_ERROR"
					// leaves "", which becomes "-1".
					String responseString = result.replaceFirst(
							CONNECTION_ERROR, "");
					if (responseString.startsWith(" ")) {
						// extract response code
						responseString = responseString.replaceFirst(" ", "");
					} else {
						responseString = "-1";
					}
					responseCode = Integer.valueOf(responseString);

					// report error for this url
					if (shouldErrorBeReported(responseCode)) {

						WeltarenErrorReporter.reportErrorForServerReponseCode(
								context, originalUrl, responseCode);

						if (Weltaren.verbose) {
							Log.d(TAG, "Unexpected response (" + responseCode
									+ ") from server, reporting..");
						}
					} else {

						if (Weltaren.verbose) {
							Log.d(TAG, "Server expected error (500), reporting..");
						}

					}

				} catch (Exception e) {
					// If the code can't be parsed or reporting throws, the listener gets that
					// exception instead and the marker error is skipped.
					listener.error(e);
					return;
				}
				listener.error(new Exception(result));

			} else {
				if (result != null) {
					JSONObject json;
					try {
						// The body must be a JSON object; an array or plain text raises
						// JSONException, which goes to the listener's error.
						json = new JSONObject(result);

						if (Weltaren.verbose) {
							Log.i(TAG, json.toString());
						}

						if (listener != null) {
							listener.finishedLoadingJSON(json);
						}

					} catch (JSONException e) {

						if (listener != null) {
							listener.error(e);
						}

					}
				}
			}

		}
	}

	/**
	 * Blocking call, so it must run off the main thread, as the tasks do. Every path assigns
	 * result, so it returns a body or a CONNECTION_ERROR string, never null.
	 */
	static public String executeHttpGet(Context context, String url) {

		String result = null;

		if (Weltaren.verbose)
			Log.v(TAG, "executeHttpGet start !!!! ");

		if (Weltaren.verbose)
			Log.v(TAG, "requesting url: " + url);

		HttpClient client = new DefaultHttpClient();
		try {

			HttpGet request = new HttpGet();
			request.setURI(new URI(url));

			if (Weltaren.verbose)
				Log.v(TAG, "Connecting " + url);
			HttpResponse response = client.execute(request);

			if (response != null) {

				int responseCode = response.getStatusLine().getStatusCode();

				// Only 2xx with content counts as success; 204 No Content is treated as a failure,
				// e.g. "CONNECTION_ERROR 204".
				if ((responseCode >= 200) && (responseCode < 300)
						&& (responseCode != 204)) {
					result = EntityUtils.toString(response.getEntity(), "UTF-8");

				} else {
					result = CONNECTION_ERROR + " " + responseCode;

					if (Weltaren.verbose)
						Log.e(TAG, result);
				}

			} else {

				if (Weltaren.verbose)
					Log.v(TAG, "result is null " + url);

				if (result == null) {
					result = CONNECTION_ERROR;

					if (Weltaren.verbose)
						Log.e(TAG, result);
				}
			}

		} catch (Exception e) {

			// Invalid URIs, I/O errors and body-reading errors all end here as a bare marker with
			// no code.
			if (result == null) {
				result = CONNECTION_ERROR;

				if (Weltaren.verbose)
					Log.e(TAG, result);
			}
		} finally {
			// A client per call: shutting it down closes its connection, an unread error body too.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	public static void doGetJSON(Context context, String URL,
			JSONTaskFinishedListener listener) {
		// Each call makes a new task, since an AsyncTask can execute only once.
		new JSONTask(context, listener).execute(URL);

	}

	public static void doGet(Context context, String URL,
			GETTaskFinishedListener listener) {
		new GETTask(context, listener).execute(URL);
	}

	/**
	 * Method for downloading file and storing it locally
	 */
	public static boolean downloadFile(Context context, String fUrl, String localFile) {
		// Declared outside the try so the finally block can close whichever streams were opened.
		InputStream input = null;
		BufferedOutputStream output = null;
		try {

			URL url = new URL(fUrl);

			URLConnection conection = url.openConnection();

			conection.connect();

			// download the file
			input = new BufferedInputStream(url.openStream(), BUFFER_SIZE);

			// localFile is resolved inside the app's private files directory; FileOutputStream
			// replaces any existing file of that name.
			File file = new File(context.getFilesDir(), localFile);

			int bufferSize = 1024;
			byte[] data = new byte[bufferSize];
			int count;
			
			output = new BufferedOutputStream(
					new FileOutputStream(file));

			// Copies in 1 KiB chunks until read returns -1 at end of stream.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			// close streams
			output.close();
			input.close();

			if (Weltaren.verbose) {
				Log.i(TAG, "Download " + localFile + "  completed");
			}

			// True only after the whole body has been written and both streams closed.
			return true;

		} catch (Exception e) {

			if (Weltaren.verbose) {
				Log.i("Error: ", e.getMessage());
			}
		} finally {
			// Closed on the error path too; a second close does nothing.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
			}
		}

		// Any exception, from a malformed URL to a write failure, yields false; a partly written
		// file may remain.
		return false;
	}
}
