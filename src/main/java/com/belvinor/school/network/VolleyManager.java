/*
 * Wraps Volley for the app: POST requests with form-encoded bodies that return JSON, GET requests
 * that return a String, and multipart file uploads. Every makePostReq overload ends in
 * makeMAinPOSTServerRequest, and makeGetServerRequest has the same shape. Each one may create a
 * ProgressDialog, builds the request with merged headers, turns caching off, shows the dialog,
 * then adds the request to the app-wide queue through BelvinorSchoolApp. Each success or error
 * callback dismisses the dialog first and then calls the ResponseListener with the caller's reqId,
 * so one listener can tell replies apart. Each upload runs on a new queue of its own, which stops
 * itself.
 */
package com.belvinor.school.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belvinor.school.R;
import com.belvinor.school.application.BelvinorSchoolApp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyManager {

	/**
	 * Puts HOST_ADDRESS in front of url and shows no dialog, because no Context is passed.
	 */
	public static void makePostReq(int req, String url,
			ResponseListener<JSONObject> responseListener,
			Map<String, String> metaData, Map<String, String> headers) {
		makeMAinPOSTServerRequest(req, BelvinorSchoolApp.HOST_ADDRESS + url,
				responseListener, metaData, null, false, null, headers);
	}

	/**
	 * Asks for a dialog, which appears only when context is non-null. No extra headers are sent.
	 */
	public static void makePostReq(int req, String url,
			ResponseListener<JSONObject> responseListener,
			Map<String, String> metaData, Context context) {
		makeMAinPOSTServerRequest(req, BelvinorSchoolApp.HOST_ADDRESS + url,
				responseListener, metaData, null, true, context, null);
	}

	public static void makePostReq(int req, String url,
			ResponseListener<JSONObject> responseListener,
			Map<String, String> metaData, Context context,
			Map<String, String> headers) {
		makeMAinPOSTServerRequest(req, BelvinorSchoolApp.HOST_ADDRESS + url,
				responseListener, metaData, null, true, context, headers);
	}

	public static void makePostReq(int req, String url,
			ResponseListener<JSONObject> responseListener,
			Map<String, String> metaData, boolean isDialogToShow, Context context) {
		makeMAinPOSTServerRequest(req, BelvinorSchoolApp.HOST_ADDRESS + url,
				responseListener, metaData, null, isDialogToShow, context, null);
	}

	/**
	 * Unlike the other overloads, this one passes url on unchanged, without HOST_ADDRESS in front,
	 * so callers give the full address here.
	 */
	public static void makePostReq(int req, String url,
			ResponseListener<JSONObject> responseListener,
			Map<String, String> metaData, boolean isDialogToShow,
			Context context, Map<String, String> headers) {
		makeMAinPOSTServerRequest(req, url, responseListener, metaData, null,
				isDialogToShow, context, headers);
	}

	/**
	 * The dialog is created here but shown only after the request is built. Each callback hides
	 * and dismisses it before the listener runs.
	 */
	private static void makeMAinPOSTServerRequest(final int reqId, String url,
			final ResponseListener<JSONObject> volleyListener,
			final Map<String, String> metaData, Object objectToProcess,
			boolean isDialogToShow, Context context,
			final Map<String, String> headerData) {

		ProgressDialog progressDialog = null;
		// With a null context no dialog is created, and both callbacks skip the dismissal.
		if ((context != null) && isDialogToShow) {
			progressDialog = new ProgressDialog(context,R.style.MyTheme);
		}

		// Copy the msisdn header into the body params when it is missing there
		if ((reqId > 127) && (metaData != null)
				&& !metaData.containsKey("msisdn") && (headerData != null)
				&& headerData.containsKey("msisdn")) {
			// metaData is the caller's map, so the copied msisdn entry stays in it after the call.
			// The copy happens only when reqId is above 127; for example, reqId 127 never copies.
			metaData.put("msisdn", headerData.get("msisdn"));
		}

		// Anonymous listeners can capture only effectively final locals, so the possibly null
		// dialog is copied here.
		final ProgressDialog finalProgressDialog = progressDialog;
		// The JSON request argument is null. The body comes from the getBody override below as
		// form data, while the reply is still parsed as a JSONObject.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (finalProgressDialog != null) {
							// The exceptions are swallowed because the dialog's window may already
							// be gone, for example when the activity finished while the request
							// was in flight. Without the catch, the callback would throw before
							// the listener is reached.
							try {
								finalProgressDialog.hide();
								finalProgressDialog.dismiss();
							} catch (WindowManager.BadTokenException e) {

							} catch (IllegalArgumentException e) {

							}
						}
						if (volleyListener != null) {
							volleyListener.onReqSuccess(reqId, response);
						}
						Log.d("BelvinorApp", response.toString());

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (finalProgressDialog != null) {
							try {
								finalProgressDialog.hide();
								finalProgressDialog.dismiss();
							} catch (WindowManager.BadTokenException e) {

							} catch (IllegalArgumentException e) {

							}
						}

						if (volleyListener != null) {
							volleyListener.onReqError(reqId, error);
						}
						VolleyLog.d("BelvinorApp", "Error: " + error.getMessage());
					}
				}) {
			@SuppressWarnings("unchecked")
			@Override
			public byte[] getBody() {
				// getBodyData turns the params from getParams into a key=value&key=value string.
				// When metaData is null this is an empty map, which gives an empty body.
				String body = getBodyData((HashMap<String, String>) getParams());
				try {
					// PROTOCOL_CHARSET is the UTF-8 charset constant that Volley's JsonRequest
					// defines for request bodies.
					return body == null ? null : body.getBytes(PROTOCOL_CHARSET);
				} catch (UnsupportedEncodingException uee) {
					VolleyLog
							.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
									body, PROTOCOL_CHARSET);
					return null;
				}
			}

			@Override
			protected Map<String, String> getParams() {
				if (metaData != null) {
					return metaData;
				} else {
					return new HashMap<String, String>();
				}
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Library headers go in first and headerData second, so when both have the same
				// key the caller's value wins.
				Map<String, String> super_headers = super.getHeaders();
				Map<String, String> headers = new HashMap<String, String>();

				if ((super_headers != null) && (super_headers.size() > 0)) {
					headers.putAll(super_headers);
				}

				if ((headerData != null) && (headerData.size() > 0)) {
					headers.putAll(headerData);
				}

				return headers;
			}

			@Override
			public String getBodyContentType() {
				// Matches the percent-encoded key=value body from getBody, replacing the JSON
				// content type the request would otherwise declare.
				return "application/x-www-form-urlencoded";
			}
		};
		jsonObjectRequest.setShouldCache(false);
		if (progressDialog != null) {
			try {
				// Shown only once the request is fully built. A BadTokenException means the
				// context's window is no longer valid; the request is still queued, just without a
				// dialog.
				progressDialog.show();
			}catch (WindowManager.BadTokenException e){

			}

		}

		// GET and POST requests both use this same tag string.
		BelvinorSchoolApp.getInstance()
				.addToRequestQueue(jsonObjectRequest, "json_object_request");
	}

	/**
	 * Joins entries as key=value pairs separated by '&', in the map's iteration order, each key
	 * and value encoded with Uri.encode. For example, {a=1, b=x&y} can give "a=1&b=x%26y". An
	 * empty map gives "", and a null value is written as the text null.
	 */
	public static String getBodyData(HashMap<String, String> mParams){

		StringBuilder encodedParams = new StringBuilder();
		// HashMap iteration order is not insertion order, so the order of pairs in the body is not
		// fixed.
		for (String key : mParams.keySet()) {
			if (encodedParams.length() != 0) {
				encodedParams.append('&');
			}
			encodedParams.append(Uri.encode(key));
			encodedParams.append('=');
			encodedParams.append(Uri.encode(String.valueOf(mParams.get(key))));
		}

		return encodedParams.toString();
	}

	/**
	 * Sends a GET to HOST_ADDRESS + url and returns the raw String body. No getParams or getBody
	 * is overridden, so any query parameters must already be in url.
	 */
	public static void makeGetServerRequest(final int reqId, String url,
			final ResponseListener<String> volleyListener,
			boolean isDialogToShow, Context context,
			final Map<String, String> headerData) {

		ProgressDialog progressDialog = null;
		if ((context != null) && isDialogToShow) {
			progressDialog = new ProgressDialog(context,R.style.MyTheme);
		}

		final ProgressDialog finalProgressDialog = progressDialog;
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				BelvinorSchoolApp.HOST_ADDRESS + url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (finalProgressDialog != null) {
							try {
								finalProgressDialog.hide();
								finalProgressDialog.dismiss();
							} catch (WindowManager.BadTokenException e) {

							} catch (IllegalArgumentException e) {

							}
						}
						if (volleyListener != null) {
							volleyListener.onReqSuccess(reqId, response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (finalProgressDialog != null) {
							try {
								finalProgressDialog.hide();
								finalProgressDialog.dismiss();
							} catch (WindowManager.BadTokenException e) {

							} catch (IllegalArgumentException e) {

							}
						}

						if (volleyListener != null) {
							volleyListener.onReqError(reqId, error);
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> super_headers = super.getHeaders();
				Map<String, String> headers = new HashMap<String, String>();

				if ((super_headers != null) && (super_headers.size() > 0)) {
					headers.putAll(super_headers);
				}

				if ((headerData != null) && (headerData.size() > 0)) {
					headers.putAll(headerData);
				}

				return headers;
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded";
			}
		};

		// With caching off, repeated GETs of the same url are fetched again rather than served
		// from the Volley cache.
		stringRequest.setShouldCache(false);

		// Request APP_VEHICLE_LIST_DATA_KEY gets a 10 second timeout
		if (reqId == CommunicationConstants.APP_VEHICLE_LIST_DATA_KEY) {
			// Only the timeout changes; the retry count and backoff multiplier stay at the library
			// defaults. Every other reqId keeps the default policy unchanged.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		}
		if (progressDialog != null) {
			try {
				progressDialog.show();
			}catch (WindowManager.BadTokenException e){

			}

		}
		BelvinorSchoolApp.getInstance()
				.addToRequestQueue(stringRequest, "json_object_request");
	}

	/**
	 * Every entry in fileParam must hold a non-null File, because its length is summed for
	 * progress reporting. This request uses its own new RequestQueue, not the app queue, so
	 * cancelling by the reqId tag must go through that queue; the queue stops once the request
	 * has finished.
	 */
	public static void uploadFileData(Context context, int reqId,
			String postUrl, Map<String, File> fileParam, String fileKey,
			Map<String, String> params, Map<String, String> headers,
			final Response.Listener<String> stringResponseListener,
			final Response.ErrorListener errorListener,
			final MultipartRequestOld.MultipartProgressListener progressListener) {
		// For example, two files of 1000 and 2500 bytes give a totalSize of 3500, which is handed
		// to MultipartRequestOld as the total.
		long totalSize = 0;
		for (String key : fileParam.keySet()) {
			File file = fileParam.get(key);
			totalSize = totalSize + file.length();
		}

		MultipartRequestOld multipartRequest = new MultipartRequestOld(
				context, BelvinorSchoolApp.HOST_ADDRESS + postUrl, errorListener,
				stringResponseListener, fileParam, totalSize, params, headers,
				fileKey, progressListener);

		// A 20-second timeout with zero retries, so an upload that times out is not sent a second
		// time.
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		multipartRequest.setTag(reqId);
		newUploadQueue(context).add(multipartRequest);
	}

	/**
	 * Single-file form of uploadFileData. postUrl is used as given, without HOST_ADDRESS, the
	 * total size is this file's length, the default retry policy applies, and the tag is a String.
	 */
	public static void uploadFile(Context context, String tag, String postUrl,
			File file, String fileKey, Map<String, String> params,
			Map<String, String> headers,
			final Response.Listener<String> stringResponseListener,
			final Response.ErrorListener errorListener,
			final MultipartRequestOld.MultipartProgressListener progressListener) {

		HashMap<String, File> files = new HashMap<String, File>();
		files.put(fileKey, file);
		MultipartRequestOld multipartRequest = new MultipartRequestOld(
				context, postUrl, errorListener, stringResponseListener, files,
				file.length(), params, headers, fileKey, progressListener);
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy());
		multipartRequest.setTag(tag);
		newUploadQueue(context).add(multipartRequest);
	}

	public void simpleMultipartRequest() {

	}

	/** A queue of its own for one upload; it stops once its request has finished. */
	private static RequestQueue newUploadQueue(Context context) {
		final RequestQueue requestQueue = Volley.newRequestQueue(context);
		// Runs when a request on this queue finishes, whether it succeeded, failed or was
		// cancelled.
		requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
			@Override
			public void onRequestFinished(Request<String> request) {
				requestQueue.stop();
			}
		});
		return requestQueue;
	}

}
