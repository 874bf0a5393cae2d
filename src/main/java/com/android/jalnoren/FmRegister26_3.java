/*
 * Last registration step, where the user sets a nickname and optionally an avatar, and the
 * presenter calls navToMain to open MainActivity. The avatar is chosen through a chain of activity
 * results. selectAuthor offers gallery or camera, and either result goes to the system crop
 * screen. The crop result's bitmap goes to the presenter's setAuthor. setAuthorSucceed then shows
 * a toast and loads the returned image reference into the avatar view.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnoren.base.FmBasePresent;
import com.jalnoren.txchat.util.FileUtil;
import com.zenbeno.contract.RegisterContract;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.util.T;

import java.io.File;

public class FmRegister26_3 extends FmBasePresent<RegisterContract.Step3Present, RegisterContract.Step3View>
		implements RegisterContract.Step3View {
	private EditText edtNick;
	private ImageView ivAuthor;
	private View btnNext, vCustomServer;

	@Override
	protected int getLayoutId() {
		return R.layout.fm_register26_3;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		edtNick = F(R.id.edtNick);
		ivAuthor = F(R.id.ivAuthor);
		btnNext = F(R.id.btnNext);
		vCustomServer = F(R.id.ivCustomServer);

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed nickname goes to the presenter, which decides whether to continue
				// with navToMain.
				mPresent.setNickName(edtNick.getText().toString().trim());

			}
		});

		ivAuthor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectAuthor();

			}
		});
		vCustomServer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CallDialog.class);
				startActivity(intent);

			}
		});
	}

	@Override
	protected RegisterContract.Step3Present createPresent() {
		return new RegisterContract.Step3Present();
	}

	@Override
	protected RegisterContract.Step3View getPresentView() {
		return this;
	}

	@Override
	public void navToMain() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		startActivity(intent);
		getActivity().finish();

	}

	@Override
	public void setAuthorSucceed(String author) {
		T.showShort(getActivity(), "上传头像成功");
		ImageLoad.getInstance().load(author, ivAuthor,
				R.drawable.login_top_photo, R.drawable.login_top_photo);

	}

	/**
	 * Request codes for the three avatar steps; onActivityResult only needs them to differ from
	 * each other.
	 */
	public static final int REQUEST_PICK_PHOTO = 1;
	public static final int REQUEST_TAKE_PHOTO = 2;
	public static final int REQUEST_ZOOM_PHOTO = 3;
	/**
	 * Cache file name shared by TakePhoto, which has the camera write there, and onActivityResult,
	 * which reads the same path back for cropping.
	 */
	public static final String PHOTO_NAME = "ala_my_author";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results from any of the three steps are ignored, leaving the current avatar as
		// it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_PHOTO:
				// A gallery pick returns the image URI in data; a null intent is ignored.
				if (data != null)
					startPhotoZoom(data.getData());
				break;
			case REQUEST_TAKE_PHOTO:
				// The camera wrote to the EXTRA_OUTPUT file, so the result intent is not read
				// here.
				File temp = new File(FileUtil.getCacheFilePath(PHOTO_NAME));
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case REQUEST_ZOOM_PHOTO:
				setPicToView(data);
				break;
			}
		}
	}

	/************************ 头像选择部分 *************************/
	private void selectAuthor() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Item 0 opens the gallery and item 1 opens the camera, matching the switch below.
		String[] res = { "从相册选择", "使用相机" };
		builder.setItems(res, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					PickPhoto();
					break;

				case 1:
					TakePhoto();
					break;
				default:
					break;
				}
			}

		});
		builder.create().show();
	}

	private void TakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(FileUtil.getCacheFilePath(PHOTO_NAME))));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	private void PickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// A 1:1 aspect with 150 by 150 output gives a square 150-pixel avatar. return-data asks
		// for the bitmap in the result extras rather than in a file.
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_ZOOM_PHOTO);
	}

	private void setPicToView(Intent picData) {

		// A crop result with no intent or no extras returns without calling the presenter.
		if (picData == null || picData.getExtras() == null)
			return;
		Bundle bundle = picData.getExtras();
		// The cropped bitmap is read from the "data" extra that return-data requested.
		Bitmap photo = bundle.getParcelable("data");
		mPresent.setAuthor(photo);

	}

}
