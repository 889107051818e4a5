/*
 * Checks the ranking screen against StandInServer data. Twelve extra accounts each get one record
 * yesterday of 100 to 1200, and user1 gets another 5000 five days back, so the daily health board
 * is led by user12 and the total board by user1 (100 + 5000). The test opens on the health board,
 * switches to the total board, loads the second page from the list footer, pulls down to refresh,
 * and then checks that the ranking calls were not made in cleartext and that the activity leaves
 * the event bus once destroyed.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.stubs.server.StandInServer;
import com.zenbeza.watercup.xlistview.XListView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BillboardTest extends AppTest {

	/**
	 * The XListView wraps its adapter in a HeaderViewListAdapter for its header and footer;
	 * unwrapping makes position 0 the top-ranked row instead of the header.
	 */
	private static BaseAdapter rows(XListView list) {
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String row(XListView list, int position, int id) {
		// Builds a new row view each call instead of reading an on-screen child, so it works
		// whether or not the list has laid out.
		return ((TextView) rows(list).getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void rankingsComeFromTheServerAndSwitchRefreshAndLoadMore() throws Exception {
		signIn("me@example.com");
		String yesterday = DateTimeUtil.getDateString(-1);
		for (int i = 1; i <= 12; i++) {
			StandInServer.Account user = server.addAccount("user" + i + "@example.com", PASSWORD);
			server.addRecord(user.uid, yesterday + " 08:00:00", i * 100);
		}
		server.addRecord(server.account("user1@example.com").uid, DateTimeUtil.getDateString(-5) + " 08:00:00", 5000);

		ActivityController<BillBoardActivity> controller = Robolectric.buildActivity(BillBoardActivity.class).setup();
		BillBoardActivity board = controller.get();
		final XListView list = (XListView) board.findViewById(R.id.xListView);
		// Twelve ranked users but ten rows: the first page holds ten, and the health board is the
		// one shown on open.
		waitFor("health ranking", () -> rows(list).getCount() == 10);
		assertEquals("user12@example.com", row(list, 0, R.id.account));
		View first = rows(list).getView(0, null, list);
		// The top three rows show the medal image with a blank number; from the fourth on, the
		// image is gone and the rank number is shown.
		assertEquals(View.VISIBLE, first.findViewById(R.id.top_three_img).getVisibility());
		assertEquals("", ((TextView) first.findViewById(R.id.sort_num)).getText().toString());
		assertEquals(View.GONE, rows(list).getView(3, null, list).findViewById(R.id.top_three_img).getVisibility());
		assertEquals("4", row(list, 3, R.id.sort_num));

		click(board, R.id.health_total_billboard_btn);
		// The count is already 10 from the health board, so it is user1 at the top that proves the
		// total board has loaded.
		waitFor("total ranking", () -> rows(list).getCount() == 10 && row(list, 0, R.id.account).equals("user1@example.com"));
		assertTrue(list.isPullLoadEnable());

		// The footer click loads the next page: 10 + the remaining 2 = 12, after which loading
		// more is expected to be turned off.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("next page", () -> rows(list).getCount() == 12);
		assertFalse(list.isPullLoadEnable());

		// Down at y 0, move and up at y 200 make a 200 px downward drag, which the list treats as
		// pull-to-refresh; the total board should drop back to its first ten rows.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200, 0));
		waitFor("refreshed first page", () -> rows(list).getCount() == 10);
		assertEquals("user1@example.com", row(list, 0, R.id.account));
		// cleartextCalls holds the method names the server saw sent in cleartext; neither ranking
		// call may be among them.
		assertFalse(server.cleartextCalls.contains("cup.healthtop"));
		assertFalse(server.cleartextCalls.contains("cup.top"));

		// The full teardown is needed so that the unregistering done on the way out actually runs.
		controller.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(board));
	}
}
