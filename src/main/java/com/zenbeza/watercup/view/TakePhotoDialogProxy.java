/*
 * Shows a bottom dialog with camera, gallery and cancel buttons. The first two start an activity
 * for result on the host Activity, which must pass its onActivityResult arguments on to
 * handleActivityResult. That method gets the bitmap from the camera extra or by decoding the
 * chosen content, scales it to 200 × 200 and writes it as JPEG to the icon path. It then shows the
 * scaled bitmap in the ImageView and sends empty message 0 to the extend handler, if one is set.
 */
package com.zenbeza.watercup.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.watercup.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Offers to take a picture or choose one; the picture is saved as the user's icon file, shown in
 * the given ImageView, and the extend handler is told.
 */
public class TakePhotoDialogProxy implements View.OnClickListener {
	/**
	 * The host passes these codes back through handleActivityResult, so they must not clash with
	 * other request codes that the activity uses.
	 */
	public static final int REQUEST_TAKE_PHOTO = 3021;
	public static final int REQUEST_CHOOSE_PHOTO = 3022;
	private static final int ICON_SIZE = 200;

	private final Activity activity;
	private final ImageView imageView;
	private final Dialog dialog;
	private Handler extendHandler;

	public TakePhotoDialogProxy(Activity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
		dialog = new Dialog(activity, R.style.take_photo_dialog_style);
		dialog.setContentView(R.layout.take_photo_dialog_layout);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.main_menu_animstyle);
		dialog.findViewById(R.id.dialog_btn_take_photo).setOnClickListener(this);
		dialog.findViewById(R.id.dialog_btn_select_local_pic).setOnClickListener(this);
		dialog.findViewById(R.id.dialog_btn_portait_cancle).setOnClickListener(this);
	}

	public void setExtendHandler(Handler extendHandler) {
		this.extendHandler = extendHandler;
	}

	public void show() {
		dialog.show();
	}

	public String getPhotoFileName() {
		return "user_icon.jpg";
	}

	public String getPhotoIconPath() {
		// FileOutputStream cannot create missing directories, so the data directory must already
		// exist for the save to succeed.
		return StorageUtil.getMovnowDataDirPath() + File.separator + getPhotoFileName();
	}

	@Override
	public void onClick(View v) {
		// Every button closes the dialog first; cancel then falls through to the default case and
		// does nothing more.
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.dialog_btn_take_photo:
			// With no EXTRA_OUTPUT the camera returns its picture in the result's "data" extra.
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			activity.startActivityForResult(camera, REQUEST_TAKE_PHOTO);
			break;
		case R.id.dialog_btn_select_local_pic:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			activity.startActivityForResult(pick, REQUEST_CHOOSE_PHOTO);
			break;
		default:
			break;
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the old icon file and view unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Bitmap picture = null;
		try {
			if (requestCode == REQUEST_TAKE_PHOTO && data != null) {
				picture = (Bitmap) data.getParcelableExtra("data");
			} else if (requestCode == REQUEST_CHOOSE_PHOTO && data != null && data.getData() != null) {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				try {
					// The stream is closed in the finally even if decoding throws. Undecodable
					// data yields null, which the check below turns into an early return.
					picture = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			if (picture == null) {
				return;
			}
			// Both sides are forced to 200 pixels, so a non-square picture is stretched rather
			// than cropped.
			Bitmap icon = Bitmap.createScaledBitmap(picture, ICON_SIZE, ICON_SIZE, true);
			// Every save overwrites the same file name.
			FileOutputStream out = new FileOutputStream(getPhotoIconPath());
			try {
				icon.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			// The view and handler are only reached after the file is written, so a failure in the
			// save skips both.
			imageView.setImageBitmap(icon);
			if (extendHandler != null) {
				extendHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
