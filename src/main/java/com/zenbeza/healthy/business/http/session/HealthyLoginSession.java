package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.pojo.LoginResponse;

import java.util.HashMap;

public class HealthyLoginSession extends HealthyCommentSession {
	private static final long serialVersionUID = 1L;

	private String account;
	private String password;

	public HealthyLoginSession(String account, String password) {
		super(LoginResponse.class);
		this.account = account;
		this.password = password;
	}

	@Override
	public String getUrl() {
		return "http://api.example/rest";
	}

	@Override
	public RequestParams getRequestParams() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("method", "user.login");
		paramsMap.put("email", account);
		paramsMap.put("password", password);
		return createSignedParams(paramsMap);
	}
}
