/*
 * Shows a ranking list that toggles between two boards: a healthy-sort board fetched for one date,
 * and a total-sort board that can be paged. onCreate and onRefresh start an HTTP session through
 * SimpleHttpSchedualer after subscribing mContext for HealthTopSortResponse on EventBus. onEvent
 * appends the returned rows to userRankingList and posts their count to mHandler. mHandler then
 * refreshes the adapter, stops the XListView spinners and turns pull-to-load off when a page comes
 * back short. The shared page counter is reset by onRefresh and advanced by onLoadMore.
 */
package com.zenbeza.watercup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.HealthTopSortResponse;
import com.zenbeza.healthy.business.http.pojo.UserRanking;
import com.zenbeza.healthy.business.http.session.HealthySortSession;
import com.zenbeza.healthy.business.http.session.HealthyTotalSortSession;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.watercup.adapter.BillbordListAdapter;
import com.zenbeza.watercup.view.WaitDialogUtil;
import com.zenbeza.watercup.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */
public class BillBoardActivity extends BaseActivity implements XListView.IXListViewListener {

	private TextView health_nut_textView;

	private TextView total_sort_textView;

	private List<UserRanking> userRankingList;

	private BillbordListAdapter mAdapter;

	private View health_total_billboard_layout;

	/**
	 * HEALTHY_SORT and TOTAL_SORT are the two values of billboard_type; onClick flips between them
	 * and onRefresh picks the request type from them.
	 */
	private final int HEALTHY_SORT = 0;

	private final int TOTAL_SORT = 1;

	/** 标记当前页面为  健康值榜 还是 总里数榜 */
	private int billboard_type = HEALTHY_SORT;

	private XListView mListView;

	/**
	 * Gets one message per response from onEvent, with msg.obj holding how many rows that response
	 * added; it is also the timer for the 100 ms delayed requests in onRefresh and onLoadMore.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAdapter.userRankingList = userRankingList;

			mAdapter.notifyDataSetChanged();
			onLoad();
			int datasize = (Integer) msg.obj;

			// With size 10, a page of 7 rows gives 7 < 10, so pull-to-load is switched off; a full
			// page of 10 leaves the setting as it was.
			if (datasize < size)
				mListView.setPullLoadEnable(false);// 提示无数据

		};
	};

	/**
	 * Zero-based page index sent with each request; onRefresh sets it back to 0 and onLoadMore
	 * pre-increments it.
	 */
	private int page = 0;

	/**
	 * Page size sent with every request and compared against each response's row count in
	 * mHandler.
	 */
	private int size = 10;

	private String uid;

	/**
	 * Used only by the healthy-sort request; the total-sort session takes no date.
	 */
	private String date;
	
