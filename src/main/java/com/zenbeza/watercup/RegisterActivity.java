/*
 * Registers a new account by email and, on success, logs that account straight in and opens
 * BmiActivity. A tap on the register button checks the fields, hashes the password with MD5 and
 * sends a registration request. The reply arrives as a RegisterbyemailResponse event, which sends
 * a login request, and the LoginResponse event that follows ends the flow. The account and
 * password stay in fields so the login step can reuse them, and the wait dialog stays up from the
 * first request until the login reply or a failed registration.
 */
package com.zenbeza.watercup;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.LoginResponse;
import com.zenbeza.healthy.business.http.pojo.RegisterbyemailResponse;
import com.zenbeza.healthy.business.http.pojo.UserInfo;
import com.zenbeza.healthy.business.http.session.HealthyLoginSession;
import com.zenbeza.healthy.business.http.session.HealthyRegisterSession;
import com.zenbeza.healthy.network.base.Encodes;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.healthy.util.DebugUtil;
import com.zenbeza.healthy.util.EmailTool;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.healthy.util.ToastUtil;
import com.zenbeza.watercup.view.WaitDialogUtil;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseActivity{
    private EditText account_edit,pwd_edit;
    private CheckBox display_pwd_cb;
    private Button register_btn;
    private TextView register_deal_tv;
    private WaitDialogUtil waitDialogUtil;
    private String account,password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	@Override
	protected void initView() {
		super.initView();
		waitDialogUtil = new WaitDialogUtil(mContext);
		titleBar.setTitle(getString(R.string.new_user));
		account_edit = (EditText) findViewById(R.id.account_edit);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		display_pwd_cb = (CheckBox) findViewById(R.id.display_pwd);
		register_btn = (Button) findViewById(R.id.register_btn);
		register_deal_tv = (TextView) findViewById(R.id.register_deal_tv);
		register_deal_tv.setOnClickListener(RegisterActivity.this);
		String register_deal_text = register_deal_tv.getText().toString();
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(register_deal_text);
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.black));
		ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.blue_textcolor));
		// The first 10 characters are drawn black and the rest blue, so the agreement text must be
		// at least 10 characters long or setSpan throws.
		stringBuilder.setSpan(span, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		stringBuilder.setSpan(span2, 10, register_deal_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		register_deal_tv.setText(stringBuilder);
		display_pwd_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// When checked the password shows as plain text, and when unchecked it is masked
				// again; both branches then put the caret at the end of the text.
				if (isChecked) {
					pwd_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					pwd_edit.setSelection(pwd_edit.getText().length());
				} else {
					pwd_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pwd_edit.setSelection(pwd_edit.getText().length());
				}
		    pwd_edit.setHint(getString(R.string.pwd_hint));
			}
		});
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.register_deal_tv:
			Intent intent = new Intent(mContext,UserAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.register_btn:
			account = account_edit.getText().toString();
			password = pwd_edit.getText().toString();
			// The checks run in this order and stop at the first failure, so only one toast shows:
			// empty account, bad email, empty password, then password format.
			if (account.equals("")) {
				ToastUtil.showShortToast(mContext, getString(R.string.tip_no_email));
			} else if (!EmailTool.isEmail(account)) {
				ToastUtil.showShortToast(mContext, getString(R.string.tip_email_invlid));
			}  else if (password.equals("")) {
				ToastUtil.showShortToast(mContext, getString(R.string.tip_no_pwd));
			} else if (!EmailTool.isPassWord(password)) {
				ToastUtil.showShortToast(mContext, getString(R.string.str_input_passwd_remind));
			} else {
				// Unregistering first means repeated taps leave one subscription for the reply.
				EventBus.getDefault().unregister(this, RegisterbyemailResponse.class);
				EventBus.getDefault().register(this, RegisterbyemailResponse.class);
				// Only the MD5 hash of the password is sent and stored; the login step hashes the
				// same field again and gets the same value.
				HealthyRegisterSession healthyRegisterSession = new HealthyRegisterSession(account, Encodes.MD5(password));
				SimpleHttpSchedualer.ansycSchedual(this, healthyRegisterSession);
				// Saved as soon as the request is sent, without waiting for the reply.
				HealthyAccountHolder.saveUserNameAndPassWord(this, account, Encodes.MD5(password));
				waitDialogUtil.showDialog();
			}
			break;
		}
	}
	
	public void onEvent(RegisterbyemailResponse reponse) {
		EventBus.getDefault().unregister(this, RegisterbyemailResponse.class);
		String error = reponse.getError().trim();
	    Log.v("RegisterbyemailResponse", reponse.toString());
	    // On success the dialog stays open because a login request follows; every other outcome
	    // ends the flow here.
	    if (!error.equals("0")) {
	    	waitDialogUtil.dismissDialog();
	    }
		if (error.equals("0")) {
			Toast.makeText(this, getString(R.string.tip_register_success), Toast.LENGTH_LONG).show();
			EventBus.getDefault().unregister(this, LoginResponse.class);
			EventBus.getDefault().register(this, LoginResponse.class);
			// Reuses the account and password read on the register tap, so these fields must still
			// hold those values when this reply arrives.
			HealthyLoginSession healthyLoginSession = new HealthyLoginSession(account, Encodes.MD5(password));
			SimpleHttpSchedualer.ansycSchedual(this, healthyLoginSession);
			// Finishes the login screen through its static field, so this relies on LoginActivity
			// having set that field.
			LoginActivity.loginActivity.finish();
		} else if (error.equals("-1000")) {
			Toast.makeText(this, getString(R.string.tip_login_request_failed), Toast.LENGTH_LONG).show();
		} else if (error.equals("10")) {
			Toast.makeText(this, getString(R.string.str_server_cannot_user), Toast.LENGTH_LONG).show();
		} else {
			String errorString = reponse.getSubErrors().get(0).getMessage();
			// This one sub-error message is replaced by a localized text; any other message is
			// shown as the server sent it.
			if (errorString.equals("isv.user-registerbyemail-service-error:EMAIL_IS_USED")) {
				Toast.makeText(this, getString(R.string.tip_email_has_register), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
			}
		}
				
	}
	/**
	 * Ends the flow started by a successful registration. The wait dialog closes on every outcome,
	 * and only error "0" saves the session and moves on.
	 */
	public void onEvent(LoginResponse response) {
		EventBus.getDefault().unregister(this, LoginResponse.class);
		DebugUtil.logv("LoginResponse", response.toString());
		waitDialogUtil.dismissDialog();
		if (response.getError().equals("0")) {
			UserInfo userInfo = new UserInfo(response);
			StorageUtil.writeSerialObject(mContext, userInfo, "userinfo.obg");
			HealthyAccountHolder.saveLoginResponse(RegisterActivity.this, response);
			Intent mainintent = new Intent(RegisterActivity.this, BmiActivity.class);
			startActivity(mainintent);
			finish();
		}else if (response.getSubErrors() == null) {
			showToast(getString(R.string.tip_login_request_failed));
		} else {
			onLoginFailed(response.getSubErrors().get(0).getCode());
		}
	}
	
	/**
	 * Maps a login sub-error code to a message; for example "-1" gives the user-name message, and
	 * an unknown code falls back to the generic request-failed text.
	 */
	private void onLoginFailed(String errorCode) {
		if (errorCode.equals("-1")) {
			showToast(getString(R.string.tip_login_user_name_failed));
		} else if (errorCode.equals("isv.user-login-service-error:INVLIAD_USERNAME_OR_PASSWORD")) {
			showToast(getString(R.string.tip_invalid_username_or_password));
		} else if (errorCode.equals("isv.user-login-service-error:INACTIVE_ACCOUNT")) {
			showToast(getString(R.string.tip_login_user_unactived));
		} else if (errorCode.equals("isv.user-login-service-error:ACCOUNT_LOCKED")) {
			showToast(getString(R.string.tip_login_user_locked));
		} else {
			showToast(getString(R.string.tip_login_request_failed));
		}
	}
	
	private void showToast(String toastString) {
		Toast.makeText(mContext, toastString, Toast.LENGTH_SHORT).show();
	}
}
