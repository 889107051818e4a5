/*
 * No own fields; only the shared error fields are read.
 */
package com.zenbeza.healthy.business.http.pojo;

public class LogoutResponse extends BaseResponse {
}
