/*
 * Runs the water cup's home screen. It shows today's amount, a temperature label and the last
 * drink time, restoring them from a cached cup state, and lists the drink plan on a sliding view,
 * seeding a default plan when none exists. Bluetooth broadcasts reach connectHandler, and a chain
 * of delayed steps follows: cup params, then the plan, then a cup-state query on handler, then a
 * drink-data sync on syncDrinkDataHandler. That sync stores and uploads records, refreshes
 * MainActivity's history and may check firmware. The static mDragging flag marks a running query
 * or sync and drives the spinning halo, and fragmentAttch gates the result handlers.
 */
package com.zenbeza.watercup.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.CheckFirmUpgradeResponse;
import com.zenbeza.healthy.business.http.pojo.DrinkWaterRecord;
import com.zenbeza.healthy.business.http.pojo.UploadDrinkRecordResponse;
import com.zenbeza.healthy.business.http.session.HealthyFirmWareSession;
import com.zenbeza.healthy.business.http.session.HealthyUploadDrinkRecordSession;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.healthy.util.ToastUtil;
import com.zenbeza.hw.bleservice.BluetoothLeService;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.bleservice.util.OpenBluetoothUtil;
import com.zenbeza.watercup.AddWaterPlanActivity;
import com.zenbeza.watercup.BillBoardActivity;
import com.zenbeza.watercup.FirmWareUpdateActivity;
import com.zenbeza.watercup.MainActivity;
import com.zenbeza.watercup.MyDeviceActivity;
import com.zenbeza.watercup.R;
import com.zenbeza.watercup.WaterCupApplication;
import com.zenbeza.watercup.bean.DrinkWaterData;
import com.zenbeza.watercup.bean.WaterCupState;
import com.zenbeza.watercup.bletask.BleCorrectParamsTask;
import com.zenbeza.watercup.bletask.BleQueryCupStateTask;
import com.zenbeza.watercup.bletask.BleSyncWaterCupDrinkDataTask;
import com.zenbeza.watercup.bletask.BleSyncWaterCupParams;
import com.zenbeza.watercup.database.entity.DrinkData;
import com.zenbeza.watercup.database.entity.DrinkPlan;
import com.zenbeza.watercup.database.proxy.DrinkDataProxy;
import com.zenbeza.watercup.database.proxy.DrinkPlanProxy;
import com.zenbeza.watercup.view.BaseRemindDialog;
import com.zenbeza.watercup.view.HorizontalSlidingView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainFragment extends Fragment implements OnClickListener {
	/**
	 * Message codes for connectHandler: the first three come from deviceInfoReceiver, and
	 * SHOW_UPDATE_REMIND comes from the firmware check.
	 */
	private static final int DEVICE_CONNECTED = 0x61;
	private static final int DEVICE_DISCONNECTED = 0x62;
	private static final int DEVICE_SERVERDISCOVER = 0x63;
	private static final int SHOW_UPDATE_REMIND = 0x64;
	/**
	 * Set from each successful cup-state query and attached to every uploaded drink record; it is
	 * 0 until the first query in this instance succeeds.
	 */
	private float watertemp;// water temperature

	private Button billboard_btn;
	private Context mContext;
	private Button fold_btn;
	private Button main_cicrle;
	private Button add_water_plan_btn;
	private View water_plan_layout;// hidden when folded
	private View fold_water_plan_layout;
	private HorizontalSlidingView horizontalSlidingView;
	private TextView showMsgView;
	/**
	 * True from startWaveAnimation until stopWaveAnimation, and read everywhere as "a query or
	 * sync is running" to block starting another. Being static, it is shared by every instance.
	 */
	public static boolean mDragging;
	private BaseRemindDialog dialog;
	private ImageView main_circlet_halo;
	private TextView water_remain_tv, water_temp_tv, last_drink_water_time_tv;
	/**
	 * Set in onAttach and cleared in onDetach; handler and syncDrinkDataHandler ignore messages
	 * while it is false.
	 */
	private boolean fragmentAttch;// The fragment whether attach

	public MainFragment() {
		// Uses the application object, so receiver registration, storage and strings read through
		// mContext work before the fragment is attached.
		mContext = WaterCupApplication.waterCupApplication;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver that onCreateView registered with no device bound goes with the view.
		try {
			mContext.unregisterReceiver(deviceInfoReceiver);
		} catch (IllegalArgumentException e) {
			// onPause already took it off
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.mainfragment_layout, container,
				false);
		this.initView(view);
		// With no device bound, the receiver is registered here for the view's lifetime; with a
		// bound device, onResume registers it instead and onPause removes it.
		if (Keeper.getBindDeviceMacAddress(mContext).equals("")) {
			initReciver();
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentAttch = true;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		fragmentAttch = false;
		// The results of a running sync are no longer applied, so it no longer counts as running.
		mDragging = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters only in the bound case, matching the registration done in onResume.
		if (!Keeper.getBindDeviceMacAddress(mContext).equals("")) {
			mContext.unregisterReceiver(deviceInfoReceiver);
		}
	}

	private void initView(View view) {
		billboard_btn = (Button) view.findViewById(R.id.billboard_btn);
		fold_btn = (Button) view.findViewById(R.id.fold_btn);
		main_cicrle = (Button) view.findViewById(R.id.main_circlet);
		add_water_plan_btn = (Button) view.findViewById(R.id.add_water_plan_btn);
		water_plan_layout = view.findViewById(R.id.water_plan_layout);
		fold_water_plan_layout = view.findViewById(R.id.fold_water_plan_layout);

		main_circlet_halo = (ImageView) view.findViewById(R.id.main_circlet_halo);
		showMsgView = (TextView) view.findViewById(R.id.showmsg_tv);
		water_remain_tv = (TextView) view.findViewById(R.id.water_remain_tv);
		water_temp_tv = (TextView) view.findViewById(R.id.water_temp_tv);
		last_drink_water_time_tv = (TextView) view
				.findViewById(R.id.last_drink_water_time);
		LayoutParams params = (LayoutParams) fold_water_plan_layout
				.getLayoutParams();
		// A topMargin of 450 is the folded position; the fold button switches it between 450 and
		// 15.
		params.topMargin = 450;
		fold_water_plan_layout.setLayoutParams(params);
		billboard_btn.setOnClickListener(this);
		fold_btn.setOnClickListener(this);
		main_cicrle.setOnClickListener(this);
		add_water_plan_btn.setOnClickListener(this);

		// Reads the state that handler writes after a successful query; on a first run it is null
		// and zero defaults are shown.
		WaterCupState waterCupState = (WaterCupState) StorageUtil
				.readSerialObject(mContext, "watercupstate.obg");
		if (waterCupState != null) {
			water_remain_tv.setText(String.format(getString(R.string.water_unit_format), waterCupState.today_amount_of_count));
			water_temp_tv
					.setText(getWaterTempShowStringByTempValue(waterCupState.water_temperature));
			last_drink_water_time_tv.setText(String.format(getString(R.string.last_drink_water_time),DateTimeUtil.getLastDrinkWaterTime(waterCupState.last_drink_water_time)));
		} else {
			water_remain_tv.setText(String.format(getString(R.string.water_unit_format), 0));
			water_temp_tv.setText(getString(R.string.temp_suit));
			last_drink_water_time_tv.setText(getString(R.string.no_drink_record));
		}
		// Overwrites the temperature label at once with the bind or connection status; a real
		// temperature label returns only after a query succeeds.
		if (Keeper.getBindDeviceMacAddress(mContext).equals("")) {
			water_temp_tv.setText(mContext
					.getString(R.string.not_bind_device));
		} else {
			water_temp_tv.setText(mContext.getString(R.string.connecting));
		}
		horizontalSlidingView = (HorizontalSlidingView) view
				.findViewById(R.id.slidingView);
		// Each plan entry becomes a DrinkData with a null date, carrying the plan id, start time
		// and amount for the sliding view.
		List<DrinkData> drinkDataList = new ArrayList<DrinkData>();
		List<DrinkPlan> drinkPlanList = DrinkPlanProxy
				.queryDrinkPlanByUserId(mContext);
		// A user with no stored plan gets the default plan, which is also persisted.
		if (drinkPlanList == null || drinkPlanList.size() == 0) {
			// init drinkPlanList
			drinkPlanList = initDrinkPlanData();
		}
		if (drinkPlanList != null && drinkPlanList.size() > 0) {
			for (DrinkPlan drinkPlan : drinkPlanList) {
				DrinkData drinkData = new DrinkData(drinkPlan.get_id(),
						drinkPlan.getUserId(), drinkPlan.getDeviceId(),
						drinkPlan.getStartTime(), null,
						drinkPlan.getDrinkWaterCount());
				drinkDataList.add(drinkData);
			}
			horizontalSlidingView.addDayTempView(drinkDataList);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!Keeper.getBindDeviceMacAddress(mContext).equals("")) {
			initReciver();
		}
		// After a plan update, pushes the plan once and sets hasSyncPlan, so the params-success
		// runnable won't push it a second time.
		if(HealthyAccountHolder.isJustUpdate(mContext)){
			HealthyAccountHolder.setJustUpdate(mContext, false);
			WaterCupApplication.waterCupApplication.setDrinkPlan();
			hasSyncPlan=true;
			if (!mDragging) syncDrinkPlanAndQueryCupState();
		}
		
		// Rebuilds the list on every resume and passes it to notifyDataChange. Unlike initView, no
		// default plan is seeded here, so an empty result leaves the view unchanged.
		List<DrinkData> drinkDataList = new ArrayList<DrinkData>();
		List<DrinkPlan> drinkPlanList = DrinkPlanProxy
				.queryDrinkPlanByUserId(mContext);
		if (drinkPlanList != null && drinkPlanList.size() > 0) {
			for (DrinkPlan drinkPlan : drinkPlanList) {
				DrinkData drinkData = new DrinkData(drinkPlan.get_id(),
						drinkPlan.getUserId(), drinkPlan.getDeviceId(),
						drinkPlan.getStartTime(), null,
						drinkPlan.getDrinkWaterCount());
				drinkDataList.add(drinkData);
			}
			horizontalSlidingView.notifyDataChange(drinkDataList);
		}
	}

	/**
	 * Kept as fields so a later tap or call can stop the running query or sync.
	 */
	BleQueryCupStateTask task;
	BleSyncWaterCupDrinkDataTask syncTask;

	/**
	 * Works as a toggle. When idle, it starts the halo and a cup-state query whose result arrives
	 * on handler. When running, it stops the halo and any query or sync task.
	 */
	private void syncDrinkPlanAndQueryCupState() {
		if (!mDragging) {
			startWaveAnimation();

			task = new BleQueryCupStateTask(mContext, callBack);
			task.work();

		} else {
			stopWaveAnimation();
			if (task != null) {
				task.stopTask();
			}
			if (syncTask != null) {
				syncTask.stopSyncTask();
			}

		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.main_circlet:
			// When idle, a tap needs Bluetooth on and a bound device; with no device bound it
			// opens MyDeviceActivity. When running, a tap cancels the work.
			if (!mDragging) {
				// Judging the bluetooth whether open first.
				if (!OpenBluetoothUtil.bluetoothIsOpen(getActivity())) {
					OpenBluetoothUtil.openBluetoothWithSystemDialog(getActivity());
					// Returns before the switch ends, so no activity is started while the system
					// Bluetooth dialog is up.
					return;
				}
				
				if (Keeper.getBindDeviceMacAddress(mContext).equals("")) {
					intent = new Intent(getActivity(), MyDeviceActivity.class);
				} else {
					syncDrinkPlanAndQueryCupState();
				}

			} else {

				stopWaveAnimation();

				if (task != null) {
					task.stopTask();
				}
				if (syncTask != null) {
					syncTask.stopSyncTask();
				}
			}
			break;
		case R.id.billboard_btn:
			intent = new Intent(getActivity(), BillBoardActivity.class);
			break;
		case R.id.fold_btn:
			// Selected means unfolded. Unfolding shows the plan layout and slides the fold layout
			// up to margin 15; folding puts it back at 450 and hides the plan layout.
			if (!fold_btn.isSelected()) {
				fold_btn.setSelected(true);
				fold_btn.setBackgroundResource(R.drawable.fold);
				water_plan_layout.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_up_in);
				fold_water_plan_layout.startAnimation(anim);
				LayoutParams params = (LayoutParams) fold_water_plan_layout
						.getLayoutParams();
				params.topMargin = 15;
				fold_water_plan_layout.setLayoutParams(params);
			} else {
				fold_btn.setSelected(false);
				fold_btn.setBackgroundResource(R.drawable.unfold);
				LayoutParams params = (LayoutParams) fold_water_plan_layout
						.getLayoutParams();
				params.topMargin = 450;
				fold_water_plan_layout.setLayoutParams(params);
				water_plan_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.add_water_plan_btn:
			intent = new Intent(getActivity(), AddWaterPlanActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	public void startWaveAnimation() {
		// Set before any task starts, so every "if (!mDragging)" guard blocks a second start until
		// stopWaveAnimation runs.
		mDragging = true;
		LinearInterpolator lin = new LinearInterpolator();
		// Rotates the halo about its centre, one full turn every 2000 ms, with a linear
		// interpolator so the speed stays constant.
		RotateAnimation am = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		am.setDuration(2000);
		am.setRepeatCount(-1);// -1 means repeat forever
		am.setInterpolator(lin);
		main_circlet_halo.setAnimation(am);
		main_circlet_halo.startAnimation(am);
	}

	public void stopWaveAnimation() {
		mDragging = false;
		main_circlet_halo.clearAnimation();
	}

	/**
	 * Reached after the correction started from the check dialog succeeds. It runs a second
	 * correction task whose result goes to correctHandler.
	 */
	private Handler startcorrectHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BleCallBack.SUCCESS:
				BleCorrectParamsTask zeroTask = new BleCorrectParamsTask(
						mContext, correctCallBack, (byte) 2, true);
				zeroTask.work();
				break;
			default:
				break;
			}
		}
	};
	private Handler correctHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BleCallBack.SUCCESS:
				// Once correction succeeds, the cup state is queried again unless a query is
				// already running.
				if (!mDragging) syncDrinkPlanAndQueryCupState();
				break;
			default:
				break;
			}
		}
	};
	private BleCallBack correctCallBack = new BleCallBack(correctHandler);
	private BleCallBack startCorrectCallBack = new BleCallBack(startcorrectHandler);
	/**
	 * Receives the cup-state query result; FAILED only stops the halo.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Results are applied only while the fragment is attached.
			if (fragmentAttch == true) {
				switch (msg.what) {
				case BleCallBack.FAILED:
					stopWaveAnimation();
					break;
				case BleCallBack.SUCCESS:

					WaterCupState waterCupState = (WaterCupState) msg.obj;

					Log.v("WaterCupState", waterCupState.toString());
					
					// When the cup reports it needs a check, the halo stops and a single
					// non-cancelable dialog offers correction. The null check on dialog prevents
					// repeated results from stacking dialogs, and the button clears the field
					// again.
					if (waterCupState.isNeeedCheck) {
						stopWaveAnimation();
						// 如果需要校正，则提示用户
						if(getActivity() == null) break;
						if (dialog == null) {
							dialog = new BaseRemindDialog(
									MainActivity.mainActivity);
							dialog.setCancelable(false);
							dialog.setTitle(mContext
									.getString(R.string.remind));
							dialog.setContent(mContext
									.getString(R.string.check_zero_remind));
							dialog.setLongBtnStyle();
							dialog.setLongBtnListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									BleCorrectParamsTask startCorrectTask = new BleCorrectParamsTask(
											mContext, startCorrectCallBack,
											(byte) 2,"start");
									startCorrectTask.work();
									dialog.dismiss();
									dialog = null;

								}
							});
							dialog.show();
						}

					} else {
						// Persists the state for initView, updates the labels and starts the drink
						// sync. mDragging stays true, so the halo keeps spinning until
						// syncDrinkDataHandler stops it.
						StorageUtil.writeSerialObject(
								WaterCupApplication.waterCupApplication,
								waterCupState, "watercupstate.obg");
						water_remain_tv
								.setText(String
										.format(getString(R.string.water_unit_format),
												waterCupState.today_amount_of_count));
						watertemp = waterCupState.water_temperature;
						water_temp_tv
								.setText(getWaterTempShowStringByTempValue(waterCupState.water_temperature));
						last_drink_water_time_tv
								.setText(getString(
										R.string.last_drink_water_time,
										DateTimeUtil
												.getLastDrinkWaterTime(waterCupState.last_drink_water_time)));
						showMsgView.setText(getString(R.string.water_remain));
						String lastSyncTime = HealthyAccountHolder
								.getLastSyncTime(mContext);
						// An empty last-sync time uses the full-sync constructor; otherwise only
						// the span from the stored time to now is requested.
						if (lastSyncTime.equals("")) {
							syncTask = new BleSyncWaterCupDrinkDataTask(
									mContext, syncDrinkDataCallBack);
							syncTask.work();
						} else {
							Date startDate = DateTimeUtil
									.getLastSyncDate(lastSyncTime);
							syncTask = new BleSyncWaterCupDrinkDataTask(
									mContext, syncDrinkDataCallBack, startDate,
									new Date());
							syncTask.work();
						}
					}

					break;
				default:
					break;
				}
			}
		}
	};
	private BleCallBack callBack = new BleCallBack(handler);

	/**
	 * Receives drink-data sync results; PROGRESS updates the message text, and FAILED shows a
	 * failure text and a toast.
	 */
	private Handler syncDrinkDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (fragmentAttch == true) {
				switch (msg.what) {
				case BleCallBack.PROGRESS:

					// For PROGRESS, obj carries the progress value shown as a percentage.
					showMsgView.setText(msg.obj + "%");
					break;
				case BleCallBack.FAILED:
					showMsgView.setText(getString(R.string.sync_fail));

					stopWaveAnimation();

					ToastUtil.showLongToast(mContext,
							getString(R.string.sure_device_can_work));
					break;
				case BleCallBack.SUCCESS:

					stopWaveAnimation();

					// A success with a null object only stops the halo: nothing is stored or
					// uploaded, and no firmware check runs.
					if (msg.obj != null) {
						// The sync time is recorded before the records are processed, and the next
						// sync starts from it.
						HealthyAccountHolder.setLastSyncTime(mContext,
								DateTimeUtil.getNowTime());// sync success, remember the sync time
						List<DrinkWaterData> dataList = (List<DrinkWaterData>) msg.obj;

						List<DrinkData> drinkDataList = new ArrayList<DrinkData>();
						List<DrinkWaterRecord> drinkWaterRecordList = new ArrayList<DrinkWaterRecord>();
						for (DrinkWaterData drinkWaterData : dataList) {
							System.out.println(drinkWaterData.toString());
							String userId = HealthyAccountHolder.getUserId(mContext);
							// The id joins user id, device id, date and start time, so the same
							// drink returned by two syncs gets the same id.
							String _id = HealthyAccountHolder.getUserId(mContext)
									+ Keeper.getDeviceId(mContext)
									+ drinkWaterData.dateTime
									+ drinkWaterData.startTime;
							DrinkData drinkData = new DrinkData(_id, userId,
									drinkWaterData.deviceId,
									drinkWaterData.startTime,
									drinkWaterData.dateTime,
									drinkWaterData.drinkWaterCount);
							drinkDataList.add(drinkData);

							// up load data to server
							String time = drinkWaterData.dateTime
									+ DateTimeUtil
											.getHourMinuteSecondByIntTime(drinkWaterData.startTime);
							DrinkWaterRecord drinkWaterRecord = new DrinkWaterRecord(
									time, drinkWaterData.drinkWaterCount,
									watertemp);
							drinkWaterRecordList.add(drinkWaterRecord);
						}
						DrinkDataProxy.addDrinkDataList(mContext, drinkDataList);

						showMsgView.setText(getString(R.string.water_remain));
						// An empty batch skips the upload; local storage and the history refresh
						// below still run.
						if (drinkWaterRecordList.size() > 0) {
							Gson gson = new Gson();
							String drinkRecordJson = gson
									.toJson(drinkWaterRecordList);

							// Unregistering first keeps a repeated sync from subscribing the
							// fragment twice to this event type; onEvent removes the subscription
							// after the first response.
							EventBus.getDefault().unregister(MainFragment.this, UploadDrinkRecordResponse.class);
							EventBus.getDefault().register(MainFragment.this, UploadDrinkRecordResponse.class);
							// Upload drink records to server
							HealthyUploadDrinkRecordSession session = new HealthyUploadDrinkRecordSession(
									HealthyAccountHolder.getUserId(mContext),
									Keeper.getDeviceId(mContext),
									HealthyAccountHolder.getSessionId(mContext),
									drinkRecordJson);
							SimpleHttpSchedualer.ansycPostSchedual(mContext, session);
						}
						// MainActivity refresh histroy drink record hasDrinkMap
						MainActivity.hasDrinkDataMap.clear();
						MainActivity.hasDrinkDataMap = DrinkDataProxy
								.getHasDrinkDataDateMap(mContext);
						MainActivity.mainActivity.refreshHistroyRecordFrament();
						
						// The firmware check runs only after a sync that returned data.
						getUpdateFireware();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Builds the default plan: 1400 split by 7 gives 200 per entry, one entry per start time in
	 * the resource array, with ids made from user id and start time. The plan is saved, then the
	 * next reminder is scheduled.
	 */
	private List<DrinkPlan> initDrinkPlanData() {
		int needTotalDrinkCount = 1400;
		int drinkWaterCount = needTotalDrinkCount / 7;

		int[] startTimeArray = getResources().getIntArray(
				R.array.drinkPlanStartTimeArray);
		List<DrinkPlan> drinkPlanList = new ArrayList<DrinkPlan>();
		for (int i = 0; i < startTimeArray.length; i++) {
			int startTime = startTimeArray[i];
			String id = DrinkPlan.createId(
					HealthyAccountHolder.getUserId(mContext), startTime);
			DrinkPlan drinkPlanOne = new DrinkPlan(id,
					HealthyAccountHolder.getUserId(mContext),
					Keeper.getDeviceId(mContext), startTime, drinkWaterCount);
			drinkPlanList.add(drinkPlanOne);
		}
		DrinkPlanProxy.addDrinkPlanList(mContext, drinkPlanList);
		WaterCupApplication.waterCupApplication.setNextRemind();
		return drinkPlanList;
	}

	/**
	 * Maps a temperature to a label. Below 25 is cool, 25 to 55 inclusive is suitable, and
	 * anything else is hot: 55 is suitable, 55.5 is hot, and NaN fails both comparisons, so it is
	 * hot.
	 */
	private String getWaterTempShowStringByTempValue(float tempValue) {
		String result = "--";
		if (tempValue < 25) {
			result = getString(R.string.temp_cool);
		} else if (25 <= tempValue && tempValue <= 55) {
			result = getString(R.string.temp_suit);
		} else {
			result = getString(R.string.temp_hot);
		}
		return result;
	}

	private BleCallBack syncDrinkDataCallBack = new BleCallBack(
			syncDrinkDataHandler);
	IntentFilter intentFilter = new IntentFilter();
	/**
	 * Turns the three GATT broadcasts into empty messages on connectHandler; other actions are
	 * ignored.
	 */
	BroadcastReceiver deviceInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			final String action = intent.getAction();

			if (action.equals(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED)) {
				connectHandler.sendEmptyMessage(DEVICE_SERVERDISCOVER);
			} else if (action.equals(BluetoothLeService.ACTION_GATT_DISCONNECTED)) {
				connectHandler.sendEmptyMessage(DEVICE_DISCONNECTED);
			} else if (action.equals(BluetoothLeService.ACTION_GATT_CONNECTED)) {
				connectHandler.sendEmptyMessage(DEVICE_CONNECTED);
			}

		}
	};

	/**
	 * Listens for connected, disconnected and services-discovered broadcasts from
	 * BluetoothLeService.
	 */
	private void initReciver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);

		mContext.registerReceiver(deviceInfoReceiver, intentFilter);
	}

	/**
	 * Result of the cup-params sync. A failure retries after one second with the same callback, so
	 * the retries repeat for as long as it keeps failing.
	 */
	Handler syncparamsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BleCallBack.FAILED:
				// retry syncing the cup params
				connectHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						BleSyncWaterCupParams waterCupParams = new BleSyncWaterCupParams(
								mContext, syncParamsCallBack);
						waterCupParams.work();
					}
				}, 1000);

				break;
			case BleCallBack.SUCCESS:
				// After 500 ms the plan is pushed at most once per instance, then the cup state is
				// queried unless a sync is already running.
				connectHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(!hasSyncPlan){
							WaterCupApplication.waterCupApplication.setDrinkPlan();
							hasSyncPlan=true;
						}
						if (!mDragging) syncDrinkPlanAndQueryCupState();
						
					}
				}, 500);
				
				break;
			default:
				break;
			}
		}
	};
	BleCallBack syncParamsCallBack = new BleCallBack(syncparamsHandler);

	/**
	 * Per-instance guard against pushing the drink plan more than once; both onResume and the
	 * params-success runnable set it.
	 */
	private boolean hasSyncPlan;
	Handler connectHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Connection events only change the temperature label's status text.
			case DEVICE_CONNECTED:
				water_temp_tv.setText(mContext
						.getString(R.string.connected));
				break;

			case DEVICE_DISCONNECTED:
				if (!Keeper.getBindDeviceMacAddress(mContext).equals("")) {
					water_temp_tv.setText(mContext
							.getString(R.string.disconnect));
				} else {
					water_temp_tv.setText(mContext
							.getString(R.string.not_bind_device));
				}
				break;
			case DEVICE_SERVERDISCOVER:
				// Starts the chain 1500 ms after services are discovered: params first, then the
				// plan and state steps in syncparamsHandler.
				connectHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						BleSyncWaterCupParams waterCupParams = new BleSyncWaterCupParams(
								mContext, syncParamsCallBack);
						waterCupParams.work();
					}
				}, 1500);
				break;

			// Shows the firmware update dialog only while an activity is attached, and stores the
			// current time as the last remind time.
			case SHOW_UPDATE_REMIND: {
				if (getActivity() == null) break;
				final BaseRemindDialog baseRemindDialog = new BaseRemindDialog(
						getActivity());
				baseRemindDialog
						.setTitle(getString(R.string.update_title));
				baseRemindDialog
						.setContent(getString(R.string.update_content));
				baseRemindDialog.setOkBtnText(getString(R.string.update));
				baseRemindDialog.setOkListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(),
								FirmWareUpdateActivity.class);
						startActivity(intent);
						baseRemindDialog.dismiss();

					}
				});

				baseRemindDialog.show();
				HealthyAccountHolder.setUpdateFirewareRemidTime(mContext,
						System.currentTimeMillis());

				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Handles one upload response. Error "0" is silent; "-1000" and "10" show fixed texts; any
	 * other code shows the server's message.
	 */
	public void onEvent(UploadDrinkRecordResponse response) {
		EventBus.getDefault().unregister(this, UploadDrinkRecordResponse.class);
		String error = response.getError().trim();
		if (!error.equals("0")) {
			if (error.equals("-1000")) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.tip_login_request_failed),
						Toast.LENGTH_SHORT).show();
			} else if (error.equals("10")) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.str_server_cannot_user),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, response.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	private void getUpdateFireware() {
		// Requests a firmware check only with a bound device and when HealthyAccountHolder reports
		// the dialog is due; the answer comes to onEvent(CheckFirmUpgradeResponse).
		if (!Keeper.getBindDeviceMacAddress(mContext).equals("")) {
			if (HealthyAccountHolder.isNeedShowUpdateFirewareDialog(mContext)) {
				EventBus.getDefault().unregister(this,
						CheckFirmUpgradeResponse.class);
				EventBus.getDefault().register(this,
						CheckFirmUpgradeResponse.class);
				HealthyFirmWareSession session = new HealthyFirmWareSession(
						mContext);
				SimpleHttpSchedualer.ansycSchedual(mContext, session);
			}
		}
	}

	/**
	 * Compares the stored ROM version with the server's and reminds only when the server's is
	 * greater. If the stored version is not numeric, parseInt throws before newVersion is set,
	 * both stay 0, and 0 > 0 is false, so no reminder is shown.
	 */
	public void onEvent(final CheckFirmUpgradeResponse response) {
		EventBus.getDefault().unregister(this, CheckFirmUpgradeResponse.class);
		int oldversion = 0;
		int newVersion = 0;
		if (response.getError().equals("0")) {
			try {
				oldversion = Integer.parseInt(Keeper.getDeviceRomVersion(mContext));
				newVersion = response.getVersion();
				System.out.println("current rom version：" + oldversion);
				System.out.println("server rom version：" + newVersion);

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (newVersion > oldversion) {
				// The dialog is built in connectHandler, which also checks getActivity() before
				// using it.
				connectHandler.sendEmptyMessage(SHOW_UPDATE_REMIND);
			}
		}
	}
}
