/*
 * Ranking entry with string fields, ordered by its rank read as an integer.
 */
package com.zenbeza.healthy.business.http.pojo;

public class UserRanking implements Comparable<UserRanking> {
	// {"rank":"1","avatar":"image/avatar.jpg","uid":"10000001","email":"blank","score":"95000"},
	public String rank;
	public String avatar;
	public String uid;
	public String email;
	public String score;

	@Override
	public int compareTo(UserRanking arg) {
		// Ranks "1" and "3" give -2, so lower ranks sort first; non-numeric ranks throw.
		int rankone = Integer.parseInt(this.rank);
		int rankOther = Integer.parseInt(arg.rank);
		return rankone - rankOther;
	}

}
