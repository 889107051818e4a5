/*
 * Adds no fields: Gson fills only error, message and subErrors.
 */
package com.zenbeza.healthy.business.http.pojo;

public class BindDeviceResponse extends BaseResponse {
}
