package com.zenbeza.healthy.business.http.pojo;

/**
 * Reply to a file upload, shaped like the sample below.
 */
public class UploadFileResponse {

	public String error;

	public String message;

	public String fileId;

	// "error": "80001000:用户身份验证失败",
	// "message": "上传文件失败,请重试",
	// “fileId":30

}
