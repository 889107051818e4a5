/*
 * Keeps a first-start flag in the private SharedPreferences file KEEPFILENAME. The setter commits
 * synchronously, and the getter returns true until a value has been written.
 */
package com.zenbeza.watercup;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * 用来存储特定数据到手机的一些字段
 *
 *
 */
public class KeepInfo {
    public final static String KEEPFILENAME = "keepfilename";
    public final static String EMPTY = "";
    //sessionid
    public final static String SESSIONID = "sessionid";
    public final static String ISFIRSTSTART = "isfirst";

    public static void setIsFistStart(Context mContext, boolean isfirst) {
        SharedPreferences mKeep = mContext.getSharedPreferences(KEEPFILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mKeepEdit = mKeep.edit();
        mKeepEdit.putBoolean(ISFIRSTSTART, isfirst);
        // commit writes synchronously, so the flag is stored before the method returns.
        mKeepEdit.commit();
    }

    public static boolean IsFistStart(Context mContext) {
        SharedPreferences mKeep = mContext.getSharedPreferences(KEEPFILENAME,
                Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first start.
        return mKeep.getBoolean(ISFIRSTSTART, true);
    }
}
