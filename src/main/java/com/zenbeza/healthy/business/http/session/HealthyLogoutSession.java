package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.pojo.LogoutResponse;

import java.util.HashMap;

public class HealthyLogoutSession extends HealthyCommentSession {
	private static final long serialVersionUID = 1L;

	private String sessionId;

	public HealthyLogoutSession(String uid, String sessionId) {
		super(LogoutResponse.class);
		this.uid = uid;
		this.sessionId = sessionId;
	}

	@Override
	public String getUrl() {
		return "http://api.example/rest";
	}

	@Override
	public RequestParams getRequestParams() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("method", "user.logout");
		paramsMap.put("uid", uid);
		paramsMap.put("session", sessionId);
		return createSignedParams(paramsMap);
	}
}
