/*
 * Shows an about screen with the app's version name, read from the package manager, and a
 * check-update button. The button does no network check; it only shows a toast saying the version
 * is the latest.
 */
package com.zenbeza.watercup;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbeza.healthy.util.ToastUtil;

public class AboutAppActivity extends BaseActivity  {
	
	TextView app_Version;
	Button check_update_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abount_app);
		// initView must follow setContentView, because it looks up views inside the inflated
		// layout.
		initView();
	}
	@Override
	protected void initView() {
		super.initView();
		titleBar.setTitle(getString(R.string.about_app));
		app_Version=(TextView)findViewById(R.id.app_version);
		
		app_Version.setText(String.format(AboutAppActivity.this.getString(R.string.app_version), getVersionName())); 
		
		check_update_btn=(Button)findViewById(R.id.check_update);
		// BaseActivity implements View.OnClickListener, so the activity itself is the listener and
		// onClick below routes by view id.
		check_update_btn.setOnClickListener(AboutAppActivity.this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.check_update:
			ToastUtil.showShortToast(mContext, AboutAppActivity.this.getString(R.string.is_lastest_verison));
			break;
		}
	}
	private String getVersionName(){
	    PackageManager packageManager = getPackageManager();
	    // Stays empty when the package lookup fails, so the formatted version text then shows no
	    // version.
	    String version ="";
	    try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return version;
	 }
}
