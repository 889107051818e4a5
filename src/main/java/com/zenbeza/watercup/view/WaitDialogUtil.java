/*
 * Wraps one CustomWaitProgressDialog built in the constructor, forwarding show, dismiss and
 * message calls to it.
 */
package com.zenbeza.watercup.view;

import android.content.Context;

public class WaitDialogUtil {

	private CustomWaitProgressDialog mProgressDialog;
	
	public WaitDialogUtil(Context mContext){
		if(mProgressDialog == null){
			mProgressDialog = new CustomWaitProgressDialog(mContext).createDialog();
		}
	}
	
	public boolean getProgressDialogIsShowing(){
		return mProgressDialog == null ? false : mProgressDialog.isShowing();
	}
	
	public void dismissDialog(){
		// Dismisses only while showing, so calling it on a hidden dialog does nothing.
		if(getProgressDialogIsShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	public void showDialog(){
		mProgressDialog.showDialog();
	}
	
	public void setMessage(String message){
		mProgressDialog.setMessage(message);
	}
}
