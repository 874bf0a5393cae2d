/*
 * Final registration step, which collects a nickname and an avatar. Tapping the avatar offers the
 * gallery or the camera. Either result is sent to a square crop activity, and the cropped bitmap
 * goes to the presenter's setAuthor; the presenter then reports through setAuthorSucceed. The Next
 * button hands the nickname to the presenter, which calls navToMain to leave registration. The
 * camera writes to a cache file named by PHOTO_NAME, which onActivityResult reads back, so both
 * must build the same path.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

/*
获取用户昵称和头像
 */
public class FmRegister3 extends FmBasePresent<RegisterContract.Step3Present, RegisterContract.Step3View>
        implements RegisterContract.Step3View {

    /**
     * Cache file name the camera writes to and the take-photo result reads from.
     */
    public static final String PHOTO_NAME = "ala_my_author";
    /**
     * Request codes that tell onActivityResult which of the three activities returned.
     */
    public static final int REQUEST_PICK_PHOTO = 1;
    public static final int REQUEST_TAKE_PHOTO = 2;
    public static final int REQUEST_ZOOM_PHOTO = 3;

    private View btnNext;
    private EditText edtNick;
    private ImageView ivAuthor;
    private View vCustomServer;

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
                // The nickname is only trimmed here; any checks are left to the presenter.
                mPresent.setNickName(edtNick.getText().toString().trim());
            }
        });
        ivAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAuthor();
            }
        });
        vCustomServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CallDialog.class);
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
        // The host activity is finished after Main starts, so Back does not return to
        // registration.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void setAuthorSucceed(String author) {
        T.showShort(getActivity(), "上传头像成功");
        ImageLoad.getInstance().load(author, ivAuthor, R.drawable.login_top_photo,
                R.drawable.login_top_photo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                // The gallery returns the chosen image's Uri in data.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case REQUEST_TAKE_PHOTO: {
                // The camera result does not use data; the photo is read from the file that
                // TakePhoto gave as EXTRA_OUTPUT.
                File tempFile = new File(FileUtil.getCacheFilePath(PHOTO_NAME));
                startPhotoZoom(Uri.fromFile(tempFile));
            }
            break;
            case REQUEST_ZOOM_PHOTO:
                setPicToView(data);
                break;
        }
    }

    /**
     * Item 0 opens the gallery and item 1 the camera, matching the order of res.
     */
    private void selectAuthor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String[] res = {"从相册选择", "使用相机"};
        builder.setItems(res, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        PickPhoto();
                        break;
                    case 1:
                        TakePhoto();
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void TakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getCacheFilePath(PHOTO_NAME))));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void PickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    private void startPhotoZoom(Uri uri) {
        // Asks the crop activity for a 1:1 area scaled to 150×150. return-data asks for the bitmap
        // in the "data" extra, which setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_ZOOM_PHOTO);
    }

    private void setPicToView(Intent picData) {
        // If there are no extras, nothing is uploaded and the avatar stays as it was.
        if (picData != null && picData.getExtras() != null) {
            Bitmap photo = picData.getExtras().getParcelable("data");
            mPresent.setAuthor(photo);
        }
    }
}
