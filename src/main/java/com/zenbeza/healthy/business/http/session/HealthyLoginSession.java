/*
 * Account call sending method user.login, decoded as a LoginResponse that carries the ids and
 * profile.
 */
package com.zenbeza.healthy.business.http.session;

import com.zenbeza.healthy.business.http.pojo.LoginResponse;

public class HealthyLoginSession extends HealthyAccountSession {
	private static final long serialVersionUID = 1L;

	public HealthyLoginSession(String account, String password) {
		super(LoginResponse.class, "user.login", account, password);
	}
}
