/*
 * Walks the profile screens through Robolectric and checks each change in two places: the local
 * user record stored as "userinfo.obg" and the account the test server keeps. Each test signs in,
 * then drives BmiActivity or UserInfoActivity by clicks, dialogs and activity results. Where a
 * save is involved, the test waits on the stored record before it reads the server account. drag
 * feeds a raw touch gesture to the custom weight wheel.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenbeza.healthy.business.http.pojo.UserInfo;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.healthy.view.widget.wheel.WheelView;
import com.zenbeza.stubs.server.StandInServer;
import com.zenbeza.watercup.view.TuneVerticalWheel;
import com.zenbeza.watercup.view.TuneWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileTest extends AppTest {

	/**
	 * Feeds one gesture straight to onTouchEvent, with all three events at y 10 and sharing the
	 * down time t: ACTION_DOWN at fromX, one ACTION_MOVE at the midpoint 50 ms later, and
	 * ACTION_UP at toX after 100 ms. For drag(weight, 20 * tick, 8 * tick) the points are 20, 14
	 * and 8 ticks, a leftward swipe of 12 ticks.
	 */
	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void theWizardWalksSexBirthYearHeightAndWeightThenSavesAndOpensTheMainScreen() throws Exception {
		StandInServer.Account account = signIn("wizard@example.com");
		BmiActivity bmi = open(BmiActivity.class);
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.sex_layout).getVisibility());
		click(bmi, R.id.female);
		click(bmi, R.id.right_tv);
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.birthday_layout).getVisibility());
		((WheelView) bmi.findViewById(R.id.birthday_wheelView)).setCurrentItem(1985 - BmiActivity.minYear);
		click(bmi, R.id.right_tv);
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.height_layout).getVisibility());
		((TuneVerticalWheel) bmi.findViewById(R.id.tuneHeightWheel)).setValue(181);
		click(bmi, R.id.right_tv);
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.weight_layout).getVisibility());
		// On the last step right_tv reads done. back must return to the height step, and the next
		// right_tv comes back to weight.
		assertEquals(bmi.getString(R.string.done), text(bmi, R.id.right_tv));
		click(bmi, R.id.back);
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.height_layout).getVisibility());
		click(bmi, R.id.right_tv);
		TuneWheel weight = (TuneWheel) bmi.findViewById(R.id.tuneWeightWheel);
		// One tick is taken as 10 dp in pixels, so the drag follows the screen density. The
		// 12-tick leftward drag must leave the wheel at exactly 72, and the result label must show
		// that value through weight_format.
		float tick = 10 * bmi.getResources().getDisplayMetrics().density;
		drag(weight, 20 * tick, 8 * tick);
		assertEquals(72f, weight.getValue(), 0);
		assertEquals(String.format(bmi.getString(R.string.weight_format), 72), text(bmi, R.id.weight_result_tv));
		click(bmi, R.id.right_tv);
		// Done starts MainActivity, and only then are the server fields compared: female is stored
		// as sex 0 and the birthday as the bare year.
		waitForStart("main screen", bmi, MainActivity.class);
		assertEquals(0, account.sex);
		assertEquals(1985, account.birthday);
		assertEquals(181, account.height);
		assertEquals(72, account.weight);
	}

	@Test
	public void nicknameSexAndHeightEditsAreSavedAndShown() throws Exception {
		StandInServer.Account account = signIn("info@example.com");
		UserInfoActivity info = open(UserInfoActivity.class);
		click(info, R.id.nickname_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.content)).setText("");
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(info.getString(R.string.please_enter_nickname), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.cancel).performClick();
		click(info, R.id.female_sex_img);
		// The condition reads userinfo.obg again on each check until sex is 0. The server nickname
		// is expected to still be "info", so saving the sex leaves it alone.
		waitFor("sex saved", () -> ((UserInfo) StorageUtil.readSerialObject(app, "userinfo.obg")).sex == 0);
		assertEquals(0, account.sex);
		assertEquals("info", account.nickName);
		assertTrue(info.findViewById(R.id.female_sex_img).isSelected());

		click(info, R.id.nickname_layout);
		((EditText) dialog.findViewById(R.id.content)).setText("Nick");
		dialog.findViewById(R.id.ok).performClick();
		waitFor("nickname saved", () -> "Nick".equals(((UserInfo) StorageUtil.readSerialObject(app, "userinfo.obg")).nickName));
		assertEquals("Nick", account.nickName);
		assertEquals("Nick", text(info, R.id.nickname_tv));

		// Height opens BmiActivity straight at the height step. Its right_tv saves and finishes
		// the activity, and a newly opened UserInfoActivity shows "182" through height_format.
		click(info, R.id.height_tv);
		BmiActivity bmi = next(info, BmiActivity.class);
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.height_layout).getVisibility());
		((TuneVerticalWheel) bmi.findViewById(R.id.tuneHeightWheel)).setValue(182);
		click(bmi, R.id.right_tv);
		waitFor("height saved", () -> bmi.isFinishing());
		assertEquals(182, account.height);
		UserInfoActivity back = open(UserInfoActivity.class);
		assertEquals(String.format(back.getString(R.string.height_format), "182"), text(back, R.id.height_tv));
	}

	@Test
	public void aPictureTakenWithTheCameraIsUploaded() throws Exception {
		StandInServer.Account account = signIn("camera@example.com");
		UserInfoActivity info = open(UserInfoActivity.class);
		click(info, R.id.icon_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_take_photo).performClick();
		// The photo option starts ACTION_IMAGE_CAPTURE for result. The reply carries a Bitmap
		// under the "data" extra, the camera's thumbnail form when no output file is given. The
		// app must upload it so that the server stores non-empty bytes under account.avatar.
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFFCC3366);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitFor("avatar saved", () -> ((UserInfo) StorageUtil.readSerialObject(app, "userinfo.obg")).getAvatar() != null);
		assertTrue(server.files.get(account.avatar).length > 0);
	}

	@Test
	public void aChosenPictureIsUploadedAndShownFromTheUploadServer() throws Exception {
		StandInServer.Account account = signIn("avatar@example.com");
		UserInfoActivity info = open(UserInfoActivity.class);
		click(info, R.id.icon_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_select_local_pic).performClick();
		// The gallery option starts ACTION_GET_CONTENT. The reply is a file Uri to a real 300 by
		// 300 PNG written to the cache directory beforehand.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		File picture = new File(app.getCacheDir(), "picture.png");
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		waitFor("avatar saved", () -> ((UserInfo) StorageUtil.readSerialObject(app, "userinfo.obg")).getAvatar() != null);
		assertTrue(server.files.get(account.avatar).length > 0);
		assertFalse(server.cleartextCalls.contains("file.upload"));
		final String url = ((UserInfo) StorageUtil.readSerialObject(app, "userinfo.obg")).getAvatar();
		assertTrue(url.endsWith("fileId=" + account.avatar));
		// Universal Image Loader keys its memory cache by the image URI followed by a size suffix,
		// so the key is matched by prefix against the stored avatar URL.
		waitFor("avatar loaded from the upload server", () -> {
			for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
				if (key.startsWith(url)) {
					return true;
				}
			}
			return false;
		});
	}
}
