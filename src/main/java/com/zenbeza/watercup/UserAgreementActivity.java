/*
 * Shows the user agreement layout under a title bar that reads the registration protocol string.
 */
package com.zenbeza.watercup;

import android.os.Bundle;

/**
 * The user agreement, opened from the register screen.
 */
public class UserAgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		initView();
		titleBar.setTitle(getString(R.string.user_registration_protocol));
	}
}
