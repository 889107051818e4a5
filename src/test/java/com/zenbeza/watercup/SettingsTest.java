/*
 * Checks the settings screens. Each row opens its activity, and firmware update needs a bound cup.
 * The about and guide screens show their content, and logout clears the session both locally and
 * on the server.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.hw.bleservice.util.Keeper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	@Test
	public void eachRowOpensItsScreenAndFirmwareUpdateNeedsABoundCup() throws Exception {
		signIn("settings@example.com");
		SettingActivity settings = open(SettingActivity.class);
		// rows and screens are paired by index, so both arrays must keep the same order and
		// length. Each click must start the screen at its index from the same SettingActivity.
		int[] rows = { R.id.personal_setting, R.id.mydevice, R.id.remind_setting, R.id.guide_layout, R.id.about_app };
		Class<?>[] screens = { UserInfoActivity.class, MyDeviceActivity.class, RemindSetting.class, GuideActivity.class,
				AboutAppActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			next(settings, screens[i].asSubclass(android.app.Activity.class));
		}
		click(settings, R.id.firmware_update);
		// With no device kept, firmware update only toasts bind_tip. Once Keeper holds a device
		// and rom version "4", a newly opened settings screen shows that version and starts
		// FirmWareUpdateActivity.
		assertEquals(settings.getString(R.string.bind_tip), ShadowToast.getTextOfLatestToast());
		Keeper.setDeviceId(app, "WC1");
		Keeper.setDeviceRomVersion(app, "4");
		SettingActivity again = open(SettingActivity.class);
		assertEquals("4", text(again, R.id.firmware_version));
		click(again, R.id.firmware_update);
		assertEquals(FirmWareUpdateActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndTheGuideItsPages() throws Exception {
		AboutAppActivity about = open(AboutAppActivity.class);
		assertEquals(about.getString(R.string.app_version, "1.0.0"), text(about, R.id.app_version));
		click(about, R.id.check_update);
		assertEquals(about.getString(R.string.is_lastest_verison), ShadowToast.getTextOfLatestToast());

		GuideActivity guide = open(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		String[] titles = guide.getResources().getStringArray(R.array.guide_title_text_array);
		assertEquals(titles.length, pager.getAdapter().getCount());
		// instantiateItem(pager, 1) builds the second page, whose title must equal the second
		// entry of guide_title_text_array.
		View page = (View) pager.getAdapter().instantiateItem(pager, 1);
		assertEquals(titles[1], ((TextView) page.findViewById(R.id.guide_title_text)).getText().toString());
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
		signIn("logout@example.com");
		MainActivity main = open(MainActivity.class);
		SettingActivity settings = open(SettingActivity.class);
		// MainActivity is opened first so the test can check that logout finishes it too. The
		// local session id is checked at once, while the server's sessions list is only waited on.
		click(settings, R.id.logout);
		next(settings, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("", HealthyAccountHolder.getSessionId(app));
		waitFor("server session ended", () -> server.sessions.isEmpty());
	}
}
