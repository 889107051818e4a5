package com.zenbeza.healthy.business.http.session;

import android.content.Context;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.UserInfo;
import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.pojo.UpdateUserInfoResponse;

import java.util.HashMap;

public class HealthyUpdateUserInfoSession extends HealthyCommentSession {
	private static final long serialVersionUID = 1L;

	private String sessionId;
	private UserInfo userInfo;

	public HealthyUpdateUserInfoSession(Context context, UserInfo userInfo) {
		super(UpdateUserInfoResponse.class);
		uid = HealthyAccountHolder.getUserId(context);
		sessionId = HealthyAccountHolder.getSessionId(context);
		this.userInfo = userInfo;
	}

	@Override
	public String getUrl() {
		return "http://api.example/rest";
	}

	@Override
	public RequestParams getRequestParams() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("method", "user.updateuserinfo");
		paramsMap.put("uid", uid);
		paramsMap.put("session", sessionId);
		paramsMap.put("nickName", userInfo.nickName);
		paramsMap.put("sex", String.valueOf(userInfo.sex));
		paramsMap.put("birthday", String.valueOf(userInfo.birthday));
		paramsMap.put("height", String.valueOf(userInfo.height));
		paramsMap.put("weight", String.valueOf(userInfo.weight));
		paramsMap.put("avatar", userInfo.getAvatarFileId());
		return createSignedParams(paramsMap);
	}
}
