/*
 * Subclasses supply the url and params, and SimpleHttpSchedualer sends them and decodes the reply
 * with getResponseClass. createSignedParams adds locale to the caller's map, signs the map with
 * one timestamp and copies every entry into the request. The server therefore receives exactly
 * what was signed, plus sign, timestamp, app_key and v.
 */
package com.zenbeza.healthy.business.http.session;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.server.ServerUrl;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of every server call: the reply class it is answered with, the signed params and the url.
 */
public abstract class HealthyCommentSession implements Serializable {
	private static final long serialVersionUID = 2938471650239847561L;

	/**
	 * Shared by all sessions and set through setmContext; being static, it is not part of the
	 * serialized form.
	 */
	protected static Context mContext;

	protected String uid;

	private Class<?> responseClass;

	public HealthyCommentSession(Class<?> responseClass) {
		this.responseClass = responseClass;
	}

	public static void setmContext(Context context) {
		mContext = context;
	}

	public Class<?> getResponseClass() {
		return responseClass;
	}

	public String createTimeStamp() {
		// Local time to the second in yyyy-MM-dd HH:mm:ss; the same string is both signed and
		// sent.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * The request for a signed map: every entry of it, the sign over them and one timestamp, and
	 * app_key and v unsigned.
	 */
	protected RequestParams createSignedParams(HashMap<String, String> paramsMap) {
		// Added before signing so the locale is covered; the caller's map is changed in place.
		paramsMap.put("locale", Locale.getDefault().toString());
		// Read once, so the sign and the timestamp entry always agree.
		String time = createTimeStamp();
		RequestParams requeparams = new RequestParams();
		requeparams.put("sign", ServerUrl.getSHASignValue(ServerUrl.getPrimarySign(paramsMap, time)));
		requeparams.put("timestamp", time);
		requeparams.put("app_key", "YOUR_APP_KEY");
		requeparams.put("v", "2.0.0");
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			requeparams.put(entry.getKey(), entry.getValue());
		}
		return requeparams;
	}

	public abstract String getUrl();

	public abstract RequestParams getRequestParams();
}
