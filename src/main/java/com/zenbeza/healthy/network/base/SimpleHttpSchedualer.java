/*
 * Both entry points build the params from the session and hand a ReplyHandler to one shared
 * AsyncHttpClient. The reply arrives later through the handler, never as a return value. EventBus
 * delivers by event class, so each session's reply class decides which subscribers receive it.
 * getVersionName is a separate helper.
 */
package com.zenbeza.healthy.network.base;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenbeza.healthy.business.http.pojo.BaseResponse;
import com.zenbeza.healthy.business.http.session.HealthyCommentSession;
import com.zenbeza.healthy.util.DebugUtil;

import cz.msebera.android.httpclient.Header;
import de.greenrobot.event.EventBus;

/**
 * Sends a session's params to its url and posts the reply, as the session's reply class, on the
 * EventBus. A failed request or an unreadable reply is posted with error "-1000"; an upload reply,
 * which is no BaseResponse, is posted empty.
 */
public class SimpleHttpSchedualer {

	/**
	 * One client for every request, so its settings and connections are shared.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void ansycSchedual(Context context, HealthyCommentSession session) {
		// GET, with the params added to the url's query string by the client.
		client.get(context, session.getUrl(), session.getRequestParams(), new ReplyHandler(session));
	}

	public static void ansycPostSchedual(Context context, HealthyCommentSession session) {
		client.post(context, session.getUrl(), session.getRequestParams(), new ReplyHandler(session));
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Empty when the package can't be found.
			return "";
		}
	}

	private static class ReplyHandler extends TextHttpResponseHandler {
		private final HealthyCommentSession session;

		ReplyHandler(HealthyCommentSession session) {
			this.session = session;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			DebugUtil.logv("SimpleHttpSchedualer", responseString);
			Object reply = null;
			try {
				// Gson gives null for an empty body, which is then posted as a failure.
				reply = new Gson().fromJson(responseString, session.getResponseClass());
			} catch (RuntimeException e) {
				DebugUtil.println("unreadable reply: " + e.getMessage());
			}
			// Exactly one event is posted per request, success or not.
			EventBus.getDefault().post(reply != null ? reply : failed());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			DebugUtil.println("request failed: " + throwable);
			EventBus.getDefault().post(failed());
		}

		private Object failed() {
			try {
				// Needs a no-argument constructor in the reply class; without one the
				// IllegalStateException is thrown from the callback.
				Object reply = session.getResponseClass().newInstance();
				// A reply class that is not a BaseResponse is posted as built, with no error set.
				if (reply instanceof BaseResponse) {
					((BaseResponse) reply).setError("-1000");
				}
				return reply;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
