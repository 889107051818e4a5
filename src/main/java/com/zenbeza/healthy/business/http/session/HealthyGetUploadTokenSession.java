package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.pojo.GetUploadTokenResponse;

import java.util.HashMap;

public class HealthyGetUploadTokenSession extends HealthyCommentSession {
	private static final long serialVersionUID = 1L;

	private String sessionId;

	public HealthyGetUploadTokenSession(String sessionId, String uid) {
		super(GetUploadTokenResponse.class);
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
		paramsMap.put("method", "user.getuploadtoken");
		paramsMap.put("uid", uid);
		paramsMap.put("session", sessionId);
		return createSignedParams(paramsMap);
	}
}
