/*
 * Account call sending method user.registerbyemail with the email and password; the reply holds
 * only error fields.
 */
package com.zenbeza.healthy.business.http.session;

import com.zenbeza.healthy.business.http.pojo.RegisterbyemailResponse;

public class HealthyRegisterSession extends HealthyAccountSession {
	private static final long serialVersionUID = 1L;

	public HealthyRegisterSession(String account, String password) {
		super(RegisterbyemailResponse.class, "user.registerbyemail", account, password);
	}
}
