/*
 * Stand-in for the share SDK, which can not be had here. It answers as a phone without the share
 * clients would: WeChat reports WechatClientNotExistException, Sina Weibo opens the authorize page.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable error);

	void onCancel(Platform platform, int action);
}
