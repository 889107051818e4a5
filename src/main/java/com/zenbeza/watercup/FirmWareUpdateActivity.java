/*
 * Checks the server for newer water-cup firmware, downloads it, flashes it over BLE, then re-syncs
 * cup parameters once the device reconnects. The flow starts in initView: getUpdateFireware sends
 * an async HTTP session, and onEvent gets its response through EventBus. onEvent compares the
 * server version with the stored ROM version and, if it is newer, starts DownLoadBraceleteRomTask,
 * which reports back to mHandler. BLE progress and results come through BleCallBack wrappers into
 * updateHandler and syncparamsHandler, and these drive the SinkingView. The field
 * bleUpdateFirmWareTask is non-null while a flash is running, and onClick uses it to block a
 * second update check.
 */
package com.zenbeza.watercup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleUpdateFirmWareTask;
import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.CheckFirmUpgradeResponse;
import com.zenbeza.healthy.business.http.pojo.SubError;
import com.zenbeza.healthy.business.http.session.HealthyFirmWareSession;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.hw.bleservice.BluetoothLeService;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.profile.WaterCupGattAttributes;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.watercup.bletask.BleSyncWaterCupParams;
import com.zenbeza.watercup.task.DownLoadBraceleteRomTask;
import com.zenbeza.watercup.view.SinkingView;
import com.zenbeza.watercup.view.WaitDialogUtil;

import de.greenrobot.event.EventBus;

/***
 * 固件升级
 *
 *
 */
public class FirmWareUpdateActivity extends BaseActivity {

    /**
     * Message codes for mHandler; the public ones are visible to other code, such as the download
     * task that is given mHandler.
     */
    public final static int DOWNLOADING_ROM = 35220;
    public final static int EXITSYNC = 35221;
    private Context mContext;
    private SinkingView mSinkingView;
    private ImageView mImage;
    private DisplayImageOptions options;
    private final int DEVICE_SERVERDISCOVER = 35222;//连接设备成功
    public final static int GETNEWROMOVER = 35217;//获取到最新的固件包

    private WaitDialogUtil waitDialogUtil;

    public final static int GETNEWROMFAIL = 35218;//获取最新版本失败
    public final static int NONEEDEDUPDATE = 35219;//不需要升级
    private TextView rom_version_view ;
    /**
     * Set by onEvent as the parsed device ROM version and the server version. They are compared as
     * integers, so 12 counts as newer than 9.
     */
    int oldversion = 0;
    int newVersion = 0;
    /**
     * Upgrade progress scaled from 0–100 down to the 0–1 range that SinkingView takes; for
     * example, 45 becomes 0.45.
     */
    private float percent = 0;

