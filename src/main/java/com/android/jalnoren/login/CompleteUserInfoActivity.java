/*
 * Lets a new user finish a profile by setting an avatar and a nickname before reaching the main
 * screen. Tapping the head image opens a popup that offers the camera or the gallery. Either
 * choice goes to the system crop activity, and the returned bitmap is shown, compressed,
 * Base64-encoded and uploaded on a worker thread. The complete action checks the nickname and
 * sends it the same way. Each server reply comes back as a map on the UI thread, and the handler
 * then either shows the returned avatar URL or opens MainActivity.
 */
package com.android.jalnoren.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.SelectPicPopupWindow;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoActivity extends Activity {
	private ImageView imag_head;
	private SelectPicPopupWindow selectPicWindow;
	/**
	 * Fixed file name under the external storage root. TakePhoto tells the camera to write here,
	 * and onActivityResult reads the same path back for request 2, so both must use this name.
	 */
	private static String photo_name = "jalnoren_profile_head_photo.jpg";
	private String file_path;
	private OwnerDao ownerDao;
	private EditText et_nick;
	private String nick_name;
	private String url_avatar;
	private OnionProgressDialog pd;
	private String resultMessage;
	private String resultCode;
	/**
	 * Holds the latest server reply. Each worker thread assigns it, then posts a runnable that
	 * reads it on the UI thread.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * What 0 comes after a successful nickname: it flags the nickname as set, opens MainActivity
	 * and finishes this screen. What 2 comes after a successful avatar upload and loads url_avatar
	 * with Picasso, skipping a null or empty URL.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AlaApplication.getInstance().setSetNick("1");
				startActivity(new Intent(CompleteUserInfoActivity.this,MainActivity.class));
				CompleteUserInfoActivity.this.finish();
				break;
			case 2:
				if (url_avatar != null && !"".equals(url_avatar)) {
					Picasso.with(CompleteUserInfoActivity.this).load(url_avatar).into(imag_head);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_user_info);
		ownerDao = OwnerDao.getInstance();
		imag_head = (ImageView) findViewById(R.id.id_myprofile_head_img);
		et_nick = (EditText) findViewById(R.id.et_nick);
		file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		pd = OnionProgressDialog.createDialog(this);
		pd.setCanceledOnTouchOutside(false);
		// A new popup is built on every tap. Its listener dismisses it first, then starts the
		// camera or the gallery according to the button id.
		imag_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				selectPicWindow = new SelectPicPopupWindow(
						CompleteUserInfoActivity.this, mhandler, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								selectPicWindow.dismiss();
								switch (v.getId()) {
								case R.id.btn_take_photo:
									TakePhoto();
									break;
								case R.id.btn_pick_photo:
									PickPhoto();
								default:
									break;
								}
							}

						});
				selectPicWindow.showAtLocation((View) findViewById(R.id.layout_complete_user_info),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Request codes form a chain: 1 (gallery) or 2 (camera) lead to startPhotoZoom, which returns
	 * as 3 and reaches setPicToView. A cancelled result at any step ends the chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1: picked from gallery, 2: taken with camera, 3: cropped result
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case 2:
				// The camera result needs no data intent, because the image was written to the
				// file given as EXTRA_OUTPUT.
				File tempFile = new File(file_path + "/" + photo_name);
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			case 3:
				if (data != null) {
					setPicToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a 1:1 crop scaled to 150x150 and returned inline as the "data" bitmap extra because
	 * return-data is set, so no output file is read afterwards.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Returns without upload when the result has no extras or no bitmap.
	 */
	private void setPicToView(Intent picData) {
		Bundle extras = picData.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}
			Drawable drawable = new BitmapDrawable(photo);
			imag_head.setImageDrawable(drawable);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality value of 60.
			photo.compress(Bitmap.CompressFormat.PNG, 60, stream);
			byte[] b = stream.toByteArray();
			// The payload is the tag "png@" followed by Base64 with flags 0, the DEFAULT mode,
			// which inserts line breaks.
			String paramStr = "png@" + Base64.encodeToString(b, 0);
			System.out.println("photo -->" + paramStr);
			uploadAvatar(paramStr);
		}
	}

	private void TakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file_path, photo_name)));
		startActivityForResult(intent, 2);
	}

	private void PickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 1);
	}

	public void complete(View view) {
		// Trimming means whitespace-only input counts as empty: it gets a toast and refocus, and
		// the server is never called.
		nick_name = et_nick.getText().toString().trim();
		if (TextUtils.isEmpty(nick_name)) {
			Toast.makeText(CompleteUserInfoActivity.this, "昵称不能为空哦", Toast.LENGTH_SHORT)
					.show();
			et_nick.requestFocus();
		} else {
			setNickNameProgress(nick_name);

		}
	}

	/**
	 * Shows the progress dialog, calls ServerProxy.config off the UI thread, then handles the
	 * reply on the UI thread. An empty map is reported as a timeout. Code "0" stores the nickname
	 * locally and sends what 0; any other code shows the server's message.
	 */
	private void setNickNameProgress(final String mNickname) {
		pd.setMessage("设置昵称中");
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				map = ServerProxy.config("nickname", mNickname);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						if (map.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									"服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								Toast.makeText(getApplicationContext(), "设置昵称成功",
										Toast.LENGTH_SHORT).show();
								ownerDao.setNickName(mNickname);
								mhandler.sendMessage(mhandler.obtainMessage(0));
							} else {
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(),
										resultMessage, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Follows the nickname pattern. On code "0" the "data" entry is taken as the avatar URL, saved
	 * through ownerDao and shown by what 2.
	 */
	private void uploadAvatar(final String paramStr) {
		pd.setMessage("上传头像中");
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				map = ServerProxy.uploadAvatar(paramStr);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (map.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									"服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								Toast.makeText(getApplicationContext(), "上传头像成功！",
										Toast.LENGTH_SHORT).show();
								url_avatar = map.get("data").toString();
								ownerDao.setAvadarThumb(url_avatar);
								mhandler.sendMessage(mhandler.obtainMessage(2));
							} else {
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(),
										resultMessage, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
			}
		}).start();
	}
}