	private WaitDialogUtil waitDialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billboard);

		initView();
		initParams();
		
		waitDialogUtil =new WaitDialogUtil(mContext);
		waitDialogUtil.showDialog();

		// Unregistering before registering keeps repeated requests from registering the subscriber
		// twice; this pairing recurs before every request below.
		EventBus.getDefault().unregister(mContext, HealthTopSortResponse.class);
		EventBus.getDefault().register(mContext, HealthTopSortResponse.class);
		HealthySortSession session = new HealthySortSession(uid, date, page,
				size, HealthyAccountHolder.getSessionId(mContext));
		SimpleHttpSchedualer.ansycSchedual(mContext, session);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(mContext, HealthTopSortResponse.class);
	}

	@Override
	protected void initView() {
		super.initView();
		
		titleBar.setTitle(getString(R.string.billboard));
	
		health_total_billboard_layout = findViewById(R.id.health_total_billboard_btn);

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(false);

		userRankingList = new ArrayList<UserRanking>();

		mAdapter = new BillbordListAdapter(mContext, userRankingList);

		mListView.setAdapter(mAdapter);

		mListView.setXListViewListener(this);

		health_nut_textView = (TextView) findViewById(R.id.headlth_nut);
		total_sort_textView = (TextView) findViewById(R.id.total_sort);

		health_nut_textView.setSelected(true);
		
	}

	/**
	 * 初始化请求参数
	 */
	private void initParams() {
		// Takes the date string DateTimeUtil gives for offset -1, set once per screen.
		date = DateTimeUtil.getDateString(-1);
		uid = HealthyAccountHolder.getUserId(mContext);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {// 切换功能表按钮
		
		case R.id.health_total_billboard_btn:

			// Flips the board, swaps the toggle background and selected label, then reloads page 0
			// of the newly chosen board.
			if (billboard_type == HEALTHY_SORT) {
				billboard_type = TOTAL_SORT;
				health_total_billboard_layout
						.setBackgroundResource(R.drawable.total_sort);

				total_sort_textView.setSelected(true);
				health_nut_textView.setSelected(false);
			} else {
				billboard_type = HEALTHY_SORT;
				health_total_billboard_layout
						.setBackgroundResource(R.drawable.health_nut);

				total_sort_textView.setSelected(false);
				health_nut_textView.setSelected(true);
			}
	      waitDialogUtil.showDialog();
			onRefresh();

			break;

		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateTimeUtil.getRefreshTime());
	}

	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The list is emptied before the reload because onEvent only appends to it.
				userRankingList.clear();

				page = 0;

				if (billboard_type == HEALTHY_SORT) {
					// The healthy board is fetched as a single page, so loading more stays off;
					// the total board allows paging.
					mListView.setPullLoadEnable(false);

					EventBus.getDefault().unregister(mContext,
							HealthTopSortResponse.class);
					EventBus.getDefault().register(mContext,
							HealthTopSortResponse.class);
					HealthySortSession session = new HealthySortSession(uid,
							date, page, size,
							HealthyAccountHolder.getSessionId(mContext));
					SimpleHttpSchedualer.ansycSchedual(mContext, session);

				} else {

					mListView.setPullLoadEnable(true);

					EventBus.getDefault().unregister(mContext,
							HealthTopSortResponse.class);
					EventBus.getDefault().register(mContext,
							HealthTopSortResponse.class);
					HealthyTotalSortSession session = new HealthyTotalSortSession(
							uid, page, size,
							HealthyAccountHolder.getSessionId(mContext));
					SimpleHttpSchedualer.ansycSchedual(mContext, session);
				}
			}
		}, 100);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				EventBus.getDefault().unregister(mContext,
						HealthTopSortResponse.class);
				EventBus.getDefault().register(mContext,
						HealthTopSortResponse.class);
				// Always a total-sort request: pull-to-load is only enabled while the total board
				// is shown.
				HealthyTotalSortSession session = new HealthyTotalSortSession(
						uid, ++page, size,
						HealthyAccountHolder.getSessionId(mContext));
				SimpleHttpSchedualer.ansycSchedual(mContext, session);

				// These run right after scheduling, before any reply; mHandler repeats them once
				// the page arrives.
				mAdapter.notifyDataSetChanged();

				onLoad();
			}
		}, 100);
	}

	/**
	 * 接收请求回复的EventBus事件
	 * 
	 * @param response
	 * @see HealthTopSortResponse
	 */
	@SuppressWarnings("unchecked")
	public void onEvent(HealthTopSortResponse response) {
		waitDialogUtil.dismissDialog();
		int userRankingSize = 0;
		// Error "0" is success; "-1000" and "10" map to fixed strings and any other code shows the
		// server's message.
		String error = response.getError().trim();
		if (error.equals("0")) {

			List<UserRanking> tempList = response.getTops();

			if (tempList != null) {
				userRankingSize = tempList.size();
				for (UserRanking userRanking : tempList) {
					userRankingList.add(userRanking);
				}
			}

		} else {
			if (error.equals("-1000")) {
				String remind_text = getString(R.string.tip_login_request_failed);
				Toast.makeText(BillBoardActivity.this, remind_text,
						Toast.LENGTH_SHORT).show();
			}else if(error.equals("10")){
				String remind_text = getString(R.string.str_server_cannot_user);
				Toast.makeText(BillBoardActivity.this, remind_text, Toast.LENGTH_SHORT).show();
			}else {
				String remind_text = response.getMessage();
				Toast.makeText(BillBoardActivity.this, remind_text, Toast.LENGTH_SHORT).show();
			}
		}
		// Sent on errors too, with a count of 0, so the spinners stop; 0 < size also turns
		// pull-to-load off.
		Message msg = new Message();
		msg.obj = userRankingSize;

		mHandler.sendMessage(msg);

	}
}
