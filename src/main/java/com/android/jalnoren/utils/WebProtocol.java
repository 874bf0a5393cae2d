/*
 * Bridges JavaScript calls from a BridgeWebView to the native share panel and sends results back
 * to the page. Each register method installs a handler under one PROTOCOL_* name: ready answers
 * with a status, config parses the page's share settings into ConfigRec and hands them to VShare,
 * and the share names open the panel or start a share directly. Share handlers keep the page's
 * callback per name in mCallbackMap, so results that arrive later, from VShare or as
 * Event.WebShare posts on EventBus, can be delivered through sendJsResult. destory removes the
 * EventBus registration made in the constructor.
 */
package com.android.jalnoren.utils;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.event.Event;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONStringer;

/**
 * @描述 与网页的交互逻辑处理
 */
public class WebProtocol {
	public static final String PROTOCOL_READY = "ready";
	public static final String PROTOCOL_CONFIG = "config";
	public static final String PROTOCOL_SHARE = "menu:share";
	public static final String PROTOCOL_SHARE_APP = "menu:share:appmessage";
	public static final String PROTOCOL_SHARE_WX = "menu:share:wxmessage";
	public static final String PROTOCOL_SHARE_WX_FRIEND = "menu:share:wxtimeline";

	/**
	 * Static slot where VShare.shareToWXFriend leaves its pending result event.
	 */
	public static Event.WebShare sShareEvent;
	private VShare vShare;
	private BridgeWebView mWeb;
	private Gson mGson;
	private ConfigRec mConfig;
	/**
	 * One callback per handler name; a new call from the page replaces the previous callback.
	 */
	private Map<String, CallBackFunction> mCallbackMap = new HashMap<>();

	public static interface JSCallback<T> {
		public void callback(T t);
	}

	public WebProtocol(BridgeWebView web, VShare share) {
		mWeb = web;
		mWeb.setDefaultHandler(new DefaultHandler());
		vShare = share;
		mGson = new Gson();
		EventBus.getDefault().register(this);
	}

	public void destory() {
		EventBus.getDefault().unregister(this);
	}

