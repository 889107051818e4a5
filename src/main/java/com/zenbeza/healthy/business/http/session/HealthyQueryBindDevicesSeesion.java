/*
 * Builds the signed "cup.mybinds" request that lists the devices bound to a user. It takes the
 * user and session ids from the caller and sends no device id. getRequestParams signs uid, method,
 * session and locale with a timestamp, then sends them beside the signature.
 */
package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.pojo.QueryBindDevicesResponse;
import com.zenbeza.healthy.business.http.server.ServerUrl;

import java.util.HashMap;
import java.util.Locale;

public class HealthyQueryBindDevicesSeesion extends HealthyCommentSession {
	private static final long serialVersionUID = 1430568443071630096L;

	/**
	 * This private uid, set by the constructor, is the one the request reads.
	 */
	private String uid;
	private String sessionId;

	public HealthyQueryBindDevicesSeesion(String uid,String sessionId) {
		super(QueryBindDevicesResponse.class);
		this.uid=uid;
		this.sessionId=sessionId;
	}
	@Override
	public String getUrl() {
		return "https://api.service.example/rest";
	}
	@Override
	public RequestParams getRequestParams() {
		HashMap<String, String> paramsMap=new HashMap<String, String>();
		paramsMap.put("uid", uid);
		paramsMap.put("method", "cup.mybinds");
		paramsMap.put("session", sessionId);
		paramsMap.put("locale", Locale.getDefault().toString());
		// The same timestamp goes into the signature and the "timestamp" field, so they stay
		// consistent.
		String time = createTimeStamp();
		RequestParams requeparams = new RequestParams();
		requeparams.put("method", "cup.mybinds");
		requeparams.put("sign", ServerUrl.getSHASignValue(ServerUrl.getPrimarySign(paramsMap, time)));
		requeparams.put("timestamp", time);
		requeparams.put("app_key", "YOUR_APP_KEY");
		requeparams.put("v", "2.0.0");
		requeparams.put("uid", uid);
		requeparams.put("session", sessionId);
		requeparams.put("locale", Locale.getDefault().toString());
		return requeparams;
	}
}
