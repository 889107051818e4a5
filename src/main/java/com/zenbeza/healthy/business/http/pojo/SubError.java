/*
 * One code and message pair from a reply's subErrors list, filled by Gson; toString shows both for
 * logs.
 */
package com.zenbeza.healthy.business.http.pojo;

public class SubError {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "SubError [code=" + code + ", message=" + message + "]";
	}
}
