/*
 * A dialog with an edit field for the nickname and OK and cancel buttons. setNickName and the two
 * listener setters must be called before the dialog is first shown, because onCreate reads them
 * once; getNickName reads the field, so onCreate must have run. Spaces are stripped from the text
 * as it is typed.
 */
package com.zenbeza.watercup.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbeza.watercup.R;

/**
 * 编辑昵称的Dialog
 * */

public class EditNickNameDialog extends Dialog implements
		View.OnClickListener {

	// 取消和确定的按钮，标题，内容
	private Button cancel_btn, ok_btn;
	private TextView titleView;
	private EditText contentView;
	private Context mContext;
	private View.OnClickListener cancelListener, okListener;
	/**
	 * Holds the value from setNickName for onCreate to fill in; getNickName overwrites it with the
	 * field text.
	 */
	private String nickName;

	public EditNickNameDialog(Context context) {
		super(context, R.style.comment_dialog_style);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_nickname_dialog_layout);

		cancel_btn = (Button) findViewById(R.id.cancel);
		ok_btn = (Button) findViewById(R.id.ok);

		titleView = (TextView) findViewById(R.id.title);
		contentView = (EditText) findViewById(R.id.content);
		if (nickName != null) {
			contentView.setText(nickName);
			// The cursor goes to the end but never past index 16: a 20-character name gets the
			// cursor after its 16th character.
			if(nickName.length() > 16){
				contentView.setSelection(16);
			}else{
				contentView.setSelection(nickName.length());
			}
			
		}
		
		// 昵称中不允许有空格
		contentView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int arg2,
					int arg3) {
				// setText calls this method again with the spaces gone, where the check fails, so
				// the recursion stops after one level. Example: "a b" becomes "ab" with the cursor
				// at 2.
				if (s.toString().contains(" ")) {
					contentView.setText(s.toString().replaceAll(
							" ", ""));
					contentView.setSelection(contentView.getText()
							.toString().length());
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		
		// A listener given by a setter replaces onClick below, so it does not dismiss the dialog
		// by itself.
		cancel_btn.setOnClickListener(cancelListener == null ? this
				: cancelListener);
		ok_btn
				.setOnClickListener(okListener == null ? this : okListener);

	}

	public void onClick(View v) {
		this.dismiss();
		switch (v.getId()) {
		case R.id.ok:
			break;
		case R.id.cancel:
			break;
		default:
			break;
		}
	}

	public String getNickName() {
		nickName = contentView.getText().toString();
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public View.OnClickListener getCancelListener() {
		return cancelListener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public View.OnClickListener getOkListener() {
		return okListener;
	}

	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}
}
