/*
 * Lets the user scan for nearby BLE water cups, pick one, connect to it and bind it. onCreate
 * registers deviceInfoReceiver for GATT broadcasts and starts a scan through onClick;
 * BleScanDeviceTask reports through scanDeviceCallBack to scanBleDeviceHandler, which fills the
 * device list. Tapping a row stops the scan, stores the MAC address in Keeper and rebinds the BLE
 * service. GATT broadcasts become messages on handler, and once services are found
 * BleSyncWaterCupParams runs, reporting to syncparamsHandler. isBindSuccess, set only on
 * BIND_SUCCESS, decides in onPause whether the stored device and the service binding are kept.
 */
package com.zenbeza.watercup;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeza.bracelet.bean.BluetoothDeviceBean;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleScanDeviceTask;
import com.zenbeza.healthy.business.http.pojo.BindDeviceResponse;
import com.zenbeza.hw.bleservice.BluetoothLeService;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.profile.WaterCupGattAttributes;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.watercup.adapter.DeviceListAdapter;
import com.zenbeza.watercup.bletask.BleSyncWaterCupParams;

import de.greenrobot.event.EventBus;

public class ScanDeviceActivity extends BaseActivity {
    private final static String SCAN_DEVICE_FITER_NAME = "Quintic";
    /**
     * Message codes for handler count up from 1, so CONNECTED_MSG is 1 and SERVICE_DISCONVERED is
     * 6; they only need to differ from each other.
     */
    private final int CONNECTED_MSG = 1;
    private final int CONNECT_FAIL_MSG = CONNECTED_MSG + 1;
    private final int FINISH_MSG = CONNECT_FAIL_MSG + 1;
    private final int BIND_SUCCESS = FINISH_MSG + 1;
    private final int BIND_FAIL = BIND_SUCCESS + 1;
    private final int SERVICE_DISCONVERED = BIND_FAIL + 1;
    private Button search_btn;
    private ProgressBar search_progressbar;
    private ListView deviceListView;
    private BleScanDeviceTask scanDeviceTask;

    private DeviceListAdapter deviceListAdapter;

    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private TextView avable_text;

    /**
     * Status TextView inside the tapped list row; it stays null until a row is tapped, so handler
     * drops every message before that.
     */
    private TextView connectingMsgView;

    private boolean vibrate;

