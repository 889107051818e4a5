/*
 * Adds eqIds, a public list of strings filled by Gson.
 */
package com.zenbeza.healthy.business.http.pojo;

import java.util.List;

public class QueryBindDevicesResponse extends BaseResponse {
	public List<String> eqIds;
}
