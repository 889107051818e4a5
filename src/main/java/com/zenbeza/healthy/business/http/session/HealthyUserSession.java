/*
 * Signed calls that carry method, uid and session to one fixed url. Subclasses add entries through
 * putEntries, which runs before signing, so those entries are covered by the sign.
 */
package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * A call made in the signed-in user's session.
 */
public abstract class HealthyUserSession extends HealthyCommentSession {
	private static final long serialVersionUID = 1L;

	private final String method;
	private final String sessionId;

	protected HealthyUserSession(Class<?> responseClass, String method, String uid, String sessionId) {
		super(responseClass);
		this.method = method;
		this.uid = uid;
		this.sessionId = sessionId;
	}

	@Override
	public String getUrl() {
		return "http://api.example/rest";
	}

	/** Adds the call's own entries to the signed map. */
	protected void putEntries(HashMap<String, String> paramsMap) {
	}

	@Override
	public RequestParams getRequestParams() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("method", method);
		paramsMap.put("uid", uid);
		paramsMap.put("session", sessionId);
		// Runs after the shared entries, so a subclass putting the same key replaces its value.
		putEntries(paramsMap);
		return createSignedParams(paramsMap);
	}
}
