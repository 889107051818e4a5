/*
 * Adds one token filled by Gson, null when absent.
 */
package com.zenbeza.healthy.business.http.pojo;

public class GetUploadTokenResponse extends BaseResponse {
	private String token;

	public String getToken() {
		return token;
	}
}
