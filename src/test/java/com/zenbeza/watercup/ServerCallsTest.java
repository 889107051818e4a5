/*
 * Sends the app's HTTP session classes through SimpleHttpSchedualer to the test server. It checks
 * that each reply comes back over EventBus as the exact response class, carrying the expected
 * data. The test registers itself on the default EventBus, whose onEvent methods fill replies, or
 * upload for the file upload. call clears replies, schedules one session and returns the first
 * reply. The calls run as one sequence because later ones depend on server state left by earlier
 * ones: the bound devices, the uploaded record and the open session.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.BaseResponse;
import com.zenbeza.healthy.business.http.pojo.BindDeviceResponse;
import com.zenbeza.healthy.business.http.pojo.CheckFirmUpgradeResponse;
import com.zenbeza.healthy.business.http.pojo.GetUploadTokenResponse;
import com.zenbeza.healthy.business.http.pojo.HealthTopSortResponse;
import com.zenbeza.healthy.business.http.pojo.LogoutResponse;
import com.zenbeza.healthy.business.http.pojo.QueryBindDevicesResponse;
import com.zenbeza.healthy.business.http.pojo.UnBindDeviceResponse;
import com.zenbeza.healthy.business.http.pojo.UpdateUserInfoResponse;
import com.zenbeza.healthy.business.http.pojo.UploadDrinkRecordResponse;
import com.zenbeza.healthy.business.http.pojo.UploadFileResponse;
import com.zenbeza.healthy.business.http.pojo.UserInfo;
import com.zenbeza.healthy.business.http.session.HealthyBindServiceSession;
import com.zenbeza.healthy.business.http.session.HealthyCommentSession;
import com.zenbeza.healthy.business.http.session.HealthyFirmWareSession;
import com.zenbeza.healthy.business.http.session.HealthyGetUploadTokenSession;
import com.zenbeza.healthy.business.http.session.HealthyLogoutSession;
import com.zenbeza.healthy.business.http.session.HealthyQueryBindDevicesSeesion;
import com.zenbeza.healthy.business.http.session.HealthySortSession;
import com.zenbeza.healthy.business.http.session.HealthyTotalSortSession;
import com.zenbeza.healthy.business.http.session.HealthyUnBindServiceSession;
import com.zenbeza.healthy.business.http.session.HealthyUpdateUserInfoSession;
import com.zenbeza.healthy.business.http.session.HealthyUploadDrinkRecordSession;
import com.zenbeza.healthy.business.http.session.HealthyUploadFileSession;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.healthy.util.StorageUtil;

import de.greenrobot.event.EventBus;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ServerCallsTest extends AppTest {
	/**
	 * Filled by onEvent(BaseResponse). call clears it before each request so that entry 0 belongs
	 * to that request.
	 */
	private final List<BaseResponse> replies = new ArrayList<BaseResponse>();

	public void onEvent(BaseResponse reply) {
		replies.add(reply);
	}

	/**
	 * The file upload is scheduled directly rather than through call, so its reply is kept here
	 * and checked on its own.
	 */
	private UploadFileResponse upload;

	public void onEvent(UploadFileResponse reply) {
		upload = reply;
	}

	/**
	 * post picks ansycPostSchedual over ansycSchedual; in this test only the drink record upload
	 * uses it. The class check is exact, so a subclass of replyClass arriving first fails the
	 * assertion.
	 */
	private <T extends BaseResponse> T call(HealthyCommentSession session, Class<T> replyClass, boolean post) throws Exception {
		replies.clear();
		if (post) {
			SimpleHttpSchedualer.ansycPostSchedual(app, session);
		} else {
			SimpleHttpSchedualer.ansycSchedual(app, session);
		}
		waitFor("reply to " + session.getClass().getSimpleName(), () -> !replies.isEmpty());
		assertEquals(replyClass, replies.get(0).getClass());
		return replyClass.cast(replies.get(0));
	}

	@Test
	public void everySessionReachesTheServerAndComesBackAsItsReplyClass() throws Exception {
		signIn("calls@example.com");
		server.setFirmware(3);
		// Registration must come before the first call, or no subscriber receives the replies and
		// replies stays empty.
		EventBus.getDefault().register(this);
		String uid = HealthyAccountHolder.getUserId(app);
		String session = HealthyAccountHolder.getSessionId(app);

		assertEquals("0", call(new HealthyBindServiceSession(session, uid, "EQ1"), BindDeviceResponse.class, false).getError());
		assertEquals("0", call(new HealthyBindServiceSession(session, uid, "EQ2"), BindDeviceResponse.class, false).getError());
		// The query lists devices in binding order. After EQ1 is unbound, the later query must
		// return only [EQ2].
		assertEquals("[EQ1, EQ2]", call(new HealthyQueryBindDevicesSeesion(uid, session), QueryBindDevicesResponse.class, false).eqIds.toString());
		assertEquals("0", call(new HealthyUnBindServiceSession(session, uid, "EQ1"), UnBindDeviceResponse.class, false).getError());

		File file = new File(app.getCacheDir(), "up.txt");
		Files.write(file.toPath(), "file body".getBytes("UTF-8"));
		String uploadToken = call(new HealthyGetUploadTokenSession(session, uid), GetUploadTokenResponse.class, false).getToken();
		// The token from the server feeds HealthyUploadFileSession, which reports success as
		// "succeed" rather than "0". The server keeps the uploaded bytes under the returned
		// fileId.
		SimpleHttpSchedualer.ansycPostSchedual(app, new HealthyUploadFileSession(uploadToken, "up.txt", file.getPath()));
		waitFor("upload reply", () -> upload != null);
		assertEquals("succeed", upload.error);
		assertEquals("file body", new String(server.files.get(upload.fileId), "UTF-8"));
		assertEquals("[EQ2]", call(new HealthyQueryBindDevicesSeesion(uid, session), QueryBindDevicesResponse.class, false).eqIds.toString());
		assertEquals(3, call(new HealthyFirmWareSession(app), CheckFirmUpgradeResponse.class, false).getVersion());

		String today = DateTimeUtil.getDateString(0);
		// One record of 150 for today at 08:00. The day sort must then rank it with score "150",
		// and the total sort must hold one entry.
		String json = "[{\"time\":\"" + today + " 08:00:00\",\"amount\":150,\"temp\":40.0}]";
		assertEquals("0", call(new HealthyUploadDrinkRecordSession(uid, "EQ2", session, json), UploadDrinkRecordResponse.class, true).getError());
		assertEquals("150", call(new HealthySortSession(uid, today, 0, 10, session), HealthTopSortResponse.class, false).getTops().get(0).score);
		assertEquals(1, call(new HealthyTotalSortSession(uid, 0, 10, session), HealthTopSortResponse.class, false).getTops().size());
		GetUploadTokenResponse token = call(new HealthyGetUploadTokenSession(session, uid), GetUploadTokenResponse.class, false);
		assertEquals(36, token.getToken().length());

		UserInfo userInfo = (UserInfo) StorageUtil.readSerialObject(app, "userinfo.obg");
		userInfo.nickName = "Calls";
		assertEquals("0", call(new HealthyUpdateUserInfoSession(app, userInfo), UpdateUserInfoResponse.class, false).getError());
		assertEquals("Calls", server.account("calls@example.com").nickName);

		// The same session logs out twice: the first call gives "0" and the second gives "20".
		assertEquals("0", call(new HealthyLogoutSession(uid, session), LogoutResponse.class, false).getError());
		assertEquals("20", call(new HealthyLogoutSession(uid, session), LogoutResponse.class, false).getError());
	}
}
