/*
 * Shows the signed-in user's profile, read from the serialized "userinfo.obg" object, and lets the
 * user change nickname, sex and avatar, sending each change to the server. Taps on birthday,
 * height or weight open BmiActivity on the matching page instead. Every save registers for
 * UpdateUserInfoResponse before scheduling a HealthyUpdateUserInfoSession, and the event handler
 * writes the object back to storage only when the server answers error "0". An avatar change runs
 * in stages: mHandler requests an upload token, the token event starts UploadIconTask, and the
 * returned file id is saved through the same update path. One waitDialogUtil field is shared by
 * every stage.
 */
package com.zenbeza.watercup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.GetUploadTokenResponse;
import com.zenbeza.healthy.business.http.pojo.UpdateUserInfoResponse;
import com.zenbeza.healthy.business.http.pojo.UploadFileResponse;
import com.zenbeza.healthy.business.http.pojo.UserInfo;
import com.zenbeza.healthy.business.http.session.HealthyGetUploadTokenSession;
import com.zenbeza.healthy.business.http.session.HealthyUpdateUserInfoSession;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.healthy.util.DebugUtil;
import com.zenbeza.healthy.util.FileUtil;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.healthy.util.ToastUtil;
import com.zenbeza.watercup.view.EditNickNameDialog;
import com.zenbeza.watercup.view.TakePhotoDialogProxy;
import com.zenbeza.watercup.view.WaitDialogUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserInfoActivity extends BaseActivity {

	private View nickname_layout;
	private View birthday_layout;
	private View height_layout;
	private View weight_layout;

	private TextView birthday_tv;
	private TextView height_tv;
	private TextView weight_tv;
	private TextView nickname_tv;

	private ImageView female_sex_img;
	private ImageView male_sex_img;
	
	private ImageView user_icon_img;

	/**
	 * Profile being edited. It is reloaded from storage on every onResume, so an edit the server
	 * did not accept is lost when the screen comes back from BmiActivity or the camera.
	 */
	private UserInfo userInfo;

	/**
	 * Built once, on the first nickname tap, so its starting text is the nickname at that moment.
	 */
	private EditNickNameDialog editNickNameDialog;

	/**
	 * Shared by all requests. Each stage replaces it, and whichever response handler ends the flow
	 * dismisses the current one.
	 */
	private WaitDialogUtil waitDialogUtil;
	
	/**
	 * Singleton configured by WaterCupApplication.initImageLoader when the application starts.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	private TakePhotoDialogProxy takePhotoDialogProxy;
	/**
	 * Handed to the photo dialog proxy. Any message it receives, whatever its what value, opens an
	 * upload wait dialog and requests an upload token. The token response is handled by
	 * onEvent(GetUploadTokenResponse).
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			waitDialogUtil = new WaitDialogUtil(mContext);
			waitDialogUtil.setMessage(getString(R.string.uploadling));
			waitDialogUtil.showDialog();
			// Unregistering first means a repeated upload re-registers instead of adding a second
			// registration for the same event type.
			EventBus.getDefault().unregister(mContext,GetUploadTokenResponse.class);
			EventBus.getDefault().register(mContext,GetUploadTokenResponse.class);
			HealthyGetUploadTokenSession session = new HealthyGetUploadTokenSession(HealthyAccountHolder.getSessionId(mContext),HealthyAccountHolder.getUserId(mContext));
			SimpleHttpSchedualer.ansycSchedual(mContext, session);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		initView();

		// The default icon stands in while loading, for an empty avatar and on failure, so the
		// view always shows an image. Loaded bitmaps are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_user_icon) 
		.showImageForEmptyUri(R.drawable.default_user_icon)
		.showImageOnFail(R.drawable.default_user_icon) 
		
		.cacheInMemory()
		.cacheOnDisc() 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes birthday, height and weight after BmiActivity has edited the
		// stored profile.
		initData();
	}

	@Override
	protected void initView() {
		super.initView();

		titleBar.setTitle(getString(R.string.persional_msg));
		titleBar.setRightText(getString(R.string.edit));
		titleBar.setRightVisisble(View.GONE);

		nickname_layout = findViewById(R.id.nickname_layout);
		birthday_layout = findViewById(R.id.birthday_layout);
		height_layout = findViewById(R.id.height_layout);
		weight_layout = findViewById(R.id.weight_layout);

		birthday_tv = (TextView) findViewById(R.id.birthday_tv);
		height_tv = (TextView) findViewById(R.id.height_tv);
		weight_tv = (TextView) findViewById(R.id.weight_tv);
		nickname_tv = (TextView) findViewById(R.id.nickname_tv);

		female_sex_img = (ImageView) findViewById(R.id.female_sex_img);
		male_sex_img = (ImageView) findViewById(R.id.male_sex_img);
		
		user_icon_img = (ImageView)findViewById(R.id.icon_img);

		// The birthday, height and weight layouts are found but get no listener, so only their
		// text views respond to taps.
		nickname_layout.setOnClickListener(this);
		birthday_tv.setOnClickListener(this);
		height_tv.setOnClickListener(this);
		weight_tv.setOnClickListener(this);
		nickname_tv.setOnClickListener(this);
		user_icon_img.setOnClickListener(this);
		female_sex_img.setOnClickListener(this);
		male_sex_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Stays null except in the three BmiActivity cases, so only those cases start an activity
		// below.
		Intent intent = null;
		super.onClick(view);
		switch (view.getId()) {
		
		case R.id.nickname_layout:
		case R.id.nickname_tv:
			if (editNickNameDialog == null) {
				editNickNameDialog = new EditNickNameDialog(mContext);
				editNickNameDialog.setNickName(userInfo.nickName);
				editNickNameDialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String nickName = editNickNameDialog.getNickName();
						// Only an exactly empty string is rejected. A name of spaces passes and is
						// saved.
						if (!nickName.equals("")) {
							userInfo.nickName = nickName;
							editNickNameDialog.dismiss();
							nickname_tv.setText(userInfo.nickName);
							saveUserInfo();
						} else {
						 ToastUtil.showShortToast(mContext, getString(R.string.please_enter_nickname));
						}
					}
				});
			}
			editNickNameDialog.show();
			break;
		// A new proxy is made on each tap. It replaces the one that onActivityResult and
		// uploadFile later read.
		case R.id.icon_img:
			takePhotoDialogProxy = new TakePhotoDialogProxy(
					this,user_icon_img);
			takePhotoDialogProxy.setExtendHandler(mHandler);
			takePhotoDialogProxy.show();
			break;
			// The two sex icons act as a radio pair. saveUserInfo reads the selection, so it must
			// be set before the call.
			case R.id.male_sex_img:
				male_sex_img.setSelected(true);
				female_sex_img.setSelected(false);
				saveUserInfo();
				break;
			case R.id.female_sex_img:
				male_sex_img.setSelected(false);
				female_sex_img.setSelected(true);
				saveUserInfo();
				break;
			case R.id.birthday_tv:
				intent = new Intent(this , BmiActivity.class);
				intent.putExtra("isEdit", true);
				intent.putExtra("show_view_index", BmiActivity.BIRTHDAY_VIEW_INDEX);
				
				break;
			case R.id.height_tv:
				intent = new Intent(this , BmiActivity.class);
				intent.putExtra("isEdit", true);
				intent.putExtra("show_view_index", BmiActivity.HEIGHT_VIEW_INDEX);
				break;
			case R.id.weight_tv:
				intent = new Intent(this , BmiActivity.class);
				intent.putExtra("isEdit", true);
				intent.putExtra("show_view_index", BmiActivity.WEIGHT_VIEW_INDEX);
				
				break;
		default:
			break;
		}
		
		if(intent!=null){
			startActivity(intent);
		}
	}

	// 保存用户信息到服务器，性别取自当前选中的图标
	private void saveUserInfo() {

		// Male selected gives 1, otherwise 0, the same coding initData reads back.
		if (male_sex_img.isSelected())
			userInfo.sex = 1;
		else
			userInfo.sex = 0;
		waitDialogUtil = new WaitDialogUtil(mContext);
		waitDialogUtil.setMessage(getString(R.string.saveing));
		waitDialogUtil.showDialog();
		
		HealthyUpdateUserInfoSession session = new HealthyUpdateUserInfoSession(mContext, userInfo);
		// Registered before the request is scheduled, so the response event has a subscriber when
		// it arrives.
		EventBus.getDefault().unregister(this,UpdateUserInfoResponse.class);
		EventBus.getDefault().register(this,UpdateUserInfoResponse.class);
		SimpleHttpSchedualer.ansycSchedual(this, session);

	}

	private void initData() {
		// Each number is appended to "" and filled into a format string, so a height of 170
		// becomes the text "170" inside the height format.
		userInfo = (UserInfo) StorageUtil.readSerialObject(mContext,
				"userinfo.obg");
		birthday_tv.setText(String.format(getString(R.string.birthday_format),
				userInfo.birthday + ""));
		height_tv.setText(String.format(getString(R.string.height_format),
				userInfo.height + ""));
		weight_tv.setText(String.format(getString(R.string.weight_format),
				userInfo.weight + ""));
		nickname_tv.setText(userInfo.nickName);
		
		imageLoader.displayImage(userInfo.getAvatar(), user_icon_img, options);
		
		// Only 1 selects male. Every other stored value shows female.
		if (userInfo.sex == 1) {
			male_sex_img.setSelected(true);
			female_sex_img.setSelected(false);
		} else {
			male_sex_img.setSelected(false);
			female_sex_img.setSelected(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the proxy made by the last avatar tap.
		takePhotoDialogProxy.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Unregisters at once, so each token request is handled only once. On code "0" the wait dialog
	 * stays open while the upload runs. Every other code closes it and shows the login-failure
	 * text, the server-unavailable text, or the server's own message.
	 */
	public void onEvent(GetUploadTokenResponse response) {
		DebugUtil.println("GetUploadTokenResponse:"+response.toString());
		EventBus.getDefault().unregister(this,GetUploadTokenResponse.class);
		String code = response.getError().trim();
		if (!code.equals("0")) {
			waitDialogUtil.dismissDialog();
		}
		if (code.equals("0")) {
			uploadFile(response.getToken());
		} else if (code.equals("-1000")) {
			String message = getString(R.string.tip_login_request_failed);
			Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
		} else if(code.equals("10")){
			String message = getString(R.string.str_server_cannot_user);
			Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
		}
		else {
			 Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Ends both the plain save and the avatar flow. On "0" the profile is stored, and the avatar
	 * is redrawn so a new file id shows.
	 */
	public void onEvent(UpdateUserInfoResponse reponse) {
		EventBus.getDefault().unregister(this,UpdateUserInfoResponse.class);
		waitDialogUtil.dismissDialog();
		if (reponse.getError().trim().equals("0")) {
			StorageUtil.writeSerialObject(mContext, userInfo, "userinfo.obg");
			ToastUtil.showShortToast(mContext, getString(R.string.save_success));
			imageLoader.displayImage(userInfo.getAvatar(), user_icon_img, options);
		} else if (reponse.getError().trim().equals("-1000")) {
			String remind_text = getString(R.string.tip_login_request_failed);
			Toast.makeText(this, remind_text, Toast.LENGTH_LONG).show();
		} else {
			String remind_text = reponse .getMessage();
			if (remind_text != null) {
				Toast.makeText(this, remind_text, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Parameters are passed as path, file name, token, and doInBackground reads them back by these
	 * positions.
	 */
	private void uploadFile(String token) {
		new UploadIconTask().execute(takePhotoDialogProxy.getPhotoIconPath(),takePhotoDialogProxy.getPhotoFileName(),token);
	}
	
	/**
	 * Posts the photo bytes off the main thread and turns the server reply into a profile update.
	 */
	private class UploadIconTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... paramsarray) {
			String result = "";
			HttpURLConnection conn = null;
			  try{  
				  Thread.sleep(500);
				  String filepath = (String)paramsarray[0];
				  String filename = (String)paramsarray[1];
				  String token = (String)paramsarray[2];
				  System.out.println("filepath:"+filepath+"  "+filename);
				  // The real file name and the token travel in the query string. The body carries
				  // only the bytes.
				  conn = (HttpURLConnection)(new URL("https://upload.example/upload/file.do?method=file.upload&filename="+filename+"&token="+token)).openConnection();
				  conn.setRequestMethod("POST");
				  conn.setDoOutput(true);
				  byte[] f = FileUtil.getFileByte(filepath);
				  System.out.println("字节数组的大小:"+f.length);
				  // The body is a multipart header, the raw file, then a closing line. The closing
				  // line is the boundary plus 8 bytes of dashes and line breaks. So for a
				  // 1000-byte photo, Content-Length is header bytes + 1000 + boundary length + 8.
				  String BOUNDARY = "---------------------------7d4a6d158c9";  // 数据分隔线
				  StringBuffer sb = new StringBuffer();
			      sb = sb.append("--");
			      sb = sb.append(BOUNDARY);
			      sb = sb.append("\r\n");
			      // The part name and filename here are fixed for every upload.
			      sb = sb.append("Content-Disposition: form-data; name=\"s\"; filename=\"test.doc\"\r\n");
			      sb = sb.append("Content-Type: application/octet-stream\r\n\r\n");
				  byte[] data = sb.toString().getBytes();
				  byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
				  conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
				  conn.setRequestProperty("Content-Length", String.valueOf((data.length + f.length + end_data.length)));
				  
				  // API level, a comma, then the app's version name.
				  String userAgent = Build.VERSION.SDK_INT+","+SimpleHttpSchedualer.getVersionName(mContext);
				  conn.setRequestProperty("User-Agent", userAgent);
				  
				  OutputStream out = conn.getOutputStream();
				  out.write(data);
				  out.write(f);
				  out.write(end_data);
				  out.flush(); 
				  
				  // Lines are joined with no separator, so a reply spread over several lines
				  // becomes one JSON string.
				  BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				  String line;
				  result = "";
				  while ((line = in.readLine()) != null)

					  result += line;
				     System.out.println("result:"+result);
				  in.close();
				  out.close();
				  return result;
			  }catch(Exception e){
				  e.printStackTrace();
			  }finally{
				  // also closes the streams that an error left open
				  if(conn != null) conn.disconnect();
			  }
			  // Reached after an exception. It returns "" if the failure came before reading, or
			  // the text read so far.
			  return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			DebugUtil.println("uploadresult:"+result.toString());
			Gson gson = new Gson();
			UploadFileResponse response = null;
			try {
				// Gson returns null for "", so a failed connection falls through to the failure
				// toast.
				response = gson.fromJson(result.toString(),UploadFileResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Success needs error equal to "succeed", ignoring case. The wait dialog stays open
			// until the update response closes it.
			if(response != null && response.error != null && response.error.equalsIgnoreCase("succeed")){
				userInfo.setAvatar(response.fileId);
				HealthyUpdateUserInfoSession session = new HealthyUpdateUserInfoSession(mContext, userInfo);
				EventBus.getDefault().unregister(mContext,UpdateUserInfoResponse.class);
				EventBus.getDefault().register(mContext,UpdateUserInfoResponse.class);
				SimpleHttpSchedualer.ansycSchedual(mContext, session);
			}else{
				ToastUtil.showShortToast(mContext, mContext.getString(R.string.upload_icon_fail));
				waitDialogUtil.dismissDialog();
			}
		}
		
	}
	
}
