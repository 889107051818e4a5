/*
 * Runs the login screen: checks the typed email and password, sends an asynchronous login request
 * carrying the password's MD5 digest, and waits for a LoginResponse through EventBus. On success
 * it stores the user info and the login response, updates the saved login history, and opens
 * MainActivity. On failure it maps the first sub-error code to a toast. Saved logins are a
 * serialized list in "loginhistory.obg". While the remember box is checked, typing in the account
 * field offers matching usernames and fills in the stored password. The static loginActivity field
 * exposes the latest instance to other code.
 */
package com.zenbeza.watercup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.LoginResponse;
import com.zenbeza.healthy.business.http.pojo.UserInfo;
import com.zenbeza.healthy.business.http.session.HealthyLoginSession;
import com.zenbeza.healthy.network.base.Encodes;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.healthy.util.DebugUtil;
import com.zenbeza.healthy.util.EmailTool;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.healthy.util.ToastUtil;
import com.zenbeza.watercup.view.WaitDialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *登录页面
 */
public class LoginActivity extends BaseActivity implements TextWatcher {

	/**
	 * Account field that also acts as an auto-complete list, fed with remembered usernames by
	 * onTextChanged.
	 */
	private AutoCompleteTextView account_edit;
	private EditText pwd_edit;
	private View forget_pwd_view;
	/**
	 * Divider views that are hidden while either input field has focus and shown again when it
	 * loses focus.
	 */
	private View empty_view_middle;
	private View empty_view_middle_two;
	private Button login_btn;
	private CheckBox cbRememberPwd;

	private WaitDialogUtil waitDialogUtil;
	/**
	 * Created in initView on the main thread, so the Runnables that showToast posts always run on
	 * the UI thread, whichever thread calls showToast.
	 */
	private Handler handlerLogin;
	/**
	 * Captured when login is pressed and reused in onEvent to save history, so the history keeps
	 * the typed password rather than its MD5 digest.
	 */
	private String account;
	private String password;
	/**
	 * Set true on the first touch of the account field and never reset here; until then, focusing
	 * the account field keeps the dividers visible.
	 */
	private boolean flag;
	
