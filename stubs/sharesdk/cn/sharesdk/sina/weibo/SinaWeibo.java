/*
 * Stand-in for the share SDK, which can not be had here. It answers as a phone without the share
 * clients would: WeChat reports WechatClientNotExistException, Sina Weibo opens the authorize page.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDKUIShell;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	/** No Weibo client: the share needs the authorize page first. */
	@Override
	public void share(ShareParams params) {
		// The params and the listener are both ignored, so no outcome is ever reported, unlike the
		// real SDK, which shares after authorizing and reports the result to the listener.
		Intent intent = new Intent(context, ShareSDKUIShell.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
