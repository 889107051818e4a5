/*
 * Gson fills these fields from the server's JSON and subclasses add their own. setError lets
 * SimpleHttpSchedualer mark a reply it built itself as failed.
 */
package com.zenbeza.healthy.business.http.pojo;

import com.google.gson.Gson;

import java.util.List;

/**
 * Fields every server reply carries: error "0" is success, "-1000" a failed request, "10" the
 * server out of service; subErrors says why a call was refused.
 */
public class BaseResponse {
	private String error;
	private String message;
	private List<SubError> subErrors;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public List<SubError> getSubErrors() {
		return subErrors;
	}

	@Override
	public String toString() {
		// The simple class name followed by the fields as JSON, for logs.
		return getClass().getSimpleName() + new Gson().toJson(this);
	}
}
