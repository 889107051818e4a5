/*
 * Builds a reminder dialog whose texts, listeners and style are collected by the setters and
 * applied only in onCreate. They must therefore be set before the dialog is first shown, because
 * later changes do not reach the views already created. Any button without its own listener falls
 * back to this class's onClick, which dismisses the dialog, and cancel always does. Either the
 * two-button row or the single wide button is visible, never both.
 */
package com.zenbeza.watercup.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbeza.watercup.R;

/**
 * A remind dialog with a title, a text and either ok and cancel or one wide button. Buttons
 * without a listener close it.
 */
public class BaseRemindDialog extends Dialog implements View.OnClickListener {
	private String title, content, okText;
	private boolean longBtnStyle;
	private View.OnClickListener okListener, longBtnListener;

	public BaseRemindDialog(Context context) {
		super(context, R.style.comment_dialog_style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_remind_dialog_layout);
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.content)).setText(content);
		Button ok = (Button) findViewById(R.id.ok);
		if (okText != null) {
			ok.setText(okText);
		}
		// A custom ok listener replaces the dismissal, so that listener must dismiss the dialog
		// itself if it should close.
		ok.setOnClickListener(okListener == null ? this : okListener);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.long_btn).setOnClickListener(longBtnListener == null ? this : longBtnListener);
		// These two lines together keep exactly one button layout visible.
		findViewById(R.id.two_button_layout).setVisibility(longBtnStyle ? View.GONE : View.VISIBLE);
		findViewById(R.id.long_btn).setVisibility(longBtnStyle ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	/**
	 * This overload takes a String and only stores the text for the layout's title view. It does
	 * not set the window title that Dialog.setTitle(CharSequence) would.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOkBtnText(String okText) {
		this.okText = okText;
	}

	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}

	/** Shows one wide button in place of ok and cancel. */
	public void setLongBtnStyle() {
		longBtnStyle = true;
	}

	public void setLongBtnListener(View.OnClickListener longBtnListener) {
		this.longBtnListener = longBtnListener;
	}
}
