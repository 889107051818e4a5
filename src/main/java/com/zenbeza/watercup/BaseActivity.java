/*
 * Base activity that stores itself as mContext in onCreate and finds the title bar in initView.
 * Subclasses call initView after setContentView and override the empty onClick to handle clicks.
 */
package com.zenbeza.watercup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenbeza.watercup.view.TitleBarView;

public class BaseActivity extends Activity implements View.OnClickListener{
	protected Context mContext;
	protected TitleBarView titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=BaseActivity.this;
	}
	protected void initView(){
		titleBar=(TitleBarView)findViewById(R.id.title_bar);
	}
	@Override
	public void onClick(View v) {
	}
}
