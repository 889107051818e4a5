/*
 * Stand-in for the share SDK, which can not be had here. It answers as a phone without the share
 * clients would: WeChat reports WechatClientNotExistException, Sina Weibo opens the authorize page.
 */
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {
	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public String text;
		public int shareType;
		private String imagePath;

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImagePath() {
			return imagePath;
		}
	}

	protected final Context context;
	protected PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public abstract void share(ShareParams params);
}
