/*
 * Builds an upload of one local file, with the reply read as UploadFileResponse. Unlike the other
 * sessions it sends no signature. The file name and token travel in the URL query, and the file
 * itself is the only body part, under the key "s".
 */
package com.zenbeza.healthy.business.http.session;

import com.loopj.android.http.RequestParams;
import com.zenbeza.healthy.business.http.pojo.UploadFileResponse;

import java.io.File;
import java.io.FileNotFoundException;

public class HealthyUploadFileSession extends HealthyCommentSession{
	private static final long serialVersionUID = -4322739577796724129L;

	public HealthyUploadFileSession(String token,String fileName,String filePath) {
		super(UploadFileResponse.class);
		this.token = token;
		this.fileName = fileName;
		this.filePath = filePath;
	}

	protected String token;
	private String fileName;
	private String filePath;
	
	@Override
	public String getUrl() {
		return "https://upload.example/upload/file.do?method=file.upload&filename="+fileName+"&token="+token;
	}

	// The file goes as a multipart body, so the session is sent with ansycPostSchedual.
	@Override
	public RequestParams getRequestParams() {
		RequestParams requeparams = new RequestParams(); 
		try {
			requeparams.put("s", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    return requeparams;
	}

}