	public void registerReady(final boolean succeed) {
		mWeb.registerHandler(PROTOCOL_READY, new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				function.onCallBack(createResult(succeed));
			}
		});
	}

	public void registerConfig(final JSCallback<ConfigRec> callback) {
		mWeb.registerHandler(PROTOCOL_CONFIG, new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					// A parse failure and a null parse result are both treated as a bad config;
					// mConfig is overwritten either way, so after a bad config the share handlers
					// pass null to their callbacks.
					mConfig = mGson.fromJson(data, new TypeToken<ConfigRec>(){}.getType());
				} catch (JsonParseException e) {
					mConfig = null;
				}
				if (mConfig == null) {
					function.onCallBack(createResult(false));
				}else {
					// VShare gets the config before the page is told the outcome, so the panel's
					// targets are set by the time success is reported.
					vShare.setmConfig(mConfig);
					if (callback != null) {
						callback.callback(mConfig);
					}
					function.onCallBack(createResult(true));
				}
			}
		});
	}

	public void registerShare(final JSCallback<ConfigRec> callback) {
		registerShare(PROTOCOL_SHARE, callback);
	}

	public void registerShareApp(final JSCallback<ConfigRec> callback) {
		registerShare(PROTOCOL_SHARE_APP, callback);
	}

	public void registerShareWX(final JSCallback<ConfigRec> callback) {
		registerShare(PROTOCOL_SHARE_WX, callback);
	}

	public void registerShareWXFriend(final JSCallback<ConfigRec> callback) {
		registerShare(PROTOCOL_SHARE_WX_FRIEND, callback);
	}

	private void registerShare(final String key, final JSCallback<ConfigRec> callback) {
		mWeb.registerHandler(key, new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Stored before the dispatch below, because the share methods may send a result
				// right away and sendJsResult looks the callback up here.
				mCallbackMap.put(key, function);
				switch (key) {
					case PROTOCOL_SHARE:
						vShare.showShare(WebProtocol.this);
						break;
					case PROTOCOL_SHARE_APP:
						vShare.shareToApp();
						break;
					case PROTOCOL_SHARE_WX_FRIEND:
						vShare.shareToWXFriend();
						break;
					case PROTOCOL_SHARE_WX:
						vShare.shareToWX();
						break;
				}
				// The callback gets the last parsed config, which is null if no valid config has
				// arrived.
				if (callback != null) {
					callback.callback(mConfig);
				}
			}
		});
	}

	/**
	 * Does nothing when the page has not called the handler for this key.
	 */
	public void sendJsResult(String key, String result) {
		CallBackFunction func = mCallbackMap.get(key);
		if (func != null) {
			func.onCallBack(result);
		}
	}

	/**
	 * Produces {"status":"success"} or {"status":"fail"}; if building the JSON throws, the empty
	 * string is returned.
	 */
	public String createResult(boolean succeed) {
		String result = "";
		try {
			String text = succeed ? "success" : "fail";
			JSONStringer json = new JSONStringer().object().key("status").value(text);
			result = json.endObject().toString();
		}catch (Exception e) {}
		return result;
	}

	/**
	 * Gson writes the private fields, so true with "wxMessage" gives
	 * {"status":"success","data":{"type":"wxMessage"}}.
	 */
	public String createShareResult(boolean succeed, String type) {
		ResultSend send = new ResultSend(succeed, type);
		String str = mGson.toJson(send);
		return str;
	}

	/**
	 * Delivered on the main thread. Per-target types answer with a plain status under their own
	 * name, the menu share type answers under PROTOCOL_SHARE with the message type added, and any
	 * other type is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRecShareCallback(Event.WebShare share) {
		switch (share.getType()) {
			case PROTOCOL_SHARE_APP:
			case PROTOCOL_SHARE_WX_FRIEND:
			case PROTOCOL_SHARE_WX:
				sendJsResult(share.getType(), createResult(share.isSucceed()));
				break;
			case PROTOCOL_SHARE:
				sendJsResult(PROTOCOL_SHARE, createShareResult(share.isSucceed(), share.getMsgType()));
				break;
		}
	}

	public static class ResultSend {
		private String status;
		private Data data;

		public ResultSend(boolean succeed, String type) {
			status = succeed ? "success" : "fail";
			data = new Data(type);
		}

		public static class Data {
			public String type;

			public Data(String type) {
				this.type = type;
			}
		}
	}

	/**
	 * Filled by Gson from the page's config JSON; a missing message stays null and hides its share
	 * target.
	 */
	public static class ConfigRec {
		private boolean showMenu;
		private Message appMessage;
		private Message wxMessage;
		private Message wxTimeline;

		public boolean isShowMenu() {
			return showMenu;
		}

		public Message getAppMessage() {
			return appMessage;
		}

		public Message getWxMessage() {
			return wxMessage;
		}

		public Message getWxTimeline() {
			return wxTimeline;
		}

		/**
		 * Called on the previous config with the new one. True only when the new image URL is
		 * non-empty and the old message or URL is absent or differs: old "a.png" with new "a.png"
		 * gives false, new "b.png" gives true, and new "" gives false.
		 */
		public boolean isAppBpNeedUpdate(ConfigRec config) {
			return config.appMessage != null &&
					!TextUtils.isEmpty(config.appMessage.getImgUrl()) &&
					(appMessage == null ||
							config.appMessage == null ||
							appMessage.getImgUrl() == null ||
							!appMessage.getImgUrl().equals(config.appMessage.getImgUrl()));
		}

		/**
		 * Same rule as isAppBpNeedUpdate, applied to the WeChat message image.
		 */
		public boolean isWXBpNeedUpdate(ConfigRec config) {
			return config.wxMessage != null &&
					!TextUtils.isEmpty(config.wxMessage.getImgUrl()) &&
					(wxMessage == null ||
							config.wxMessage == null ||
							wxMessage.getImgUrl() == null ||
							!wxMessage.getImgUrl().equals(config.wxMessage.getImgUrl()));
		}

		/**
		 * Same rule as isAppBpNeedUpdate, applied to the WeChat timeline image.
		 */
		public boolean isWXFriendBpNeedUpdate(ConfigRec config) {
			return config.wxTimeline != null &&
					!TextUtils.isEmpty(config.wxTimeline.getImgUrl()) &&
					(wxTimeline == null ||
							config.wxTimeline == null ||
							wxTimeline.getImgUrl() == null ||
							!wxTimeline.getImgUrl().equals(config.wxTimeline.getImgUrl()));
		}
	}

	public static class Message {
		private String title;
		private String desc;
		private String imgUrl;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getDesc() {
			return desc;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getUrl() {
			return url;
		}
	}
}
