/*
 * Plugs into the share library's authorization flow. onCreate hides the page's title text, body
 * and web view, toasts which client to install for the share target held in ShareDialog.SHARETYPE,
 * and then finishes the host activity.
 */
package com.zenbeza.watercup;

import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.zenbeza.watercup.view.ShareDialog;

/**
 * 隐藏授权页面，提示安装对应的客户端后关闭。
 */
public class AuthorizeRemindActivity extends AuthorizeAdapter {
	
	@Override
	public void onCreate() {
		super.onCreate();
		getTitleLayout().getTvTitle().setVisibility(View.GONE);
		getBodyView().setVisibility(View.GONE);
		getWebBody().setVisibility(View.GONE);
		showRmindText();
		getActivity().finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/** 显示提醒文字 */
	public void showRmindText(){
		// A share type not matched below leaves this empty, and an empty toast is still shown.
		String remind_text = "";
		switch (ShareDialog.SHARETYPE) {
		case ShareDialog.SINA:
			remind_text=getActivity().getString(R.string.str_please_install_sina_weibo);
			break;
		case ShareDialog.WEIXIN:
			remind_text=getActivity().getString(R.string.wechat_client_inavailable);
			break;
		case ShareDialog.FACEBOOK:
			remind_text=getActivity().getString(R.string.str_pls_install_facebook);
			break;
		case ShareDialog.TWITTER:
			remind_text=getActivity().getString(R.string.str_pls_install_twitter);
			break;
		default:
			break;
		}
		Toast.makeText(getActivity(), remind_text, Toast.LENGTH_SHORT).show();
	}
}
