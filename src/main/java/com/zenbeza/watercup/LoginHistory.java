/*
 * Serializable username and password pair, stored as a list by LoginActivity.
 */
package com.zenbeza.watercup;

import java.io.Serializable;

/**
 * 登录历史记录实体
 */
public class LoginHistory implements Serializable {
	private static final long serialVersionUID = 8598205497872265868L;
	public String username;
	public String password;
	
}
