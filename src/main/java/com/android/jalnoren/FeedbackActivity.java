/*
 * Collects a text message and optional picture attachments, then sends them to a presenter that
 * reports success or failure. Pictures come from the gallery or the camera via
 * startActivityForResult; onActivityResult turns each result into a Bitmap and appends it to
 * datas, the list backing the grid adapter. The camera writes to a cache file named by PHOTO_NAME,
 * and that same path is read back when the result arrives. On submit, every bitmap is compressed
 * and encoded as "png@" plus Base64, then the text and the list go to sendFeedbackIdea. A progress
 * dialog is shown before sending and hidden in both feedbackSuccess and feedbackFail.
 */
package com.android.jalnoren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.jalnoren.txchat.util.FileUtil;
import com.android.jalnoren.utils.CompressBitmapUtils;
import com.zenbeno.contract.FeedbackContract;
import com.zenbeno.util.L;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BasePresentActivity<FeedbackContract.Present, FeedbackContract.View> implements FeedbackContract.View, View.OnClickListener {
    private Appbar appbar;
    private Button submitBtn;
    private GridViewAddImgesAdpter gridViewAddImageAdpter;
    private GridView gv_feedback;
    private EditText et_feedback;
    private TextView tv_wordsNum;
    private File tempFile;
    /**
     * camera() passes this cache path as the capture output and onActivityResult reads the same
     * path back, so both must use this name.
     */
    public static final String PHOTO_NAME = "ala_feedbackImage";
    /**
     * Passed to the grid adapter when it is built; every append is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    private List<Bitmap> datas;
    private final String IMAGE_DIR = (Environment.getExternalStorageDirectory() + "/gridview/");
    private final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
     */
    private final int PHOTO_REQUEST_CAREMA = 1;// 相机
    private final int PHOTO_REQUEST_GALLERY = 2;// 相册
    private final int PHOTO_REQUEST_TAILOR = 3;// 传递截取后的图片

    @Override
    protected FeedbackContract.View getPresentView() {
        return this;
    }

    @Override
    protected FeedbackContract.Present createPresent() {
        return new FeedbackContract.Present(FeedbackActivity.class.getName());
    }

    @Override
    public void feedbackSuccess() {
        // Hides the progress dialog that onClick shows before sending; feedbackFail does the same,
        // so the dialog is closed on either outcome.
        hideProgress();
        showMiddleToast("反馈成功");
        finish();
    }

    @Override
    public void feedbackFail() {
        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = F(R.id.appbar);
        submitBtn = F(R.id.btn_feedback_submit);
        tv_wordsNum = F(R.id.tv_wordsNum);
        et_feedback = F(R.id.et_feedback);
        gv_feedback = F(R.id.gv_feedback);
        submitBtn.setOnClickListener(this);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // From 500 characters up, only the count is colored; e.g. 512 characters gives
                // "512/500" with the span over indexes 0 to 3. Below that, plain text such as
                // "42/500" is shown.
                if (s.length() >= 500) {
                    String textNum = "" + s.length();
                    String text = textNum + "/500";
                    SpannableString msp = new SpannableString(text);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.primary));
                    msp.setSpan(foregroundColorSpan, 0, textNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_wordsNum.setText(msp);
                } else {
                    String textNum = "" + s.length();
                    String text = textNum + "/500";
                    tv_wordsNum.setText(text);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // gridView 的item设置
        datas = new ArrayList<>();
        // datas must exist before the adapter is built, since the adapter receives it here.
        gridViewAddImageAdpter = new GridViewAddImgesAdpter(datas, this);
        gv_feedback.setAdapter(gridViewAddImageAdpter);
        // 添加图片
        gv_feedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyboard is hidden before the dialog opens.
                hideKeyboard();
                showdialog();
            }
        });
    }

    public void showdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Index 0 opens the gallery, index 1 the camera, and index 2 falls to default, which only
        // closes the dialog.
        String[] res = {"从相册选择", "使用相机", "取消"};
        builder.setItems(res, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        gallery();
                        break;

                    case 1:
                        camera();
                        break;

                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }


    @Override
    protected void initDatas() {
        super.initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback_submit:
                L.d("Shy", "feedback_submit");
                String text = et_feedback.getText().toString();
                ArrayList<String> array = new ArrayList<>();
                // Bitmaps are encoded in list order, synchronously on this thread, before the
                // progress dialog appears.
                for (int i = 0; i < datas.size(); i++) {
                    Bitmap bitmap = datas.get(i);
                    String bitmapStr = getBitmapString(bitmap);
                    array.add(bitmapStr);
                }
                showProgress("加载中", false);
                mPresent.sendFeedbackIdea(text, array);
                break;

            default:
                break;
        }
    }

    public String getBitmapString(Bitmap bitmap) {
        byte[] b = CompressBitmapUtils.getImageByte(bitmap);
        // Base64.DEFAULT breaks the output into lines; the "png@" prefix is prepended to the whole
        // encoded string.
        String paramStr = "png@" + Base64.encodeToString(b, Base64.DEFAULT);
        return paramStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first; only RESULT_OK results are then handled.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case PHOTO_REQUEST_GALLERY:
                    // A gallery result with null data adds nothing; an IOException while decoding
                    // is printed and the picture is skipped.
                    if (data != null) {
                        // 得到图片的全路径
                        Uri uri = data.getData();
                        try {
                            Bitmap photo = CompressBitmapUtils.getBitmapFormUri(this, uri);
                            addPhoto1(photo);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case PHOTO_REQUEST_CAREMA:
                    if (resultCode != RESULT_CANCELED) {
                        // The camera result is read from the cache file given as EXTRA_OUTPUT in
                        // camera(), not from the returned intent.
                        File tempFile = new File(FileUtil.getCacheFilePath(PHOTO_NAME));
                        try {
                            Bitmap photo = CompressBitmapUtils.getBitmapFormUri(this, Uri.fromFile(tempFile));
                            addPhoto1(photo);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case PHOTO_REQUEST_TAILOR:
                    // A crop result carries its bitmap inline in the "data" extra; addPhoto
                    // returns without adding when that extra is missing.
                    addPhoto(data);
                    break;


            }

        }

    }


    // 从相册中获取图片
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Limits the picker to images from external storage.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    // 从相机中直接获取图片
    public void camera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Writes the capture to the PHOTO_NAME cache file, which onActivityResult opens under
        // PHOTO_REQUEST_CAREMA.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getCacheFilePath(PHOTO_NAME))));
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_feedback.getWindowToken(), 0);
    }

    /**
     * Requests a square 150x150 crop with the bitmap returned inline ("return-data"), so the
     * result arrives under PHOTO_REQUEST_TAILOR and is read by addPhoto.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_TAILOR);
    }

    // 让GridView重新显示从相机或相册传来的图片
    public void addPhoto(Intent picData) {

        if (picData == null) {
            return;
        }
        if (picData.getExtras() == null) {
            return;
        }
        // The "data" extra may be missing even when extras exist; nothing is added then.
        Bitmap photo = picData.getExtras().getParcelable("data");
        if (photo == null) {
            return;
        }
        datas.add(photo);
        gridViewAddImageAdpter.notifyDataSetChanged();
    }

    public void addPhoto1(Bitmap picData) {
        // The bitmap is appended without a null check, unlike addPhoto.
        datas.add(picData);
        gridViewAddImageAdpter.notifyDataSetChanged();
    }


}
