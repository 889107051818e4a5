/*
 * Runs Robolectric tests that drive the account screens against the server fake and helpers from
 * AppTest. They cover registration, refusal of a taken address, remembered logins, login
 * validation toasts and the forgotten-password mail. Asynchronous steps are awaited with
 * waitForStart, waitForToast or waitFor, while checks made on the device are asserted right after
 * the click.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import com.zenbeza.healthy.account.HealthyAccountHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	@Test
	public void registerLogsInAndOpensTheWizard() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.new_user_btn);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.account_edit, "new@example.com");
		type(register, R.id.pwd_edit, PASSWORD);
		click(register, R.id.register_btn);
		// A successful registration must open BmiActivity, store the server's new uid as the
		// current user and finish LoginActivity.
		waitForStart("body-data wizard", register, BmiActivity.class);
		assertNotNull(server.account("new@example.com"));
		assertEquals(server.account("new@example.com").uid, HealthyAccountHolder.getUserId(app));
		assertTrue(login.isFinishing());

		// The same register screen is reused afterwards to check the user-agreement link.
		click(register, R.id.register_deal_tv);
		next(register, UserAgreementActivity.class);
	}

	@Test
	public void aRegisteredAddressIsRefused() throws Exception {
		server.addAccount("taken@example.com", PASSWORD);
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.account_edit, "taken@example.com");
		type(register, R.id.pwd_edit, PASSWORD);
		click(register, R.id.register_btn);
		waitForToast(register.getString(R.string.tip_email_has_register));
		// The short-password toast is asserted straight after the click with no wait, so that
		// check must happen before any server call.
		type(register, R.id.pwd_edit, "short");
		click(register, R.id.register_btn);
		assertEquals(register.getString(R.string.str_input_passwd_remind), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedLoginAutocompletesAndFillsThePassword() throws Exception {
		server.addAccount("remember@example.com", PASSWORD);
		LoginActivity login = open(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
		type(login, R.id.account_edit, "remember@example.com");
		type(login, R.id.pwd_edit, PASSWORD);
		click(login, R.id.login_btn);
		waitForStart("main screen", login, MainActivity.class);

		LoginActivity again = open(LoginActivity.class);
		((CheckBox) again.findViewById(R.id.auto_login)).setChecked(true);
		AutoCompleteTextView account = (AutoCompleteTextView) again.findViewById(R.id.account_edit);
		account.setText("rem");
		assertEquals("remember@example.com", account.getAdapter().getItem(0));
		account.setText("remember@example.com");
		assertEquals(PASSWORD, text(again, R.id.pwd_edit));
	}

	@Test
	public void badLoginsShowTheirToasts() throws Exception {
		server.addAccount("user@example.com", PASSWORD);
		LoginActivity login = open(LoginActivity.class);
		// Each click checks the next rule in order: empty account, malformed address, missing
		// password, and finally rejection by the server.
		click(login, R.id.login_btn);
		assertEquals(login.getString(R.string.tip_no_email), ShadowToast.getTextOfLatestToast());
		type(login, R.id.account_edit, "user@example");
		click(login, R.id.login_btn);
		assertEquals(login.getString(R.string.tip_email_invlid), ShadowToast.getTextOfLatestToast());
		type(login, R.id.account_edit, "user@example.com");
		click(login, R.id.login_btn);
		assertEquals(login.getString(R.string.tip_no_pwd), ShadowToast.getTextOfLatestToast());
		type(login, R.id.pwd_edit, "wrongpass1");
		click(login, R.id.login_btn);
		waitForToast(login.getString(R.string.tip_invalid_username_or_password));
		// The failed login must leave the session id empty.
		assertEquals("", HealthyAccountHolder.getSessionId(app));
	}

	@Test
	public void forgotPasswordSendsTheMailOnlyForAKnownAddress() throws Exception {
		server.addAccount("known@example.com", PASSWORD);
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.forget_pwd);
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		type(forget, R.id.account_edit, "unknown@example.com");
		click(forget, R.id.submit);
		waitForToast(forget.getString(R.string.str_email_has_not_regin));
		assertEquals(View.GONE, forget.findViewById(R.id.find_pwd_email_sended_View).getVisibility());

		type(forget, R.id.account_edit, "known@example.com");
		click(forget, R.id.submit);
		waitFor("email-sent view", () -> forget.findViewById(R.id.find_pwd_email_sended_View).getVisibility() == View.VISIBLE);
		assertFalse(forget.findViewById(R.id.find_pwd_enter_account_View).isShown());
		assertTrue(text(forget, R.id.email_had_send_tv).endsWith("known@example.com"));
		// The list holds only the known address, so the unknown address sent no mail.
		assertEquals("[known@example.com]", server.resetMails.toString());
	}
}
