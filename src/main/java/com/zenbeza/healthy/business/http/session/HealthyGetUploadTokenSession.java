/*
 * A user-session call with no own entries, so the signed map holds method, uid, session and
 * locale. It takes sessionId first, unlike HealthyLogoutSession.
 */
package com.zenbeza.healthy.business.http.session;

import com.zenbeza.healthy.business.http.pojo.GetUploadTokenResponse;

public class HealthyGetUploadTokenSession extends HealthyUserSession {
	private static final long serialVersionUID = 1L;

	public HealthyGetUploadTokenSession(String sessionId, String uid) {
		super(GetUploadTokenResponse.class, "user.getuploadtoken", uid, sessionId);
	}
}
