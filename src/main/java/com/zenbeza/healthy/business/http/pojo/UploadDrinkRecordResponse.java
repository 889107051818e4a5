/*
 * No own fields; only error, message and subErrors are filled.
 */
package com.zenbeza.healthy.business.http.pojo;

public class UploadDrinkRecordResponse extends BaseResponse {
}
