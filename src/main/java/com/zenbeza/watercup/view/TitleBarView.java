/*
 * A reusable title bar that inflates the title_bar layout into itself and keeps three text views:
 * a left back button, a centre title and a right button. Every constructor funnels into initView,
 * which attaches the layout and looks up the views, so all the setters and getters rely on it
 * having run first; each of them forwards to one of those views. By default, clicking the left
 * view finishes the hosting Activity.
 */
package com.zenbeza.watercup.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbeza.watercup.R;

public class TitleBarView extends RelativeLayout{
	
	private TextView tvBack;
	private TextView tvRight;
	private TextView tvTitle;
	

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TitleBarView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {

		// Passing this as root with attachToRoot true puts the layout's children directly under
		// this RelativeLayout, which is what lets findViewById below locate them.
		LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
		tvBack = (TextView) findViewById(R.id.back);
		tvRight = (TextView) findViewById(R.id.right_tv);
		tvTitle = (TextView) findViewById(R.id.title);
		// getContext() is cast to Activity, so the view must be created with an Activity context
		// for the default back click to work.
		OnClickListener onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((Activity) getContext()).finish();
			}
		};
		// 点击返回时关闭当前界面
		tvBack.setOnClickListener(onClickListener);
		
	}

	public void setLeftTextColor(int colorid){
		tvBack.setTextColor(colorid);
	}
	
	public void setRightTextColor(int colorid){
		tvRight.setTextColor(colorid);
	}
	
	public void setRightTextGravity(int gravity){
		tvRight.setGravity(gravity);
	}
	
	public void setLeftTextBackground(int resid){
		tvBack.setBackgroundResource(resid);
	}

	/**
	 * 获取返回按钮文本
	 */
	public String getLeftTxt() {
		String txt = tvBack.getText().toString();
		if(txt.equals("")){
			txt = "";
		}
		return txt;
	}
	
	/**
	 * 设置返回按钮文本
	 */
	public void setLeftText(String text) {
		tvBack.setText(text);
	}
	
	/**
	 * 设置右按钮事件监听
	 */
	public void setRightButtonListener(OnClickListener l){
		tvRight.setOnClickListener(l);
	}
	
	/**
	 * 设置返回按钮事件监听
	 */
	public void setLefttButtonListener(OnClickListener l){
		tvBack.setOnClickListener(l);
	}
	
	/** 获取完成按钮文本*/
	public String getRightTxt() {
		String txt = tvRight.getText().toString();
		if(txt.equals("")){
			txt = "";
		}
		return txt;
	}

	/** 设置完成按钮文本*/
	public void setRightText(String text) {
		tvRight.setText(text);
	}
	/**
	 * 设置右按钮背景
	 */
	public void setRightBackground(int d){
		tvRight.setBackgroundResource(d);
	}
	
	/**
	 * 设置右侧按钮是否可见
	 */
	public void setRightVisisble(int visible){
		tvRight.setVisibility(visible);
	}
	
	/**
	 * Counts INVISIBLE as visible, since only GONE returns false.
	 */
	public boolean isRightVisisble(){
		return tvRight.getVisibility() != View.GONE;
	}
	
	/**
	 * 设置左侧按钮是否可见
	 */
	public void setLeftVisisble(int visible){
		tvBack.setVisibility(visible);
	}
	
	/**
	 * 设置右侧按钮是否可用
	 */
	public void setRightEnalbe(boolean isEnalble){
		tvRight.setEnabled(isEnalble);
	}
	
	/**
	 * 设置标题的文本
	 */
	public void setTitle(String text) {
		tvTitle.setText(text);
	}
	
	public void setTitleBackGround(int resid){
		tvTitle.setBackgroundResource(resid);
	}
	
	
}
