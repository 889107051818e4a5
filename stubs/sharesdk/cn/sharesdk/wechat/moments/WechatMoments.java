/*
 * Stand-in for the share SDK, which can not be had here. It answers as a phone without the share
 * clients would: WeChat reports WechatClientNotExistException, Sina Weibo opens the authorize page.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}

	public WechatMoments(Context context) {
		super(context);
	}

	/** No WeChat client is installed. */
	@Override
	public void share(Platform.ShareParams params) {
		// The params are ignored, unlike the real SDK, which shares them when the WeChat client is
		// installed.
		if (listener != null) {
			listener.onError(this, ACTION_SHARE, new WechatClientNotExistException());
		}
	}
}