    /**
     * Registers for three GATT actions, but deviceInfoReceiver reacts only to services-discovered.
     * onCreate registers it and onDestroy unregisters it.
     */
    private void initReciver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        mContext.registerReceiver(deviceInfoReceiver, intentFilter);
    }

    /**
     * Main-thread dispatcher for the steps of the flow: download finished, nothing to update,
     * check failed, and device reconnected.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETNEWROMOVER:
                    // 获得到更新固件路径：msg.obj.toString()
                    filePath = msg.obj.toString();
                    Log.v("FirmwareUpdateActivity", filePath);
                    // 启动更新固件
                    bleUpdateFirmWareTask = new BleUpdateFirmWareTask(
                            mContext, updateCallBack, filePath);
                    bleUpdateFirmWareTask.work();
                    break;
                case EXITSYNC:
                    finish();
                    break;
                case NONEEDEDUPDATE:
                    mSinkingView.setRemindText(mContext
                            .getString(R.string.firmware_rom_is_latest));
                    break;
                case GETNEWROMFAIL:
                    mSinkingView.setRemindText(mContext
                            .getString(R.string.download_faield));
                    break;
                // Reached from any services-discovered broadcast during this activity's life,
                // including the reconnect after the post-flash rebind.
                case DEVICE_SERVERDISCOVER:
                    // 核对参数
                    BleSyncWaterCupParams waterCupParams = new BleSyncWaterCupParams(
                            mContext, syncParamsCallBack);
                    waterCupParams.work();
                    break;

            }
        }

        ;
    };

    /**
     * Shows a wait dialog and starts the version check; the result arrives in onEvent.
     * Unregistering first lets this run again from onClick while an earlier registration is still
     * in place.
     */
    private void getUpdateFireware() {
        waitDialogUtil = new WaitDialogUtil(mContext);
        waitDialogUtil.setMessage(getString(R.string.is_geting_newverison));
        waitDialogUtil.showDialog();
        EventBus.getDefault().unregister(this,
                CheckFirmUpgradeResponse.class);
        EventBus.getDefault().register(this,
                CheckFirmUpgradeResponse.class);
        HealthyFirmWareSession session = new HealthyFirmWareSession(mContext);
        SimpleHttpSchedualer.ansycSchedual(this, session);
    }

    /**
     * Unregisters at once, so only one response is handled per request. msg.what starts at 0, and
     * mHandler has no case for 0, so when a download is started the final send does nothing; the
     * download task drives the next step.
     */
    public void onEvent(final CheckFirmUpgradeResponse response) {
        EventBus.getDefault().unregister(this,
                CheckFirmUpgradeResponse.class);
        waitDialogUtil.dismissDialog();
        Message msg = new Message();
        // Error code "0" means the server returned a version.
        if (response.getError().equals("0")) {
            // A stored version that is not numeric, or any other exception here, marks the check
            // as failed.
            try{
                String currentRomVersion = Keeper.getDeviceRomVersion(mContext);
                oldversion =  Integer.parseInt(currentRomVersion);
                newVersion = response.getVersion();
                System.out.println("current rom version："+oldversion);
                System.out.println("server rom version："+newVersion);
            }catch (Exception e){
                msg.what = GETNEWROMFAIL;
            }
            // Example: device 3 and server 4 starts the download; server 3 or lower gives
            // NONEEDEDUPDATE.
            if(msg.what != GETNEWROMFAIL && newVersion>oldversion){
                //去下载新的rom版本
                DownLoadBraceleteRomTask task = new DownLoadBraceleteRomTask(
                        mHandler);
                task.execute(response.getUrl(), response.getToken());
            }else if(msg.what != GETNEWROMFAIL){
                msg.what  = NONEEDEDUPDATE;
            }

        } else {
            String remind_text = null;
            // "-1000" gets a local "server unavailable" toast. Other errors toast the server
            // message only if one was given.
            if (response.getError().trim().equals("-1000")) {
                remind_text = getString(R.string.str_server_cannot_user);
                Toast.makeText(this, remind_text, Toast.LENGTH_LONG).show();
            } else {
                remind_text = response.getMessage();
                if (remind_text != null) {
                    Toast.makeText(this, remind_text, Toast.LENGTH_LONG).show();
                }

            }

            // Counts as a failure unless the first sub-error reports NO_FIRMWARE, which is shown
            // as "already latest". A null list skips that check.
            boolean needUpdateOnServer = true;

            if (response.getSubErrors() != null) {
                SubError subError = response.getSubErrors().get(0);
                if (subError != null
                        && subError.getCode().equals(
                        "isv.bracelet-firmwareupgrade-service-error:NO_FIRMWARE")) {
                    needUpdateOnServer = false;
                }
            }
            if (needUpdateOnServer) {
                msg.what = GETNEWROMFAIL;
            } else {
                msg.what = NONEEDEDUPDATE;
            }

        }
        mHandler.sendMessage(msg);
    }

    boolean updateOver;
    String filePath;
    BleUpdateFirmWareTask bleUpdateFirmWareTask;
    /**
     * Receives START, PROGRESS, SUCCESS and FAILED from the BLE firmware task through
     * updateCallBack.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BleCallBack.START:// 开始升级
                    mSinkingView.setRemindText(mContext
                            .getString(R.string.start_update));
                    break;

                case BleCallBack.PROGRESS:// 获得到更新回来显示进度，
                    int progress = (Integer) msg.obj;

                     percent = progress * 0.01f;
                    mSinkingView.setPercent(percent);
                    break;
                case BleCallBack.SUCCESS:// 升级完成，设备重启
                    mSinkingView.setRemindText(mContext
                            .getString(R.string.device_is_rebooting));
                    // Clearing the task lets an image tap start a new check.
                    bleUpdateFirmWareTask = null;
                    // The device reboots after flashing, so the BLE service is unbound now and
                    // rebound 5 s later with the water-cup GATT attributes. The reconnect then
                    // leads to DEVICE_SERVERDISCOVER and the parameter sync.
                    VLBleServiceManager.getInstance().unBindService(
                            getApplication());
                    HealthyAccountHolder.setJustUpdate(mContext, true);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VLBleServiceManager.getInstance().bindService(
                                    getApplication(),
                                    new WaterCupGattAttributes());
                        }
                    }, 5000);
                    break;

                case BleCallBack.FAILED:// 获得更新出错
                    mSinkingView.setRemindText(mContext
                            .getString(R.string.update_fail));
                    bleUpdateFirmWareTask = null;
                    break;
                default:
                    break;
            }
        }

        ;
    };
    BleCallBack updateCallBack = new BleCallBack(updateHandler);

    /**
     * Handles the result of parameter syncing after reconnect.
     */
    Handler syncparamsHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case BleCallBack.SUCCESS:// 参数同步成功
                    mSinkingView.setRemindText(mContext.getString(R.string.update_success));
                    // Reads Keeper again, so the label shows whatever ROM version is now stored.
                    rom_version_view.setText(String.format(getString(R.string.rom_version), Keeper.getDeviceRomVersion(mContext)));
                    WaterCupApplication.waterCupApplication.setDrinkPlan();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                    break;
                // On failure, a new sync task is started after 1 s. This repeats with no limit
                // until one succeeds.
                case BleCallBack.FAILED:
                    //发送同步参数
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleSyncWaterCupParams waterCupParams = new BleSyncWaterCupParams(
                                    mContext, syncParamsCallBack);
                            waterCupParams.work();
                        }
                    }, 1000);
                    break;

            }
        }

        ;
    };
    BleCallBack syncParamsCallBack = new BleCallBack(syncparamsHandler);



    IntentFilter intentFilter = new IntentFilter();
    /**
     * Passes only the services-discovered event to mHandler; the connected and disconnected
     * actions are ignored.
     */
    BroadcastReceiver deviceInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED)) {
                mHandler.sendEmptyMessage(DEVICE_SERVERDISCOVER);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before initView, because initView reads Keeper and starts
        // getUpdateFireware with it.
        mContext = this;
        setContentView(R.layout.activity_firmware_update);
        initView();
        initReciver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(deviceInfoReceiver);
        EventBus.getDefault().unregister(this, CheckFirmUpgradeResponse.class);
        // Runs after the receiver and EventBus registration are removed, so no late callback lands
        // here through them.
        mSinkingView.clear();
    }

    @Override
    protected void initView() {
        super.initView();
        titleBar.setTitle(getString(R.string.firmware_update));
        mSinkingView = (SinkingView) findViewById(R.id.sinking);
        mImage = (ImageView) findViewById(R.id.image);
        rom_version_view = (TextView)findViewById(R.id.rom_Version);
        rom_version_view.setText(String.format(getString(R.string.rom_version), Keeper.getDeviceRomVersion(mContext)));
        mImage.setOnClickListener(this);
        mSinkingView.setRemindText("");
        getUpdateFireware();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // A tap on the image retries the version check, but only when no flash is in progress.
            case R.id.image:
                if(bleUpdateFirmWareTask == null)
                    getUpdateFireware();
                break;
        }
    }

}
