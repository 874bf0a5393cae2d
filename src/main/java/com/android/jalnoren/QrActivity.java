package com.android.jalnoren;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.zenbeno.contract.QrContract;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.util.DensityUtil;

/**
 * The user's invitation QR code: once the account data arrives, shows the avatar and nickname and
 * a QR code of the same invitation link the WeChat share sends (qr_url with phoneNo and the Base64
 * user id as recommendId).
 */
public class QrActivity extends BasePresentActivity<QrContract.Present, QrContract.View> implements QrContract.View {

	/** Edge of the QR image, in dp. */
	private static final int QR_SIZE_DP = 220;

	private Appbar appbar;
	private ImageView ivAvatar;
	private TextView tvName;
	private ImageView ivQr;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qr;
	}

	@Override
	protected QrContract.Present createPresent() {
		return new QrContract.Present();
	}

	@Override
	protected QrContract.View getPresentView() {
		return this;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		appbar = F(R.id.appbar);
		ivAvatar = F(R.id.iv_avatar);
		tvName = F(R.id.tv_name);
		ivQr = F(R.id.iv_qr);
		appbar.setClickLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		mPresent.getUserInfoFromServer();
	}

	@Override
	public void showQrCode(OwnerDataBean data) {
		ImageLoad.getInstance().load(data.getThumbAvatar(), ivAvatar, R.drawable.default_avatar_man,
				R.drawable.default_avatar_man);
		tvName.setText(data.getNickname());
		// NO_WRAP keeps line breaks out of the encoded id, and so out of the link. getBytes() uses
		// the platform's default charset.
		String recommendId = Base64.encodeToString(AlaApplication.getInstance().getUserId_2().getBytes(),
				Base64.NO_WRAP);
		String url = AlaApplication.qr_url + "phoneNo=" + data.getMobile() + "&recommendId=" + recommendId;
		// If encoding fails, the QR view stays empty while the avatar and name still show.
		try {
			ivQr.setImageBitmap(createQrBitmap(url, DensityUtil.dp2px(this, QR_SIZE_DP)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/** A size x size black-on-white QR code of the text. */
	private static Bitmap createQrBitmap(String text, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// One int per pixel, row after row at y * size + x; at 220dp on a screen of density 3 that
		// is 660 x 660 = 435600 pixels.
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// BitMatrix.get takes the column first; a set bit is a dark module.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
