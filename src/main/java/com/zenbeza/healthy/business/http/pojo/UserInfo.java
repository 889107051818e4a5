/*
 * Profile copied from a LoginResponse and Serializable, so it can be written to a file as it
 * stands. The stored avatar is a file id, which getAvatar turns into a download url.
 */
package com.zenbeza.healthy.business.http.pojo;

import java.io.Serializable;

/**
 * The user's profile as kept in userinfo.obg. sex 1 is male; birthday is the birth year; avatar
 * is the id of the picture stored on the upload server.
 */
public class UserInfo implements Serializable {
	/**
	 * Fixed so files written earlier still deserialize after compatible changes to the class.
	 */
	private static final long serialVersionUID = -6420836583468237795L;

	public static final String AVATAR_URL = "http://upload.example:80/upload/file.do?method=file.download&fileId=";

	public String email;
	public String nickName;
	public int sex;
	public int birthday;
	public int height;
	public int weight;
	private String avatar;

	public UserInfo(LoginResponse response) {
		email = response.email;
		nickName = response.nickName;
		sex = response.sex;
		birthday = response.birthday;
		height = response.height;
		weight = response.weight;
		avatar = response.avatar;
	}

	/** The avatar's url, or null when none was uploaded. */
	public String getAvatar() {
		// For file id abc the result is AVATAR_URL with abc appended; null and empty both give
		// null.
		return avatar == null || avatar.equals("") ? null : AVATAR_URL + avatar;
	}

	public String getAvatarFileId() {
		return avatar;
	}

	public void setAvatar(String fileId) {
		avatar = fileId;
	}
}
