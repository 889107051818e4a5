/*
 * Adds three Gson-filled fields to the shared error fields; version is an int, so a reply without
 * it reads as 0.
 */
package com.zenbeza.healthy.business.http.pojo;

/**
 * The newest ROM the server holds: its version, where to fetch it, and its MD5 as the token.
 */
public class CheckFirmUpgradeResponse extends BaseResponse {
	private int version;
	private String url;
	private String token;

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getToken() {
		return token;
	}
}
