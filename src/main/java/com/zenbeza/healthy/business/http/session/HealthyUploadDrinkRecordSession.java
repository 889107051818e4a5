/*
 * Builds the signed "cup.updrinkingrecord" request that uploads drinking records for a user and
 * device, with the reply read as UploadDrinkRecordResponse. The records arrive already serialised
 * as one JSON string and are never parsed here. getRequestParams signs records, uid, eqId,
 * session, method and locale with a single timestamp through ServerUrl, then sends those fields
 * with the signature, app_key and v.
 */
package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.pojo.UploadDrinkRecordResponse;
import com.zenbeza.healthy.business.http.server.ServerUrl;

import java.util.HashMap;
import java.util.Locale;

public class HealthyUploadDrinkRecordSession extends HealthyCommentSession{

	private static final long serialVersionUID = 5242255494637965122L;
	private String eqId;
	private String sessionId;
	/**
	 * Sent unchanged as the records field and also signed, so its exact text must match on both
	 * sides.
	 */
	private String drinkRecordJson ;
	
	public HealthyUploadDrinkRecordSession(String uid, String eqId,String sessionId,String drinkRecordJson) {
		super(UploadDrinkRecordResponse.class);
		// uid is an inherited field, which the constructor fills for this request.
		this.uid=uid;
		this.eqId=eqId;
		this.sessionId=sessionId;
		this.drinkRecordJson=drinkRecordJson;
	}

	@Override
	public String getUrl() {
		return "http://api.example/rest";
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams requeparams = new RequestParams(); 
		HashMap<String ,String> paramsMap = new HashMap<String ,String>();//用于生成sign
	
		paramsMap.put("records", this.drinkRecordJson);
		paramsMap.put("uid", this.uid);
		paramsMap.put("eqId", this.eqId);
		paramsMap.put("session", sessionId);
		paramsMap.put("method","cup.updrinkingrecord");
		paramsMap.put("locale", Locale.getDefault().toString());
		
		String time = createTimeStamp();
		requeparams.put("method","cup.updrinkingrecord");
		requeparams.put("sign", ServerUrl.getSHASignValue(ServerUrl.getPrimarySign(paramsMap, time)));
		requeparams.put("timestamp", time);
		requeparams.put("app_key", "YOUR_APP_KEY");
		requeparams.put("v", "2.0.0");
		requeparams.put("records", this.drinkRecordJson);
		requeparams.put("uid", this.uid);
		requeparams.put("eqId", this.eqId);
		requeparams.put("session", sessionId);
		requeparams.put("locale", Locale.getDefault().toString());
	    return requeparams;
	}

}
