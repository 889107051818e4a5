/*
 * Builds signed params for calls that carry method, email and password, sent to one fixed url.
 * Subclasses give only the reply class and the method name.
 */
package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * A call made with an account's email and MD5 password.
 */
public abstract class HealthyAccountSession extends HealthyCommentSession {
	private static final long serialVersionUID = 1L;

	private final String method;
	private final String account;
	private final String password;

	protected HealthyAccountSession(Class<?> responseClass, String method, String account, String password) {
		super(responseClass);
		this.method = method;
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
		// All three go into the signed map, so each is covered by the sign when it is not null.
		paramsMap.put("method", method);
		paramsMap.put("email", account);
		paramsMap.put("password", password);
		return createSignedParams(paramsMap);
	}
}
