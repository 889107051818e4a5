/*
 * Public fields filled by Gson; HealthyAccountHolder keeps the two ids and UserInfo copies the
 * profile fields.
 */
package com.zenbeza.healthy.business.http.pojo;

/**
 * The signed-in account: its ids and its stored profile.
 */
public class LoginResponse extends BaseResponse {
	public String uid;
	public String sessionId;
	public String email;
	public String nickName;
	public int sex;
	public int birthday;
	public int height;
	public int weight;
	public String avatar;
}
