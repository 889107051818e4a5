/*
 * Adds the tops list, null when the reply omits it.
 */
package com.zenbeza.healthy.business.http.pojo;

import java.util.List;

public class HealthTopSortResponse extends BaseResponse {
	private List<UserRanking> tops;

	public List<UserRanking> getTops() {
		return tops;
	}
}
