/*
 * No own fields; HealthyUpdateUserInfoSession decodes its reply as this class.
 */
package com.zenbeza.healthy.business.http.pojo;

public class UpdateUserInfoResponse extends BaseResponse {
}
