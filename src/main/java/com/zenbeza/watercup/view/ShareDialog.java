/*
 * A dialog with two buttons that share a screenshot to Sina Weibo or WeChat Moments through
 * ShareSDK. The constructor starts a background thread that writes the screenshot to a fixed file
 * path. A click waits for that thread, then passes the same path to the chosen platform. Both
 * platforms report through one listener, which posts to a Handler, so results are handled on the
 * thread that built the dialog. After a click the dialog sets the "first_share" flag in
 * "share_pref" to false and closes.
 */
package com.zenbeza.watercup.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.zenbeza.healthy.util.ScreenShot;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.watercup.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ShareDialog extends Dialog implements View.OnClickListener
{

    private Date date;
    private TextView share_to_sina_btn;
    private TextView share_to_wxfriend_btn;
    private Context mContext;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private final static String SHAREDPREFERENCES_NAME = "share_pref";
    private final String IMG_FILE_NAME = "water_icon.png";
    private Thread shotThread;
    /**
     * Static, so it is shared by every instance; a click sets it to SINA or WEIXIN just before the
     * matching share call starts.
     */
    public static int SHARETYPE;//1:新浪，2，微信
    public final static int WEIXIN = 2, SINA = 1, FACEBOOK = 3, TWITTER = 4;

    /**
     * Used for both platforms. An error posts the Throwable and a success posts the string "yes".
     * A cancel posts nothing, so the handler never hears of it.
     */
    PlatformActionListener sinalistener = new PlatformActionListener()
    {
        @Override
        public void onError(Platform arg0, int arg1, Throwable throwable)
        {
            Message msg = new Message();
            msg.obj = throwable;
            sharehand.sendMessage(msg);
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)
        {
            Message msg = new Message();
            msg.obj = "yes";
            sharehand.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform arg0, int arg1)
        {
        }
    };

    /**
     * Any object other than "yes" counts as a failure, but only a missing WeChat client shows a
     * toast; other errors pass silently.
     */
    Handler sharehand = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String isShare = msg.obj.toString();
            if (!"yes".equals(isShare))
            {
                if (msg.obj instanceof WechatClientNotExistException)
                {
                    Toast.makeText(mContext, mContext.getString(R.string.wechat_client_inavailable), Toast.LENGTH_LONG).show();
                }
            }
        };
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_dialog_layout);

        share_to_sina_btn = (TextView) findViewById(R.id.share_to_sina);
        share_to_wxfriend_btn = (TextView) findViewById(R.id.share_to_wxfriend);
        share_to_sina_btn.setOnClickListener(this);
        share_to_wxfriend_btn.setOnClickListener(this);
        // The preferences are opened here, and the editor is kept for onClick. The buttons are
        // wired up in this method too, so a click can only come after it has run.
        preferences = mContext.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public ShareDialog(Context context, Date date)
    {
        super(context, R.style.comment_dialog_style);
        mContext = context;
        this.date = date;

        // Capture the current screen into the image file that is shared later
        shotThread = new Thread()
        {
            @Override
            public void run()
            {
                // The context must be an Activity or this cast throws; the image is written here
                // and read by the share calls once this thread has ended.
                ScreenShot.shoot((Activity) mContext, getImageFilePath());
            }
        };
        shotThread.start();

    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // Blocks the calling thread until the screenshot thread has finished writing the
            // image, so the share reads a complete file. If interrupted, the stack trace is
            // printed and sharing goes ahead without waiting.
            shotThread.join();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        switch (view.getId())
        {
        case R.id.share_to_sina:
            //分享到新浪微博
            SHARETYPE = SINA;
            shareToXinLangWeiBo(mContext, sinalistener);
            break;

        case R.id.share_to_wxfriend:
            //分享到朋友圈
            SHARETYPE = WEIXIN;
            shareToWeiXinFriends(mContext, sinalistener);
            break;
        default:
            break;
        }

        // Runs after every click, including an id that matches neither case; apply saves the
        // change in the background.
        editor.putBoolean("first_share", false);
        editor.apply();
        // The dialog closes right after the share call. Results arrive later through the handler,
        // which uses mContext and no dialog views.
        this.dismiss();
    }

    private void shareToWeiXinFriends(Context context, PlatformActionListener sinalistener)
    {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.text = "";
        sp.shareType = Platform.SHARE_IMAGE;// 微信分享IMAGE,WEBPAGE具体的字段
        sp.setImagePath(getImageFilePath());

        Platform wechats = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
        wechats.setPlatformActionListener(sinalistener);
        wechats.share(sp);
    }

    private void shareToXinLangWeiBo(Context mContext, PlatformActionListener sinalistener)
    {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.shareType = Platform.SHARE_IMAGE;// 分享IMAGE,WEBPAGE具体的字段
        sp.setImagePath(getImageFilePath());

        sp.text = "";
        Platform weibo = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
        weibo.setPlatformActionListener(sinalistener);
        weibo.share(sp);
    }

    public String getImageFilePath()
    {
        // The same fixed path is used for writing the screenshot and for both share calls, so each
        // new dialog overwrites the previous image.
        return StorageUtil.getMovnowDataDirPath() + File.separator + IMG_FILE_NAME;
    }
}
