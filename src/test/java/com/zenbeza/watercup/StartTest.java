/*
 * Checks that the launcher entry of the app's own package resolves first to LoginActivity, and
 * that the login screen opens titled login with auto_login visible.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {
	@Test
	public void theLauncherOpensTheLoginScreen() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(LoginActivity.class.getName(), launchers.get(0).activityInfo.name);
		LoginActivity login = open(LoginActivity.class);
		assertEquals(login.getString(R.string.login), text(login, R.id.title));
		assertEquals(View.VISIBLE, login.findViewById(R.id.auto_login).getVisibility());
	}
}
