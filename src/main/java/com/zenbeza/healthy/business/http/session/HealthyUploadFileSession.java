package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.pojo.BindDeviceResponse;
import com.zenbeza.healthy.business.http.server.ServerUrl;

import java.util.HashMap;
import java.util.Locale;

public class HealthyUploadFileSession extends HealthyCommentSession{
	private static final long serialVersionUID = -4322739577796724129L;

	public HealthyUploadFileSession(String sessionId,String userId,String eqId) {
		super(BindDeviceResponse.class);
		this.sessionId = sessionId;
		this.uid = userId;
		this.eqId = eqId;
	}

	protected String sessionId;
	private String eqId;
	
	@Override
	public String getUrl() {
		return "http://api.example/rest";
	}

	@Override
	public RequestParams getRequestParams() {
		HashMap<String ,String> paramsMap = new HashMap<String ,String>();//用于生成sign
		paramsMap.put("uid", this.uid);
		paramsMap.put("eqId", eqId);
		paramsMap.put("method","cup.bind");
		paramsMap.put("session", sessionId);
		paramsMap.put("locale", Locale.getDefault().toString());
		
		String time = createTimeStamp();
		RequestParams requeparams = new RequestParams(); 
		
		requeparams.put("method","cup.bind");
		requeparams.put("sign", ServerUrl.getSHASignValue(ServerUrl.getPrimarySign(paramsMap,time)));
		requeparams.put("timestamp", time);
		requeparams.put("app_key", "YOUR_APP_KEY");
		requeparams.put("v", "2.0.0");
		requeparams.put("uid", uid);
		requeparams.put("eqId", eqId);
		requeparams.put("session", sessionId);
		requeparams.put("locale", Locale.getDefault().toString());
	    return requeparams;
	}

}
