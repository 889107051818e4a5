/*
 * User-session call with method user.logout and no own entries; it takes uid before sessionId.
 */
package com.zenbeza.healthy.business.http.session;

import com.zenbeza.healthy.business.http.pojo.LogoutResponse;

public class HealthyLogoutSession extends HealthyUserSession {
	private static final long serialVersionUID = 1L;

	public HealthyLogoutSession(String uid, String sessionId) {
		super(LogoutResponse.class, "user.logout", uid, sessionId);
	}
}
