/*
 * Shares an invite link with the user's phone number and Base64-encoded user id to WeChat chat,
 * WeChat Moments, QQ, Qzone or Weibo, or opens a QR screen. Every share button goes through
 * onClick, which either shows the register dialog or reads the mobile number and encoded id into
 * fields, then calls queryShareDesc. That method fetches the title, description and logo URL on a
 * worker thread, fills the shared text fields from the response or from string resources on the UI
 * thread, and then calls share. share builds the request for the tapped button. When a logo URL is
 * present, the image is downloaded on another worker thread and the request is sent after scaling
 * it to a thumbnail.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.db.OwnerDao;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.AlaUtil;
import com.android.jalnoren.utils.BaseUiListener;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Edge length in pixels for downloaded thumbnails; images are scaled to 150x150 whatever their
	 * aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_share_2_5;
	}
	/**
	 * Replaced wholesale by each server response; an empty map is treated as a failed query.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	private ImageView btn_wechat, btn_pqy, btn_qq, btn_qzone, btn_weibo, btn_qr;
	private Appbar appbar;

	/**
	 * Both values are set on each click and read later by share, possibly from worker threads, to
	 * build the link parameters.
	 */
	private String phoneNum;
	private String recomendId;

	private OwnerDao ownerDao;

	protected void initViews(View rootView) {
		super.initViews(rootView);
		ownerDao = OwnerDao.getInstance();

		btn_wechat = (ImageView) findViewById(R.id.share_btn_wechat);
		btn_pqy = (ImageView) findViewById(R.id.share_btn_pyq);
		btn_qq = (ImageView) findViewById(R.id.share_btn_qq);
		btn_qzone = (ImageView) findViewById(R.id.share_btn_qzone);
		btn_weibo = (ImageView) findViewById(R.id.share_btn_weibo);
		btn_qr = (ImageView) findViewById(R.id.share_btn_qr);

		appbar = F(R.id.appbar);

		btn_wechat.setOnClickListener(this);
		btn_pqy.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_qzone.setOnClickListener(this);
		btn_weibo.setOnClickListener(this);
		btn_qr.setOnClickListener(this);

		appbar.setClickLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 此处逻辑是：
	 * 1、检查用户状态。
	 * - 状态为"4"时，弹出注册对话框
	 * - 否则进入2。
	 * 2、读取本地缓存的手机号，并对用户ID做Base64编码作为推荐人信息
	 * - 如果推荐人信息为空，提示用户重新登录
	 * 3、查询分享文案后进行分享
	 */
	@Override
	public void onClick(final View v) {

		String userStatus = AlaApplication.getInstance().getUserStatus();

		if ("4".equals(userStatus)) {

			popupRegisterDialog();

		} else {

			// Example: a user id of "123" becomes bytes 0x31 0x32 0x33 and encodes to "MTIz".
			phoneNum = ownerDao.getMobile();
			// The ID is Base64 encoded without line breaks before it is put into share links.
			recomendId = Base64.encodeToString(AlaApplication.getInstance().getUserId_2().getBytes(),
					Base64.NO_WRAP);
			// After showRelogin, execution still falls through to queryShareDesc below.
			if (recomendId == null || "".equals(recomendId)) {
				
				showRelogin();
			}

			queryShareDesc(v);
		}

	}

	/**
	 * 生成分享请求的 transaction 标识：类型前缀加当前时间戳
	 */
	private String buildTransaction(final String type) {
		// Example: type "webpage" at a clock value of 12345 gives "webpage12345"; a null type
		// gives just "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System
				.currentTimeMillis();
	}

	private String str_desc;
	private String url_img;
	private String str_title;

	private OnionProgressDialog pd;
	private String resultCode;
	private String resultMessage;

	/**
	 * 查询分享链接的标题、描述和图片，失败时使用默认值，然后进行分享
	 */
	private void queryShareDesc(final View v) {
		showProgress("数据记载中", false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call runs off the UI thread; its result is handled in runOnUiThread
				// because the progress dialog and the share SDK calls need the UI thread.
				map = ServerProxy.queryShareDesc();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						hideProgress();

						// Three outcomes: an empty map or a code other than "0" falls back to
						// initDefaultValue, and code "0" reads title, desc and logo from data. If
						// a key is missing, the JSONException is only logged and the fields not
						// yet set keep their earlier values, which are null on the first click.
						if (!map.isEmpty()) {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								JSONObject mData = (JSONObject) map.get("data");
								try {
									str_title = mData.getString("title");
									str_desc = mData.getString("desc");
									url_img = mData.getString("logo");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								initDefaultValue(v);
							}

						} else {
							initDefaultValue(v);
						}

						// Reached in every outcome, so a share is always attempted after the query
						// returns.
						share(v);
					}
				});

			}
		}).start();

	}

	/**
	 * Defaults: the description comes from a string resource and url_img is empty, which makes
	 * share use the bundled icon or the local image path. WeChat chat and QQ get share_title, and
	 * every other button gets share_title_public.
	 */
	private void initDefaultValue(View v) {
		str_desc = getString(R.string.share_desc);
		url_img = "";

		switch (v.getId()) {
		case R.id.share_btn_wechat:
			str_title = getString(R.string.share_title);
			break;
		case R.id.share_btn_qq:
			str_title = getString(R.string.share_title);
			break;
		default:
			str_title = getString(R.string.share_title_public);
			break;
		}

	}

	/**
	 * 根据点击的按钮分享到对应平台
	 */
	private void share(View v) {
		switch (v.getId()) {
		case R.id.share_btn_wechat:
			WXWebpageObject webpage = new WXWebpageObject();
			// Links for WeChat chat and QQ use qr_url with the parameter spelled recommendId,
			// while the share_pub_url links for Moments, Qzone and Weibo use recomendId.
			webpage.webpageUrl = AlaApplication.qr_url + "phoneNo=" + phoneNum + "&recommendId="
					+ recomendId;
			System.out.println("webpageUrl is: " + webpage.webpageUrl);
			final WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = str_desc;
			msg.title = str_title;
			// An empty logo URL means the bundled launcher icon becomes the thumbnail and the
			// request goes out at once; otherwise the logo is downloaded on a worker thread first.
			if ("".equals(url_img)) {
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				msg.thumbData = AlaUtil.bmpToByteArray(thumb, true);
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneSession sends to a WeChat chat, while the Moments branch uses
				// WXSceneTimeline.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				AlaApplication.api.sendReq(req);
			} else {
				System.out.println("url_img : " + url_img);
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							final Bitmap bmp = BitmapFactory.decodeStream(new URL(url_img)
									.openStream());
							// When the stream does not decode to an image, the method returns and
							// no WeChat request is sent.
							if (bmp == null) {
								return;
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// The scaled copy is taken before the original is recycled,
									// because a recycled bitmap can no longer be read.
									Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
											THUMB_SIZE, true);
									bmp.recycle();
									msg.thumbData = AlaUtil.bmpToByteArray(thumb, true);
									final SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = buildTransaction("webpage");
									req.message = msg;
									req.scene = SendMessageToWX.Req.WXSceneSession;
									AlaApplication.api.sendReq(req);
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			}

			break;
		case R.id.share_btn_pyq:
			WXWebpageObject webpage1 = new WXWebpageObject();
			webpage1.webpageUrl = AlaApplication.share_pub_url + "phoneNo=" + phoneNum
					+ "&recomendId=" + recomendId;
			System.out.println("webpageUrl is: " + webpage1.webpageUrl);
			final WXMediaMessage msg1 = new WXMediaMessage(webpage1);
			msg1.description = str_desc;
			if ("".equals(url_img)) {
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				msg1.thumbData = AlaUtil.bmpToByteArray(thumb, true);
				msg1.title = str_title;
				SendMessageToWX.Req req1 = new SendMessageToWX.Req();
				req1.transaction = buildTransaction("webpage1");
				req1.message = msg1;
				req1.scene = SendMessageToWX.Req.WXSceneTimeline;
				AlaApplication.api.sendReq(req1);

			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {

							final Bitmap bmp = BitmapFactory.decodeStream(new URL(url_img)
									.openStream());
							if (bmp == null) {
								return;
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									System.out.println("url_img : " + url_img);

									Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
											THUMB_SIZE, true);
									bmp.recycle();
									msg1.thumbData = AlaUtil.bmpToByteArray(thumb, true);
									msg1.title = str_title;
									final SendMessageToWX.Req req1 = new SendMessageToWX.Req();
									req1.transaction = buildTransaction("webpage1");
									req1.message = msg1;
									req1.scene = SendMessageToWX.Req.WXSceneTimeline;
									AlaApplication.api.sendReq(req1);

								}

							});

						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				}).start();
			}

			break;
		case R.id.share_btn_qq:
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", str_title);// 标题
			params.putString("summary", str_desc);// 摘要
			params.putString("targetUrl", AlaApplication.qr_url + "phoneNo="
					+ phoneNum + "&recommendId=" + recomendId);// 内容地址
			// QQ takes either the remote logo URL or a fixed path on external storage; this file
			// does not write that local file.
			if ("".equals(url_img)) {
				params.putString("imageUrl", Environment
						.getExternalStorageDirectory()
						+ "/JalnoRen/onion_icon.jpg");
			} else {
				params.putString("imageUrl", url_img);
			}
			params.putString("appName", "洋葱先生");
			AlaApplication.mTencent.shareToQQ(ShareActivity.this, params, new BaseUiListener());
			break;
		case R.id.share_btn_qzone:
			// Qzone expects a list of image locations; it always holds exactly one entry here.
			ArrayList<String> mList = new ArrayList<String>();
			if ("".equals(url_img)) {
				mList.add(Environment.getExternalStorageDirectory() + "/JalnoRen/onion_icon.jpg");
			} else {
				mList.add(url_img);
			}
			final Bundle paramsQzone = new Bundle();
			paramsQzone.putInt("req_type", 1);
			paramsQzone.putString("title", str_title);// 标题
			paramsQzone.putString("summary", str_desc);// 摘要
			paramsQzone.putString("targetUrl", AlaApplication.share_pub_url
					+ "phoneNo=" + phoneNum + "&recomendId=" + recomendId);// 内容地址
			paramsQzone.putStringArrayList("imageUrl", mList);
			AlaApplication.mTencent.shareToQzone(ShareActivity.this, paramsQzone,
					new BaseUiListener());
			break;
		case R.id.share_btn_weibo:
			final WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = str_title;
			mediaObject.description = str_desc;
			if ("".equals(url_img)) {
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				mediaObject.setThumbImage(thumb);
				mediaObject.actionUrl = AlaApplication.share_pub_url + "phoneNo="
						+ phoneNum + "&recomendId=" + recomendId;
				mediaObject.defaultText = "默认文案";
				WeiboMessage weiboMessage = new WeiboMessage();
				weiboMessage.mediaObject = mediaObject;
				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				// The Weibo transaction is just the current time in milliseconds, with no type
				// prefix.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.message = weiboMessage;
				AlaApplication.mWeiboShareAPI.sendRequest(ShareActivity.this, request);
			} else {
				// The Weibo thumbnail is set on the worker thread, and the link and request are
				// built on the UI thread. Any failure in the download or scaling is caught and
				// logged, and then nothing is sent.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							System.out.println("url_img : " + url_img);
							Bitmap bmp = BitmapFactory.decodeStream(new URL(url_img).openStream());

							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
									THUMB_SIZE, true);
							mediaObject.setThumbImage(thumbBmp);
							bmp.recycle();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									mediaObject.actionUrl = AlaApplication.share_pub_url + "phoneNo="
											+ phoneNum + "&recomendId=" + recomendId;
									mediaObject.defaultText = "默认文案";
									WeiboMessage weiboMessage = new WeiboMessage();
									weiboMessage.mediaObject = mediaObject;

									SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
									request.transaction = String.valueOf(System.currentTimeMillis());
									request.message = weiboMessage;
									AlaApplication.mWeiboShareAPI.sendRequest(ShareActivity.this,
											request);

								}
							});

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}).start();
			}

			break;
		case R.id.share_btn_qr:

			// The QR button ignores the fetched text, although it still waits for the share query
			// to finish before opening QrActivity.
			Intent intent = new Intent(this, QrActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}
	}

}
