/*
 * Reads uid and session from HealthyAccountHolder when it is built, so creating it before login
 * signs with empty ids. The profile goes into the signed map through putEntries.
 */
package com.zenbeza.healthy.business.http.session;

import android.content.Context;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.UpdateUserInfoResponse;
import com.zenbeza.healthy.business.http.pojo.UserInfo;

import java.util.HashMap;

/**
 * Saves the user's profile on the server.
 */
public class HealthyUpdateUserInfoSession extends HealthyUserSession {
	private static final long serialVersionUID = 1L;

	private UserInfo userInfo;

	public HealthyUpdateUserInfoSession(Context context, UserInfo userInfo) {
		super(UpdateUserInfoResponse.class, "user.updateuserinfo", HealthyAccountHolder.getUserId(context),
				HealthyAccountHolder.getSessionId(context));
		this.userInfo = userInfo;
	}

	@Override
	protected void putEntries(HashMap<String, String> paramsMap) {
		// Numbers are sent as decimal text; a null nickName or avatar id is left out of the sign
		// by getPrimarySign.
		paramsMap.put("nickName", userInfo.nickName);
		paramsMap.put("sex", String.valueOf(userInfo.sex));
		paramsMap.put("birthday", String.valueOf(userInfo.birthday));
		paramsMap.put("height", String.valueOf(userInfo.height));
		paramsMap.put("weight", String.valueOf(userInfo.weight));
		paramsMap.put("avatar", userInfo.getAvatarFileId());
	}
}
