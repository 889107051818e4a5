/*
 * Fetches a firmware file on a background thread, given its URL and the server's MD5 as the two
 * parameters, and reports progress to the handler with FirmWareUpdateActivity codes. A local file
 * whose MD5 already matches is reported done at once. Otherwise the download is tried up to three
 * times, each attempt checked against the server MD5.
 */
package com.zenbeza.watercup.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zenbeza.healthy.util.DebugUtil;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.watercup.FirmWareUpdateActivity;

import java.io.File;
import java.io.IOException;

public class DownLoadBraceleteRomTask extends AsyncTask<String, Object, Object> {


	private Handler handler;

	public DownLoadBraceleteRomTask(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(String... parmas) {
		String url = parmas[0];
		String fileName = url.substring(url.lastIndexOf("/"), url.length());
		String filePath = StorageUtil.getMovnowDataDirPath() + File.separator
				+ fileName;
		File romFile = new File(filePath);
		// A Message can be queued only once, so each later report builds a new one.
		Message msg = new Message();
		// A file that already exists is reported with the completion code only when its MD5 equals
		// the server MD5; otherwise it is downloaded again.
		if (!romFile.exists() || !parmas[1].equals(StorageUtil.getFileMD5(filePath))) {
			// 显示加载框
			msg.what = FirmWareUpdateActivity.DOWNLOADING_ROM;
			handler.sendMessage(msg);
			String serverfileMD5 = parmas[1];
			String urlPath = parmas[0];
			// Three attempts: each IOException posts GETNEWROMFAIL and the next attempt follows;
			// after the third attempt without a match, one more GETNEWROMFAIL is sent below.
			int maxtrydowncount = 3;
			while (true) {
				if (maxtrydowncount <= 0) {
					break;
				} else {
					maxtrydowncount--;
					try {
						filePath = StorageUtil.downloadLastestRom(urlPath,
								fileName);
					} catch (IOException e) {
						e.printStackTrace();
						// 下载失败
						msg = new Message();
						msg.obj = filePath;
						msg.what = FirmWareUpdateActivity.GETNEWROMFAIL;
						handler.sendMessage(msg);
					}
					String downFileMD5 = StorageUtil.getFileMD5(filePath);
					if (serverfileMD5.equals(downFileMD5)) {
						DebugUtil.println("MD5 is equal");
						// 下载完成
						msg = new Message();
						msg.obj = filePath;
						msg.what = FirmWareUpdateActivity.GETNEWROMOVER;
						handler.sendMessage(msg);
						// Returns right after the success message, so the failure report after the
						// loop is not reached.
						return filePath;
					}
				}
			}
			if(maxtrydowncount<=0){
				msg = new Message();
				msg.obj = filePath;
				msg.what = FirmWareUpdateActivity.GETNEWROMFAIL;
				handler.sendMessage(msg);
			}
			
		} else {
			msg = new Message();
			msg.obj = filePath;
			msg.what = FirmWareUpdateActivity.GETNEWROMOVER;
			handler.sendMessage(msg);
		}
		return filePath;
	}

	
}
