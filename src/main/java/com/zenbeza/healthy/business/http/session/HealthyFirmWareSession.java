/*
 * Builds the signed "cup.firmwareupgrade" request that asks about a firmware upgrade for the
 * current device. Unlike the bind session, it reads the session id and user id from the stored
 * account, and the device id and type from Keeper, once at construction. getRequestParams signs
 * the request values with a timestamp and sends them in the clear beside the signature.
 */
package com.zenbeza.healthy.business.http.session;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.CheckFirmUpgradeResponse;
import com.zenbeza.healthy.business.http.server.ServerUrl;
import com.zenbeza.hw.bleservice.util.Keeper;

import java.util.HashMap;
import java.util.Locale;

public class HealthyFirmWareSession extends HealthyCommentSession {
	private static final long serialVersionUID = -4322739577796724129L;

	protected String sessionId;
	private String eqId;
	private String deviceType;

	public HealthyFirmWareSession(Context mContext) {
		super(CheckFirmUpgradeResponse.class);
		// These values are fixed when the session is created, so a later login or device change
		// needs a new session.
		sessionId=HealthyAccountHolder.getSessionId(mContext);
		uid=HealthyAccountHolder.getUserId(mContext);
		eqId=Keeper.getDeviceId(mContext);
		deviceType=Keeper.getDeviceType(mContext);
	}
	@Override
	public String getUrl() {
		return "https://api.service.example/rest";
	}
	@Override
	public RequestParams getRequestParams() {
		// The signed set adds deviceType to the bind request's fields; any key added below must
		// also go here to be signed.
		HashMap<String, String> paramsMap=new HashMap<String, String>();
		paramsMap.put("uid", uid);
		paramsMap.put("eqId", eqId);
		paramsMap.put("method", "cup.firmwareupgrade");
		paramsMap.put("session", sessionId);
		paramsMap.put("deviceType", deviceType);
		paramsMap.put("locale", Locale.getDefault().toString());
		// One timestamp serves both the signature and the sent "timestamp" field.
		String time = createTimeStamp();
		RequestParams requeparams = new RequestParams();
		requeparams.put("method", "cup.firmwareupgrade");
		requeparams.put("sign", ServerUrl.getSHASignValue(ServerUrl.getPrimarySign(paramsMap, time)));
		requeparams.put("timestamp", time);
		requeparams.put("app_key", "YOUR_APP_KEY");
		requeparams.put("v", "2.0.0");
		
		requeparams.put("uid", uid);
		requeparams.put("eqId", eqId);
		requeparams.put("session", sessionId);
		requeparams.put("deviceType", deviceType);
		requeparams.put("locale", Locale.getDefault().toString());
		return requeparams;
	}
}
