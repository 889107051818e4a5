/*
 * Same as registration apart from the method name, and it shares RegisterbyemailResponse as its
 * reply class.
 */
package com.zenbeza.healthy.business.http.session;

import com.zenbeza.healthy.business.http.pojo.RegisterbyemailResponse;

public class HealthyResetPassWordSession extends HealthyAccountSession {
	private static final long serialVersionUID = 1L;

	public HealthyResetPassWordSession(String account, String password) {
		super(RegisterbyemailResponse.class, "user.resetpasswordbyemail", account, password);
	}
}
