/*
 * Shows the bound cup's device id and lets the user bind a cup, unbind the current one, or run a
 * two-step calibration over BLE. The device id stored in Keeper is the single piece of state: an
 * empty string means no cup is bound, and onResume redraws the screen from it each time.
 * Unbinding, whether confirmed in the dialog or reported by an UnBindDeviceResponse with error
 * "0", goes through the same handler message, which wipes local data and switches to the unbound
 * layout. Calibration sends a "start" task first and sends the second task only after the first
 * reports success.
 */
package com.zenbeza.watercup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.UnBindDeviceResponse;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.watercup.bletask.BleCorrectParamsTask;
import com.zenbeza.watercup.database.proxy.DrinkDataProxy;
import com.zenbeza.watercup.view.BaseRemindDialog;
import com.zenbeza.watercup.view.WaitDialogUtil;

import de.greenrobot.event.EventBus;

public class MyDeviceActivity extends BaseActivity {
	private View imei_layout;
	private TextView imei_tv,tip_tv;
	private Button bind_unbind_btn,check_zero_btn;
	private WaitDialogUtil waitDialogUtil;
	private Handler handler = new Handler(){
		  @Override
		public void handleMessage(Message msg) {
			 // Must run before the device id is cleared on the next line, because it finds the
			 // rows to delete by the current id; swapping the two would pass an empty id instead.
			 DrinkDataProxy.delAllDrinkDataByDeviceId(mContext, Keeper.getDeviceId(mContext));
			 Keeper.setDeviceId(mContext, "");
			 Keeper.setBindDeviceMacAddress(mContext, "");
			 HealthyAccountHolder.setLastSyncTime(mContext, "");
			 imei_tv.setText("");
			 bind_unbind_btn.setText(getString(R.string.bind_device));
			 check_zero_btn.setVisibility(View.GONE);
			 imei_layout.setVisibility(View.GONE);
			 tip_tv.setVisibility(View.VISIBLE);
		}
	};
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mydevice);
			initView();	
	}
	 @Override
	protected void initView() {
			 super.initView();
			 titleBar.setTitle(getString(R.string.my_device));
			 imei_layout = findViewById(R.id.imei_layout);
			 imei_tv = (TextView) findViewById(R.id.imei);
			 tip_tv = (TextView) findViewById(R.id.tip_text);
			 bind_unbind_btn = (Button) findViewById(R.id.bind_unbind_btn);
			 check_zero_btn = (Button) findViewById(R.id.check_zero);
			 bind_unbind_btn.setOnClickListener(MyDeviceActivity.this);
			 check_zero_btn.setOnClickListener(MyDeviceActivity.this);
	}
	 /**
	  * Re-read on every resume so the screen reflects a binding made in ScanDeviceActivity, which
	  * this screen opens when no id is stored.
	  */
	 @Override
	protected void onResume() {
		 super.onResume();
		 imei_tv.setText(Keeper.getDeviceId(mContext));
		 if (Keeper.getDeviceId(mContext).equals("")) {
			 bind_unbind_btn.setText(getString(R.string.bind_device));
			 imei_layout.setVisibility(View.GONE);
			 tip_tv.setVisibility(View.VISIBLE);
		} else {
			 imei_layout.setVisibility(View.VISIBLE);
			 tip_tv.setVisibility(View.GONE);
			 bind_unbind_btn.setText(getString(R.string.unbind_device));
			 check_zero_btn.setVisibility(View.VISIBLE);
		}
	}
	@Override
    public void onClick(View view){
		 super.onClick(view);
		switch (view.getId()) {
		case R.id.check_zero:
			// Cannot be dismissed by back or an outside tap; the long button is its only exit, and
			// that button also starts calibration.
			final BaseRemindDialog dialog = new BaseRemindDialog(this);
			dialog.setCancelable(false);
			dialog.setTitle(mContext.getString(R.string.remind));
			dialog.setContent(mContext.getString(R.string.check_zero_remind));
			dialog.setLongBtnStyle();
			dialog.setLongBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// First calibration step, sending byte 2 with "start"; its result goes through
					// startCorrectCallBack to startcorrectHandler.
					BleCorrectParamsTask startCorrectTask = new BleCorrectParamsTask(
							mContext, startCorrectCallBack,
							(byte) 2,
							"start");
					startCorrectTask.work();
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		
	   case R.id.bind_unbind_btn:
		   // Uses the same empty-id test as onResume: with no id the button opens the scan screen,
		   // otherwise it asks for confirmation before unbinding.
		   if (Keeper.getDeviceId(mContext).equals("")) {
			   Intent intent = new Intent(mContext,ScanDeviceActivity.class);
			   startActivity(intent);
		} else {
			 final BaseRemindDialog baseRemindDialog = new BaseRemindDialog(mContext);
		        baseRemindDialog.setTitle(mContext.getString(R.string.unbind_remind_title));
		        baseRemindDialog.setContent(mContext.getString(R.string.unbind_remind_content));
		        baseRemindDialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						baseRemindDialog.dismiss();
						VLBleServiceManager.getInstance().unBindService(getApplication());
						handler.sendEmptyMessage(0);
					}
				    });
		        baseRemindDialog.show();
				
		    }
		   break;
		}
    }
	/**
	 * Handles the server's reply to an unbind request. Error "0" reuses the local reset, "-1000"
	 * and "10" show fixed messages, and any other code shows the first sub-error's text.
	 */
	public void onEvent(UnBindDeviceResponse response) {
		waitDialogUtil.dismissDialog();
		EventBus.getDefault().unregister(this, UnBindDeviceResponse.class);
		// Trimmed so that a code padded with spaces, such as " 0", still matches.
		String error = response.getError().trim();
        if (error.equals("0")) {
        	handler.sendEmptyMessage(0);
		}else if (error.equals("-1000")) {
			Toast.makeText(this, getString(R.string.tip_login_request_failed), Toast.LENGTH_LONG).show();
		} else if (error.equals("10")) {
			Toast.makeText(this, getString(R.string.str_server_cannot_user), Toast.LENGTH_LONG).show();
		} else {
			String errorString = response.getSubErrors().get(0).getMessage();
			Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
		}
	}
	// 校准
		private Handler correctHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					break;
				}
			}
		};
		private BleCallBack correctCallBack = new BleCallBack(correctHandler);

		// 开始校准
		private Handler startcorrectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BleCallBack.SUCCESS:
					BleCorrectParamsTask zeroTask = new BleCorrectParamsTask(mContext,
							correctCallBack, (byte) 2,
							true);
					zeroTask.work();
					break;
				}
			}
		};
		private BleCallBack startCorrectCallBack = new BleCallBack(startcorrectHandler);
}
