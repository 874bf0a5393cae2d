/*
 * Runs the share panel shown over a web view and sends share requests to WeChat or to an in-app
 * contact picker. setmConfig shows only the targets the page configured and starts a one-shot
 * thumbnail load per target through the Agera pool; the loaded or fallback bitmaps are kept by
 * protocol type. The WeChat share methods need that thumbnail before they send anything. mProtocol
 * is non-null only while the panel was opened by showShare; it decides which protocol type a share
 * reports under, and dismiss reports a failed share to the page if the panel closes while it is
 * still set.
 */
package com.android.jalnoren.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.txchat.activity.TxShareContactActivity;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraPool;
import com.zenbeno.event.Event;
import com.zenbeno.model.WebProtocolModel;
import com.zenbeno.util.F;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VShare {
	private View vgShare;
	private TextView tvShareApp;
	private TextView tvShareWX;
	private TextView tvShareWXFriend;
	private TextView tvShareCancel;
	private View vSpace;
	/**
	 * Page view that show disables and dims while the panel is up and dismiss restores.
	 */
	private View web;
	private AgeraPool mPool;

	private WebProtocol mProtocol;
	private WebProtocol.ConfigRec mConfig;
	/**
	 * Thumbnails keyed by the PROTOCOL_SHARE_* type they belong to; a key is absent until its load
	 * finishes.
	 */
	private Map<String, Bitmap> mBitmap;
	/**
	 * Repositories still loading, keyed the same way; an entry is removed when its first update
	 * arrives.
	 */
	private Map<String, Repository<Result<Bitmap>>> mRepoMap;

	private Activity activity;

	public VShare(final View v, View web, Activity activity) {
		this.activity = activity;
		this.vgShare = v;
		this.web = web;
		this.tvShareApp = F.Find(v, R.id.tvShareApp);
		this.vSpace = F.Find(v, R.id.vSpace);
		this.tvShareWX = F.Find(v, R.id.tvShareWX);
		this.tvShareWXFriend = F.Find(v, R.id.tvShareWXFriend);
		this.tvShareCancel = F.Find(v, R.id.tvShareCancel);
		init();
	}

	/**
	 * The pool and maps are created lazily on the first non-null config. A target is loaded when
	 * it is present and either no config was seen yet or its image URL changed; setmConfig assigns
	 * mConfig only after this call, so the comparison runs against the previous config.
	 */
	private void initBitmap(WebProtocol.ConfigRec config) {
		if (config != null) {
			if (mPool == null) {
				mPool = AgeraPool.getInstance();
			}

			if (mBitmap == null) {
				mBitmap = new HashMap<>();
			}

			if (mRepoMap == null) {
				mRepoMap = new HashMap<>();
			}

			if (config.getAppMessage() != null &&
					(mConfig == null || mConfig.isAppBpNeedUpdate(config))) {
				initBitmap(config.getAppMessage().getImgUrl(), WebProtocol.PROTOCOL_SHARE_APP);
			}

			if (config.getWxMessage() != null &&
					(mConfig == null || mConfig.isWXBpNeedUpdate(config))) {
				initBitmap(config.getWxMessage().getImgUrl(), WebProtocol.PROTOCOL_SHARE_WX);
			}

			if (config.getWxTimeline() != null &&
					(mConfig == null || mConfig.isWXFriendBpNeedUpdate(config))) {
				initBitmap(config.getWxTimeline().getImgUrl(), WebProtocol.PROTOCOL_SHARE_WX_FRIEND);
			}
		}
	}

	/**
	 * A second load for the same type replaces the map entry, so only the newest repository is
	 * read when updateBitmap runs for that type.
	 */
	private void initBitmap(String url, final String type) {
		Repository<Result<Bitmap>> repo = WebProtocolModel.getInstance().getBitmap(url);
		mRepoMap.put(type, repo);
		mPool.addObservable(this, repo, new Updatable() {
			@Override
			public void update() {
				updateBitmap(type);
			}
		});
	}

	/**
	 * Stores the loaded bitmap, or the launcher icon if the load failed, then removes the
	 * repository and stops observing it, so each load is handled once.
	 */
	private void updateBitmap(final String type) {
		Repository<Result<Bitmap>> repo = mRepoMap.get(type);
		if (repo != null) {
			repo.get().ifSucceededSendTo(new Receiver<Bitmap>() {
				@Override
				public void accept(@NonNull Bitmap value) {
					mBitmap.put(type, value);
				}
			}).ifFailedSendTo(new Receiver<Throwable>() {
				@Override
				public void accept(@NonNull Throwable value) {
					Bitmap bitmap = BitmapFactory.decodeResource(AlaApplication.getInstance().getResources(), R.drawable.ic_launcher);
					mBitmap.put(type, bitmap);
				}
			});
			mRepoMap.remove(type);
			mPool.removeObservable(this, repo);
		}
	}

	private void init() {
		vSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvShareCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvShareWX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWX();
			}
		});
		tvShareWXFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWXFriend();
			}
		});
		tvShareApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToApp();
			}
		});
	}

	/**
	 * Sets button visibility from which messages exist, so only configured targets can be tapped.
	 */
	public void setmConfig(WebProtocol.ConfigRec config) {
		if(config.getAppMessage() == null){
			tvShareApp.setVisibility(View.GONE);
		}else{
			tvShareApp.setVisibility(View.VISIBLE);
		}

		if(config.getWxMessage() == null){
			tvShareWX.setVisibility(View.GONE);
		}else{
			tvShareWX.setVisibility(View.VISIBLE);
		}

		if(config.getWxTimeline() == null){
			tvShareWXFriend.setVisibility(View.GONE);
		}else{
			tvShareWXFriend.setVisibility(View.VISIBLE);
		}

		// Must run before the assignment below so initBitmap compares the new config with the
		// previous one.
		initBitmap(config);
		this.mConfig = config;
	}

	public void shareToWX() {
		if(mConfig != null && mConfig.getWxMessage() != null){
			WebProtocol.Message webMsg = mConfig.getWxMessage();
			//分享
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webMsg.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = webMsg.getDesc();
			msg.title = webMsg.getTitle();
			Bitmap thumb = mBitmap.get(WebProtocol.PROTOCOL_SHARE_WX);
			// With no thumbnail yet, the tap does nothing and the panel stays open.
			if(thumb != null) {
				msg.thumbData = AlaUtil.bmpToByteArray(thumb, false);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				AlaApplication.api.sendReq(req);
				// 发送分享消息
				Event.WebShare webShare = new Event.WebShare();
				// Reports under the menu share type when the page opened the panel, otherwise
				// under the WeChat message type; success is posted as soon as the request is
				// handed to the WeChat API.
				if (mProtocol == null) {
					webShare.setType(WebProtocol.PROTOCOL_SHARE_WX);
				} else {
					webShare.setType(WebProtocol.PROTOCOL_SHARE);
				}
				webShare.setMsgType("wxMessage");
				webShare.setSucceed(true);
				EventBus.getDefault().post(webShare);
				// Cleared before dismiss so dismiss does not also send a failed result for this
				// share.
				mProtocol = null;
				dismiss();
			}
		}
	}

	public void shareToWXFriend() {
		if(mConfig != null && mConfig.getWxTimeline() != null){
			WebProtocol.Message webMsg = mConfig.getWxTimeline();
			//分享
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webMsg.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = webMsg.getDesc();
			msg.title = webMsg.getTitle();
			Bitmap thumb = mBitmap.get(WebProtocol.PROTOCOL_SHARE_WX_FRIEND);
			if(thumb != null) {
				msg.thumbData = AlaUtil.bmpToByteArray(thumb, false);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage1");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				// 保存分享消息
				Event.WebShare webShare = new Event.WebShare();
				if (mProtocol == null) {
					webShare.setType(WebProtocol.PROTOCOL_SHARE_WX_FRIEND);
				} else {
					webShare.setType(WebProtocol.PROTOCOL_SHARE);
				}
				webShare.setMsgType("wxTimeline");
				// Unlike shareToWX, the result event is stored in WebProtocol.sShareEvent rather
				// than posted, it is stored before the request is sent, and no success flag is set
				// on it here.
				WebProtocol.sShareEvent = webShare;
				mProtocol = null;
				AlaApplication.api.sendReq(req);
				dismiss();
			}
		}
	}

	public void shareToApp() {
		if(mConfig != null && mConfig.getAppMessage() != null){
			WebProtocol.Message webMsg = mConfig.getAppMessage();
			// Same type rule as the WeChat shares; this method posts no result itself and passes
			// the type on to the contact screen.
			String type = mProtocol == null ?
					WebProtocol.PROTOCOL_SHARE_APP : WebProtocol.PROTOCOL_SHARE;
			mProtocol = null;
			TxShareContactActivity.navFromShare(activity, webMsg.getTitle(),
					webMsg.getDesc(), webMsg.getUrl(), webMsg.getImgUrl(), type);
			dismiss();
		}
	}

	public boolean isShow() {
		return vgShare.getVisibility() == View.VISIBLE;
	}

	public void show() {
		web.setEnabled(false);
		web.setClickable(false);
		web.setAlpha(0.7f);
		vgShare.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		web.setEnabled(true);
		web.setClickable(true);
		web.setAlpha(1f);
		// Only a visible panel reports: closing one still tied to a page request sends a failed
		// menu-share result back through that protocol's stored callback.
		if (isShow()) {
			vgShare.setVisibility(View.GONE);
			if (mProtocol != null) {
				mProtocol.sendJsResult(WebProtocol.PROTOCOL_SHARE,
						mProtocol.createShareResult(false, WebProtocol.PROTOCOL_SHARE));
				mProtocol = null;
			}
		}
	}

	public void showShare(WebProtocol protocol) {
		mProtocol = protocol;
		show();
	}

	private String buildTransaction(final String type) {
		// A null type gives just the current milliseconds; otherwise the type is prefixed, so
		// "webpage" yields "webpage" followed by the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
