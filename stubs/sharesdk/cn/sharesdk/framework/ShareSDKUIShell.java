/*
 * Stand-in for the share SDK, which can not be had here. It answers as a phone without the share
 * clients would: WeChat reports WechatClientNotExistException, Sina Weibo opens the authorize page.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * The authorize page: it runs the AuthorizeAdapter that the manifest names in its meta-data.
 */
public class ShareSDKUIShell extends Activity {
	private AuthorizeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("Authorize");
		View body = new LinearLayout(this);
		// A plain empty View stands in for the web body, so no authorize page is ever loaded,
		// unlike the real shell, which shows the platform's authorize web page there.
		View webBody = new View(this);
		root.addView(title);
		root.addView(body);
		root.addView(webBody);
		setContentView(root);
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			String adapterClass = info.metaData == null ? null : info.metaData.getString("AuthorizeAdapter");
			if (adapterClass != null) {
				adapter = (AuthorizeAdapter) Class.forName(adapterClass).newInstance();
				adapter.attach(this, new AuthorizeAdapter.TitleLayout(title), body, webBody);
				adapter.onCreate();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.onDestroy();
		}
		super.onDestroy();
	}
}
