package com.android.jalnoren.utils;

import com.android.jalnoren.AlaApplication;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zenbeno.util.L;
import com.zenbeno.util.T;

/**
 * Result of a QQ / Qzone share: tells the user whether it was shared, failed or was cancelled.
 */
public class BaseUiListener implements IUiListener {

	@Override
	public void onComplete(Object response) {
		L.d("BaseUiListener", "share complete: " + response);
		// Uses the application context, so the toast does not depend on the sharing activity still
		// being alive.
		T.showShort(AlaApplication.getInstance(), "分享成功");
	}

	@Override
	public void onError(UiError error) {
		L.d("BaseUiListener", "share error " + error.errorCode + ": " + error.errorMessage);
		T.showShort(AlaApplication.getInstance(), "分享失败");
	}

	@Override
	public void onCancel() {
		T.showShort(AlaApplication.getInstance(), "分享取消");
	}
}