    boolean isConnected = false;
    boolean isBindSuccess = false;
    /**
     * Main-thread state machine for connect and bind, fed by deviceInfoReceiver, syncparamsHandler
     * and onEvent.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Status messages are only shown once a device item has been selected
            if (connectingMsgView != null) {
                // Kept outside the else-if chain below; code 6 matches none of those branches, so
                // it only starts the parameter sync.
                if (msg.what == SERVICE_DISCONVERED) {
                    // Services discovered: push the cup parameters to bind the device
                    ScanDeviceActivity.this.connectingMsgView
                            .setText(getString(R.string.is_bingding));
                    BleSyncWaterCupParams waterCupParams = new BleSyncWaterCupParams(
                            mContext, syncParamsCallBack);
                    waterCupParams.work();
                }
                if (msg.what == CONNECTED_MSG) {
                    ScanDeviceActivity.this.connectingMsgView
                            .setText(getString(R.string.connected));
                } else if (msg.what == CONNECT_FAIL_MSG) {
                    ScanDeviceActivity.this.connectingMsgView
                            .setText(getString(R.string.connect_fail));
                    // A dropped connection forgets the chosen device, so a later bind must start
                    // from a new row tap.
                    Keeper.setBindDeviceMacAddress(mContext, "");
                } else if (msg.what == FINISH_MSG) {
                    finish();
                } else if (msg.what == BIND_SUCCESS) {
                    ScanDeviceActivity.this.connectingMsgView
                            .setText(getString(R.string.bind_success));
                    // Must be set before finish(): finishing runs onPause, which reads this flag
                    // to keep the stored address and service binding.
                    isBindSuccess = true;
                    finish();
                } else if (msg.what == BIND_FAIL) {
                    ScanDeviceActivity.this.connectingMsgView
                            .setText(getString(R.string.bind_fail));

                    // isBindSuccess stays false here, so the onPause that follows clears the
                    // stored address and device id and unbinds the service.
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        // intentFilter already holds ACTION_GATT_SERVICES_DISCOVERED from its field initializer,
        // which runs before onCreate; these add the other two actions the receiver handles.
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(deviceInfoReceiver, intentFilter);
        initView();
        // Passes search_btn so the search branch of onClick runs; whether it starts or stops a
        // scan depends on the button's visibility at that moment.
        onClick(search_btn);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(deviceInfoReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // onPause also runs when the screen finishes, so any exit without a successful bind leaves
        // no stored device, no device id and no bound BLE service.
        if (!isBindSuccess) {
            Log.v("ScanDeviceActivity:", "onDestroy");
            Keeper.setBindDeviceMacAddress(mContext, "");
            Keeper.setDeviceId(mContext, "");
            VLBleServiceManager.getInstance().unBindService(getApplication());
        }
        super.onPause();
    }

    /**
     * Receives scan results through scanDeviceCallBack: FAILED means the scan is over, PROGRESS
     * carries a found device, and SUCCESS only restores the search button.
     */
    Handler scanBleDeviceHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BleCallBack.FAILED:// scan finished
                search_btn.setVisibility(View.VISIBLE);
                search_progressbar.setVisibility(View.GONE);
                // The empty-list text is shown only when the scan ended with zero devices added.
                if (deviceListAdapter.getDeviceListSize() < 1) {
                    avable_text.setText(getResources().getString(
                            R.string.no_available_devices));
                }
                break;
            case BleCallBack.PROGRESS:// a device was found
                BluetoothDeviceBean mBluetoothDevice = (BluetoothDeviceBean) msg.obj;
                deviceListAdapter.addDeviceItem(mBluetoothDevice);
                break;
            case BleCallBack.SUCCESS:
                search_btn.setVisibility(View.VISIBLE);
                search_progressbar.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }

    };

    /**
     * Field initializers run top to bottom before onCreate, so the filter exists by the time
     * onCreate adds actions to it.
     */
    IntentFilter intentFilter = new IntentFilter(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);

    BroadcastReceiver deviceInfoReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED)) {
                // Give the connection a moment before starting the bind
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The Runnable runs on handler's thread after 2000 ms and only then queues
                        // code 6.
                        handler.sendEmptyMessage(SERVICE_DISCONVERED);
                    }
                }, 2000);

            } else if (action.equals(BluetoothLeService.ACTION_GATT_DISCONNECTED)) {
                // Disconnect is reported as a connect failure, which also clears the stored MAC
                // address.
                handler.sendEmptyMessage(CONNECT_FAIL_MSG);
            } else if (action.equals(BluetoothLeService.ACTION_GATT_CONNECTED)) {

                handler.sendEmptyMessage(CONNECTED_MSG);
            }
        }

    };
    /**
     * Must stay below scanBleDeviceHandler: Java rejects a forward reference in a field
     * initializer.
     */
    BleCallBack scanDeviceCallBack = new BleCallBack(scanBleDeviceHandler);
    /**
     * Receives progress from the parameter sync. FAILED only updates the text and does not close
     * the screen; only SUCCESS leads to BIND_SUCCESS.
     */
    Handler syncparamsHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BleCallBack.START:// binding in progress
                ScanDeviceActivity.this.connectingMsgView
                        .setText(getString(R.string.is_bingding));
                break;
            case BleCallBack.FAILED:// binding failed
                ScanDeviceActivity.this.connectingMsgView
                        .setText(getString(R.string.bind_fail));
                break;
            case BleCallBack.SUCCESS:// binding finished
                // Success is routed through handler so it takes the same path that sets
                // isBindSuccess and closes the screen.
                handler.sendEmptyMessage(BIND_SUCCESS);
                break;
            default:
                break;
            }
        }

    };
    BleCallBack syncParamsCallBack = new BleCallBack(syncparamsHandler);

    @Override
    protected void initView() {
        super.initView();
        titleBar.setTitle(getString(R.string.bind_device));

        search_btn = (Button) findViewById(R.id.search_btn);
        search_progressbar = (ProgressBar) findViewById(R.id.search_progressbar);
        deviceListView = (ListView) findViewById(R.id.device_list);
        avable_text = (TextView) findViewById(R.id.avable_text);
        search_btn.setOnClickListener(this);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Rows appear only from a scan started in onClick, so scanDeviceTask is already
                // set when a row can be tapped.
                scanDeviceTask.stopScanTask();

                connectingMsgView = (TextView) view
                        .findViewById(R.id.connect_msg);
                // Records the selection and, via notifyDataSetChanged below, redraws the rows so
                // the adapter can show it.
                deviceListAdapter.selected_position = position;
                BluetoothDeviceBean mBluetoothDevice = deviceListAdapter.listItems
                        .get(position);
                // The address is stored before the service is rebound, so the new binding reads
                // it.
                Keeper.setBindDeviceMacAddress(mContext,
                        mBluetoothDevice.getDevice_address());
                // Rebind the BLE service so it connects to the newly stored address
                VLBleServiceManager.getInstance().unBindService(getApplication());
                VLBleServiceManager.getInstance().bindService(getApplication(),
                        new WaterCupGattAttributes());
                ScanDeviceActivity.this.connectingMsgView
                        .setText(getString(R.string.connecting));

                deviceListAdapter.notifyDataSetChanged();

            }
        });
        // Created after the listener is attached; the listener only reads the adapter when a row
        // is tapped.
        deviceListAdapter = new DeviceListAdapter(mContext);
        deviceListView.setAdapter(deviceListAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.search_layout:
        case R.id.search_btn:
            // The button's visibility is the scanning flag: visible means idle. The else branch
            // only swaps the views back and leaves a running task as it is.
            if (search_btn.getVisibility() == View.VISIBLE) {// start scanning
                search_btn.setVisibility(View.GONE);
                search_progressbar.setVisibility(View.VISIBLE);
                // Old results are cleared so a new scan starts from an empty list.
                deviceListAdapter.removeAllItem();
                scanDeviceTask = new BleScanDeviceTask(this, scanDeviceCallBack);
                scanDeviceTask.execute(0);
            } else {
                search_btn.setVisibility(View.VISIBLE);
                search_progressbar.setVisibility(View.GONE);
            }
            avable_text.setText(getResources().getString(
                    R.string.avabile_device));
            break;
        case R.id.back:
            finish();
            break;
        }
    }

    /**
     * Handles the server's bind reply and unregisters first, so only one reply is handled. "0"
     * binds; "-1000" and "10" fail with a toast; any other code shows the first sub-error's
     * message. For example, sub-error code "isv.cup-bind-service-error:DEVICE_ALREADY_BOUND" leads
     * to BIND_SUCCESS, while any other sub-error only shows a toast and the screen stays open.
     */
    public void onEvent(BindDeviceResponse event) {
        EventBus.getDefault().unregister(this, BindDeviceResponse.class);
        // Trimmed so a padded value such as " 0" still matches.
        String error = event.getError().trim();
        if (error.equals("0")) {
            handler.sendEmptyMessage(BIND_SUCCESS);
        } else if (error.equals("-1000")) {
            handler.sendEmptyMessage(BIND_FAIL);
            Toast.makeText(this,
                    getString(R.string.tip_login_request_failed),
                    Toast.LENGTH_LONG).show();
        } else if (error.equals("10")) {
            handler.sendEmptyMessage(BIND_FAIL);
            Toast.makeText(this, getString(R.string.str_server_cannot_user),
                    Toast.LENGTH_LONG).show();
        } else {
            String errorReason = event.getSubErrors().get(0).getMessage();
            Toast.makeText(this, errorReason, Toast.LENGTH_LONG).show();
            // A device that is already bound counts as a successful bind
            if (event.getSubErrors().get(0).getCode()
                    .equals("isv.cup-bind-service-error:DEVICE_ALREADY_BOUND")) {
                handler.sendEmptyMessage(BIND_SUCCESS);
            }
        }

    }
}
