/*
 * No own fields; HealthyResetPassWordSession also uses it as its reply class.
 */
package com.zenbeza.healthy.business.http.pojo;

public class RegisterbyemailResponse extends BaseResponse {
}
