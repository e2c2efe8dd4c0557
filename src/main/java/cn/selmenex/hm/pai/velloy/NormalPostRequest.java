/*
 * A Volley request that sends a form POST and returns the reply as a parsed JSON object. The
 * constructor stores the fields and the listener. Volley then calls getParams on its network
 * thread to build the body and parseNetworkResponse on that thread to turn the bytes into JSON.
 * Finally it calls deliverResponse on the main thread with the result.
 */
package cn.selmenex.hm.pai.velloy;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs its parameters as a form (application/x-www-form-urlencoded, UTF-8) and parses the reply
 * as one JSON object. The reply is read in the charset its Content-Type names, or in UTF-8 when it
 * names none. A reply that is not a JSON object goes to the error listener as a ParseError.
 */
public class NormalPostRequest extends Request<JSONObject> {
	private Map<String, String> mMap;
	private Response.Listener<JSONObject> mListener;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			Map<String, String> map) {
		super(Request.Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
		// Every call goes to the same URL with different form fields, so a cached reply would
		// answer the wrong request.
		setShouldCache(false);
	}

	/**
	 * The form fields; Request encodes them with getParamsEncoding(), which is UTF-8.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// When this map is null, Volley sends the request with no body.
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// Cache headers still fill the Response entry, but with caching turned off that entry
			// is not stored.
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// This runs only after a successful parse. Failures go to the error listener passed to the
		// constructor.
		mListener.onResponse(response);
	}
}
