/*
 * Settings screen: shows the firmware version stored in Keeper, opens other screens from row taps
 * and handles logout. onClick picks at most one target Intent per view id and starts it at the end
 * if one was set. Logout sends the logout request asynchronously, logs the local account out and
 * closes both this screen and the main screen; onEvent only unregisters from the reply.
 */
package com.zenbeza.watercup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.LogoutResponse;
import com.zenbeza.healthy.business.http.session.HealthyLogoutSession;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.healthy.util.ToastUtil;
import com.zenbeza.hw.bleservice.util.Keeper;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {

    private TextView firewareVesrion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleBar.setTitle(getString(R.string.setting));
        firewareVesrion = (TextView) findViewById(R.id.firmware_version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume, so the version is refreshed each time this screen returns to the
        // front.
        firewareVesrion.setText(Keeper.getDeviceRomVersion(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays null for ids with nothing to open, such as firmware_update with no device id.
        Intent intent = null;
        switch (v.getId()) {
        case R.id.personal_setting:
            intent = new Intent(mContext, UserInfoActivity.class);
            break;
        case R.id.mydevice:
            intent = new Intent(mContext, MyDeviceActivity.class);
            break;
        case R.id.remind_setting:
            intent = new Intent(mContext, RemindSetting.class);
            break;
        case R.id.firmware_update:// only possible with a bound device
            // An empty device id means no bound device; ScanDeviceActivity's onPause sets it to ""
            // when a bind does not succeed.
            if (Keeper.getDeviceId(mContext).equals("")) {
                ToastUtil.showLongToast(mContext, getString(R.string.bind_tip));
            } else {
                intent = new Intent(mContext, FirmWareUpdateActivity.class);
            }
            break;
        case R.id.guide_layout:
            intent = new Intent(mContext, GuideActivity.class);
            break;
        case R.id.about_app:
            intent = new Intent(mContext, AboutAppActivity.class);
            break;
        case R.id.logout:
            // Unregistering before registering keeps repeated taps from registering twice.
            EventBus.getDefault().unregister(this, LogoutResponse.class);
            EventBus.getDefault().register(this, LogoutResponse.class);
            // Built before HealthyAccountHolder.logOut is called, so the request carries the
            // current user and session ids.
            HealthyLogoutSession logoutSession = new HealthyLogoutSession(
                    HealthyAccountHolder.getUserId(mContext),
                    HealthyAccountHolder.getSessionId(mContext));
            SimpleHttpSchedualer.ansycSchedual(this, logoutSession);
            HealthyAccountHolder.logOut(mContext);
            intent = new Intent(mContext, LoginActivity.class);
            finish();
            // Closes the main screen through its static reference, so the login screen is left on
            // its own.
            MainActivity.mainActivity.finish();
            break;

        default:
            break;
        }
        // finish() does not leave this method, so LoginActivity is still started after logout.
        if (intent != null)
            startActivity(intent);
    }

    public void onEvent(LogoutResponse reponse) {
        EventBus.getDefault().unregister(this, LogoutResponse.class);
    }
}
