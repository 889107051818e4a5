/*
 * Provides a wait dialog that the user cannot cancel. createDialog must run before setMessage,
 * because the message view only exists once that layout is set. showDialog skips show when the
 * dialog is already showing.
 */
package com.zenbeza.watercup.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenbeza.watercup.R;

/**
 * A wait dialog: a spinner and a message.
 */
public class CustomWaitProgressDialog extends Dialog {

	public CustomWaitProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	public CustomWaitProgressDialog createDialog() {
		setContentView(R.layout.custom_wait_progress_dialog);
		setCancelable(false);
		return this;
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
