/*
 * Builds the signed request that binds a device to a user through the "cup.bind" method. The
 * caller supplies the session, user and device ids. getRequestParams signs a map of the request
 * values plus a timestamp, then sends those same values as plain parameters beside the signature.
 */
package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.pojo.BindDeviceResponse;
import com.zenbeza.healthy.business.http.server.ServerUrl;

import java.util.HashMap;
import java.util.Locale;

public  class HealthyBindServiceSession extends HealthyCommentSession {
	private static final long serialVersionUID = -4322739577796724129L;

	protected String sessionId;
	private String eqId;

	public HealthyBindServiceSession(String sessionId,String userId,String eqId) {
		super(BindDeviceResponse.class);
		this.sessionId=sessionId;
		// uid is the inherited field, not one declared here.
		uid=userId;
		this.eqId=eqId;
	}
	@Override
	public String getUrl() {
		return "https://api.service.example/rest";
	}
	@Override
	public RequestParams getRequestParams() {
		// Only the entries in this map are signed; app_key and v are sent unsigned.
		HashMap<String, String> paramsMap=new HashMap<String, String>();
		paramsMap.put("uid", uid);
		paramsMap.put("eqId", eqId);
		paramsMap.put("method", "cup.bind");
		paramsMap.put("session", sessionId);
		paramsMap.put("locale", Locale.getDefault().toString());
		// The single timestamp feeds both the signature and the "timestamp" parameter, so the two
		// agree.
		String time = createTimeStamp();
		RequestParams requeparams = new RequestParams();
		requeparams.put("method", "cup.bind");
		requeparams.put("sign", ServerUrl.getSHASignValue(ServerUrl.getPrimarySign(paramsMap, time)));
		requeparams.put("timestamp", time);
		requeparams.put("app_key", "YOUR_APP_KEY");
		requeparams.put("v", "2.0.0");
		
		requeparams.put("uid", uid);
		requeparams.put("eqId", eqId);
		requeparams.put("session", sessionId);
		requeparams.put("locale", Locale.getDefault().toString());
		return requeparams;
	}
}
