/*
 * Builds the signed request for the "cup.healthtop" method, which asks for one page of a ranking
 * for a uid and a date, with the reply read as HealthTopSortResponse. The constructor only stores
 * values. getRequestParams signs those values through ServerUrl with a fresh timestamp, then
 * returns them beside the signature, app_key and v.
 */
package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.pojo.HealthTopSortResponse;
import com.zenbeza.healthy.business.http.server.ServerUrl;

import java.util.HashMap;
import java.util.Locale;

public class HealthySortSession extends HealthyCommentSession{

	private static final long serialVersionUID = -4322739577796724129L;
	
	public HealthySortSession(String uid,String date,int page,int size,String sessionId) {
		super(HealthTopSortResponse.class);
		this.page = page;
		this.size = size;
		this.uid = uid;
		this.date = date;
		this.sessionId = sessionId;
	}
	
	private int page;
	private int size;
	private String uid;
	private String date;
	private String sessionId;

	@Override
	public String getUrl() {
		
		return "https://api.example/rest";
	}

	@Override
	public RequestParams getRequestParams() {
	
		RequestParams requeparams = new RequestParams(); 
		HashMap<String ,String> paramsMap = new HashMap<String ,String>();//用于生成sign
		paramsMap.put("uid", this.uid);
		paramsMap.put("date", this.date);
		paramsMap.put("page", String.valueOf(page));
		paramsMap.put("size", String.valueOf(size));
		paramsMap.put("session", sessionId);
		paramsMap.put("method","cup.healthtop");
		// Locale.toString gives forms such as "en_US". The same string is signed here and sent
		// below, so the two always agree.
		paramsMap.put("locale", Locale.getDefault().toString());
		
		// Read once and reused, so the timestamp that is sent is exactly the one that was signed.
		String time = createTimeStamp();
		requeparams.put("method","cup.healthtop");
		requeparams.put("sign", ServerUrl.getSHASignValue(ServerUrl.getPrimarySign(paramsMap, time)));
		requeparams.put("timestamp", time);
		requeparams.put("app_key", "YOUR_APP_KEY");
		requeparams.put("v", "2.0.0");
		requeparams.put("uid", uid);
		requeparams.put("date", date);
		requeparams.put("page", String.valueOf(page));
		requeparams.put("size", String.valueOf(size));
		requeparams.put("session", sessionId);
		requeparams.put("locale", Locale.getDefault().toString());
		
	    return requeparams;
	}
}