	/**
	 * Set in onCreate and never cleared in this class, so it holds the most recently created
	 * instance.
	 */
	public static LoginActivity loginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginActivity = this;
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		waitDialogUtil = new WaitDialogUtil(mContext);
		waitDialogUtil.setMessage(getString(R.string.is_logining));
		handlerLogin = new Handler();
		empty_view_middle = findViewById(R.id.empty_view_middle);
		empty_view_middle_two = findViewById(R.id.empty_view_middle_two);
		forget_pwd_view = findViewById(R.id.forget_pwd);
		account_edit = (AutoCompleteTextView) findViewById(R.id.account_edit);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		cbRememberPwd = (CheckBox) findViewById(R.id.auto_login);
		login_btn = (Button) findViewById(R.id.login_btn);
		// Returning false lets the touch continue to the text view, so its normal focus and cursor
		// handling still happens.
		account_edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				empty_view_middle.setVisibility(View.GONE);
				empty_view_middle_two.setVisibility(View.GONE);
				flag = true;
				return false;
			}
		});
		
		titleBar.setTitle(getString(R.string.login));
		forget_pwd_view.setOnClickListener(this);
		account_edit.addTextChangedListener(this);

		// 点击输入框后触控手机后依然能显示分割线
		account_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Both checks are needed: if focus arrives before any touch (flag still false),
				// the dividers stay visible.
				if (v.hasFocus() && flag) {
					empty_view_middle.setVisibility(View.GONE);
					empty_view_middle_two.setVisibility(View.GONE);
				} else {
					empty_view_middle.setVisibility(View.VISIBLE);
					empty_view_middle_two.setVisibility(View.VISIBLE);
				}

			}
		});
		pwd_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus()) {
					empty_view_middle.setVisibility(View.GONE);
					empty_view_middle_two.setVisibility(View.GONE);
				} else {
					empty_view_middle.setVisibility(View.VISIBLE);
					empty_view_middle_two.setVisibility(View.VISIBLE);
				}

			}
		});
		// 账号输入框按"下一项"时让密码框可获取焦点
		account_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the default IME handling in place, so focus still moves
				// on to the next field.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					pwd_edit.setFocusable(true);
				}
				return false;
			}
		});
		// 密码输入框按"完成"时直接登录
		pwd_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// "Done" on the password keyboard goes through the same validation path as
					// pressing the login button.
					onClick(login_btn);
				}
				return false;
			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.forget_pwd:
			Intent pwdintent = new Intent(this, ForgetPwdActivity.class);
			startActivity(pwdintent);
			break;
		case R.id.new_user_btn:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn:
			// Checks run in this order: empty account, email format, empty password, password
			// format. The first failure shows a toast and nothing is sent.
			account = account_edit.getText().toString();
			password = pwd_edit.getText().toString();
			if (account.equals("")) {
				ToastUtil.showShortToast(mContext,
						getString(R.string.tip_no_email));
			} else if (!EmailTool.isEmail(account)) {
				ToastUtil.showShortToast(mContext,
						getString(R.string.tip_email_invlid));
			} else if (password.equals("")) {
				ToastUtil.showShortToast(mContext,
						getString(R.string.tip_no_pwd));
			}else if(!EmailTool.isPassWord(password)){
				ToastUtil.showShortToast(mContext,
								getString(R.string.str_input_passwd_remind));
			} else {
				// Unregistering first keeps a single subscription if login is pressed again before
				// a response arrives.
				EventBus.getDefault().unregister(this, LoginResponse.class);
				EventBus.getDefault().register(this, LoginResponse.class);
				// The server receives the MD5 digest of the password, never the typed text.
				HealthyLoginSession session = new HealthyLoginSession(account,
						Encodes.MD5(password));
				SimpleHttpSchedualer.ansycSchedual(this, session);
				// The dialog stays up until onEvent dismisses it.
				waitDialogUtil.showDialog();
			}
			break;
		}
	}

	/**
	 * EventBus calls this with the response. Unregistering first means later LoginResponse events
	 * are ignored until the next login attempt registers again.
	 */
	public void onEvent(LoginResponse response) {
		EventBus.getDefault().unregister(this, LoginResponse.class);
		DebugUtil.logv("LoginResponse", response.toString());
		waitDialogUtil.dismissDialog();
		// An error of "0" means success; any other value takes the failure branch.
		if (response.getError().equals("0")) {
			UserInfo userInfo = new UserInfo(response);
			StorageUtil.writeSerialObject(mContext, userInfo, "userinfo.obg");
			HealthyAccountHolder.saveLoginResponse(this, response);
			// Uses the account and password captured at click time, not the current field
			// contents.
			saveLoginHistory(account, password);
			Intent mainintent = new Intent(this, MainActivity.class);
			startActivity(mainintent);
			// Finishing removes the login screen, so Back from MainActivity does not return here.
			finish();
		} else {
			// With no sub-errors a generic failure message is shown; otherwise only the first
			// sub-error's code is examined.
			if (response.getSubErrors() == null) {
				showToast(getString(R.string.tip_login_request_failed));
				return;
			}
			String errorCode = response.getSubErrors().get(0).getCode();
			onLoginFailed(errorCode);
		}

	}

	/**
	 * 账号登陆失败的错误码
	 * 
	 * @param errorCode
	 */
	private void onLoginFailed(String errorCode) {
		// Maps known codes to specific messages. For example,
		// "isv.user-login-service-error:ACCOUNT_LOCKED" gives the locked-account toast, and any
		// unlisted code falls back to the generic failure text.
		if (errorCode.equals("-1")) {
			showToast(getString(R.string.tip_login_user_name_failed));
		} else if (errorCode
				.equals("isv.user-login-service-error:INVLIAD_USERNAME_OR_PASSWORD")) {
			showToast(getString(R.string.tip_invalid_username_or_password));
		} else if (errorCode
				.equals("isv.user-login-service-error:INACTIVE_ACCOUNT")) {
			showToast(getString(R.string.tip_login_user_unactived));
		} else if (errorCode
				.equals("isv.user-login-service-error:ACCOUNT_LOCKED")) {
			showToast(getString(R.string.tip_login_user_locked));
		} else {
			showToast(getString(R.string.tip_login_request_failed));
		}
	}

	/**
	 * Posts the toast through handlerLogin, so it is safe to call from any thread.
	 */
	private void showToast(final String toastString) {
		handlerLogin.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, toastString, Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	// ---------------------------------------------------------------记住密码相关代码----------------------------------------------------
	// 保存账户到历史记录文件
	private void saveLoginHistory(String username, String password) {
		// 记住密码
		if (cbRememberPwd.isChecked()) {
			// In the remember case, an existing entry for the same username is removed and the new
			// one is appended. Each username therefore appears once and the latest login is last:
			// [a, b] after logging in as a becomes [b, a].
			LoginHistory loginHistory = new LoginHistory();
			loginHistory.username = username;
			loginHistory.password = password;
			List<LoginHistory> saveList = (List<LoginHistory>) StorageUtil
					.readSerialObject(mContext, "loginhistory.obg");
			if (saveList == null) {
				saveList = new ArrayList<LoginHistory>();
			}
			int exitUserNameIndex = -1;
			for (int i = 0; i < saveList.size(); i++) {
				LoginHistory user = saveList.get(i);
				if (user.username.equals(username)) {
					exitUserNameIndex = i;
					break;
				}
			}
			if (exitUserNameIndex != -1) {
				saveList.remove(exitUserNameIndex);
			}
			saveList.add(loginHistory);
			StorageUtil.writeSerialObject(mContext, saveList,
					"loginhistory.obg");
			//不记住密码
		} else {
			// In the not-remember case, any entry for this username is removed so its password is
			// forgotten. The file is rewritten even when nothing was removed.
			List<LoginHistory> saveList = (List<LoginHistory>) StorageUtil
					.readSerialObject(mContext, "loginhistory.obg");
			if (saveList == null) {
				saveList = new ArrayList<LoginHistory>();
			}
			int exitUserNameIndex = -1;
			for (int i = 0; i < saveList.size(); i++) {
				LoginHistory user = saveList.get(i);
				if (user.username.equals(username)) {
					exitUserNameIndex = i;
					break;
				}
			}
			if (exitUserNameIndex != -1) {
				saveList.remove(exitUserNameIndex);
			}
			StorageUtil.writeSerialObject(mContext, saveList,
					"loginhistory.obg");
		}
	}

	//获得与账户相匹配的登陆账户历史记录
	private List<String> getLoginUserHistory(String prefix) {
		// Reads the file on every call. Matching is a case-sensitive prefix test, so an empty
		// prefix returns every saved username, and a missing file gives an empty list.
		List<LoginHistory> saveList = (List<LoginHistory>) StorageUtil
				.readSerialObject(mContext, "loginhistory.obg");
		ArrayList<String> matchList = new ArrayList<String>();
		if (saveList != null) {
			for (LoginHistory user : saveList) {
				if (user.username.startsWith(prefix)) {
					matchList.add(user.username);
				}
			}
		}
		return matchList;
	}

	//获取该账户所保存的密码记录
	private String queryPasswordHistory(String userId) {
		// Returns "" when the username has no entry. The loop does not stop at the first match, so
		// the last match wins, though saveLoginHistory keeps at most one entry per name.
		String password = "";
		List<LoginHistory> saveList = (List<LoginHistory>) StorageUtil
				.readSerialObject(mContext, "loginhistory.obg");
		if (saveList != null) {
			for (LoginHistory user : saveList) {
				if (user.username.equals(userId)) {
					password = user.password;
				}
			}
		}
		return password;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every edit. An exact saved username fills its password, and any other text sets
		// the password field to "", clearing whatever was typed there.
		if (cbRememberPwd.isChecked()) {
			pwd_edit.setText(queryPasswordHistory(s.toString()));
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Rebuilds the suggestion adapter from the file on every keystroke, using the text as
		// typed so far as the prefix.
		if (cbRememberPwd.isChecked()) {
			List<String> matchUser = getLoginUserHistory(s.toString());
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					R.layout.login_autocomplete_draw_layout, matchUser);
			account_edit.setAdapter(adapter);
		}

	}

}
