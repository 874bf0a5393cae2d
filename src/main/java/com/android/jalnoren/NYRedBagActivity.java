/*
 * Shows a red-packet web page in a WebView and turns marked links on it into a share popup.
 * onCreate builds the page address from application settings, adding sessionId and appKey when
 * absent. After each page load a JavaScript bridge copies the page title and js_desc text into
 * shareTitle and shareContent. A clicked link carrying appUrl or wechatUrl is parsed into URL_APP
 * and URL_WECHAT, and the current page's fragment supplies a fallback title, description and
 * thumbnail. The popup then sends to a WeChat chat, the WeChat timeline or the in-app contact
 * share; these shared fields are overwritten, never reset, so earlier values persist until
 * replaced.
 */
package com.android.jalnoren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.utils.AlaUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NYRedBagActivity extends BaseActivity {
	private WebView webView;
	private ImageView iv_share;
	private TextView tv_title;
	private TextView tv_progress;
	/**
	 * Title and description sent with a share; filled by the JavaScript bridge after each page
	 * load and, if still empty at click time, by the fallbacks in the share click handler.
	 */
	String shareTitle = "", shareContent = "", imgUrl = "";
	/**
	 * Decoded js_title, js_desc and js_url values from the fragment of the page that held the
	 * share link; they serve as the second-choice title and description and as the thumbnail
	 * source.
	 */
	String url_title = "", url_content = "", url_imgUrl = "";
	private String mUrl = "", mTitle = "";
	private String testUrl = "http://app.redbag.example/app/wechatApp/content/views/rp_test.html";
	/**
	 * Thumbnail downloaded from url_imgUrl; while it is null the share uses the launcher icon
	 * instead.
	 */
	private Bitmap url_bitmap;
	private ShareMsgPopupWindow shareWindow;
	private String recomendId;
	private String phoneNum;
	private OwnerDao ownerDao;
	/**
	 * Markers that identify a share link in shouldOverrideUrlLoading; each includes '=', so a bare
	 * "appUrl" without it does not match.
	 */
	private String KEY_APP = "appUrl=";
	private String KEY_WECHAT = "wechatUrl=";
	private String sessionId;
	private String appKey;
	/**
	 * Decoded target addresses for the in-app share and the WeChat share; an empty string means
	 * that option is not offered in the popup.
	 */
	private String URL_APP = "";
	private String URL_WECHAT = "";
	private int type = -1; // 0:农业红包，1：猜成语红包
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ownerDao = OwnerDao.getInstance();
		sessionId = AlaApplication.getInstance().getSessionId();
		appKey = AlaApplication.getInstance().getAppKey();
		mTitle = AlaApplication.getInstance().getNYRedBagTitle();
		mUrl = AlaApplication.getInstance().getNYRedBagGoToUrl();
		if(!mUrl.contains("sessionId")){
			if (mUrl.contains("?")) {
				mUrl += "&sessionId=" + sessionId;
			} else {
				mUrl += "?sessionId=" + sessionId;
			}
		}
		if (!mUrl.contains("appKey")) {
			if (mUrl.contains("?")) {
				mUrl += "&appKey=" + appKey;
			} else {
				mUrl += "?appKey=" + appKey;
			}
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mTitle);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setVisibility(View.GONE);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_progress.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webview);
		// JavaScript is needed both by the page itself and by the scripts injected in
		// onPageFinished that feed local_obj.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLoadWithOverviewMode(true);
		// The bridge is exposed as window.local_obj, the name the injected scripts in
		// onPageFinished call.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		webView.loadUrl(mUrl);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(final WebView view,
					final int newProgress) {
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("url is : " + url);
				// A link without share addresses is an ordinary page: the WebView loads it.
				if (!url.contains(KEY_APP) && !url.contains(KEY_WECHAT)) {
					return false;
				}
				// The page holding the link, not the link itself, carries the js_title, js_desc
				// and js_url fragment values read by getShareInfo.
				String currentUrl = webView.getUrl();
				if (currentUrl != null && !"".equals(currentUrl)) {
					getShareInfo(currentUrl);
				}

				// 获取APP要分享的地址
				int index = url.indexOf("?");
				// With no '?' (or one at position 0) nothing is parsed, so URL_APP and URL_WECHAT
				// keep the values from an earlier link.
				if (index > 0) {
					String tailUrl = url.substring(index + 1);
					// Both branches parse the same way: each '&' pair is split on '=', a pair
					// without a value is skipped, and keyValue[1] ends at the next '=', so Base64
					// padding is cut off before decoding. A failed decode is printed and leaves
					// the field unchanged.
					if (tailUrl.contains(KEY_APP) && tailUrl.contains(KEY_WECHAT)) {
						String[] pairs = tailUrl
								.split("[&]");
						for (String pair : pairs) {
							String[] keyValue = pair.split("[=]");
							if (keyValue.length > 1) {
								if(keyValue[0].equals("appUrl")){
									// 要进行Base64解码
									try {
										URL_APP = new String(Base64.decode(
												keyValue[1], Base64.DEFAULT),
												"UTF-8");
										System.out.println("URL_APP :"+URL_APP);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if(keyValue[0].equals("wechatUrl")){
									// 要进行Base64解码
									try {
										URL_WECHAT = new String(Base64.decode(
												keyValue[1], Base64.DEFAULT),
												"UTF-8");
										System.out.println("URL_WECHAT :"+URL_WECHAT);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					} else if(tailUrl.contains(KEY_APP)||tailUrl.contains(KEY_WECHAT)){
						String[] pairs = tailUrl
								.split("[&]");
						for (String pair : pairs) {
							String[] keyValue = pair.split("[=]");
							if (keyValue.length > 1) {
								if(keyValue[0].equals("appUrl")){
									// 要进行Base64解码
									try {
										URL_APP = new String(Base64.decode(
												keyValue[1], Base64.DEFAULT),
												"UTF-8");
										System.out.println("URL_APP :"+URL_APP);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if(keyValue[0].equals("wechatUrl")){
									// 要进行Base64解码
									try {
										URL_WECHAT = new String(Base64.decode(
												keyValue[1], Base64.DEFAULT),
												"UTF-8");
										System.out.println("URL_WECHAT :"+URL_WECHAT);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					} 
				}
				// Popup choice: both addresses non-empty shows both options, one shows only that
				// one, neither shows no popup although the link is still consumed below.
				getType(URL_APP);
				if (!"".equals(URL_APP) && !"".equals(URL_WECHAT)) {
					popupShareWindow(true, true);
				} else if (!"".equals(URL_APP)) {
					popupShareWindow(true, false);
				} else if (!"".equals(URL_WECHAT)) {
					popupShareWindow(false, true);
				} 
				// Returning true stops the WebView from navigating to the share link, whether or
				// not a popup appeared.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Both scripts call back into InJavaScriptLocalObj; if the page has no title tag
				// or no element with id js_desc, that script fails and the matching field keeps
				// its earlier value.
				view.loadUrl("javascript:window.local_obj.getTitle("
						+ "document.getElementsByTagName('title')[0]" + ".innerHTML);");
				view.loadUrl("javascript:window.local_obj.getContent(document.getElementById('js_desc').innerHTML);");
				super.onPageFinished(view, url);
			}
		});
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads Base64 values after '#'. Example: "page#js_title=X&js_url=Y" decodes X into url_title
	 * and Y into url_imgUrl, then starts loadImage for the non-empty image address.
	 */
	private void getShareInfo(String urlStr) {
		int index = urlStr.indexOf("#"); // 获取JavaScript要分享的地址
		if (index > 0) {
			String[] pairs = urlStr.substring(index + 1)
					.split("[&]");
			for (String pair : pairs) {
				String[] keyValue = pair.split("[=]");
				if (keyValue.length > 1) {
					if (keyValue[0].equals("js_title")) {
						try {
							url_title = new String(Base64.decode(keyValue[1],
									Base64.DEFAULT), "UTF-8");
							System.out.println("url_title:"+url_title);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (keyValue[0].equals("js_desc")) {
						try {
							url_content = new String(Base64.decode(keyValue[1],
									Base64.DEFAULT), "UTF-8");
							System.out.println("url_content:"+url_content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (keyValue[0].equals("js_url")) {
						try {
							url_imgUrl = new String(Base64.decode(keyValue[1],
									Base64.DEFAULT), "UTF-8");
							System.out.println("url_imgUrl:"+url_imgUrl);
							if (!"".equals(url_imgUrl)) {
								loadImage(url_imgUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the type query value of the decoded app address; the last "type" pair wins, e.g.
	 * "x?type=1" sets 1. Without one, type keeps its value, starting at -1, for which no analytics
	 * event is logged.
	 */
	private void getType(String mUrl) {
		int index = mUrl.indexOf("?");
		if (index > 0) {
			String[] pairs = mUrl.substring(index + 1).split("[&]");
			for (String pair : pairs) {
				String[] keyValue = pair.split("[=]");
				if (keyValue.length > 1) {
					if (keyValue[0].equals("type")) {
						type = Integer.parseInt(keyValue[1]);
					}
				}
			}
		}
	}

	/**
	 * The download runs off the UI thread and onPostExecute stores the result on it; a failed or
	 * undecodable download yields null and keeps the earlier bitmap. A share clicked before it
	 * finishes uses the launcher icon.
	 */
	private void loadImage(String imgUrl) {
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				try {
					String url = params[0];
					URL httpUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) httpUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream inputStream = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					url_bitmap = bitmap;
				}
			}
		}.execute(imgUrl);
	}

	@SuppressLint("NewApi")
	private void popupShareWindow(boolean isShowOnion, boolean isShowWeChat) {
		shareWindow = new ShareMsgPopupWindow(NYRedBagActivity.this,
				isShowOnion, isShowWeChat, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// User status "4" gets the register dialog instead of a share, and the
						// popup stays open.
						if ("4".equals(AlaApplication.getInstance().getUserStatus())) {
							popupRegisterDialog();
						} else {
							shareWindow.dismiss();
							phoneNum = ownerDao.getUserName();
							// The user id is Base64-encoded without line breaks; an empty result
							// calls showRelogin, and the share below still runs.
							recomendId = Base64.encodeToString(AlaApplication.getInstance().getUserId_2().getBytes(), Base64.NO_WRAP);
							if (recomendId == null || "".equals(recomendId)) {
								showRelogin();
							}
							// Title priority: bridge title, then decoded js_title, then fixed
							// text; once filled, shareTitle keeps its value for later clicks, and
							// shareContent follows the same pattern.
							if (shareTitle == null || "".equals(shareTitle)) {
								if (!"".equals(url_title)) {
									shareTitle = url_title;
								} else {
									shareTitle = "红包助手";
								}
							}
							if (shareContent == null || "".equals(shareContent)) {
								if (!"".equals(url_content)) {
									shareContent = url_content;
								} else {
									shareContent = NoticeActivityDetailActivity.stripSession(mUrl);
								}
							}
							// Chat and timeline send the same message and differ only in scene and
							// transaction prefix; the in-app option opens ShareContactActivity
							// with URL_APP and the raw image address rather than the bitmap.
							switch (v.getId()) {
							case R.id.share_btn_wechat:
								// 微信增加分享URL
								WXWebpageObject webpage_wx = new WXWebpageObject();
								webpage_wx.webpageUrl = URL_WECHAT;
								System.out.println("webpageUrl is: " + webpage_wx.webpageUrl);
								WXMediaMessage wx_msg = new WXMediaMessage(webpage_wx);
								wx_msg.description = shareContent;
								wx_msg.title = shareTitle;
								Bitmap thumbWeChat;
								if (url_bitmap != null) {
									thumbWeChat = url_bitmap;
								} else {
									thumbWeChat = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
								}
								wx_msg.thumbData = AlaUtil.bmpToByteArray(thumbWeChat, true);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = wx_msg;
								req.scene = SendMessageToWX.Req.WXSceneSession;
								AlaApplication.api.sendReq(req);
								// Types 0 and 1 log separate analytics events; any other value
								// logs none.
								if (type == 0) {
									MobclickAgent.onEvent(NYRedBagActivity.this, "event_redbag_ny_wechat");
								} else if (type == 1) {
									MobclickAgent.onEvent(NYRedBagActivity.this, "event_redbag_guess_wechat");
								}
								break;
							case R.id.share_btn_pyq:
								// 微信朋友圈增加分享URL
								WXWebpageObject webpage1 = new WXWebpageObject();
								webpage1.webpageUrl = URL_WECHAT;
								System.out.println("webpageUrl is: " + webpage1.webpageUrl);
								WXMediaMessage wx_msg1 = new WXMediaMessage(webpage1);
								wx_msg1.description = shareContent;
								Bitmap thumbWeChat1;
								if (url_bitmap != null) {
									thumbWeChat1 = url_bitmap;
								} else {
									thumbWeChat1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
								}
								wx_msg1.thumbData = AlaUtil.bmpToByteArray(thumbWeChat1, true);
								wx_msg1.title = shareTitle;
								SendMessageToWX.Req req1 = new SendMessageToWX.Req();
								req1.transaction = buildTransaction("webpage1");
								req1.message = wx_msg1;
								req1.scene = SendMessageToWX.Req.WXSceneTimeline;
								AlaApplication.api.sendReq(req1);
								if (type == 0) {
									MobclickAgent.onEvent(NYRedBagActivity.this, "event_redbag_ny_wechat");
								} else if (type == 1) {
									MobclickAgent.onEvent(NYRedBagActivity.this, "event_redbag_guess_wechat");
								}
								break;
							case R.id.share_btn_onion:
								if (type == 0) {
									MobclickAgent.onEvent(NYRedBagActivity.this, "event_redbag_ny_onion");
								} else if (type == 1) {
									MobclickAgent.onEvent(NYRedBagActivity.this, "event_redbag_guess_onion");
								}
								startActivity(new Intent(NYRedBagActivity.this, ShareContactActivity.class)
												.putExtra("title", shareTitle)
												.putExtra("content", shareContent)
												.putExtra("img_url",url_imgUrl)
												.putExtra("url", URL_APP));
								break;
							}
						}
					}
				});
		shareWindow.showAtLocation((View) findViewById(R.id.layout_parent),
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Prefix followed by the current milliseconds, e.g. "webpage" at 1234 ms gives "webpage1234";
	 * a null prefix gives the milliseconds alone.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void back(View v) {
		super.back(v);
		finish();
	}

	/**
	 * Bridge methods run on a WebView background thread, not the UI thread; they only store
	 * strings that the share click handler reads later.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void getTitle(String mTitle) {
			System.out.println("mTitle :" + mTitle);
			shareTitle = mTitle;
		}

		@JavascriptInterface
		public void getContent(String mContent) {
			System.out.println("mContent :" + mContent);
			shareContent = mContent;
		}
	}
}
