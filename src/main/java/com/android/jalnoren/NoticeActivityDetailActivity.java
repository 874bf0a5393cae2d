/*
 * Shows a web page in a WebView and lets the user share it to a WeChat chat, the WeChat timeline,
 * or an in-app contact share screen. Share title, description and thumbnail come from base64
 * values after "#" in the URL (js_title, js_desc, js_url), from the page title and js_desc element
 * sent back through a JavaScript bridge after each page load, or from fixed fallbacks. Links
 * carrying appUrl= or wechatUrl= are caught instead of loaded: their base64 values become the
 * share targets and a share popup opens showing only the buttons that have a target. The share
 * icon is hidden whenever the URL carries js_share_swicth=1, checked on first load, on each
 * navigation and on back.
 */
package com.android.jalnoren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.txchat.activity.TxShareContactActivity;
import com.android.jalnoren.db.OwnerDao;
import com.android.jalnoren.utils.AlaUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NoticeActivityDetailActivity extends BaseActivity {
	private View view;
	private WebView webView;
	private TextView tv_title;
	private ImageView iv_share;
	private ShareMsgPopupWindow shareWindow;
	private OwnerDao ownerDao;
	private String phoneNum;
	private String recomendId;
	String urlStr = "";
	String fromStr = "";
	String title = "";
	/**
	 * Written by the JavaScript bridge after every page load and, if still null or empty, filled
	 * with a fallback on the first share tap; once non-empty they are reused for later shares.
	 */
	String shareTitle = "";
	String shareContent = "";
	String imgUrl = "";
	private String sessionId,appKey;
	private static String FROM_ACTIVITY = "activity";
	private static String FROM_MSG = "msg";
	private static String FROM_CHAT = "chat";
	private static String FROM_GALLERY = "gallery";
	private TextView tv_progress;
	/**
	 * Thumbnail fetched by loadImage; stays null until a download succeeds, and shares then use
	 * the launcher icon instead.
	 */
	private Bitmap url_bitmap;
	/**
	 * Decoded from the js_title, js_desc and js_url fragment values; each keeps its last value
	 * when a later URL lacks that key.
	 */
	String url_title = "";
	String url_content = "";
	String url_imgUrl = "";
	
	//test
	private String testUrl = "http://app.onion.example/app/wechatApp/content/views/rp_start.html?sessionId=<SESSION_ID>&appKey=<APP_KEY>#js_title=5b+r5p2l6aKG5rSL6JGx57qi5YyF&js_desc=Y29tZSBvbiBoYWhhaGE=&js_url=aHR0cDovL2FwcC41MW9uaW9uLmNvbS9hcHAvd2VjaGF0QXBwL2NvbnRlbnQvdmlld3MvcnBfc3RhcnQuaHRtbA==";
	/**
	 * Substrings that mark a clicked link as a share link rather than a page to open.
	 */
	private String KEY_APP = "appUrl=";
	private String KEY_WECHAT = "wechatUrl=";
	/**
	 * Share targets decoded from an intercepted link. They are not cleared between links, so a
	 * value from an earlier intercepted link still counts when choosing popup buttons later.
	 */
	private String URL_APP = "";
	private String URL_WECHAT = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		ownerDao = OwnerDao.getInstance();
		sessionId = AlaApplication.getInstance().getSessionId();
		appKey = AlaApplication.getInstance().getAppKey();
		
		urlStr = getIntent().getStringExtra("url");
		if(!urlStr.contains("sessionId")){
			if(urlStr.contains("?")){
				urlStr = urlStr + "&sessionId=" + sessionId;
			}else{
				urlStr = urlStr + "?sessionId=" + sessionId;
			}
		}
		if(!urlStr.contains("appKey")){
			if(urlStr.contains("?")){
				urlStr = urlStr + "&appKey=" + appKey;
			}else{
				urlStr = urlStr + "?appKey=" + appKey;
			}
		}
		fromStr = getIntent().getStringExtra("from");
		title = getIntent().getStringExtra("title");
		
		// index > 0 skips a "#" at position 0. Splitting on "=" drops trailing base64 padding, and
		// only the part between the first and second "=" is decoded.
		int index = urlStr.indexOf("#");
		if(index>0){
			String params = urlStr.substring(index+1);
			String[] keyStrs = params.split("[&]");
			for(String keyStr:keyStrs){
				String[] valStrs = keyStr.split("[=]");
				if(valStrs.length>1){
					if(valStrs[0].equals("js_title")){
						try {
							url_title = new String(Base64.decode(valStrs[1],Base64.DEFAULT),"UTF-8");
							System.out.println("url_title:" + url_title);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(valStrs[0].equals("js_desc")){
						try {
							url_content = new String(Base64.decode(valStrs[1],Base64.DEFAULT),"UTF-8");
							System.out.println("url_content:" + url_content);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(valStrs[0].equals("js_url")){
						try {
							url_imgUrl = new String(Base64.decode(valStrs[1],Base64.DEFAULT),"UTF-8");
							System.out.println("url_imgUrl:" + url_imgUrl);
							if(!"".equals(url_imgUrl)){
								// Starts a background download; url_bitmap is set only later, when
								// the task finishes.
								loadImage(url_imgUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_share = (ImageView)findViewById(R.id.iv_share);
		
		//调用h5分享
		if(urlStr.contains( "js_share_swicth=1")){
			iv_share.setVisibility(View.INVISIBLE);
		}else{
			iv_share.setVisibility(View.VISIBLE);
		}
		
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//h5默认分享
				shareWindow = new ShareMsgPopupWindow(NoticeActivityDetailActivity.this,true,true,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 未注册用户
						if ("4".equals(AlaApplication.getInstance().getUserStatus())) {
							popupRegisterDialog();
						}else{
							shareWindow.dismiss();
							phoneNum = ownerDao.getMobile();
							// Sent to showRelogin when the encoded user id comes out empty.
							recomendId = Base64.encodeToString(AlaApplication.getInstance().getUserId_2().getBytes(),Base64.NO_WRAP);
							if(recomendId==null || "".equals(recomendId)){
								showRelogin();
							}
							// Title priority: JavaScript bridge value, then the fragment's
							// js_title, then a fixed app name. Content works the same way, with
							// the stripped page URL as the last resort.
							if(shareTitle==null||"".equals(shareTitle)){
								if(!"".equals(url_title)){
									shareTitle = url_title;
								}else{
									shareTitle = "示例应用";
								}
							}
							if(shareContent==null||"".equals(shareContent)){
								if(!"".equals(url_content)){
									shareContent = url_content;
								}else{
									shareContent = stripSession(urlStr);
								}
							}
							switch (v.getId()) {
							case R.id.share_btn_wechat:
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = stripSession(urlStr);
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.description = shareContent;
								msg.title = shareTitle;
								
								Bitmap bmp = null;
								if(url_bitmap!=null){
									bmp = url_bitmap;
								}else{
									bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
								}
								msg.thumbData = AlaUtil.bmpToByteArray(bmp, true);
	
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// A timestamp suffix keeps each request's transaction distinct,
								// e.g. "webpage1700000000000".
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneSession;
								AlaApplication.api.sendReq(req);
								break;
								
							case R.id.share_btn_pyq:
								WXWebpageObject webpage1 = new WXWebpageObject();
								webpage1.webpageUrl = stripSession(urlStr);
								WXMediaMessage msg1 = new WXMediaMessage(webpage1);
								msg1.description = shareContent;
								
								Bitmap bmp1 = null;
								if(url_bitmap!=null){
									bmp1 = url_bitmap;
								}else{
									bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
								}
								msg1.thumbData = AlaUtil.bmpToByteArray(bmp1, true);
								msg1.title = shareTitle;

								SendMessageToWX.Req req1 = new SendMessageToWX.Req();
								req1.transaction = buildTransaction("webpage1");
								req1.message = msg1;
								req1.scene = SendMessageToWX.Req.WXSceneTimeline;
								AlaApplication.api.sendReq(req1);
								break;
								
							case R.id.share_btn_onion:
								TxShareContactActivity.navFromShare(NoticeActivityDetailActivity.this, shareTitle, shareContent, stripSession(urlStr),url_imgUrl);
								break;
							}
						}
					}
				});
				shareWindow.showAtLocation((View) findViewById(R.id.layout_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		// The chat and gallery branches compare only against "", while the final branch uses
		// TextUtils.isEmpty, which also treats null as empty.
		if(FROM_ACTIVITY.equals(fromStr)){
			tv_title.setText("活动通知");
		}else if(FROM_MSG.equals(fromStr)){
			tv_title.setText("消息通知");
		}else if(FROM_CHAT.equals(fromStr)){
			if(!"".equals(title)){
				tv_title.setText(title);
			}else{
				tv_title.setText("活动通知");
			}
		}else if(FROM_GALLERY.equals(fromStr)){
			if(!"".equals(title)){
				tv_title.setText(title);
			}else{
				tv_title.setText("详情");
			}
		}else{
			if(!TextUtils.isEmpty(title)){
				tv_title.setText(title);
			}else{
				tv_title.setText("详情");
			}
		}
		
		tv_progress = (TextView)findViewById(R.id.tv_progress);
		webView = (WebView) findViewById(R.id.webview);
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the scripts injected in onPageFinished to run, and "local_obj"
		// is the name those scripts call.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The progress label is only hidden, never shown again, so later page loads show
				// no progress.
				if(newProgress == 100){
					tv_progress.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//CREDIT_DETAIL 页面不分享
				if(urlStr.contains(AlaApplication.CREDIT_DETAIL)){
					iv_share.setVisibility(View.INVISIBLE);
				}else if(url.contains("js_share_swicth=1")){
					//调用h5分享
					iv_share.setVisibility(View.INVISIBLE);
				}else{
					iv_share.setVisibility(View.VISIBLE);
				}
				
				//分享链接
				if(url.contains(KEY_APP) || url.contains(KEY_WECHAT)){
					// getUrl still returns the page that holds the clicked link, so its fragment
					// supplies the title, text and image for the share.
					String currentUrl = webView.getUrl();
					if(currentUrl!=null && !"".equals(currentUrl)){
						getShareInfo(currentUrl);
					}
					//目标链接
					int index = url.indexOf("?");
					String tailUrl = "";
					if(index>0){
						tailUrl = url.substring(index + 1);
						System.out.println("tailUrl is:" + tailUrl);
						if(tailUrl.contains(KEY_APP) && tailUrl.contains(KEY_WECHAT)){
							String[] keyStrs = tailUrl.split("[&]");
							for(String keyStr:keyStrs){
								String[] valStrs = keyStr.split("[=]");
								if(valStrs.length>1){
									if(valStrs[0].equals("appUrl")){
										try {
											URL_APP = new String(Base64.decode(valStrs[1],Base64.DEFAULT),"UTF-8");
											System.out.println("URL_APP :" + URL_APP);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}else if(valStrs[0].equals("wechatUrl")){
										try {
											URL_WECHAT = new String(Base64.decode(valStrs[1],Base64.DEFAULT),"UTF-8");
											System.out.println("URL_WECHAT :" + URL_WECHAT);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}else if(tailUrl.contains(KEY_APP) || tailUrl.contains(KEY_WECHAT)){
							//只带其中一个参数的情况
							String[] keyStrs = tailUrl.split("[&]");
							for(String keyStr:keyStrs){
								String[] valStrs = keyStr.split("[=]");
								System.out.println("kv is:" + valStrs.toString());
								if(valStrs.length>1){
									if(valStrs[0].equals("appUrl")){
										try {
											System.out.println("kv[1] is:" + valStrs[1]);
											URL_APP = new String(Base64.decode(valStrs[1],Base64.DEFAULT),"UTF-8");
											System.out.println("URL_APP :" + URL_APP);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}else if(valStrs[0].equals("wechatUrl")){
										try {
											URL_WECHAT = new String(Base64.decode(valStrs[1],Base64.DEFAULT),"UTF-8");
											System.out.println("URL_WECHAT :" + URL_WECHAT);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
						
					// The first popup flag controls the in-app option, which shares URL_APP, and
					// the second controls WeChat, which shares URL_WECHAT. If neither is set, no
					// popup opens and the link is still not loaded.
					if(!"".equals(URL_APP) && !"".equals(URL_WECHAT)){
						//1.都分享
						popupShareWindow(true,true);
					}else if(!"".equals(URL_APP)){
						//2.分享到app
						popupShareWindow(true,false);
					}else if(!"".equals(URL_WECHAT)){
						//3.分享到微信
						popupShareWindow(false,true);
					}
				}else{
					//目标链接
					webView.loadUrl(url);
				}
				// Always true: every navigation is handled here, by loading it explicitly or by
				// opening the share popup.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				//获取h5标题/描述
				view.loadUrl("javascript:window.local_obj.getTitle(document.getElementsByTagName('title')[0].innerHTML);");
				view.loadUrl("javascript:window.local_obj.getContent(document.getElementById('js_desc').innerHTML);");
				super.onPageFinished(view, url);
			}
		});
		setWebH5StoreAndUserAgent(webView);
		webView.loadUrl(urlStr);
	}

	/**
	 * Same fragment parsing as in onCreate. It overwrites only the fields whose keys are present
	 * and starts a thumbnail download when js_url decodes to a non-empty string.
	 */
	private void getShareInfo(String currentUrl) {
		//解析js_title/js_desc/js_url参数
		int index = currentUrl.indexOf("#");
		if(index>0){
			String params = currentUrl.substring(index+1);
			String[] keyStrs = params.split("[&]");
			for(String keyStr:keyStrs){
				String[] valStrs = keyStr.split("[=]");
				if(valStrs.length>1){
					if(valStrs[0].equals("js_title")){
						try {
							url_title = new String(Base64.decode(valStrs[1],Base64.DEFAULT),"UTF-8");
							System.out.println("url_title:" + url_title);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(valStrs[0].equals("js_desc")){
						try {
							url_content = new String(Base64.decode(valStrs[1],Base64.DEFAULT),"UTF-8");
							System.out.println("url_content:" + url_content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(valStrs[0].equals("js_url")){
						try {
							url_imgUrl = new String(Base64.decode(valStrs[1],Base64.DEFAULT),"UTF-8");
							System.out.println("url_imgUrl:" + url_imgUrl);
							if(!"".equals(url_imgUrl)){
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
	 * Unlike the default popup, the WeChat buttons share URL_WECHAT and the in-app button shares
	 * URL_APP instead of the page URL. The title and content fallbacks are the same.
	 */
	private void popupShareWindow(boolean isShowOnion,boolean isShowWeChat) {
		shareWindow = new ShareMsgPopupWindow(NoticeActivityDetailActivity.this,isShowOnion,isShowWeChat,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未注册用户
				if ("4".equals(AlaApplication.getInstance().getUserStatus())) {
					popupRegisterDialog();
				}else{
					shareWindow.dismiss();
					phoneNum = ownerDao.getMobile();
					recomendId = Base64.encodeToString(AlaApplication.getInstance().getUserId_2().getBytes(),Base64.NO_WRAP);
					if(recomendId==null || "".equals(recomendId)){
						showRelogin();
					}
					if(shareTitle==null||"".equals(shareTitle)){
						if(!"".equals(url_title)){
							shareTitle = url_title;
						}else{
							shareTitle = "示例应用";
						}
					}
					if(shareContent==null||"".equals(shareContent)){
						if(!"".equals(url_content)){
							shareContent = url_content;
						}else{
							shareContent = stripSession(urlStr);
						}
					}
					switch (v.getId()) {
					case R.id.share_btn_wechat:
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = URL_WECHAT;
						System.out.println("webpageUrl is: " + webpage.webpageUrl);
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.description = shareContent;
						msg.title = shareTitle;
						Bitmap bmp = null;
						if(url_bitmap!=null){
							bmp = url_bitmap;
						}else{
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						}
						msg.thumbData = AlaUtil.bmpToByteArray(bmp, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						AlaApplication.api.sendReq(req);
						break;
						
					case R.id.share_btn_pyq:
						WXWebpageObject webpage1 = new WXWebpageObject();
						webpage1.webpageUrl = URL_WECHAT;
						System.out.println("webpageUrl is: " + webpage1.webpageUrl);
						WXMediaMessage msg1 = new WXMediaMessage(webpage1);
						msg1.description = shareContent;
						
						Bitmap bmp1 = null;
						if(url_bitmap!=null){
							bmp1 = url_bitmap;
						}else{
							bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						}
						msg1.thumbData = AlaUtil.bmpToByteArray(bmp1, true);
						msg1.title = shareTitle;

						SendMessageToWX.Req req1 = new SendMessageToWX.Req();
						req1.transaction = buildTransaction("webpage1");
						req1.message = msg1;
						req1.scene = SendMessageToWX.Req.WXSceneTimeline;
						AlaApplication.api.sendReq(req1);
						break;
						
					case R.id.share_btn_onion:
						TxShareContactActivity.navFromShare(NoticeActivityDetailActivity.this, shareTitle, shareContent, URL_APP,url_imgUrl);
						break;
					}
				}
			}
		});
		shareWindow.showAtLocation((View) findViewById(R.id.layout_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	static String stripSession(String url) {
		return url.replaceAll("(?<=[?&])(sessionId|appKey)=[^&#]*&?", "").replaceAll("[?&](?=#|$)", "");
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
	}
	
	/**
	 * Blocks on the network, and Android refuses network access on the main thread, so the caller
	 * must be on a worker thread. Returns null when the URL is malformed, the request fails or the
	 * stream cannot be decoded.
	 */
	public Bitmap returnBitMap(String url){
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private void loadImage(String imgUrl){
		// The download runs off the main thread; onPostExecute runs on the main thread, so
		// url_bitmap is only assigned there.
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				String url = params[0];
				URL HttpURL = null;
				try {
					HttpURL = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) HttpURL.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// A failed or undecodable download returns null and leaves any earlier thumbnail
				// in place.
				if(result!=null){
					url_bitmap = result;
				}
			}
		};
		task.execute(imgUrl);
	}
	
	/**
	 * Pausing and resuming the WebView with the activity stops page scripts and timers while it is
	 * hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
	
	@Override
	public void onBackPressed() {
		// Before going back, the icon is set from the previous history entry's URL, because
		// shouldOverrideUrlLoading is not called for back navigation.
		if(webView.canGoBack()){
			WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();  
			if (mWebBackForwardList.getCurrentIndex() > 0) {  
				String historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
				if(historyUrl.contains("js_share_swicth=1")){
					//返回时也需控制是否分享
					iv_share.setVisibility(View.INVISIBLE);
				}else{
					iv_share.setVisibility(View.VISIBLE);
				}
				webView.goBack();
			}
		}else{
			// With no WebView history left, the activity handles back normally.
			super.onBackPressed();
		}
	}

	@Override
	public void back(View v) {
		super.back(v);
		onBackPressed();
	}
	
	final class InJavaScriptLocalObj{
		@JavascriptInterface
		public void getTitle(String mTitle){
			System.out.println("mTitle :" + mTitle);
			shareTitle = mTitle;
		}
		
		@JavascriptInterface
		public void getContent(String mContent){
			System.out.println("mContent :" + mContent);
			shareContent = mContent;
		}
	}
}
