/*
 * Stand-in for the share SDK, which can not be had here. It answers as a phone without the share
 * clients would: WeChat reports WechatClientNotExistException, Sina Weibo opens the authorize page.
 */
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * The app's hook into the authorize page.
 */
public class AuthorizeAdapter {
	public static class TitleLayout {
		private final TextView tvTitle;

		public TitleLayout(TextView tvTitle) {
			this.tvTitle = tvTitle;
		}

		public TextView getTvTitle() {
			return tvTitle;
		}
	}

	private Activity activity;
	private TitleLayout titleLayout;
	private View bodyView;
	private View webBody;

	public void attach(Activity activity, TitleLayout titleLayout, View bodyView, View webBody) {
		this.activity = activity;
		this.titleLayout = titleLayout;
		this.bodyView = bodyView;
		this.webBody = webBody;
	}

	public void onCreate() {
	}

	public void onDestroy() {
	}

	public Activity getActivity() {
		return activity;
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}

	public View getBodyView() {
		return bodyView;
	}

	public View getWebBody() {
		return webBody;
	}
}
